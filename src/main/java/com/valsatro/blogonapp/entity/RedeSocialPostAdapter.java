/*
 * Builds every row of a mixed social timeline list, with a fresh view for each item chosen by the
 * item's runtime type. getView sends the last position to a pagination row and date-header posts
 * to a header cell. All other items go to montarCelula, which hands blog, YouTube, Instagram,
 * Facebook and mission items to new per-type adapters and builds Google native ads itself. The
 * custom video ad sizes its player to larguraImagem and gets its video either directly or from a
 * VAST document fetched on a background thread, with playback posted back to the UI thread. The
 * image width and the two fetchers are set through setters and read while rows are built.
 */
package com.valsatro.blogonapp.entity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.valsatro.blogonapp.PrincipalActivity;
import com.valsatro.blogonapp.image.ImageFetcher;
import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.blogonapp.util.PlayerLista;
import com.valsatro.blogonapp.vast.model.VASTMediaFile;
import com.valsatro.blogonapp.vast.processor.VASTMediaPicker;
import com.valsatro.blogonapp.vast.processor.VASTProcessor;
import com.valsatro.blogonapp.vast.util.DefaultMediaPicker;
import com.valsatro.blogonapp.vast.util.NetworkTools;
import com.valsatro.febatistacraft.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Items are held as plain Object, and the row type is decided per item rather than through Android
 * view types. For every recognized type a new view is inflated, so convertView is only handed back
 * for items that match no branch.
 */
public class RedeSocialPostAdapter extends ArrayAdapter<Object> {

    /**
     * Target width in pixels for post images and for the custom video ad. The ad scales its
     * declared size to this width, and it is pushed into the shared fetcher before each post row.
     */
    private int larguraImagem;
    /**
     * Single fetcher shared by all post rows. Its image size is set to larguraImagem right before
     * each blog, YouTube, Instagram and Facebook cell. It also serves as the large-image fetcher
     * for missions and as the user-image fetcher for Facebook.
     */
    private ImageFetcher mImageFetcherImagem;
    /**
     * Read only by the mission branch, as its small-image fetcher.
     */
    private ImageFetcher mImageFetcherImagemMenor;
    /**
     * Reassigned each time a date header is built, so the main color is read from a fresh
     * InfosAplicativoLocal.
     */
    private InfosAplicativoLocal oInfo;
    /**
     * Last fallback returned by montarCelula for items that match no branch when the recycled view
     * cannot be reused.
     */
    private ScrollView _oLayout;
    /**
     * convertView from the most recent getView call, kept so montarCelula can hand it back for
     * items no branch recognizes.
     */
    View _viewAnterior;

    /**
     * The recycled view is reusable only when its runtime class is exactly ScrollView; a null view
     * or a ScrollView subclass fails the check.
     */
    private boolean utilizarViewAnterior(){
        return _viewAnterior != null && _viewAnterior.getClass().equals(ScrollView.class);
    }

    public int getLarguraImagem() {
        return larguraImagem;
    }

