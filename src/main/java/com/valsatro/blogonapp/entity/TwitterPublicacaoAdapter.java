/*
 * Binds a list of tweet items to list rows. Each row is built from a cell layout with a retweet
 * banner, a header, the text, a media area and like, retweet and reply actions. getView picks one
 * of four rows for each position: a follow-prompt cell at position 0 while the user has not
 * followed, a loading cell at the last position that also asks PrincipalActivity for the next
 * page, a tweet cell, or an empty View for items without an id. The five cell builders run in a
 * fixed order and share _viewAnterior and _oLayout; utilizarViewAnterior tells each one whether to
 * fill the recycled row or a freshly inflated one. Like and retweet taps update the item and row
 * at once and then call ProxyTwitter, while follow taps are stored locally and sent on a
 * background thread.
 */
package com.valsatro.blogonapp.entity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.valsatro.blogonapp.PrincipalActivity;
import com.valsatro.blogonapp.VideoSambaActivity;
import com.valsatro.blogonapp.image.ImageFetcher;
import com.valsatro.blogonapp.image.RecyclingImageView;
import com.valsatro.blogonapp.proxy.ProxyTwitter;
import com.valsatro.blogonapp.util.AppGoogleAnalytics;
import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

public class TwitterPublicacaoAdapter extends ArrayAdapter<TwitterPublicacao> {

    /**
     * Most recently inflated tweet cell. The builders fill it only when the recycled row cannot be
     * reused, and the next fresh inflation overwrites it, so it is meaningful only during the
     * current montarCelula call.
     */
    private ScrollView _oLayout;
    private ImageFetcher mImageFetcherUsuario;
    private ImageFetcher mImageFetcherBlog;
    /**
     * Pixel width used for YouTube media; every video or thumbnail height is 0.55 of it. It stays
     * 0, giving zero-size media, until setLarguraImagemGeral is called.
     */
    private int larguraImagemGeral;
    /**
     * convertView of the getView call in progress. utilizarViewAnterior and every builder read it,
     * so getView must store it before any cell is built.
     */
    View _viewAnterior;
    private float mDownX, mDownY;
    private final float SCROLL_THRESHOLD = 10;
    private boolean isOnClick;
    /**
     * User id used both as the key for the local "already followed" record and as the account
     * followed by the action cell's button.
     */
    private String idUsuario;
    /**
     * Read once in the constructor and never updated here, even after the follow button is tapped.
     * It decides whether position 0 shows the follow cell and which pagination test getView
     * applies.
     */
    private boolean jaFezAcaoPrincipal;

    //QUANTIDADE DE ITENS NO TWITTER PARA BUSCAR NOVOS
    static int totalPaginas = 21;
    /**
     * Reads the stored follow state for pIdUsuario once. Items are added afterwards through the
     * inherited ArrayAdapter methods.
     */
    public TwitterPublicacaoAdapter(Context context,String pIdUsuario) {
        // Resource id 0 is passed because getView is fully overridden, so ArrayAdapter never
        // inflates a default row.
        super(context, 0);
        idUsuario = pIdUsuario;
        InfosAplicativoLocal oInfo = new InfosAplicativoLocal(getContext());
        jaFezAcaoPrincipal = oInfo.verificarEfetuouAcaoPrincipal(pIdUsuario);
    }

    /**
     * True only when the recycled row's runtime class is exactly ScrollView. A subclass fails
     * equals(), as do the plain View, the LinearLayout action cell and the RelativeLayout
     * pagination cell, so any of those leads to a fresh inflation.
     */
    private boolean utilizarViewAnterior() {
        if (_viewAnterior != null && _viewAnterior.getClass().equals(ScrollView.class))
            return true;
        return false;
    }

    public ImageFetcher getmImageFetcherUsuario() {
        return mImageFetcherUsuario;
    }

    public void setmImageFetcherUsuario(ImageFetcher mImageFetcherUsuario) {
        this.mImageFetcherUsuario = mImageFetcherUsuario;
    }

    public ImageFetcher getmImageFetcherBlog() {
        return mImageFetcherBlog;
    }

    public void setmImageFetcherBlog(ImageFetcher mImageFetcherBlog) {
        this.mImageFetcherBlog = mImageFetcherBlog;
    }

