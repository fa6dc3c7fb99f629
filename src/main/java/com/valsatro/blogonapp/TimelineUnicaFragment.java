/*
 * Shows a single timeline of social-network posts fetched through ProxySocialBox, with one native
 * ad mixed into each loaded page, a two-step first-use hint overlay and a prompt when the YouTube
 * app is missing. onCreateView wires the views and calls carregarLista, which starts an ad request
 * and a worker thread that fetches page 1, waits until an ad callback sets carregouPropaganda,
 * then binds the adapter on the UI thread. efetuarPaginacao follows the same path for the next
 * page, reusing the dataPaginacao cutoff stored by carregarLista, drops posts whose publication
 * date is already listed and appends the rest to the current adapter. The ad fields and the flag
 * are shared between the ad callbacks and these threads, so every load resets them first through
 * carregarPropaganda.
 */
package com.valsatro.blogonapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.valsatro.blogonapp.entity.NativeCustomTemplateAdMsb;
import com.valsatro.blogonapp.entity.RedeSocialPost;
import com.valsatro.blogonapp.entity.RedeSocialPostAdapter;
import com.valsatro.blogonapp.image.ImageFetcher;
import com.valsatro.blogonapp.proxy.ProxySocialBox;
import com.valsatro.blogonapp.util.ComumHelper;
import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * The image fetchers are read only when a fetched page is bound on the UI thread, so values passed
 * through the setters after onCreateView still reach the adapter if they arrive before that point.
 */
public class TimelineUnicaFragment extends Fragment {
    private Activity oActivity;
    private ListView lstItens;
    private ProgressBar loadingItens;
    /**
     * Page number sent to the proxy; carregarLista resets it to 1 and each efetuarPaginacao run
     * increments it on its worker thread before fetching.
     */
    private int paginaLista;
    /**
     * Width in pixels of the default display, handed to the adapter as the image width.
     */
    private int _larguraTela;
    private ImageFetcher mImageFetcherImagem;
    private ImageFetcher mImageFetcherImagemMenor;
    /**
     * Null until atualizarLista supplies it; while set, it shows a progress action view for the
     * duration of a carregarLista run.
     */
    private MenuItem refreshMenuItem;
    /**
     * Keeps efetuarPaginacao to one run at a time: set on the calling thread, cleared on the UI
     * thread once that page has been handled, whether or not it brought posts.
     */
    private boolean _paginando;
    /**
     * GMT timestamp written by carregarLista and passed unchanged to every later page request, so
     * all pages of one load are requested with the same value.
     */
    private String dataPaginacao;
    String idCanal;

    private View viewcomousar;
    private ImageView imgesquerda;
    private ImageView imgdireita;
    private TextView lblesquerda;
    private TextView lbldireita;
    private Button btnproximo;
    /**
     * Two-state step of the hint overlay: false while the left hint shows, true once the first tap
     * has switched to the right hint.
     */
    private boolean clicouProximo;

    /**
     * At most one of these three is used per page, picked in the order install, content, custom;
     * carregarPropaganda clears all three before each request.
     */
    private NativeAppInstallAd nativeAppInstall;
    private NativeContentAd nativeAppContent;
    private NativeCustomTemplateAdMsb nativeAppCustomContent;
    // Volatile: set by the ad callbacks on the main thread, read by the loader threads that wait on it.
    private volatile boolean carregouPropaganda;

    public String getIdCanal() {
        return idCanal;
    }
    public void setIdCanal(String idCanal) {
        this.idCanal = idCanal;
    }


    public ImageFetcher getmImageFetcherImagem() {
        return mImageFetcherImagem;
    }

    public void setmImageFetcherImagem(ImageFetcher mImageFetcherImagem) {
        this.mImageFetcherImagem = mImageFetcherImagem;
    }

    public ImageFetcher getmImageFetcherImagemMenor() {
        return mImageFetcherImagemMenor;
    }

    public void setmImageFetcherImagemMenor(ImageFetcher mImageFetcherImagemMenor) {
        this.mImageFetcherImagemMenor = mImageFetcherImagemMenor;
    }

    public int getPaginaLista() {
        return paginaLista;
    }