    public void setLarguraImagem(int larguraImagem) {
        this.larguraImagem = larguraImagem;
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

    /**
     * Resource id 0 is passed because ArrayAdapter never inflates a layout here: getView builds
     * every row itself.
     */
    public RedeSocialPostAdapter(Context context) {
        super(context, 0);
    }

    /**
     * Rows are chosen in this order: the pagination slot first, then date-header posts, then
     * everything else through montarCelula.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Pega item
        Object oObjeto = getItem(position);
        // Stored before any branch runs, because montarCelula reads it through
        // utilizarViewAnterior.
        _viewAnterior = convertView;
        View view;

        // The last position is always the pagination slot, whatever item sits there. For example,
        // with 20 items position 19 asks for the next page and shows the loading row. With a
        // single item an empty View is returned, so no paging is requested.
        if (position == getCount() - 1)
            view = getCount() > 1 ? EfetuarPaginacao() : new View(getContext());
        else if (oObjeto.getClass().equals(RedeSocialPost.class)) {
            // Matched by exact class, so RedeSocialPost rows only ever show a date header. A null
            // or empty date text gives a bare empty View instead.
            RedeSocialPost oPost = (RedeSocialPost) oObjeto;
            view = ((oPost.getDataPublicacaoCelula() != null && !oPost.getDataPublicacaoCelula().toString().isEmpty()) ?
                    montarCelulaDataPublicacao(oPost) : new View(getContext()));
        } else
            view = montarCelula(oObjeto);

        return view;
    }

    /**
     * Inflates the date header and styles it with the app font, the app's main color, 22 size
     * units and centered text. Color.parseColor throws IllegalArgumentException if the configured
     * color string is not a valid color.
     */
    public View montarCelulaDataPublicacao(RedeSocialPost pObjeto) {
        LinearLayout oLayout = ((LinearLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.celuladatapublicacao, null));
        TextView lblTitulo = (TextView) oLayout.findViewById(R.id.celuladatapublicacao_lblitem);

        oInfo = new InfosAplicativoLocal(getContext());
        EstilosApp.estilizarTextoFont(getContext(), lblTitulo, false);
        lblTitulo.setText(pObjeto.getDataPublicacaoCelula());
        lblTitulo.setTextColor(Color.parseColor(oInfo.obterGeral_CorPrincipal()));
        // setTextSize(float) is read as scaled pixels, so the header follows the user's font-size
        // setting.
        lblTitulo.setTextSize(22);
        lblTitulo.setGravity(Gravity.CENTER);

        return oLayout;
    }

    /**
     * Content types are matched by exact class equality, so their subclasses fall through to the
     * fallback, while ad types are matched with instanceof. Each content branch builds a new
     * adapter in timeline mode and delegates to that adapter's montarCelula.
     */
    public View montarCelula(Object pObjeto){

        // The fallback is cleared unless it already exists and the recycled view is a reusable
        // ScrollView.
        if ((_oLayout == null || !utilizarViewAnterior())) {
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            _oLayout = null;
        }

        InfosAplicativoLocal oInfo = new InfosAplicativoLocal(getContext());

        View view = null;
        // mImageFetcherImagem is dereferenced without a null check in the content branches, so it
        // must be set before any blog, YouTube, Instagram or Facebook row is built.
        if (pObjeto.getClass().equals(BlogPublicacao.class)) {
            // Blog cells are built in list mode (detail off), with the image width set on both the
            // adapter and the shared fetcher.
            BlogPublicacaoAdapter adapterBlog = new BlogPublicacaoAdapter(getContext(), 100);
            adapterBlog.setLarguraImagemBlog(larguraImagem);
            mImageFetcherImagem.setImageSize(larguraImagem);
            adapterBlog.setmImageFetcherBlog(mImageFetcherImagem);
            adapterBlog.setDetalhe(false);
            adapterBlog.setExibeInfoTimeLine(true);
            view = adapterBlog.montarCelula((BlogPublicacao) pObjeto);
        } else if (pObjeto.getClass().equals(YoutubePublicacao.class)) {
            // YouTube cells hide the description and disable the adapter's own paging; passing
            // false to setEscondeFavoritosCompartilhar keeps the favorites and share controls
            // visible.
            YoutubePublicacaoAdapter adapterYoutube = new YoutubePublicacaoAdapter(getContext(), "");
            mImageFetcherImagem.setImageSize(larguraImagem);
            adapterYoutube.setmImageFetcherBlog(mImageFetcherImagem);
            adapterYoutube.setLarguraImagemYoutube(larguraImagem);
            adapterYoutube.setExibeDescricao(false);
            adapterYoutube.setEfetuarPaginar(false);
            adapterYoutube.setEscondeFavoritosCompartilhar(false);
            adapterYoutube.setExibeInfoTimeLine(true);
            view = adapterYoutube.montarCelula((YoutubePublicacao) pObjeto);

        } else if (pObjeto.getClass().equals(InstagramPublicacao.class)) {

            // Instagram cells get the same shared fetcher, sized to larguraImagem just before.
            InstagramInfoPublicacaoAdapter adapterInstagram = new InstagramInfoPublicacaoAdapter(getContext(), "");
            mImageFetcherImagem.setImageSize(larguraImagem);

            adapterInstagram.setmImageFetcherBlog(mImageFetcherImagem);
            adapterInstagram.setLarguraImagemGeral(larguraImagem);
            adapterInstagram.setExibeInfoTimeLine(true);
            view = adapterInstagram.montarCelula((InstagramPublicacao) pObjeto);
        } else if (pObjeto.getClass().equals(FacebookPublicacao.class)) {
            FacebookPublicacaoAdapter adapterFacebook = new FacebookPublicacaoAdapter(getContext(), "");
            mImageFetcherImagem.setImageSize(larguraImagem);

            adapterFacebook.setmImageFetcherBlog(mImageFetcherImagem);
            // The same fetcher, already sized to larguraImagem, also loads the poster's user
            // image.
            adapterFacebook.setmImageFetcherUsuario(mImageFetcherImagem);
            adapterFacebook.setLarguraImagemGeral(larguraImagem);
            adapterFacebook.setExibeInfoTimeLine(true);
            // Posts RedeSocialPost marked hidden (empty id) become an empty View, as in the Facebook list.
            FacebookPublicacao oFacebook = (FacebookPublicacao) pObjeto;
            view = (oFacebook.getId() != null && !oFacebook.getId().isEmpty()) ? adapterFacebook.montarCelula(oFacebook) : new View(getContext());
        } else if (pObjeto.getClass().equals(Missao.class)) {
            // Missions take both fetchers and are built with mode 1 passed to
            // MissaoAdapter.montarCelula.
            MissaoAdapter adapterMissao = new MissaoAdapter(getContext());
            adapterMissao.setmImageFetcherImagemGrande(getmImageFetcherImagem());
            adapterMissao.setmImageFetcherImagemPequena(getmImageFetcherImagemMenor());
            adapterMissao.setExibeInfoTimeLine(true);
            view = adapterMissao.montarCelula((Missao) pObjeto, 1);
        } else if (pObjeto instanceof NativeAppInstallAd) {
            // Matched with instanceof, so any subclass of these ad types is rendered too.
            view = montarNativeAppInstallAd((NativeAppInstallAd) pObjeto);
        } else if (pObjeto instanceof NativeContentAd) {
            view = montarNativeContentAd((NativeContentAd) pObjeto);
        } else if (pObjeto instanceof NativeCustomTemplateAdMsb) {
            view = montarNativeCustomTemplateAd((NativeCustomTemplateAdMsb) pObjeto);
        }else if (utilizarViewAnterior())
            view = _viewAnterior;
        else
            view = _oLayout;

        // An item that matches no branch returns the recycled view when it is an exact ScrollView,
        // otherwise _oLayout.
        return view;
    }

    /**
     * Fills the app-install layout with the icon, headline, first image, an optional body and the
     * call-to-action button. Each view is registered on the NativeAppInstallAdView so the ads SDK
     * can attribute clicks and impressions, and setNativeAd runs last, after every asset view is
     * registered.
     */
    private View montarNativeAppInstallAd(NativeAppInstallAd pObjeto)
    {
        NativeAppInstallAdView adView = (NativeAppInstallAdView) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.celula_adnative_appinstall, null);

        ImageView imgAnunciante = (ImageView) adView.findViewById(R.id.adnative_imgAnunciante);
        TextView lblPatrociandoPor = (TextView) adView.findViewById(R.id.adnative_lblPatrociandoPor);
        TextView lblAnunciante = (TextView) adView.findViewById(R.id.adnative_lblAnunciante);
        ImageView imgTimelineRedeSocial = (ImageView) adView.findViewById(R.id.adnative_imgTimelineRedeSocial);
        ImageView imgAnuncio = (ImageView) adView.findViewById(R.id.adnative_imgAnuncio);
        View viewdescricao = adView.findViewById(R.id.adnative_viewdescricao);
        TextView lbldescricao = (TextView) adView.findViewById(R.id.adnative_lbldescricao);
        Button btnAcao = (Button) adView.findViewById(R.id.adnative_btnAcao);

        // The sponsored label and the tinted ad marker icon are set the same way in all three ad
        // layouts.
        EstilosApp.estilizarTimelineInfo(getContext(), lblPatrociandoPor, getContext().getString(R.string.PatrocinadaPor));
        imgTimelineRedeSocial.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), R.drawable.tl_unica_ad));

        imgAnunciante.setImageDrawable(pObjeto.getIcon().getDrawable());
        adView.setIconView(imgAnunciante);

        EstilosApp.estilizarTimelineInfoValor(getContext(), lblAnunciante, pObjeto.getHeadline().toString());
        adView.setHeadlineView(lblAnunciante);

        // Only the first image is shown; an ad with an empty image list throws here.
        imgAnuncio.setImageDrawable(pObjeto.getImages().get(0).getDrawable());
        adView.setImageView(imgAnuncio);

        // The body is optional: when it is null or empty the whole description block is hidden and
        // no body view is registered.
        if (pObjeto.getBody() != null && pObjeto.getBody().length() > 0) {
            viewdescricao.setVisibility(View.VISIBLE);
            EstilosApp.estilizarDescricao(getContext(), lbldescricao);

            lbldescricao.setText(pObjeto.getBody().toString());
            adView.setBodyView(lbldescricao);
        } else
            viewdescricao.setVisibility(View.GONE);

        EstilosApp.estilizarBotaoBorda(getContext(), btnAcao, pObjeto.getCallToAction().toString());
        adView.setCallToActionView(btnAcao);

        // Kept after the set*View calls so the SDK binds the ad to the asset views already
        // registered.
        adView.setNativeAd(pObjeto);

        return adView;
    }

    /**
     * Same flow as the app-install ad, but this layout shows the logo and the advertiser name
     * where the other shows the icon and the headline.
     */
    private View montarNativeContentAd(NativeContentAd pObjeto)
    {
        NativeContentAdView adView = (NativeContentAdView) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.celula_adnative_content, null);

        ImageView imgAnunciante = (ImageView) adView.findViewById(R.id.adnative_imgAnunciante);
        TextView lblPatrociandoPor = (TextView) adView.findViewById(R.id.adnative_lblPatrociandoPor);
        TextView lblAnunciante = (TextView) adView.findViewById(R.id.adnative_lblAnunciante);
        ImageView imgTimelineRedeSocial = (ImageView) adView.findViewById(R.id.adnative_imgTimelineRedeSocial);
        ImageView imgAnuncio = (ImageView) adView.findViewById(R.id.adnative_imgAnuncio);
        View viewdescricao = adView.findViewById(R.id.adnative_viewdescricao);
        TextView lbldescricao = (TextView) adView.findViewById(R.id.adnative_lbldescricao);
        Button btnAcao = (Button) adView.findViewById(R.id.adnative_btnAcao);

        EstilosApp.estilizarTimelineInfo(getContext(), lblPatrociandoPor, getContext().getString(R.string.PatrocinadaPor));
        imgTimelineRedeSocial.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), R.drawable.tl_unica_ad));

        imgAnunciante.setImageDrawable(pObjeto.getLogo().getDrawable());
        adView.setLogoView(imgAnunciante);

        EstilosApp.estilizarTimelineInfoValor(getContext(), lblAnunciante, pObjeto.getAdvertiser().toString());
        adView.setAdvertiserView(lblAnunciante);

        imgAnuncio.setImageDrawable(pObjeto.getImages().get(0).getDrawable());
        adView.setImageView(imgAnuncio);

        if (pObjeto.getBody() != null && pObjeto.getBody().length() > 0) {
            viewdescricao.setVisibility(View.VISIBLE);
            EstilosApp.estilizarDescricao(getContext(), lbldescricao);

            lbldescricao.setText(pObjeto.getBody().toString());
            adView.setBodyView(lbldescricao);
        } else
            viewdescricao.setVisibility(View.GONE);

        EstilosApp.estilizarBotaoBorda(getContext(), btnAcao, pObjeto.getCallToAction().toString());
        adView.setCallToActionView(btnAcao);

        // As above, the ad is attached only after all its asset views are registered.
        adView.setNativeAd(pObjeto);
        return adView;
    }

    /**
     * Every asset of this ad is read by name from getNativo(), and no views are registered with
     * the SDK. Clicks are therefore reported with performClick("Calltoaction"), and impressions
     * are recorded by hand when a video source is chosen.
     */
    private View montarNativeCustomTemplateAd(final NativeCustomTemplateAdMsb pObjeto)
    {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ScrollView adView = (ScrollView) li.inflate(R.layout.celula_adnative_videocustom, null);

        TextView lblPatrociandoPor = (TextView) adView.findViewById(R.id.adnative_lblPatrociandoPor);
        TextView lblAnunciante = (TextView) adView.findViewById(R.id.adnative_lblAnunciante);
        ImageView imgTimelineRedeSocial = (ImageView) adView.findViewById(R.id.adnative_imgTimelineRedeSocial);
        ImageView imgAnunciante = (ImageView) adView.findViewById(R.id.adnative_imgAnunciante);
        View viewdescricao = adView.findViewById(R.id.adnative_viewdescricao);
        TextView lbldescricao = (TextView) adView.findViewById(R.id.adnative_lbldescricao);
        Button btnAcao = (Button) adView.findViewById(R.id.adnative_btnAcao);

        final View viewVideoPrincipal = adView.findViewById(R.id.adnative_viewVideoPrincipal);

        final View viewVideo = adView.findViewById(R.id.adnative_viewVideo);

        final PlayerLista videoAnuncio = (PlayerLista) adView.findViewById(R.id.adnative_videoAnuncio);

        final ImageView imgSom = (ImageView) adView.findViewById(R.id.adnative_imgSom);
        // Overlay holding the replay and go-to-site buttons; it is shown only when playback
        // completes.
        final View viewVideoBotoesCamada = adView.findViewById(R.id.adnative_viewVideoBotoesCamada);
        final View viewVideoBotoes = adView.findViewById(R.id.adnative_viewVideoBotoes);

        View viewAssistirNovamente = adView.findViewById(R.id.adnative_viewAssistirNovamente);
        ImageView imgAssistirNovamente = (ImageView) adView.findViewById(R.id.adnative_imgAssistirNovamente);
        TextView lblAssistirNovamente = (TextView) adView.findViewById(R.id.adnative_lblAssistirNovamente);

        View viewIrParaSite = adView.findViewById(R.id.adnative_viewIrParaSite);
        ImageView imgIrParaSite = (ImageView) adView.findViewById(R.id.adnative_imgIrParaSite);
        TextView lblIrParaSite = (TextView) adView.findViewById(R.id.adnative_lblIrParaSite);
        ProgressBar loadingVideo = (ProgressBar) adView.findViewById(R.id.adnative_loadingVideo);
        final Button btnSom = (Button) adView.findViewById(R.id.adnative_btnSom);

        EstilosApp.estilizarTimelineInfo(getContext(), lblPatrociandoPor, getContext().getString(R.string.PatrocinadaPor));
        imgTimelineRedeSocial.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), R.drawable.tl_unica_ad));

        EstilosApp.estilizarTimelineInfoValor(getContext(), lblAnunciante, pObjeto.getNativo().getText("Attribution").toString());
        imgAnunciante.setImageDrawable(pObjeto.getNativo().getImage("Secondaryimage").getDrawable());

        // The declared video size comes from text assets; Integer.valueOf throws
        // NumberFormatException if either one is not a whole number.
        int videoLargura = Integer.valueOf(pObjeto.getNativo().getText("VideoLargura").toString());
        int videoAltura = Integer.valueOf(pObjeto.getNativo().getText("VideoAltura").toString());

        // Scale factor from declared video width to row width. For example, with larguraImagem
        // 1080 and a 640x360 video: 1080*100/640 = 168.75, divided by 100 gives 1.6875.
        double porcentagemReducao = (larguraImagem * 100.0 / videoLargura) / 100d;

        // This single LayoutParams object is given to the video container, the overlay and the
        // mute button, so all three cover the same rectangle, and changing it changes all of them.
        RelativeLayout.LayoutParams  layoutVideo = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutVideo.setMargins(0, 0, 0, 0);
        // Continuing the example: the width becomes 640*1.6875 = 1080 and the height 360*1.6875 =
        // 607.5, truncated to 607.
        layoutVideo.width = (int) (videoLargura * porcentagemReducao);
        layoutVideo.height = (int) (videoAltura * porcentagemReducao);
        viewVideo.setLayoutParams(layoutVideo);
        videoAnuncio.setVisibility(View.VISIBLE);
        EstilosApp.estilizarLoading(getContext(), loadingVideo);
        loadingVideo.setVisibility(View.VISIBLE);

        // The overlay starts hidden; the completion listener set in playComUrl reveals it.
        viewVideoBotoesCamada.setVisibility(View.INVISIBLE);

        viewVideoBotoesCamada.setLayoutParams(layoutVideo);

        imgAssistirNovamente.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), R.drawable.video_repetir, false));
        EstilosApp.estilizarBotoesVideoPropagandaTermino(getContext(), lblAssistirNovamente, getContext().getString(R.string.Video_AssistirNovamente));
        // Replay is wired three times, on the container, the icon and the label, so a tap on any
        // of them hides the overlay and restarts the video.
        viewAssistirNovamente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewVideoBotoesCamada.setVisibility(View.INVISIBLE);
                videoAnuncio.start();
            }
        });
        imgAssistirNovamente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewVideoBotoesCamada.setVisibility(View.INVISIBLE);
                videoAnuncio.start();
            }
        });
        lblAssistirNovamente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewVideoBotoesCamada.setVisibility(View.INVISIBLE);
                videoAnuncio.start();
            }
        });

        imgIrParaSite.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), R.drawable.video_compartilhar, false));
        EstilosApp.estilizarBotoesVideoPropagandaTermino(getContext(), lblIrParaSite, getContext().getString(R.string.Video_IrParaSite));
        // Go-to-site reports a click on the Calltoaction asset, letting the ad handle navigation;
        // the container, icon and label all do this.
        viewIrParaSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pObjeto.getNativo().performClick("Calltoaction");
            }
        });
        imgIrParaSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pObjeto.getNativo().performClick("Calltoaction");
            }
        });
        lblIrParaSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pObjeto.getNativo().performClick("Calltoaction");
            }
        });

        // The spinner is handed to the player, which controls it from here on.
        videoAnuncio.setLoadingVideo(loadingVideo);

        // The sound icon starts in the off state.
        imgSom.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), R.drawable.video_som_off, false));

        btnSom.setLayoutParams(layoutVideo);
        btnSom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is chosen from the state before changeMute flips it. An unmuted player
                // gets the sound-off icon, matching the muted state that follows, and a muted one
                // gets sound-on.
                if (!videoAnuncio.isMute())
                    imgSom.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), R.drawable.video_som_off, false));
                else
                    imgSom.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), R.drawable.video_som_on, false));
                videoAnuncio.changeMute();
            }
        });

        // Source priority: a URL already resolved from VAST plays directly, with no network call
        // and no second impression. Next is a direct VideoUrl, which records the impression and
        // plays. Last, VideoUrlVast is resolved asynchronously; with none of the three, no
        // playback is started.
        if (pObjeto.getUrlJaVideoCarregado() != null && !pObjeto.getUrlJaVideoCarregado().isEmpty()) {
            playComUrl(pObjeto.getUrlJaVideoCarregado(), videoAnuncio, viewVideoBotoesCamada, imgSom);
        } else {
            if (pObjeto.getNativo().getText("VideoUrl") != null && pObjeto.getNativo().getText("VideoUrl").length() > 0) {
                // The direct path records the impression before playback; the VAST path records it
                // only after an mp4 file has been found.
                pObjeto.getNativo().recordImpression();
                playComUrl(pObjeto.getNativo().getText("VideoUrl").toString(), videoAnuncio, viewVideoBotoesCamada, imgSom);
            } else if (pObjeto.getNativo().getText("VideoUrlVast") != null && pObjeto.getNativo().getText("VideoUrlVast").length() > 0) {
                loadVideoWithUrl(pObjeto.getNativo().getText("VideoUrlVast").toString(), videoAnuncio, viewVideoBotoesCamada, imgSom, pObjeto);
            }
        }

        // The body asset is optional and hides the description block when null or empty.
        if (pObjeto.getNativo().getText("Body") != null && pObjeto.getNativo().getText("Body").length() > 0) {
            viewdescricao.setVisibility(View.VISIBLE);
            EstilosApp.estilizarDescricao(getContext(), lbldescricao);

            lbldescricao.setText(pObjeto.getNativo().getText("Body").toString());
        } else
            viewdescricao.setVisibility(View.GONE);

        // The Calltoaction asset text labels the button, and the same asset name is reported when
        // the button is clicked.
        EstilosApp.estilizarBotaoBorda(getContext(), btnAcao, pObjeto.getNativo().getText("Calltoaction").toString());
        btnAcao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pObjeto.getNativo().performClick("Calltoaction");
            }
        });


        return adView;
    }

    /**
     * Runs every time the last row is bound. Only a context whose class is exactly
     * PrincipalActivity is asked for the next page; any other context just gets the loading row.
     */
    private View EfetuarPaginacao() {
        if (getContext().getClass().equals(PrincipalActivity.class))
            ((PrincipalActivity) getContext()).efetuarPaginacao();
        return (RelativeLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.celulapaginacaolista, null);
    }

    private void playComUrl(String pUrl, final PlayerLista videoView, final View viewVideoBotoesCamada, final ImageView imgSom){
        viewVideoBotoesCamada.setVisibility(View.INVISIBLE);
        videoView.setVisibility(View.VISIBLE);
        Uri video = Uri.parse(pUrl);
        // The completion listener is set before the URI, so the overlay with replay and go-to-site
        // appears whenever a playback ends. This method touches views, so callers must be on the
        // UI thread.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                viewVideoBotoesCamada.setVisibility(View.VISIBLE);
            }
        });
        videoView.setVideoURI(video);
        videoView.requestFocus();
        videoView.start();

    }

    /**
     * Does nothing while offline. Otherwise it downloads the VAST document on a new thread, parses
     * it there, and switches to the UI thread only to play the chosen file. getContext() must be
     * an Activity for the runOnUiThread cast.
     */
    public void loadVideoWithUrl(final String urlString, final PlayerLista videoAnuncio, final View viewVideoBotoesCamada, final ImageView imgSom, final NativeCustomTemplateAdMsb pObjeto){
        if (NetworkTools.connectedToInternet(getContext())) {
            Thread thread = new Thread(new Runnable(){
                @Override
                public void run() {

                    BufferedReader in = null;
                    StringBuffer sb = null;
                    try {
                        URL url = new URL(urlString);
                        in = new BufferedReader(new InputStreamReader(url.openStream()));
                        // The whole document is buffered line by line, with the platform line
                        // separator added back after each line.
                        sb = new StringBuffer();
                        String line = null;
                        while ((line = in.readLine()) != null) {
                            sb.append(line).append(System.getProperty("line.separator"));
                        }
                    } catch (Exception e) {
                        // Any failure to open or read the URL ends the thread silently, and the ad
                        // shows no video.
                        return;
                    } finally {
                        // The finally block closes the reader even after the early return; errors
                        // from close are ignored.
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) { }
                        }
                    }

                    VASTMediaPicker mediaPicker = new DefaultMediaPicker(getContext());
                    final VASTProcessor processor = new VASTProcessor(mediaPicker);

                    // A return value of 0 is treated as success; any other value is dropped
                    // without showing anything.
                    int error = processor.process(sb.toString());

                    // Requires success, a model and at least one media file before posting any
                    // work to the UI thread.
                    if ((error == 0) && (processor.getModel() != null) && (processor.getModel().getMediaFiles() != null) && (processor.getModel().getMediaFiles().size() > 0)) {
                        ((Activity)getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Files are scanned in list order and the first one whose type is
                                // video/mp4 (ignoring case) wins. If there is no mp4 file, nothing
                                // plays.
                                for (int i = 0 ; i < processor.getModel().getMediaFiles().size() ; i++) {
                                    VASTMediaFile fileVideo = processor.getModel().getMediaFiles().get(i);
                                    if (fileVideo.getType().equalsIgnoreCase("video/mp4")) {
                                        // The resolved URL is cached on the ad, so a later rebuild
                                        // of this row plays it directly, without fetching again or
                                        // recording a second impression.
                                        pObjeto.setUrlJaVideoCarregado(fileVideo.getValue());
                                        pObjeto.getNativo().recordImpression();
                                        playComUrl(fileVideo.getValue(), videoAnuncio, viewVideoBotoesCamada, imgSom);
                                        break;
                                    }
                                }
                            }
                        });
                    }
                }
            });
            thread.start();
        }
    }
}