    public int getLarguraImagemGeral() {
        return larguraImagemGeral;
    }

    public void setLarguraImagemGeral(int larguraImagemGeral) {
        this.larguraImagemGeral = larguraImagemGeral;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final TwitterPublicacao oObjeto = getItem(position);
        // Must be set before any builder runs, because every builder chooses its root view from
        // this field.
        _viewAnterior = convertView;

        // The last row is checked first. With a count of 1 and no follow yet, position 0 takes
        // this branch rather than showing the action cell.
        if (position == getCount() - 1)
        {
            // The grouping evaluates as (count > 0 && followed && count % 21 == 0) || (!followed
            // && (count - 1) % 21 == 0). With totalPaginas 21, pagination fires at counts 21, 42
            // and so on after a follow. Without a follow it fires at 22, 43 and so on, and also at
            // a count of 1 because 0 % 21 is 0.
            if(getCount() > 0 && (jaFezAcaoPrincipal && getCount() % totalPaginas == 0) || (!jaFezAcaoPrincipal && (getCount() - 1) % totalPaginas == 0))
                return EfetuarPaginacao();
            else
            {
                // Items without an id become an empty View, which is also not a ScrollView and so
                // is never reused as a tweet cell.
                if(oObjeto.getId() != null  && !oObjeto.getId().toString().isEmpty())    //IF QUE VERIFICA SE É UMA PUBLICAÇÃO
                    return montarCelula(oObjeto);
                else
                    return new View(getContext());
            }
        }
        else
        {
            // While the user has not followed, position 0 always shows the follow cell, whatever
            // item sits there.
            if(!jaFezAcaoPrincipal && position == 0)
                return montarCelulaAcaoPrincipal();
            else if (oObjeto.getId() != null  && !oObjeto.getId().toString().isEmpty())    //IF QUE VERIFICA SE É UMA PUBLICAÇÃO
                return montarCelula(oObjeto);
            else
                return new View(getContext());
        }
    }

    /**
     * Fills one tweet row and returns it. When the recycled ScrollView is usable, the builders
     * write into it and it is returned. Otherwise a new layout is inflated into _oLayout, styled
     * and returned.
     */
    public View montarCelula(final TwitterPublicacao pObjeto)
    {
        // _oLayout == null adds nothing, because any call where reuse fails inflates anyway. A
        // fresh cell is therefore created for every non-reusable row and is never shared between
        // two rows.
        if (_oLayout == null || !utilizarViewAnterior()) {
            LayoutInflater mInflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            _oLayout = (ScrollView) mInflater.inflate(
                    R.layout.twittercelulapublicacao, null);
        }

        // Builder order is the visual top-to-bottom order. Every builder repeats the same reuse
        // test, so they must all run within this call while _viewAnterior is unchanged.
        montarRetweet(pObjeto);

        montarCabecalho(pObjeto);

        montarDescricao(pObjeto);

        montarMidia(pObjeto);

        montarAcoes(pObjeto);

        // Returns the same root the builders filled, so the returned row always matches the data
        // just written.
        if(!utilizarViewAnterior()){
            return _oLayout;
        }
        else
            return _viewAnterior;
    }

    /**
     * Shows the "<name> retweeted" banner only when the item carries a retweeting user with a
     * non-empty id.
     */
    private void montarRetweet(final TwitterPublicacao pObjeto)
    {
        View viewRetweet;
        TextView lblRetweet;
        if (!utilizarViewAnterior()) {
            viewRetweet = _oLayout.findViewById(R.id.twittercelulapublicacao_viewretweet);
            lblRetweet = (TextView) _oLayout.findViewById(R.id.twittercelulapublicacao_lblretweet);

            // Styling is applied only to freshly inflated cells. Recycled ScrollView cells keep
            // the style set when they were first created.
            EstilosApp.estilizarTextoClaro(getContext(), lblRetweet,"");
        } else {
            viewRetweet = _viewAnterior.findViewById(R.id.twittercelulapublicacao_viewretweet);
            lblRetweet = (TextView) _viewAnterior.findViewById(R.id.twittercelulapublicacao_lblretweet);
        }
        // Hidden first so that a recycled row that showed a banner for an earlier item does not
        // keep it.
        viewRetweet.setVisibility(View.GONE);
        if(pObjeto.getRetweetUsuario() != null && pObjeto.getRetweetUsuario().getId() != null && !pObjeto.getRetweetUsuario().getId().isEmpty()) {
            viewRetweet.setVisibility(View.VISIBLE);
            lblRetweet.setText(pObjeto.getRetweetUsuario().getNome() + " "+ getContext().getString(R.string.Retweetou));
        }
    }