    public void setPaginaLista(int paginaLista) {
        this.paginaLista = paginaLista;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.timelineunicafragment, container, false);
        // oActivity must be set before the calls below, since width lookup, list loading, the
        // YouTube check and the overlay all read it.
        oActivity = getActivity();
        lstItens = (ListView)rootView.findViewById(R.id.timelineunica_lstitens);
        loadingItens = (ProgressBar)rootView.findViewById(R.id.timelineunica_loadingitens);
        EstilosApp.estilizarLoading(getActivity(),loadingItens);

        // A recreated view starts with no pagination in flight, so the next scroll-triggered call
        // is not blocked by a stale flag.
        _paginando = false;

        obterLarguraTela();
        carregarLista();

        // Runs on every onCreateView, so the prompt can reappear each time the view is recreated
        // while the app is absent.
        verificarSeYoutubeInstalado();

        configurarComoUsar(rootView);
        return rootView;
    }

    /**
     * Starts one native-ad request that accepts app-install, content or custom-template formats.
     * The flag and ad fields are reset before the request, so the loader threads wait for this
     * request's answer rather than a previous one. Any success callback stores its ad and sets the
     * flag; the failure callback clears all three fields and also sets the flag, so a failed ad
     * lets the list load without one.
     */
    private void carregarPropaganda(){
        carregouPropaganda=false;
        nativeAppInstall = null;
        nativeAppContent = null;
        nativeAppCustomContent = null;

        InfosAplicativoLocal oInfo = new InfosAplicativoLocal(oActivity);
        // The ad unit id comes from InfosAplicativoLocal; the loader is built against the host
        // activity.
        AdLoader adLoader = new AdLoader.Builder(getActivity(),
                oInfo.obterPropaganda_BlocoAnuncioDfp())
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener(){
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                        nativeAppInstall = appInstallAd;
                        carregouPropaganda=true;
                    }
                })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd contentAd) {
                        nativeAppContent = contentAd;
                        carregouPropaganda=true;
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        nativeAppInstall = null;
                        nativeAppContent = null;
                        nativeAppCustomContent = null;
                        carregouPropaganda = true;
                    }
                })
                .forCustomTemplateAd("10057160",
                        new NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener() {
                            @Override
                            public void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad) {
                                nativeAppCustomContent = new NativeCustomTemplateAdMsb();
                                nativeAppCustomContent.setNativo(ad);
                                carregouPropaganda = true;
                            }
                        }, null)
                .build();
        //Request para o centro do DFP
        PublisherAdRequest requestDfp = new PublisherAdRequest.Builder()
                .addCustomTargeting("aplicativo",oInfo.obterGeral_Nome().toLowerCase().trim())
                .build();
        // The request carries the custom targeting key aplicativo with the app name lowercased and
        // trimmed, so " Meu App " is sent as "meu app"; the load runs asynchronously and the
        // callbacks above fire later.
        adLoader.loadAd(requestDfp);
    }

    /**
     * The overlay starts hidden and is shown only when the stored flag is null, empty or "nao" in
     * any letter case. When the flag holds another value, the hint views are never looked up and
     * their fields stay null.
     */
    private void configurarComoUsar(View rootView){
        viewcomousar = rootView.findViewById(R.id.timelineunica_viewcomousar);
        viewcomousar.setVisibility(View.INVISIBLE);

        final InfosAplicativoLocal oInfo = new InfosAplicativoLocal(oActivity);
        if(oInfo.obterGeral_JaViuComoFuncionaTimeline()==null || oInfo.obterGeral_JaViuComoFuncionaTimeline().isEmpty() ||
                oInfo.obterGeral_JaViuComoFuncionaTimeline().equalsIgnoreCase("nao")) {
            clicouProximo = false;
            viewcomousar.setVisibility(View.VISIBLE);

            imgesquerda = (ImageView) rootView.findViewById(R.id.timelineunica_imgesquerda);
            lblesquerda = (TextView) rootView.findViewById(R.id.timelineunica_lblesquerda);

            imgdireita = (ImageView) rootView.findViewById(R.id.timelineunica_imgdireita);
            lbldireita = (TextView) rootView.findViewById(R.id.timelineunica_lbldireita);

            btnproximo = (Button) rootView.findViewById(R.id.timelineunica_btnproximo);

            imgesquerda.setVisibility(View.VISIBLE);
            lblesquerda.setVisibility(View.VISIBLE);
            EstilosApp.estilizarComoUsarDescricao(oActivity,lblesquerda,oActivity.getString(R.string.ComoUsar_Esquerda));
            imgesquerda.setImageDrawable(EstilosApp.alterarCorImagem(oActivity, R.drawable.seta_comousar2, false));

            imgdireita.setVisibility(View.INVISIBLE);
            lbldireita.setVisibility(View.INVISIBLE);
            EstilosApp.estilizarComoUsarDescricao(oActivity,lbldireita, oActivity.getString(R.string.ComoUsar_Direita_Notificacoes));
            imgdireita.setImageDrawable(EstilosApp.alterarCorImagem(oActivity, R.drawable.seta_comousar1, false));


            EstilosApp.estilizarBotaoBordaBranco(oActivity, btnproximo, oActivity.getString(R.string.Proximo));
            btnproximo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // First tap swaps the left hint for the right one and relabels the button; the
                    // second tap persists "sim" and hides the overlay, so later views skip it.
                    if(clicouProximo==false) {
                        clicouProximo = true;
                        imgesquerda.setVisibility(View.INVISIBLE);
                        lblesquerda.setVisibility(View.INVISIBLE);
                        imgdireita.setVisibility(View.VISIBLE);
                        lbldireita.setVisibility(View.VISIBLE);
                        btnproximo.setText(oActivity.getString(R.string.Entendi));
                    }else{
                        oInfo.setarGeral_JaViuComoFuncionaTimeline("sim");
                        viewcomousar.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Read once per onCreateView through Display.getSize, which fills the Point with the display
     * width and height in pixels.
     */
    private void obterLarguraTela(){
        Display display = oActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        _larguraTela = size.x;
    }

    /**
     * Resets to page 1, shows the spinner, hides the list and starts a fresh ad request before
     * fetching, so the worker below waits for this request's ad.
     */
    public void carregarLista(){
        carregarPropaganda();
        paginaLista = 1;
        loadingItens.setVisibility(View.VISIBLE);
        lstItens.setVisibility(View.INVISIBLE);

        if (refreshMenuItem != null) {
            refreshMenuItem
                    .setActionView(R.layout.action_progressbar);
            refreshMenuItem.expandActionView();
        }

        InfosAplicativoLocal oInfo = new InfosAplicativoLocal(oActivity);
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                final RedeSocialPostAdapter lista;
                ProxySocialBox proxy = new ProxySocialBox(oActivity);
                SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"));
                // The cutoff is the local time plus one minute, formatted in GMT; at 10:00:30 in a
                // GMT-3 zone, dataPaginacao becomes the date followed by 13:01:30.
                Calendar now = Calendar.getInstance();
                now.add(Calendar.MINUTE, 1);
                Date dataTemp  = now.getTime();
                dataPaginacao = dateFormatGmt.format(dataTemp);
                // Fetched on the worker thread; with a null or empty result, the list stays hidden
                // from the step above and only the spinner is cleared.
                lista = proxy.ObterPostsRedesSociaisAplicacao(paginaLista, dataPaginacao);

                // Aguarda o carregamento (ou a falha) da propaganda
                while (carregouPropaganda==false){

                }
                // View changes are posted to the UI thread because this code runs on the worker
                // thread.
                oActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (lista != null && lista.getCount() > 0) {
                            // The ad goes in as the third row, so posts A, B, C, D become A, B,
                            // ad, C, D; with no ad stored, the page is shown unchanged.
                            if (nativeAppInstall != null)
                                lista.insert(nativeAppInstall, 2);
                            else if(nativeAppContent != null)
                                lista.insert(nativeAppContent, 2);
                            else if(nativeAppCustomContent != null)
                                lista.insert(nativeAppCustomContent, 2);
                            lista.setLarguraImagem(_larguraTela);
                            lista.setmImageFetcherImagem(mImageFetcherImagem);
                            lista.setmImageFetcherImagemMenor(mImageFetcherImagemMenor);
                            // A new adapter replaces the old one, dropping any pages appended
                            // earlier by efetuarPaginacao.
                            lstItens.setAdapter(lista);
                            lstItens.setVisibility(View.VISIBLE);
                        }

                        // Spinner and menu progress are reset whether or not posts came back.
                        loadingItens.setVisibility(View.INVISIBLE);
                        if (refreshMenuItem != null) {
                            refreshMenuItem.collapseActionView();
                            refreshMenuItem.setActionView(null);
                        }
                    }
                });
            }
        });
        th.start();
    }

    /**
     * Calls made while a page is in flight are ignored. The page number is advanced on the worker
     * thread, and the request reuses the dataPaginacao of the last carregarLista run.
     */
    public void efetuarPaginacao(){
        if(_paginando==false) {
            _paginando = true;
            carregarPropaganda();
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    paginaLista = paginaLista + 1;
                    final RedeSocialPostAdapter listaPaginacao;
                    ProxySocialBox proxy = new ProxySocialBox(oActivity);
                    listaPaginacao = proxy.ObterPostsRedesSociaisAplicacao(paginaLista, dataPaginacao);

                    // Aguarda o carregamento (ou a falha) da propaganda
                    while (carregouPropaganda==false){

                    }
                    oActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listaPaginacao != null && listaPaginacao.getCount() > 0) {
                                // The adapter currently on the list, set by carregarLista,
                                // receives the new rows in place.
                                RedeSocialPostAdapter listaAtual = (RedeSocialPostAdapter) lstItens.getAdapter();
                                // Remove da nova pagina os posts que ja estao na lista atual
                                for (int i = 0; i < listaAtual.getCount(); i++) {
                                    Object itemData = listaAtual.getItem(i);
                                    if (itemData.getClass().equals(RedeSocialPost.class)) {
                                        RedeSocialPost oPostAtual = (RedeSocialPost) itemData;
                                        if (oPostAtual.getDataPublicacaoCelula() != null
                                                && !oPostAtual.getDataPublicacaoCelula().toString().isEmpty()) {
                                            for (int j = 0; j < listaPaginacao.getCount(); j++) {
                                                itemData = listaPaginacao.getItem(j);
                                                if (itemData.getClass().equals(RedeSocialPost.class)) {
                                                    RedeSocialPost oPostNovo = (RedeSocialPost) itemData;
                                                    if (oPostNovo.getDataPublicacaoCelula() != null
                                                            && !oPostNovo.getDataPublicacaoCelula().toString().isEmpty()
                                                            && oPostAtual.getDataPublicacaoCelula().equalsIgnoreCase(
                                                                    oPostNovo.getDataPublicacaoCelula())) {
                                                        listaPaginacao.remove(listaPaginacao.getItem(j));
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }

                                }
                                // The ad goes just before the second remaining new post, so Z1,
                                // Z2, Z3 are appended as Z1, ad, Z2, Z3; when only one post
                                // remains, no ad is appended.
                                for (int i = 0; i < listaPaginacao.getCount(); i++) {
                                    if(i==1){
                                        if (nativeAppInstall != null)
                                            listaAtual.add(nativeAppInstall);
                                        else if(nativeAppContent != null)
                                            listaAtual.add(nativeAppContent);
                                        else if(nativeAppCustomContent != null)
                                            listaAtual.add(nativeAppCustomContent);
                                    }
                                    listaAtual.add(listaPaginacao.getItem(i));
                                }
                            }

                            // Cleared even for a null or empty page so the next call can run;
                            // paginaLista keeps the incremented value.
                            _paginando = false;
                        }
                    });
                }
            });
            th.start();
        }
    }

    /**
     * Keeps the menu item so carregarLista can swap its action view to a progress bar and its
     * completion can restore it.
     */
    public void atualizarLista(MenuItem pRefreshMenuItem) {
        refreshMenuItem = pRefreshMenuItem;
        carregarLista();
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent; only then is a
     * confirmation dialog shown, and confirming opens the store page through an ACTION_VIEW
     * intent.
     */
    private void verificarSeYoutubeInstalado(){
        PackageManager packageManager = oActivity.getPackageManager();
        boolean app_installed  ;
        try{
            packageManager.getPackageInfo("com.google.android.youtube", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }catch(PackageManager.NameNotFoundException nnfe){
            app_installed = false;

        }
        if (!app_installed){
            ComumHelper.MontarAlertaConfirmacao(oActivity,"Youtube",getString(R.string.Youtube_Instalado), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.youtube"));
                    startActivity(browserIntent);
                }
            });
        }
    }
}
