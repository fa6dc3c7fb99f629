/*
 * Binds blog posts to list rows. getView chooses, for each position, a pagination cell, an empty
 * view or a full post cell built by montarCelula from the blogcelulapublicacao layout.
 * montarCelula either inflates a new ScrollView-rooted cell or reuses the recycled one. Every
 * montar helper then reads the shared _viewAnterior and _oLayout fields to find the same child
 * views, so getView and montarCelula must set those fields before any helper runs. The host screen
 * sets detalhe, exibeInfoTimeLine and larguraImagemBlog, which change how headers, titles,
 * descriptions and tags render, while click handlers open the post detail, comments, outside
 * links, YouTube or a share chooser.
 */
package com.valsatro.blogonapp.entity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.valsatro.blogonapp.BlogComentarioActivity;
import com.valsatro.blogonapp.BlogDetalheActivity;
import com.valsatro.blogonapp.PrincipalActivity;
import com.valsatro.blogonapp.image.ImageFetcher;
import com.valsatro.blogonapp.proxy.ProxyBlog;
import com.valsatro.blogonapp.util.AppGoogleAnalytics;
import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.blogonapp.util.ImagemHelper;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

// Herda do adapter base
public class BlogPublicacaoAdapter extends ArrayAdapter<BlogPublicacao>  {

    /**
     * When true, each cell shows the timeline header that says the post was published on Blog.
     * montarData also reads this flag to decide whether the date stays visible.
     */
    private boolean exibeInfoTimeLine;
    public boolean isExibeInfoTimeLine() {
        return exibeInfoTimeLine;
    }
    public void setExibeInfoTimeLine(boolean exibeInfoTimeLine) {
        this.exibeInfoTimeLine = exibeInfoTimeLine;
    }


    /**
     * True when the adapter backs the detail screen. In that case the title arrow is hidden, title
     * clicks do nothing and the Leia mais button is not added.
     */
    private boolean detalhe;
    public boolean isDetalhe() {
        return detalhe;
    }
    public void setDetalhe(boolean detalhe) {
        this.detalhe = detalhe;
    }

    /**
     * Available width in pixels that montarTags uses to wrap tag rows. Set it before cells bind:
     * at 0 the limit becomes negative, so every tag starts a new row.
     */
    private int larguraImagemBlog;
    public int getLarguraImagemBlog() {
        return larguraImagemBlog;
    }
    public void setLarguraImagemBlog(int larguraImagemBlog) {
        this.larguraImagemBlog = larguraImagemBlog;
    }

    private ImageFetcher mImageFetcherBlog;
    public ImageFetcher getmImageFetcherBlog() {
        return mImageFetcherBlog;
    }


    public void setmImageFetcherBlog(ImageFetcher mImageFetcherBlog) {
        this.mImageFetcherBlog = mImageFetcherBlog;
    }

    /**
     * Stores one more than the given value as the divisor getView uses for paging. The resource id
     * 0 is never used for inflation, because getView builds every row itself and never calls the
     * base implementation.
     */
    public BlogPublicacaoAdapter(Context context, int pTotalPaginas) {
        super(context, 0);
        this.totalPaginas = pTotalPaginas + 1;
    }

    /**
     * Paging divisor. With pTotalPaginas 10 it is 11, so a list of 22 items requests more data
     * from its last row, while a list of 15 items does not.
     */
    public int totalPaginas;

    /**
     * The convertView from the latest getView call. The montar helpers read it to choose between
     * reuse and the fresh _oLayout, so it only holds meaning during a single bind.
     */
    View _viewAnterior;
    /**
     * Cell inflated by the latest montarCelula call that could not reuse a view. Helpers fill it
     * whenever _viewAnterior is not a reusable ScrollView.
     */
    private ScrollView _oLayout;

    /**
     * Reuse needs an exact ScrollView instance, which is the root of a post cell. The blank View
     * and the RelativeLayout pagination cell that this adapter also returns fail the check, so
     * they are never filled as post cells.
     */
    private boolean utilizarViewAnterior() {
        return _viewAnterior != null && _viewAnterior.getClass().equals(ScrollView.class);

    }