    private void montarCabecalho(final TwitterPublicacao pObjeto){

        // Example: name "Ana" and user name "ana" give "Ana (@ana)". The publisher must be
        // non-null, because it is dereferenced before any check.
        final String nomeLogin = pObjeto.getUsuarioPublicador().getNome() + " (@"+pObjeto.getUsuarioPublicador().getUserName()+")";
        // Fresh cells get the styled text plus a 14-size date. Recycled cells only get new text
        // and keep their earlier size and style.
        if (!utilizarViewAnterior()) {
            View viewusuario = _oLayout.findViewById(R.id.twittercelulapublicacao_viewusuario);
            TextView lblNome = (TextView) _oLayout.findViewById(R.id.twittercelulapublicacao_lblnomeusuario);
            TextView lblData = (TextView) _oLayout.findViewById(R.id.twittercelulapublicacao_lbltempo);

            EstilosApp.estilizarUsername(getContext(), lblNome, nomeLogin);
            EstilosApp.estilizarTextoClaro(getContext(), lblData, pObjeto.getDataPublicacao());
            lblData.setTextSize(14);

        } else {
            View viewusuario = _viewAnterior.findViewById(R.id.twittercelulapublicacao_viewusuario);
            TextView lblNome = (TextView) _viewAnterior.findViewById(R.id.twittercelulapublicacao_lblnomeusuario);
            TextView lblData = (TextView) _viewAnterior.findViewById(R.id.twittercelulapublicacao_lbltempo);

            lblNome.setText(nomeLogin);
            lblData.setText(pObjeto.getDataPublicacao());
        }
    }

    private void montarDescricao(final TwitterPublicacao pObjeto){

        View viewDescricao;
        TextView lblDescricao;
        if (!utilizarViewAnterior()) {
            viewDescricao = _oLayout.findViewById(R.id.twittercelulapublicacao_viewdescricao);
            lblDescricao = (TextView) _oLayout.findViewById(R.id.twittercelulapublicacao_lbldescricao);

            //aplicar estilo
            EstilosApp.estilizarDescricao(getContext(), lblDescricao);
            // Link handling is set only on fresh cells, and recycled cells keep it. WEB_URLS makes
            // plain URLs in the message tappable, and LinkMovementMethod lets those taps reach the
            // spans.
            lblDescricao.setLinksClickable(true);
            lblDescricao.setAutoLinkMask(Linkify.WEB_URLS);
            lblDescricao.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            viewDescricao = _viewAnterior.findViewById(R.id.twittercelulapublicacao_viewdescricao);
            lblDescricao = (TextView) _viewAnterior.findViewById(R.id.twittercelulapublicacao_lbldescricao);
        }
        lblDescricao.setText(pObjeto.getMensagem());
        // Null and empty messages both hide the block; the text is still set first, so a recycled
        // row never shows old text.
        if(pObjeto.getMensagem() != null && pObjeto.getMensagem().length() > 0) {
            viewDescricao.setVisibility(View.VISIBLE);
        }
        else {
            viewDescricao.setVisibility(View.GONE);
        }
    }


