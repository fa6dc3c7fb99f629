// Stand-in for com.google.android.gms.ads.AdLoader (Google Play services native ads): asks the
// replacement server (in place of the ad server) for the ad unit's next ad that matches the
// request's targeting and hands it, with the texts and images the server sent, to the listener
// registered for its kind ("instalacao", "conteudo" or a custom template id). No ad unit, no ad,
// a kind with no listener or a failed call end in no fill (onAdFailedToLoad). The listeners run
// on the main thread. The call to the server runs on a thread of its own (the main thread may not
// use the network), but loadAd waits for it, so when loadAd is called on the main thread (as the
// timeline does) the listener runs before loadAd returns, and the timeline's loader threads,
// started right after the request, find the ad already there.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AdLoader
{
    // The replacement server; the real SDK has its ad host built in as well.
    private static final String URL_BASE = "http://127.0.0.1:8085/anuncios";

    private Builder builder;

    private AdLoader(Builder pBuilder)
    {
        builder = pBuilder;
    }

    public void loadAd(final PublisherAdRequest pRequest)
    {
        final Anuncio[] anuncio = new Anuncio[1];
        Thread busca = new Thread(new Runnable() {
            @Override
            public void run() {
                anuncio[0] = buscar(pRequest);
            }
        });
        busca.start();
        try {
            // Blocks the caller until the server answers, while the SDK's loadAd returns at once
            // and reports the result later.
            busca.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        Runnable entrega = new Runnable() {
            @Override
            public void run() {
                entregar(anuncio[0]);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper())
            entrega.run();
        else
            new Handler(Looper.getMainLooper()).post(entrega);
    }

    /** The server's ad with its images downloaded, or null (no ad unit, no ad, failed call). */
    private Anuncio buscar(PublisherAdRequest pRequest)
    {
        if (builder.adUnitId == null || builder.adUnitId.isEmpty())
            return null;
        try {
            StringBuilder url = new StringBuilder(URL_BASE + "?bloco=" + URLEncoder.encode(builder.adUnitId, "UTF-8"));
            for (Map.Entry<String, String> item : pRequest.obterSegmentacao().entrySet())
                url.append('&').append(URLEncoder.encode(item.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(item.getValue(), "UTF-8"));
            JSONObject resposta = new JSONObject(new String(ler(url.toString()), "UTF-8"));
            if (!resposta.has("Tipo"))
                return null;

            Anuncio anuncio = new Anuncio();
            anuncio.id = resposta.optString("Id");
            anuncio.tipo = resposta.optString("Tipo");
            anuncio.textos = resposta.optJSONObject("Textos");
            JSONObject imagens = resposta.optJSONObject("Imagens");
            for (Iterator<String> nomes = imagens.keys(); nomes.hasNext();) {
                String nome = nomes.next();
                byte[] bytes = ler(imagens.optString(nome));
                anuncio.imagens.put(nome, new BitmapDrawable(builder.contexto.getResources(), BitmapFactory.decodeByteArray(bytes, 0, bytes.length)));
            }
            return anuncio;
        } catch (Exception e) {
            return null;
        }
    }

    private void entregar(final Anuncio pAnuncio)
    {
        if (pAnuncio != null && pAnuncio.tipo.equals("instalacao") && builder.instalacaoListener != null) {
            builder.instalacaoListener.onAppInstallAdLoaded(new NativeAppInstallAd() {
                public CharSequence getHeadline() { return pAnuncio.texto("Headline"); }
                public List<NativeAd.Image> getImages() { return Arrays.asList(pAnuncio.imagem("Image")); }
                public CharSequence getBody() { return pAnuncio.texto("Body"); }
                public NativeAd.Image getIcon() { return pAnuncio.imagem("Icon"); }
                public CharSequence getCallToAction() { return pAnuncio.texto("CallToAction"); }
            });
        } else if (pAnuncio != null && pAnuncio.tipo.equals("conteudo") && builder.conteudoListener != null) {
            builder.conteudoListener.onContentAdLoaded(new NativeContentAd() {
                public List<NativeAd.Image> getImages() { return Arrays.asList(pAnuncio.imagem("Image")); }
                public CharSequence getBody() { return pAnuncio.texto("Body"); }
                public NativeAd.Image getLogo() { return pAnuncio.imagem("Logo"); }
                public CharSequence getCallToAction() { return pAnuncio.texto("CallToAction"); }
                public CharSequence getAdvertiser() { return pAnuncio.texto("Advertiser"); }
            });
        } else if (pAnuncio != null && builder.modeloListeners.containsKey(pAnuncio.tipo)) {
            builder.modeloListeners.get(pAnuncio.tipo).onCustomTemplateAdLoaded(new NativeCustomTemplateAd() {
                public CharSequence getText(String pNome) { return pAnuncio.texto(pNome); }
                public NativeAd.Image getImage(String pNome) { return pAnuncio.imagem(pNome); }
                // The click-through is not rebuilt: the server sends no destination.
                public void performClick(String pNome) { }
                public void recordImpression() { pAnuncio.registrarImpressao(); }
            });
        } else if (builder.adListener != null) {
            // Every failure, an unreachable server included, is reported as no fill, while the SDK
            // uses other codes such as ERROR_CODE_NETWORK_ERROR for network failures.
            builder.adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    private static byte[] ler(String pUrl) throws Exception
    {
        HttpURLConnection conexao = (HttpURLConnection) new URL(pUrl).openConnection();
        try {
            InputStream entrada = conexao.getInputStream();
            ByteArrayOutputStream saida = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int lidos; (lidos = entrada.read(buffer)) > 0;)
                saida.write(buffer, 0, lidos);
            return saida.toByteArray();
        } finally {
            conexao.disconnect();
        }
    }

    /** What the server sent for one ad: its id, kind, texts and images by asset name. */
    private static class Anuncio
    {
        String id;
        String tipo;
        JSONObject textos;
        Map<String, Drawable> imagens = new HashMap<String, Drawable>();

        CharSequence texto(String pNome)
        {
            return textos.has(pNome) ? textos.optString(pNome) : null;
        }

        NativeAd.Image imagem(String pNome)
        {
            final Drawable imagem = imagens.get(pNome);
            return imagem == null ? null : new NativeAd.Image() {
                @Override
                public Drawable getDrawable() {
                    return imagem;
                }
            };
        }

        /** Sent from a thread of its own; a failed call is not retried. */
        void registrarImpressao()
        {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpURLConnection conexao = (HttpURLConnection) new URL(URL_BASE + "/" + id + "/impressao").openConnection();
                        conexao.setRequestMethod("POST");
                        conexao.getResponseCode();
                        conexao.disconnect();
                    } catch (Exception e) {
                    }
                }
            }).start();
        }
    }

    public static class Builder
    {
        private Context contexto;
        private String adUnitId;
        private AdListener adListener;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener instalacaoListener;
        private NativeContentAd.OnContentAdLoadedListener conteudoListener;
        private Map<String, NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener> modeloListeners =
                new HashMap<String, NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener>();

        // The ad unit id may be empty: every request then ends in no fill.
        public Builder(Context pContexto, String pAdUnitId)
        {
            contexto = pContexto;
            adUnitId = pAdUnitId;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener pListener)
        {
            instalacaoListener = pListener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener pListener)
        {
            conteudoListener = pListener;
            return this;
        }

        // The click listener is not kept: performClick does nothing.
        public Builder forCustomTemplateAd(String pTemplateId,
                NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener pListener,
                NativeCustomTemplateAd.OnCustomClickListener pClickListener)
        {
            modeloListeners.put(pTemplateId, pListener);
            return this;
        }

        public Builder withAdListener(AdListener pAdListener)
        {
            adListener = pAdListener;
            return this;
        }

        public AdLoader build()
        {
            return new AdLoader(this);
        }
    }
}