    /**
     * The last position never shows its item. It yields the pagination cell when the count is a
     * positive multiple of totalPaginas, and an empty View otherwise. Other positions build a post
     * cell only when the title exists and its string form is non-empty. _viewAnterior is set first
     * because every helper depends on it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Pega a notícia deste número de linha
        BlogPublicacao oObjeto = getItem(position);
        _viewAnterior = convertView;
        // Verifica se é paginação
        return (position == this.getCount() - 1) ? (this.getCount() > 0 &&  this.getCount() % totalPaginas == 0 ? EfetuarPaginacao() : new View(getContext())) :
                (oObjeto.getTitulo() != null && !oObjeto.getTitulo().toString().isEmpty() ? montarCelula(oObjeto) : new View(getContext()));

    }

    /**
     * Inflates with a null parent when reuse is not possible. It returns whichever of the two
     * views the helpers filled, so the caller gets the same instance that was populated.
     */
    public View montarCelula(final BlogPublicacao pObjeto)
    {
        if (!utilizarViewAnterior())
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            _oLayout = (ScrollView) inflater.inflate(R.layout.blogcelulapublicacao, null);
        }

        montarInfoTimeline(pObjeto);

        montarTitulo(pObjeto);

        montarAutor(pObjeto);
        montarData(pObjeto);
        montarDescricao(pObjeto);
        montarTags(pObjeto);
        montarAcoes(pObjeto);