    /**
     * Rebuilds the media area from scratch for each bind. Only YouTube and Vine items with a
     * non-empty video id add anything; every other type leaves the area empty.
     */
    private void montarMidia(final TwitterPublicacao pObjeto)
    {
        LinearLayout viewDescricao;
        ImageView imgPlay;
        RecyclingImageView imgImagem;
        if (!utilizarViewAnterior()) {
            viewDescricao = (LinearLayout) _oLayout.findViewById(R.id.twittercelulapublicacao_viewimagemvideo);
        } else {
            viewDescricao = (LinearLayout) _viewAnterior.findViewById(R.id.twittercelulapublicacao_viewimagemvideo);
            // A recycled row still holds the previous item's media children, so they are removed
            // before new ones are added.
            viewDescricao.removeAllViews();
        }

        // The YouTube branch needs a non-empty video id. The publisher id stored in
        // InfosAplicativoLocal then chooses between the embedded SambaAds player and a thumbnail
        // that opens the YouTube app.
        if(pObjeto.getTipoConteudo() == TipoConteudoTwitter.Youtube && pObjeto.getVideo() != null && !pObjeto.getVideo().isEmpty())
        {
            InfosAplicativoLocal oInfo = new InfosAplicativoLocal(getContext());
            if(oInfo.obterSambaAds_IdPublisher() != null && !oInfo.obterSambaAds_IdPublisher().isEmpty())
            {
                RelativeLayout viewVideoSamba = new RelativeLayout(getContext());
                LinearLayout.LayoutParams layoutVideo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutVideo.setMargins(0,0,0,0);
                layoutVideo.width = larguraImagemGeral;
                // Height is 55% of the width, truncated: a width of 1080 gives 594.
                layoutVideo.height = (int) (larguraImagemGeral * 0.55);
                viewVideoSamba.setLayoutParams(layoutVideo);

                WebView videoWeb = new WebView(getContext());
                videoWeb.setVerticalScrollBarEnabled(false);
                videoWeb.setHorizontalScrollBarEnabled(false);
                RelativeLayout.LayoutParams layoutVideoWeb = new RelativeLayout.LayoutParams(larguraImagemGeral, (int) (larguraImagemGeral * 0.55));
                videoWeb.setLayoutParams(layoutVideoWeb);
                WebSettings webSettings = videoWeb.getSettings();
                webSettings.setJavaScriptEnabled(true);
                // Builds the player URL from the stored publisher id and the video id, with
                // autoStart=true, so the embedded player begins as soon as the row is bound.
                final String urlVideo = "https://player.sambaads.com/iframe/" + oInfo.obterSambaAds_IdPublisher() + "?m=" + pObjeto.getVideo() + "&sk=blue&tm=light&autoStart=true";
                videoWeb.loadUrl(urlVideo);
                viewVideoSamba.addView(videoWeb);

                // A transparent view of the same size is added after the WebView, so it sits on
                // top and takes taps. A tap opens VideoSambaActivity with the same URL under the
                // "urlVideo" extra instead of interacting with the embedded page.
                LinearLayout clickView = new LinearLayout(getContext());
                RelativeLayout.LayoutParams layoutClick = new RelativeLayout.LayoutParams(larguraImagemGeral, (int) (larguraImagemGeral * 0.55));
                clickView.setLayoutParams(layoutClick);
                clickView.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));


                clickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent oIntent = new Intent(getContext(), VideoSambaActivity.class);
                        oIntent.putExtra("urlVideo", urlVideo);
                        ((Activity)getContext()).startActivity(oIntent);
                    }
                });
                viewVideoSamba.addView(clickView);
                viewDescricao.addView(viewVideoSamba);
            }
            else {
                RelativeLayout viewVideo = new RelativeLayout(getContext());
                LinearLayout.LayoutParams layoutVideo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutVideo.setMargins(0, 0, 0, 0);
                layoutVideo.width = larguraImagemGeral;
                layoutVideo.height = (int) (larguraImagemGeral * 0.55);
                viewVideo.setLayoutParams(layoutVideo);

                imgPlay = new ImageView(getContext());
                imgPlay.setImageResource(R.drawable.play_branco);
                RelativeLayout.LayoutParams layoutPlay = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutPlay.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                imgPlay.setLayoutParams(layoutPlay);

                // Thumbnail path: the image is loaded through mImageFetcherBlog and center-cropped
                // to fill the box.
                imgImagem = new RecyclingImageView(getContext());
                imgImagem.setBackgroundColor(getContext().getResources().getColor(R.color.CorCelula));
                imgImagem.setScaleType(ImageView.ScaleType.CENTER_CROP);
                RelativeLayout.LayoutParams layoutImagem = new RelativeLayout.LayoutParams(larguraImagemGeral, (int) (larguraImagemGeral * 0.55));
                layoutImagem.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                imgImagem.setLayoutParams(layoutVideo);
                // mImageFetcherBlog must have been set through its setter before a YouTube row is
                // bound without a publisher id, because it is called here without a null check.
                mImageFetcherBlog.loadImage(pObjeto.getImagem(), imgImagem, null, larguraImagemGeral);

                imgImagem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppGoogleAnalytics.registrarEventoTela(((Activity) getContext()), "youtube_playvideo", pObjeto.getVideo());
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + pObjeto.getVideo()));
                        ((Activity) getContext()).startActivity(intent);
                    }
                });
                viewVideo.addView(imgImagem);
                // The play icon is added after the thumbnail, so it is drawn on top of it,
                // centered.
                viewVideo.addView(imgPlay);


                viewDescricao.addView(viewVideo);
            }
        }
        else if(pObjeto.getTipoConteudo() == TipoConteudoTwitter.Vine && pObjeto.getVideo() != null && !pObjeto.getVideo().isEmpty())
        {
            // Vine path: a WebView sized from the item's own width and height shows an iframe
            // embed.
            final WebView viewIframe = new WebView(getContext());
            viewIframe.getSettings().setLoadWithOverviewMode(true);
            viewIframe.getSettings().setUseWideViewPort(true);
            viewIframe.setVerticalScrollBarEnabled(false);
            viewIframe.setHorizontalScrollBarEnabled(false);
            // Reduction factor as a percentage: 0.5 gives an initial scale of 50.
            viewIframe.setInitialScale((int)(pObjeto.getReducao( )* 100));

            LinearLayout.LayoutParams layoutIframe = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutIframe.setMargins(0, 0, 0, 0);
            // Width and height are truncated to int. For example, 480.9 becomes 480.
            layoutIframe.width = (int) pObjeto.getLargura();
            layoutIframe.height = (int) pObjeto.getAltura();
            viewIframe.setLayoutParams(layoutIframe);

            final WebSettings webSettings = viewIframe.getSettings();
            webSettings.setJavaScriptEnabled(true);

            viewIframe.setWebChromeClient(new WebChromeClient());

            String html = "<iframe class=\"vine-embed\" src=\"https://vine.co/v/[APPID]/embed/simple?audio=1\" width=\"[WIDGETWIDTH]\" height=\"[WIDGETWIDTH]\" frameborder=\"0\"></iframe><script async src=\"//platform.vine.co/static/scripts/embed.js\" charset=\"utf-8\"></script>";
            // The video id is URI-encoded before going into the src attribute. The width fills
            // both width and height placeholders, so the iframe is square.
            html = html.replace("[APPID]", Uri.encode(pObjeto.getVideo()));
            html = html.replace("[WIDGETWIDTH]", String.valueOf(pObjeto.getLargura()));

            // The item's content URL serves as the base URL, so the protocol-relative script src
            // resolves against that URL's scheme.
            viewIframe.loadDataWithBaseURL(pObjeto.getConteudoUrl(),html, "text/html", null, null);
            viewDescricao.addView(viewIframe);
        }
    }

    private void playVideo(TwitterPublicacao pObjeto,LinearLayout viewGeral, WebView pImagem, ImageView pPlay)
    {
        if(pObjeto.getVideo() != null && !pObjeto.getVideo().isEmpty()) {
            VideoView videoView = new VideoView(getContext());
            android.widget.LinearLayout.LayoutParams layoutVideo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            layoutVideo.setMargins(0, 0, 0, 0);
            layoutVideo.width =(int)((int)pObjeto.getLargura() * pObjeto.getReducao());
            layoutVideo.height = (int)((int)pObjeto.getAltura() * pObjeto.getReducao());
            videoView.setLayoutParams(layoutVideo);
            MediaController mc = new MediaController(getContext());
            mc.setAnchorView(videoView);
            mc.setMediaPlayer(videoView);
            Uri video = Uri.parse(pObjeto.getVideo());
            videoView.setMediaController(mc);
            videoView.setVideoURI(video);
            videoView.requestFocus();
            videoView.start();
            viewGeral.addView(videoView, 0);
            pImagem.setVisibility(View.GONE);
            pPlay.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the like and retweet icons and counts from the item's state and wires all three
     * actions. Listeners are reassigned on every bind, replacing earlier ones, so a recycled row
     * always acts on its current item.
     */
    private void montarAcoes (final TwitterPublicacao pObjeto) {

        View viewCurtir;
        final ImageView imgCurtir;
        TextView lblCurtirQuantidade;

        View viewRetweet;
        final ImageView imgRetweet;
        TextView lblRetweetQuantidade;

        View viewResponder;
        ImageView imgResponder;

        // Icon resources are picked from the item's flags before the views are found, so both the
        // fresh and recycled branches use the same state.
        int imagemCurtir = pObjeto.isCurtiu() ? R.drawable.favorite_on : R.drawable.favorite_off;
        int imagemRetweetou = pObjeto.isReteweetou() ? R.drawable.retweet_on : R.drawable.retweet_off;

        // Only fresh cells get styled counts and a reply icon. Recycled cells update the like and
        // retweet icons and plain count text, and keep their reply icon.
        if (!utilizarViewAnterior()) {
            viewCurtir = _oLayout.findViewById(R.id.twittercelulapublicacao_viewacoescurtir);
            imgCurtir = (ImageView) _oLayout.findViewById(R.id.twittercelulapublicacao_imgcurtir);
            lblCurtirQuantidade = (TextView) _oLayout.findViewById(R.id.twittercelulapublicacao_lbltotalcurtir);

            viewRetweet = _oLayout.findViewById(R.id.twittercelulapublicacao_viewacoesretweet);
            imgRetweet = (ImageView) _oLayout.findViewById(R.id.twittercelulapublicacao_imgretweet);
            lblRetweetQuantidade = (TextView) _oLayout.findViewById(R.id.twittercelulapublicacao_lbltotalretweet);

            viewResponder = _oLayout.findViewById(R.id.twittercelulapublicacao_viewacoesresponder);
            imgResponder = (ImageView) _oLayout.findViewById(R.id.twittercelulapublicacao_imgresponder);

            // APLICAR ESTILOS AQUI
            imgCurtir.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), imagemCurtir));
            EstilosApp.estilizarTotalTwiter(getContext(), lblCurtirQuantidade, String.valueOf(pObjeto.getTotalCurtir()));
            imgRetweet.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), imagemRetweetou));
            EstilosApp.estilizarTotalTwiter(getContext(), lblRetweetQuantidade, String.valueOf(pObjeto.getTotalRetweet()));
            imgResponder.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), R.drawable.responder));

        } else {
            viewCurtir = _viewAnterior.findViewById(R.id.twittercelulapublicacao_viewacoescurtir);
            imgCurtir = (ImageView) _viewAnterior.findViewById(R.id.twittercelulapublicacao_imgcurtir);
            lblCurtirQuantidade = (TextView) _viewAnterior.findViewById(R.id.twittercelulapublicacao_lbltotalcurtir);

            viewRetweet = _viewAnterior.findViewById(R.id.twittercelulapublicacao_viewacoesretweet);
            imgRetweet = (ImageView) _viewAnterior.findViewById(R.id.twittercelulapublicacao_imgretweet);
            lblRetweetQuantidade = (TextView) _viewAnterior.findViewById(R.id.twittercelulapublicacao_lbltotalretweet);

            viewResponder = _viewAnterior.findViewById(R.id.twittercelulapublicacao_viewacoesresponder);
            imgResponder = (ImageView) _viewAnterior.findViewById(R.id.twittercelulapublicacao_imgresponder);


            imgCurtir.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), imagemCurtir));
            lblCurtirQuantidade.setText(String.valueOf(pObjeto.getTotalCurtir()));
            imgRetweet.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), imagemRetweetou));
            lblRetweetQuantidade.setText(String.valueOf(pObjeto.getTotalRetweet()));

        }

        // These final copies let the anonymous listeners below capture the views, because the
        // TextView locals are not declared final.
        final ImageView imgCurtirFinal = imgCurtir;
        final TextView lblCurtirQuantidadeFinal = lblCurtirQuantidade;
        final ImageView imgRetweetFinal = imgRetweet;
        final TextView lblRetweetQuantidadeFinal = lblRetweetQuantidade;

        // Container, icon and count all trigger the same action, so a tap on any part of the group
        // counts.
        viewCurtir.setClickable(true);
        viewCurtir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Curtir(pObjeto, imgCurtirFinal, lblCurtirQuantidadeFinal);
            }
        });
        imgCurtir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Curtir(pObjeto, imgCurtirFinal, lblCurtirQuantidadeFinal);
            }
        });
        lblCurtirQuantidade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Curtir(pObjeto, imgCurtirFinal, lblCurtirQuantidadeFinal);
            }
        });


        viewRetweet.setClickable(true);
        viewRetweet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Retweettar(pObjeto, imgRetweetFinal, lblRetweetQuantidadeFinal);
            }
        });
        imgRetweet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Retweettar(pObjeto, imgRetweetFinal, lblRetweetQuantidadeFinal);
            }
        });
        lblRetweetQuantidade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Retweettar(pObjeto, imgRetweetFinal, lblRetweetQuantidadeFinal);
            }
        });

        viewResponder.setClickable(true);
        viewResponder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavegarResponder(pObjeto);
            }
        });
        imgResponder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavegarResponder(pObjeto);
            }
        });
    }

    private View EfetuarPaginacao() {

        // getClass().equals matches only PrincipalActivity itself, not a subclass. In any other
        // context the loading row is shown but no next page is requested.
        if(getContext().getClass().equals(PrincipalActivity.class)) {
            ((PrincipalActivity) getContext()).efetuarPaginacao();
        }

        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // A new loading cell is inflated on every call, and it is never reused as a tweet cell
        // because it is not a ScrollView.
        return (RelativeLayout) mInflater.inflate(R.layout.celulapaginacaolista, null);

    }

    /**
     * Likes optimistically: the item's flag is flipped and its count changed by one, the row is
     * updated, and then the server is called.
     */
    private void Curtir (final TwitterPublicacao pObjeto, ImageView pImagem, TextView lblCurtirQuantidade)
    {
        // The flag is flipped before the branch, so the branch sees the new state. Example: not
        // liked with a total of 5 becomes liked with 6 and the favorite_on icon.
        pObjeto.setCurtiu(!pObjeto.isCurtiu());
        if(pObjeto.isCurtiu()) {
            pObjeto.setTotalCurtir(pObjeto.getTotalCurtir() + 1);

            pImagem.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), R.drawable.favorite_on));
            lblCurtirQuantidade.setText(String.valueOf(pObjeto.getTotalCurtir()));
        }
        else {
            pObjeto.setTotalCurtir(pObjeto.getTotalCurtir() - 1);

            pImagem.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), R.drawable.favorite_off));
            lblCurtirQuantidade.setText(String.valueOf(pObjeto.getTotalCurtir()));
        }
        ProxyTwitter oProxy = new ProxyTwitter(getContext());
        // !isCurtiu() passes the state from before the toggle; in the example above, false. The
        // call's result is not read, so the row keeps the optimistic state.
        oProxy.CurtirTweet(pObjeto.getId(), !pObjeto.isCurtiu());
    }

    /**
     * Same optimistic pattern as Curtir, applied to the retweet flag and count.
     */
    private void Retweettar (final TwitterPublicacao pObjeto, ImageView pImagem, TextView lblRetweetarQuantidade)
    {
        pObjeto.setReteweetou(!pObjeto.isReteweetou());
        if(pObjeto.isReteweetou()) {
            pObjeto.setTotalRetweet(pObjeto.getTotalRetweet() + 1);

            pImagem.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), R.drawable.retweet_on));
            lblRetweetarQuantidade.setText(String.valueOf(pObjeto.getTotalRetweet()));
        }
        else {
            pObjeto.setTotalRetweet(pObjeto.getTotalRetweet() - 1);

            pImagem.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), R.drawable.retweet_off));
            lblRetweetarQuantidade.setText(String.valueOf(pObjeto.getTotalRetweet()));
        }
        ProxyTwitter oProxy = new ProxyTwitter(getContext());
        // Passes the retweet state from before the toggle. For example, a tweet that was not
        // retweeted becomes retweeted here and sends false.
        oProxy.RetweetarTweet(pObjeto.getId(), !pObjeto.isReteweetou());
    }


    private void NavegarResponder(final TwitterPublicacao pObjeto) {

        // Reply navigation only works when the context is exactly PrincipalActivity; in any other
        // context a tap does nothing.
        if (getContext().getClass().equals(PrincipalActivity.class)) {
            //Navegar para Replay
            ((PrincipalActivity) getContext()).ExibirResponder(pObjeto);
        }
    }

    /**
     * Builds the follow-prompt row for position 0 from a fresh inflation each time; it is never
     * recycled into a tweet cell.
     */
    public View montarCelulaAcaoPrincipal(){
        LayoutInflater mInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout acaoPrincialView = (LinearLayout) mInflater.inflate(
                R.layout.celulaacaoprincipal, null);

        // Takes the first item with a non-empty id and uses its retweeting user if it has one,
        // otherwise its publisher. At least one item must have an id, because oUsuario is
        // dereferenced below without a check.
        InstagramUsuario oUsuario = null;
        for (int i = 0; i < getCount(); i++) {
            if(getItem(i).getId() != null  && !getItem(i).getId().isEmpty()) {
                if (getItem(i).getRetweetUsuario() != null && getItem(i).getRetweetUsuario().getId() != null && !getItem(i).getRetweetUsuario().getId().isEmpty()) {
                    oUsuario = getItem(i).getRetweetUsuario();
                } else {
                    oUsuario = getItem(i).getUsuarioPublicador();
                }
                break;
            }
        }
        InfosAplicativoLocal oInfo = new InfosAplicativoLocal(getContext());

        TextView lblNome = (TextView)acaoPrincialView.findViewById(R.id.celulaacaoprincipal_lblnome);
        TextView lblQuantidade = (TextView)acaoPrincialView.findViewById(R.id.celulaacaoprincipal_lblquantidade);
        Button btnAcao = (Button)acaoPrincialView.findViewById(R.id.celulaacaoprincipal_btnacao);

        // Shows "@username" and "<followers> <Followers label>", for example "@ana" and "1200"
        // followed by the localized word.
        EstilosApp.estilizarTextoAcaoPrincipalNome(getContext(), lblNome, "@" + oUsuario.getUserName());
        EstilosApp.estilizarTextoAcaoPrincipalQuantidade(getContext(), lblQuantidade, String.valueOf(oUsuario.getQuantidadeSeguidores()) + " " + getContext().getString(R.string.Seguidores));

        // The local store is read again here rather than the cached field, so the button reflects
        // the latest stored state each time the cell is built.
        if(oInfo.verificarEfetuouAcaoPrincipal(idUsuario))
            EstilosApp.estilizarBotaoBordaPreenchido(getContext(), btnAcao, getContext().getString(R.string.Seguindo));
        else
            EstilosApp.estilizarBotaoBorda(getContext(), btnAcao, getContext().getString(R.string.Seguir));

        btnAcao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppGoogleAnalytics.registrarEventoTela(((Activity) getContext()), "twitter_seguir_usuario", "");
                InfosAplicativoLocal oInfo = new InfosAplicativoLocal(getContext());
                // The follow is recorded locally before the network call, so later checks and
                // newly built adapters treat the user as followed even if the call fails.
                oInfo.IncluirAcaoPrincipal(idUsuario);
                // ProxyTwitter.SeguirUsuario runs on a new thread, off the UI thread. The tap
                // handler returns at once and nothing waits for the result.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        ProxyTwitter oProxy = new ProxyTwitter(getContext());
                        oProxy.SeguirUsuario(idUsuario);
                    }
                }).start();
            }
        });
        return acaoPrincialView;
    }

    private final class ThumbnailListener implements
            YouTubeThumbnailView.OnInitializedListener,
            YouTubeThumbnailLoader.OnThumbnailLoadedListener {

        @Override
        public void onInitializationSuccess(YouTubeThumbnailView view,
                                            YouTubeThumbnailLoader loader) {
            loader.setOnThumbnailLoadedListener(this);
            final String videoId = (String) view.getTag();
            loader.setVideo(videoId);
        }

        @Override
        public void onInitializationFailure(YouTubeThumbnailView view,
                                            YouTubeInitializationResult loader) {
        }

        @Override
        public void onThumbnailError(YouTubeThumbnailView view,
                                     YouTubeThumbnailLoader.ErrorReason errorReason) {
        }

        @Override
        public void onThumbnailLoaded(YouTubeThumbnailView view,String videoId) {
        }
    }


}