        return !utilizarViewAnterior() ? _oLayout : _viewAnterior;
    }

    private void montarInfoTimeline(final BlogPublicacao pObjeto)
    {
        View viewTimelineInfo;
        // Only a freshly inflated cell gets the styled label, value and tinted icon. A reused cell
        // keeps the styling from when it was inflated and only has its value text reset.
        if (!utilizarViewAnterior()) {
            viewTimelineInfo = _oLayout.findViewById(R.id.blogcelulapublicacao_viewTimelineInfo);
            TextView lblTimelinePublicadoEmInfo = (TextView) _oLayout.findViewById(R.id.blogcelulapublicacao_lblTimelinePublicadoEmInfo);
            TextView lblTimelinePublicadoEmValor = (TextView) _oLayout.findViewById(R.id.blogcelulapublicacao_lblTimelinePublicadoEmValor);
            ImageView imgTimelineRedeSocial = (ImageView) _oLayout.findViewById(R.id.blogcelulapublicacao_imgTimelineRedeSocial);

            EstilosApp.estilizarTimelineInfo(getContext(), lblTimelinePublicadoEmInfo, getContext().getString(R.string.PublicadoEm));
            EstilosApp.estilizarTimelineInfoValor(getContext(), lblTimelinePublicadoEmValor, "Blog");
            imgTimelineRedeSocial.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), R.drawable.tl_unica_blog));
        }
        else
        {
            viewTimelineInfo = _viewAnterior.findViewById(R.id.blogcelulapublicacao_viewTimelineInfo);
            TextView lblTimelinePublicadoEmInfo = (TextView) _viewAnterior.findViewById(R.id.blogcelulapublicacao_lblTimelinePublicadoEmInfo);
            TextView lblTimelinePublicadoEmValor = (TextView) _viewAnterior.findViewById(R.id.blogcelulapublicacao_lblTimelinePublicadoEmValor);
            ImageView imgTimelineRedeSocial = (ImageView) _viewAnterior.findViewById(R.id.blogcelulapublicacao_imgTimelineRedeSocial);
            lblTimelinePublicadoEmValor.setText("Blog");
        }

        // The header uses GONE rather than INVISIBLE, so a hidden header takes no space in the
        // cell.
        if (exibeInfoTimeLine == true) {
            viewTimelineInfo.setVisibility(View.VISIBLE);
        }
        else
            viewTimelineInfo.setVisibility(View.GONE);

    }

    private void montarTitulo(final BlogPublicacao pObjeto)
    {
        TextView lblTitulo;
        ImageView imgSeta;
        // Fresh cells get the title through EstilosApp styling and reused ones through setText, so
        // the styling applied at inflation carries over. The arrow icon is tinted again on every
        // bind.
        if (!utilizarViewAnterior()) {
            View viewTitulo = _oLayout.findViewById(R.id.blogcelulapublicacao_viewtitulo);
            lblTitulo = (TextView) _oLayout.findViewById(R.id.blogcelulapublicacao_lbltitulo);
            imgSeta = (ImageView) _oLayout.findViewById(R.id.blogcelulapublicacao_imgseta);

            EstilosApp.estilizarTitulo(getContext(), lblTitulo, pObjeto.getTitulo().getTexto());
        }
        else
        {
            View viewTitulo = _viewAnterior.findViewById(R.id.blogcelulapublicacao_viewtitulo);
            lblTitulo = (TextView) _viewAnterior.findViewById(R.id.blogcelulapublicacao_lbltitulo);
            imgSeta = (ImageView) _viewAnterior.findViewById(R.id.blogcelulapublicacao_imgseta);

            lblTitulo.setText(pObjeto.getTitulo().getTexto());
        }
        imgSeta.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), R.drawable.setinha));

        // Verifica se está no detalhe
        if  (detalhe)
        {
            // INVISIBLE hides the arrow but keeps its space in the layout.
            imgSeta.setVisibility(View.INVISIBLE);
        } else
        {
            imgSeta.setVisibility(View.VISIBLE);
        }

        // Click
        lblTitulo.setOnClickListener(new View.OnClickListener() {

            // The listener is replaced on each bind, so a recycled cell opens the post it
            // currently shows. detalhe is read when the click happens, not when the cell binds.
            public void onClick(View v) {
                if (!detalhe) {
                    Intent oIntent = new Intent(getContext(), BlogDetalheActivity.class);
                    oIntent.putExtra("subUrl", pObjeto.getTitulo().getUrl());
                    getContext().startActivity(oIntent);
                }

            }

        });
    }

    private void montarAutor(final BlogPublicacao pObjeto)
    {
        // A null author hides the label with GONE. Styling is applied only to freshly inflated
        // cells; reused ones just get new text.
        if (!utilizarViewAnterior()) {
            TextView lblAutor = (TextView) _oLayout.findViewById(R.id.blogcelulapublicacao_lblautor);
            if (pObjeto.getAutor() != null) {
                lblAutor.setVisibility(View.VISIBLE);
                EstilosApp.estilizarAutor(getContext(), lblAutor, pObjeto.getAutor().getTexto());
            } else
                lblAutor.setVisibility(View.GONE);
        }
        else {
            TextView lblAutor = (TextView) _viewAnterior.findViewById(R.id.blogcelulapublicacao_lblautor);
            if (pObjeto.getAutor() != null) {
                lblAutor.setVisibility(View.VISIBLE);
                lblAutor.setText(pObjeto.getAutor().getTexto());
            } else
                lblAutor.setVisibility(View.GONE);


        }
    }

    private void montarData(final BlogPublicacao pObjeto)
    {
        TextView lblData;
        View viewautordata;

        // Both branches also look up the author/date row, so the final check below can hide the
        // whole row.
        if (!utilizarViewAnterior()) {
             lblData = (TextView) _oLayout.findViewById(R.id.blogcelulapublicacao_lbldata);
             viewautordata = _oLayout.findViewById(R.id.blogcelulapublicacao_viewautordata);
            if (pObjeto.getDataPublicacao() != null) {
                lblData.setVisibility(View.VISIBLE);
                EstilosApp.estilizarData(getContext(), lblData, pObjeto.getDataPublicacao().getTexto());
            } else
                lblData.setVisibility(View.GONE);
        }
        else {
            lblData = (TextView) _viewAnterior.findViewById(R.id.blogcelulapublicacao_lbldata);
            viewautordata = _viewAnterior.findViewById(R.id.blogcelulapublicacao_viewautordata);

            if (pObjeto.getDataPublicacao() != null) {
                lblData.setVisibility(View.VISIBLE);
                lblData.setText(pObjeto.getDataPublicacao().getTexto());
            } else
                lblData.setVisibility(View.GONE);

        }

        // This check runs last and overrides the visibility set above. If the timeline header is
        // hidden and the date has text, the date shows. Otherwise, if the author has text, the
        // date is INVISIBLE and keeps its space. Otherwise the whole author/date row is GONE.
        // While the timeline header is shown, the date never stays visible. The row is shown
        // first, since a reused cell may have hidden it.
        viewautordata.setVisibility(View.VISIBLE);
        if (exibeInfoTimeLine == false && pObjeto.getDataPublicacao() != null && pObjeto.getDataPublicacao().getTexto() != null && !pObjeto.getDataPublicacao().getTexto().isEmpty())
            lblData.setVisibility(View.VISIBLE);
        else if (pObjeto.getAutor() != null && pObjeto.getAutor().getTexto() != null && !pObjeto.getAutor().getTexto().isEmpty())
            lblData.setVisibility(View.INVISIBLE);
        else
            viewautordata.setVisibility(View.GONE);
    }


    /**
     * Rebuilds the description container from scratch. A reused cell's children are removed first
     * because every item adds new views on each bind, and pieces are appended in list order.
     */
    private void montarDescricao(final BlogPublicacao pObjeto)
    {

        LinearLayout viewDescricao;
        if (!utilizarViewAnterior())
            viewDescricao = (LinearLayout) _oLayout.findViewById(R.id.blogcelulapublicacao_viewdescricao);
        else
        {
            viewDescricao = (LinearLayout) _viewAnterior.findViewById(R.id.blogcelulapublicacao_viewdescricao);
            viewDescricao.removeAllViews();
        }



        if (pObjeto.getDescricao() != null  && pObjeto.getDescricao().size() > 0)
        {
            // Converts dp to px. At density 2.0, margem is 50 px and margemPadronizada is 30 px;
            // the cast truncates, so density 1.5 gives 37 and 22.
            int margem = (int)(25 * getContext().getResources().getDisplayMetrics().density);
            int margemPadronizada = (int)(15 * getContext().getResources().getDisplayMetrics().density);

            for (int i = 0; i < pObjeto.getDescricao().size(); i++) {
                final BlogPublicacaoDescricao descricaoItem = pObjeto.getDescricao().get(i);

                if (descricaoItem.getTipoMidia() == TipoMidia.Imagem) {
                    // Images load their URL in a WebView scaled by getReducao. With reducao 0.5
                    // the initial scale is 50 percent, and a 600 by 400 source gets a 300 by 200
                    // px box. The width and height set below replace the MATCH_PARENT and
                    // WRAP_CONTENT given to the constructor.
                    WebView viewIframe = new WebView(getContext());

                    viewIframe.getSettings().setLoadWithOverviewMode(true);
                    viewIframe.getSettings().setUseWideViewPort(true);
                    viewIframe.setVerticalScrollBarEnabled(false);
                    viewIframe.setHorizontalScrollBarEnabled(false);
                    viewIframe.setInitialScale((int)(descricaoItem.getReducao()*100));

                    LinearLayout.LayoutParams layoutIframe = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutIframe.setMargins(0, 0,  0, margem);
                    layoutIframe.width = (int)(descricaoItem.getLargura() * descricaoItem.getReducao());
                    layoutIframe.height = (int)(descricaoItem.getAltura() *  descricaoItem.getReducao());
                    viewIframe.setLayoutParams(layoutIframe);
                    viewIframe.getSettings().setJavaScriptEnabled(true);

                    // Image WebViews get both a WebViewClient and a WebChromeClient, with
                    // JavaScript enabled.
                    viewIframe.setWebViewClient(new WebViewClient());
                    viewIframe.setWebChromeClient(new WebChromeClient());
                    viewIframe.loadUrl(descricaoItem.getUrl());

                    // When the image has a link, a transparent LinearLayout that fills the WebView
                    // is added as its child to receive taps.
                    if (descricaoItem.getLinkImagem() != null && !descricaoItem.getLinkImagem().isEmpty())
                    {
                        LinearLayout btnClickDetalhe = new LinearLayout(getContext());
                        btnClickDetalhe.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        btnClickDetalhe.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
                        if (descricaoItem.getLinkImagem() != null && !descricaoItem.getLinkImagem().isEmpty()) {
                            btnClickDetalhe.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Links starting with http: or https: open outside the app
                                    // through ACTION_VIEW. Any other link opens this post's detail
                                    // screen, not the link itself.
                                    if (descricaoItem.getLinkImagem().startsWith("http:") || descricaoItem.getLinkImagem().startsWith("https:")) {
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(descricaoItem.getLinkImagem()));
                                        getContext().startActivity(browserIntent);
                                    } else {
                                        Intent oIntent = new Intent(getContext(), BlogDetalheActivity.class);
                                        oIntent.putExtra("subUrl", pObjeto.getTitulo().getUrl());
                                        getContext().startActivity(oIntent);
                                    }
                                }
                            });
                        }

                        viewIframe.addView(btnClickDetalhe);

                    }
                    viewDescricao.addView(viewIframe);
                }
                else if (descricaoItem.getTipoMidia() == TipoMidia.Video)
                {
                    // Video items ignore getReducao and use their width and height as given, in
                    // pixels.
                    Log.d("Video_Url", descricaoItem.getUrl());
                    Log.d("Video_Largura", String.valueOf(descricaoItem.getLargura()));
                    Log.d("Video_Altura", String.valueOf(descricaoItem.getAltura()));
                    // The RelativeLayout stacks the thumbnail and then the play icon, so the icon,
                    // added last, draws centered on top of it.
                    RelativeLayout viewVideo = new RelativeLayout(getContext());
                    LinearLayout.LayoutParams layoutVideo = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutVideo.setMargins(0, 0,  0, margem);
                    layoutVideo.width = descricaoItem.getLargura();
                    layoutVideo.height = descricaoItem.getAltura();
                    viewVideo.setLayoutParams(layoutVideo);

                    ImageView imgPlay = new ImageView(getContext());
                    imgPlay.setImageResource(R.drawable.play_branco);
                    RelativeLayout.LayoutParams layoutPlay = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutPlay.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    imgPlay.setLayoutParams(layoutPlay);

                    InfosAplicativoLocal oInfo = new InfosAplicativoLocal(getContext());

                    YouTubeThumbnailView thumbnail = new YouTubeThumbnailView(getContext());
                    RelativeLayout.LayoutParams layoutYoutube = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    thumbnail.setLayoutParams(layoutYoutube);
                    ThumbnailListener thumbnailListener = new ThumbnailListener();
                    // The tag holds the item URL, which the listener reads as the video id once
                    // initialization succeeds. The same value forms the vnd.youtube URI on click.
                    thumbnail.setTag(descricaoItem.getUrl());
                    thumbnail.initialize(oInfo.obterYoutube_ApiKey(), thumbnailListener);
                    thumbnail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Casting getContext() to Activity here and in Compartilhar requires
                            // the adapter to be built with an Activity context. Any other context
                            // throws ClassCastException on click.
                            AppGoogleAnalytics.registrarEventoTela((Activity)getContext(), "youtube_playvideo", descricaoItem.getUrl());
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + descricaoItem.getUrl()));

                            ((Activity)getContext()).startActivity(intent);
                        }
                    });

                    viewVideo.addView(thumbnail);
                    viewVideo.addView(imgPlay);

                    viewDescricao.addView(viewVideo);
                }
                else if (descricaoItem.getTipoMidia() == TipoMidia.ConteudoHtml)
                {
                    Log.d("Iframe_Url", descricaoItem.getUrl());
                    Log.d("Iframe_Largura", String.valueOf(descricaoItem.getLargura()));
                    Log.d("Iframe_Altura", String.valueOf(descricaoItem.getAltura()));
                    // HTML content uses its own width and height without scaling. Unlike images,
                    // it sets no WebViewClient and no tap overlay.
                    WebView viewIframe = new WebView(getContext());
                    LinearLayout.LayoutParams layoutIframe = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutIframe.setMargins(0, 0,  0, margem);
                    layoutIframe.width = descricaoItem.getLargura();
                    layoutIframe.height = descricaoItem.getAltura();
                    viewIframe.setLayoutParams(layoutIframe);
                    viewIframe.getSettings().setJavaScriptEnabled(true);
                    viewIframe.setWebChromeClient(new WebChromeClient());

                    viewIframe.loadUrl(descricaoItem.getUrl());

                    viewDescricao.addView(viewIframe);
                }

                // Text is checked with a separate if rather than else-if. Because an item has a
                // single media type, at most one branch adds a view.
                if (descricaoItem.getTipoMidia() == TipoMidia.Texto)
                {
                    TextView texto = new TextView(getContext());
                    texto.setText(descricaoItem.getTexto());
                    EstilosApp.estilizarDescricao(getContext(), texto);
                    LinearLayout.LayoutParams layoutTexto = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutTexto.setMargins(margemPadronizada, 0,  margemPadronizada, margem);
                    texto.setLayoutParams(layoutTexto);
                    viewDescricao.addView(texto);
                }


            }

            // Leia mais is added only in list mode and only when the post has description items.
            // Its height is 45 dp, for example 90 px at density 2.0.
            if (!detalhe) {
                // Constructor Button
                Button btnLeiaMais = new Button(getContext());
                LinearLayout.LayoutParams layoutLeiaMais  = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(45 * getContext().getResources().getDisplayMetrics().density));
                layoutLeiaMais.setMargins(margemPadronizada, 0,  margemPadronizada, margem);
                btnLeiaMais.setLayoutParams(layoutLeiaMais);
                EstilosApp.estilizarBotaoBorda(getContext(), btnLeiaMais, getContext().getString(R.string.LeiaMais));

                btnLeiaMais.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent oIntent = new Intent(getContext(), BlogDetalheActivity.class);
                        oIntent.putExtra("subUrl", pObjeto.getTitulo().getUrl());
                        getContext().startActivity(oIntent);
                    }
                });
                viewDescricao.addView(btnLeiaMais);
            }
        }
    }

    /**
     * Packs tags into horizontal rows. Each tag is measured and added to the current row until the
     * running width passes maxWidth; the current row is then committed and a new row starts with
     * that tag.
     */
    private void montarTags(final BlogPublicacao pObjeto)
    {
        LinearLayout viewTags;
        LinearLayout viewTagsPrincipal;
        if (!utilizarViewAnterior()) {
            viewTagsPrincipal = (LinearLayout) _oLayout.findViewById(R.id.blogcelulapublicacao_viewtags);
            viewTags = (LinearLayout) _oLayout.findViewById(R.id.blogcelulapublicacao_viewtagsbotoes);
        }
        else
        {
            viewTagsPrincipal = (LinearLayout) _viewAnterior.findViewById(R.id.blogcelulapublicacao_viewtags);
            viewTags = (LinearLayout) _viewAnterior.findViewById(R.id.blogcelulapublicacao_viewtagsbotoes);
            // Reused cells are cleared because the rows are rebuilt on every bind.
            viewTags.removeAllViews();
        }

        // Example: larguraImagemBlog 700 at density 2.0 gives maxWidth 640. Tags of 250, 250, 200
        // and 100 px fill a first row with 250 and 250; the 200 raises the sum to 700, so it
        // starts row two, and the 100 brings that row to 300. The espaco right margin is not
        // counted in the sum.
        int espaco = (int)(5 * getContext().getResources().getDisplayMetrics().density);
        int maxWidth = larguraImagemBlog  - (int)(30 * getContext().getResources().getDisplayMetrics().density);

        if (pObjeto.getTags() != null && pObjeto.getTags().size() > 0)
        {
            // A post without tags hides the whole tag section with GONE.
            viewTagsPrincipal.setVisibility(View.VISIBLE);

            LinearLayout viewHorizontal = new LinearLayout(getContext());
            viewHorizontal.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            viewHorizontal.setOrientation(LinearLayout.HORIZONTAL);

            int larguraAtual = 0;
            boolean incluirNoFinal = true;

            for (int i = 0; i < pObjeto.getTags().size(); i++) {
                incluirNoFinal = true;
                final BlogLink oTag = pObjeto.getTags().get(i);

                // Constructor Button
                TextView btnTag = new TextView(getContext());
                LinearLayout.LayoutParams layoutBotao = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutBotao.setMargins(0, 0,  espaco, espaco);
                btnTag.setLayoutParams(layoutBotao);
                EstilosApp.estilizarTag(getContext(), btnTag, oTag.getTexto());

                // Tag clicks open the detail screen with the tag URL, and pass the tag text as
                // titulo instead of opening the post.
                btnTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent oIntent = new Intent(getContext(), BlogDetalheActivity.class);
                        oIntent.putExtra("subUrl", oTag.getUrl());
                        oIntent.putExtra("titulo", oTag.getTexto());
                        getContext().startActivity(oIntent);
                    }
                });

                // Mede
                btnTag.measure(0, 0);
                larguraAtual += btnTag.getMeasuredWidth();

                // Verifica se não saiu da tela
                if (larguraAtual > maxWidth) {
                    incluirNoFinal = false;
                    // Acrecenta horizontal
                    viewTags.addView(viewHorizontal);
                    // Eliminar e incluir
                    viewHorizontal = new LinearLayout(getContext());
                    viewHorizontal.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    viewHorizontal.setOrientation(LinearLayout.HORIZONTAL);
                    viewHorizontal.addView(btnTag);
                    larguraAtual = btnTag.getMeasuredWidth();
                }
                else {
                    viewHorizontal.addView(btnTag);
                }
            }

            if (incluirNoFinal == true)
                viewTags.addView(viewHorizontal);
        }
        else
            viewTagsPrincipal.setVisibility(View.GONE);
    }

    private void montarAcoes(final BlogPublicacao pObjeto)
    {
        View viewCompartilhar;
        TextView lblCompartilhar;
        ImageView imgCompartilhar;
        View viewComentar;
        TextView lblComentar;
        ImageView imgComentar;
        // Fresh cells get tinted icons and styled labels, while reused cells only look the views
        // up. Listeners below are reattached on every bind, so a recycled row acts on the post it
        // now shows.
        if (!utilizarViewAnterior()) {
            // Compartilhar
            viewCompartilhar = _oLayout.findViewById(R.id.blogcelulapublicacao_viewacoescompartilhar);
            lblCompartilhar = (TextView) _oLayout.findViewById(R.id.blogcelulapublicacao_lblacoescompartilhar);
            imgCompartilhar = (ImageView) _oLayout.findViewById(R.id.blogcelulapublicacao_imgacoescompartilhar);

            // Comentários
            viewComentar = _oLayout.findViewById(R.id.blogcelulapublicacao_viewacoescomentar);
            lblComentar = (TextView) _oLayout.findViewById(R.id.blogcelulapublicacao_lblcomentar);
            imgComentar = (ImageView) _oLayout.findViewById(R.id.blogcelulapublicacao_imgcomentar);

            imgCompartilhar.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), R.drawable.share));
            EstilosApp.estilizarCompartilhar(getContext(), lblCompartilhar, getContext().getString(R.string.Compartilhar));

            imgComentar.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), R.drawable.comentario));
            EstilosApp.estilizarCompartilhar(getContext(), lblComentar, getContext().getString(R.string.Comentar));
        }
        else
        {
            viewCompartilhar = _viewAnterior.findViewById(R.id.blogcelulapublicacao_viewacoescompartilhar);
             lblCompartilhar = (TextView) _viewAnterior.findViewById(R.id.blogcelulapublicacao_lblacoescompartilhar);
             imgCompartilhar = (ImageView) _viewAnterior.findViewById(R.id.blogcelulapublicacao_imgacoescompartilhar);

            viewComentar = _viewAnterior.findViewById(R.id.blogcelulapublicacao_viewacoescomentar);
            lblComentar = (TextView) _viewAnterior.findViewById(R.id.blogcelulapublicacao_lblcomentar);
            imgComentar = (ImageView) _viewAnterior.findViewById(R.id.blogcelulapublicacao_imgcomentar);
        }

        // Sharing is wired to the whole row and to the label; the icon has no listener of its own.
        viewCompartilhar.setClickable(true);
        viewCompartilhar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 Compartilhar(pObjeto);
            }
        });

            lblCompartilhar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Compartilhar(pObjeto);
                }
            });

            // This tint runs in both branches, so a reused cell's share icon is tinted again.
            imgCompartilhar.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), R.drawable.share));


        // BLOG_EXIBE_COMENTARIOS is read at each bind, so the comments row follows its current
        // value. Listeners are still attached while the row is GONE.
        if (ProxyBlog.BLOG_EXIBE_COMENTARIOS)
        {
            viewComentar.setVisibility(View.VISIBLE);
        }
        else
            viewComentar.setVisibility(View.GONE);


        viewComentar.setClickable(true);

        viewComentar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavegarComentario(pObjeto);
            }
        });

        // The row, the icon and the label all open comments for the same post.
        imgComentar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavegarComentario(pObjeto);
            }
        });

        lblComentar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavegarComentario(pObjeto);
            }
        });


    }

    private void Compartilhar(final BlogPublicacao pObjeto)
    {
        // Logs an analytics event first, then picks the URL of the first Imagem description item
        // as the picture to share.
        AppGoogleAnalytics.registrarEventoTela((Activity)getContext(), "blog_compartilhou", pObjeto.getTitulo().getTexto());
        String urlImagem = null;
        if (pObjeto.getDescricao() != null && pObjeto.getDescricao().size() > 0) {
            for (int i = 0; i < pObjeto.getDescricao().size(); i++) {
                BlogPublicacaoDescricao descricaoItem = pObjeto.getDescricao().get(i);
                if (descricaoItem.getTipoMidia() == TipoMidia.Imagem) {
                    urlImagem = descricaoItem.getUrl();
                    break;
                }

            }
        }

        final String urlImagemFinal = urlImagem;
        // With an image URL, the download runs on a new thread and the intent is built and started
        // back on the UI thread through runOnUiThread. Without one, the text is shared at once on
        // the calling thread.
        if (urlImagem != null && !urlImagem.isEmpty()) {
            // Baixa a imagem fora da thread de UI e compartilha ao terminar
            Thread thread = new Thread(new Runnable() {
                public  void run(){
                    final Bitmap imagemBlog =  ImagemHelper.efetuarDownloadImagem(urlImagemFinal);
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                            // A download that returns a null bitmap falls back to text/plain, so
                            // sharing still goes ahead with just the title and link.
                            shareIntent.setType(imagemBlog != null ? "image/*" : "text/plain");

                            if (imagemBlog != null) {
                                shareIntent.putExtra(Intent.EXTRA_STREAM, ImagemHelper.ConverterBitmapEmUri((Activity) getContext(), imagemBlog));
                            }
                            // Shared text example: title "Novidades" and title URL "post-1" give
                            // "Novidades - ", then BLOG_URL_PRINCIPAL, "/" and "post-1".
                            shareIntent.putExtra(Intent.EXTRA_TEXT, pObjeto.getTitulo().getTexto() + " - " + ProxyBlog.BLOG_URL_PRINCIPAL + "/" + pObjeto.getTitulo().getUrl());

                            ((Activity) getContext()).startActivity(Intent.createChooser(shareIntent, ""));
                        }
                    });
                }
            });
            thread.start();
        }
        else
        {
            final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, pObjeto.getTitulo().getTexto() + " - " + ProxyBlog.BLOG_URL_PRINCIPAL + "/" + pObjeto.getTitulo().getUrl());

            ((Activity) getContext()).startActivity(Intent.createChooser(shareIntent, ""));
        }




    }

    /**
     * Asks the host screen to load the next page, matching the exact class so subclasses of either
     * activity are not notified. It then returns a newly inflated loading cell. The host is called
     * each time getView renders the qualifying last row.
     */
    private View EfetuarPaginacao() {

        if (this.getContext().getClass().equals(PrincipalActivity.class)) {
            ((PrincipalActivity) this.getContext()).efetuarPaginacao();
        }
        else if (this.getContext().getClass().equals(BlogDetalheActivity.class)) {
            ((BlogDetalheActivity) this.getContext()).efetuarPaginacao();
        }

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return (RelativeLayout)inflater.inflate(R.layout.celulapaginacaolista, null);
    }

    /**
     * Abre a tela de comentários da publicação.
     *
     * @param pObjeto publicação do blog
     */
    private void NavegarComentario(BlogPublicacao pObjeto ) {
        Intent oIntent = new Intent(getContext(), BlogComentarioActivity.class);
        oIntent.putExtra("urlComentario", ProxyBlog.BLOG_URL_PRINCIPAL + pObjeto.getTitulo().getUrl());
        getContext().startActivity(oIntent);
    }

    /**
     * One instance is created per thumbnail in montarDescricao. It keeps the loader it receives so
     * the load callbacks can release it.
     */
    private final class ThumbnailListener implements YouTubeThumbnailView.OnInitializedListener,
            YouTubeThumbnailLoader.OnThumbnailLoadedListener {

        // The loader holds a connection to the YouTube service until released, once its one
        // thumbnail has loaded or failed.
        private YouTubeThumbnailLoader loader;

        @Override
        public void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader) {
            this.loader = loader;
            loader.setOnThumbnailLoadedListener(this);

            // The view's tag, set to the description item's URL before initialize, is used as the
            // video id.
            final String videoId = (String)view.getTag();
            loader.setVideo(videoId);

        }

        /**
         * Initialization failure is ignored, which leaves the thumbnail without an image.
         */
        @Override
        public void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult loader) {
        }

        @Override
        public void onThumbnailLoaded(YouTubeThumbnailView view, String videoId) {
            loader.release();
        }

        @Override
        public void onThumbnailError(YouTubeThumbnailView view, YouTubeThumbnailLoader.ErrorReason errorReason) {
            loader.release();
        }
    }

}
