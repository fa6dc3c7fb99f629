/*
 * Turns feed posts into list cells, each a scroll layout inflated from one layout resource and
 * filled in a fixed order: timeline info, header, caption, image or video, then the action row.
 * getView picks one of three results for each position: a filled cell, an empty placeholder for an
 * item without an id, or a pagination cell that asks the hosting main activity for more items. Two
 * fields are shared state: getView stores the recycled view in _viewAnterior, and each montar step
 * uses utilizarViewAnterior to choose between that view and the last inflated _oLayout, so those
 * steps depend on getView having stored it first. Curtir toggles a like, keeps liked ids in a
 * comma-separated local list and posts the change on a background thread, or opens the login
 * screen when no user token is stored.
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
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.valsatro.blogonapp.InstagramLoginActivity;
import com.valsatro.blogonapp.PrincipalActivity;
import com.valsatro.blogonapp.image.ImageFetcher;
import com.valsatro.blogonapp.image.RecyclingImageView;
import com.valsatro.blogonapp.proxy.ProxyInstagram;
import com.valsatro.blogonapp.util.AppGoogleAnalytics;
import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

/**
 * Items arrive through the inherited add method; the super call passes 0 as the resource because
 * getView builds every view itself.
 */
public class InstagramInfoPublicacaoAdapter extends ArrayAdapter<InstagramPublicacao> {

    /**
     * Page size that getView uses to decide when the last row becomes a pagination cell; it is
     * static, so every instance shares it.
     */
    static int totalPaginas = 6;
    /**
     * The convertView from the most recent getView call; a null value, or any class other than
     * ScrollView, means there is no view to reuse.
     */
    View _viewAnterior;
    /**
     * Last inflated cell; montarCelula replaces it whenever no recycled ScrollView is available.
     */
    private ScrollView _oLayout;
    private ImageFetcher mImageFetcherBlog;

    private int larguraImagemGeral;

    private String idPaginaFacebook;
    /**
     * Read once in the constructor for the given page id; it changes which item count triggers
     * pagination in getView.
     */
    private boolean jaFezAcaoPrincipal;
    private float mDownX, mDownY;
    private final float SCROLL_THRESHOLD = 10;
    private boolean isOnClick;

    /**
     * Decides between the timeline strip and the user header; montarInfoTimeline and
     * montarCabecalho each show the one the other hides.
     */
    private boolean exibeInfoTimeLine;
    public boolean isExibeInfoTimeLine() {
        return exibeInfoTimeLine;
    }
    public void setExibeInfoTimeLine(boolean exibeInfoTimeLine) {
        this.exibeInfoTimeLine = exibeInfoTimeLine;
    }

    private boolean utilizarViewAnterior(){
        // Exact class comparison, so subclasses fail it; pagination cells (RelativeLayout) and
        // bare placeholder Views never pass, so they are never refilled as post cells.
        return (_viewAnterior != null && _viewAnterior.getClass().equals(ScrollView.class));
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

    public InstagramInfoPublicacaoAdapter(Context context, String pIdPaginaFacebook) {
        super(context, 0);
        idPaginaFacebook = pIdPaginaFacebook;
        InfosAplicativoLocal oInfo = new InfosAplicativoLocal(getContext());
        // Captured only at construction; if the stored flag changes later, a new adapter is needed
        // to see it.
        jaFezAcaoPrincipal = oInfo.verificarEfetuouAcaoPrincipal(pIdPaginaFacebook);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InstagramPublicacao oObjeto = getItem(position);
        // Must be set before montarCelula runs, because each montar step reads it through
        // utilizarViewAnterior.
        _viewAnterior = convertView;

        // Paginacao
        if (position == (this.getCount() - 1)) {
            // Only the last row can become a pagination cell. With the flag true and a page size
            // of 6, 12 items give 12 % 6 == 0, so position 11 is the loading cell, while 13 items
            // show a normal post; with the flag false the test uses count - 1, so 13 items (12 % 6
            // == 0) put the loading cell at position 12.
            if ((getCount() > 0) && (jaFezAcaoPrincipal)) {
                if (((getCount() % totalPaginas) == 0))
                    return EfetuarPaginacao();
                else {
                    // An item whose id is null or empty gets a blank View instead of a cell, so it
                    // takes no visible space in the list.
                    if ((oObjeto.getId() != null) && !oObjeto.getId().toString().isEmpty())
                        return montarCelula(oObjeto);
                    else
                        return new View(getContext());
                }
            } else if (((getCount() - 1) % totalPaginas) == 0)
                return EfetuarPaginacao();
            else {
                if ((oObjeto.getId() != null) && !oObjeto.getId().toString().isEmpty())
                    return montarCelula(oObjeto);
                else
                    return new View(getContext());
            }
        } else {
            if ((oObjeto.getId() != null) && !oObjeto.getId().toString().isEmpty())
                return montarCelula(oObjeto);
            else
                return new View(getContext());
        }
    }

    // Montar Celula
    public View montarCelula(final InstagramPublicacao pObjeto) {
        // A fresh cell is inflated with no parent, so the list supplies its layout params when it
        // is attached.
        if ((_oLayout == null) || !utilizarViewAnterior()) {
            LayoutInflater oLayoutInflaterLayout = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            _oLayout = (ScrollView) oLayoutInflaterLayout.inflate(R.layout.instagraminfocelulapublicacao, null);
        }

        //Info timeline
        montarInfoTimeline(pObjeto);

        // Cabecalho
        montarCabecalho(pObjeto);

        // Descricao
        montarDescricao(pObjeto);

        // Video ou Imagem
        montarVideoImagem(pObjeto);

        // Acoes
        montarAcoes(pObjeto);

        // Returns the view that was actually filled: the fresh _oLayout, or the recycled
        // convertView.
        if(!utilizarViewAnterior())
            return _oLayout;
        else
            return _viewAnterior;
    }

    // Montar InfoTimeline
    private void montarInfoTimeline(final InstagramPublicacao pObjeto){
        View viewTimelineInfo;
        // Fresh cells get the full styling calls; recycled cells keep the styling from when they
        // were built and only get new text.
        if(!utilizarViewAnterior()) {
            viewTimelineInfo = _oLayout.findViewById(R.id.instagraminfocelulapublicacao_viewTimelineInfo);
            TextView lblTimelinePublicadoEmInfo = (TextView) _oLayout.findViewById(R.id.instagraminfocelulapublicacao_lblTimelinePublicadoEmInfo);
            TextView lblTimelinePublicadoEmValor = (TextView) _oLayout.findViewById(R.id.instagraminfocelulapublicacao_lblTimelinePublicadoEmValor);
            ImageView imgTimelineRedeSocial = (ImageView) _oLayout.findViewById(R.id.instagraminfocelulapublicacao_imgTimelineRedeSocial);

            EstilosApp.estilizarTimelineInfo(getContext(), lblTimelinePublicadoEmInfo, getContext().getString(R.string.PublicadoEm));
            EstilosApp.estilizarTimelineInfoValor(getContext(), lblTimelinePublicadoEmValor, pObjeto.getUsuarioUsername());
            imgTimelineRedeSocial.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), R.drawable.tl_unica_instagram));
        } else{
            viewTimelineInfo = _viewAnterior.findViewById(R.id.instagraminfocelulapublicacao_viewTimelineInfo);
            TextView lblTimelinePublicadoEmInfo = (TextView) _viewAnterior.findViewById(R.id.instagraminfocelulapublicacao_lblTimelinePublicadoEmInfo);
            TextView lblTimelinePublicadoEmValor = (TextView) _viewAnterior.findViewById(R.id.instagraminfocelulapublicacao_lblTimelinePublicadoEmValor);
            ImageView imgTimelineRedeSocial = (ImageView) _viewAnterior.findViewById(R.id.instagraminfocelulapublicacao_imgTimelineRedeSocial);

            lblTimelinePublicadoEmValor.setText(pObjeto.getUsuarioUsername());
        }

        // The timeline strip is shown only when exibeInfoTimeLine is set; the header step does the
        // reverse.
        if (exibeInfoTimeLine) {
            viewTimelineInfo.setVisibility(View.VISIBLE);
        }
        else {
            viewTimelineInfo.setVisibility(View.GONE);
        }
    }

    // Montar Cabecalho
    private void montarCabecalho(final InstagramPublicacao pObjeto){
        View viewUsuario;
        if(!utilizarViewAnterior()) {
            viewUsuario = _oLayout.findViewById(R.id.instagraminfocelulapublicacao_viewusuario);
            TextView lblData = (TextView) _oLayout.findViewById(R.id.instagraminfocelulapublicacao_lbltempo);

            EstilosApp.estilizarTextoClaro(getContext(), lblData, pObjeto.getDataPublicacao());

            // Applied after the styling call, so this size overrides any size that call set.
            lblData.setTextSize(14);
        } else{
            viewUsuario = _viewAnterior.findViewById(R.id.instagraminfocelulapublicacao_viewusuario);
            TextView lblData = (TextView) _viewAnterior.findViewById(R.id.instagraminfocelulapublicacao_lbltempo);

            lblData.setText(pObjeto.getDataPublicacao());
        }

        // The user header is visible exactly when the timeline strip is hidden.
        if (!exibeInfoTimeLine) {
            viewUsuario.setVisibility(View.VISIBLE);
        }
        else {
            viewUsuario.setVisibility(View.GONE);
        }
    }

    // Montar Descricao
    private void montarDescricao(InstagramPublicacao pObjeto){
        View viewDescricao;
        TextView lblDescricao;

        if (!utilizarViewAnterior()) {
            viewDescricao = _oLayout.findViewById(R.id.instagraminfocelulapublicacao_viewdescricao);
            lblDescricao = (TextView) _oLayout.findViewById(R.id.instagraminfocelulapublicacao_lbldescricao);

            // Link handling is set up only on fresh cells; a recycled TextView still has it.
            EstilosApp.estilizarDescricao(getContext(), lblDescricao);

            lblDescricao.setLinksClickable(true);
            lblDescricao.setAutoLinkMask(Linkify.WEB_URLS);
            lblDescricao.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            viewDescricao = _viewAnterior.findViewById(R.id.instagraminfocelulapublicacao_viewdescricao);
            lblDescricao = (TextView) _viewAnterior.findViewById(R.id.instagraminfocelulapublicacao_lbldescricao);
        }

        // Because the auto-link mask is set, setText turns web URLs in the caption into tappable
        // links; a null caption shows as empty text.
        lblDescricao.setText(pObjeto.getLegenda());

        // The caption block collapses entirely for a null or empty caption instead of leaving a
        // blank gap.
        if ((pObjeto.getLegenda() != null) && (!pObjeto.getLegenda().isEmpty()))
            viewDescricao.setVisibility(View.VISIBLE);
        else
            viewDescricao.setVisibility(View.GONE);
    }

    // Montar VideoImagem
    private void montarVideoImagem(final InstagramPublicacao pObjeto) {
        RecyclingImageView imgItem;
        ImageView imgVideo;
        // The cell being bound: its play listeners must act on it, not on the cell bound last.
        final View celula = !utilizarViewAnterior() ? _oLayout : _viewAnterior;

        if (!utilizarViewAnterior()) {
            View viewImagem = _oLayout.findViewById(R.id.instagraminfocelulapublicacao_viewimagem);
            imgItem = (RecyclingImageView) _oLayout.findViewById(R.id.instagraminfocelulapublicacao_imgitem);
            imgVideo = (ImageView) _oLayout.findViewById(R.id.instagraminfocelulapublicacao_imgvideo);
        } else{
            View viewImagem = _viewAnterior.findViewById(R.id.instagraminfocelulapublicacao_viewimagem);
            imgItem = (RecyclingImageView) _viewAnterior.findViewById(R.id.instagraminfocelulapublicacao_imgitem);
            imgVideo = (ImageView) _viewAnterior.findViewById(R.id.instagraminfocelulapublicacao_imgvideo);

            // A cell that played a video drops that player and shows its image again.
            LinearLayout viewGeral = (LinearLayout) _viewAnterior.findViewById(R.id.instagraminfocelulapublicacao_viewgeral);
            // Index 4 of the main column is where playVideo inserts its player; checking the type
            // first means a cell that never played a video keeps the layout's own child at that
            // index.
            if (viewGeral.getChildAt(4) instanceof VideoView)
                viewGeral.removeViewAt(4);
            // Restores the image area that playVideo hid when it inserted the player.
            viewImagem.setVisibility(View.VISIBLE);
        }

        // Imagem
        imgItem.setBackgroundColor(getContext().getResources().getColor(R.color.CorCelula));
        imgItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The image takes the post's own width and height, cut to int (640.7 becomes 640); a post
        // with no size set gets 0 by 0.
        imgItem.setLayoutParams(new RelativeLayout.LayoutParams((int) pObjeto.getLargura(), (int) pObjeto.getAltura()));
        mImageFetcherBlog.loadImage(pObjeto.getImagemGrande(), imgItem, null, (int) pObjeto.getLargura());

        // Video?
        if ((pObjeto.getVideo() != null) && (!pObjeto.getVideo().isEmpty())) {
            // The play badge and the image itself both start playback, so a tap anywhere on the
            // media plays it.
            imgVideo.setVisibility(View.VISIBLE);
            imgVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the captured cell, not _oLayout or _viewAnterior, which may point to a
                    // different row by the time of the tap.
                    playVideo(pObjeto, celula);
                }
            });
            imgItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVideo(pObjeto, celula);
                }
            });
        } else {
            // INVISIBLE keeps the badge's space in the layout, so image posts and video posts
            // share the same geometry.
            imgVideo.setVisibility(View.INVISIBLE);

            // This empty listener replaces any play listener left by an earlier video post on this
            // recycled image, so tapping a still image does nothing.
            imgItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    // Video
    private void playVideo(final InstagramPublicacao pObjeto, View pCelula) {
        View viewImagem;
        LinearLayout viewGeral;
        // Resolves views in the cell the listener was attached to, the one tapped.
        viewImagem = pCelula.findViewById(R.id.instagraminfocelulapublicacao_viewimagem);
        viewGeral = (LinearLayout) pCelula.findViewById(R.id.instagraminfocelulapublicacao_viewgeral);

        // Video?
        if ((pObjeto.getVideo() != null) && (!pObjeto.getVideo().isEmpty())) {
            // Each tap builds a new player; montarVideoImagem removes it again when the cell is
            // rebound.
            VideoView videoView = new VideoView(getContext());

            LinearLayout.LayoutParams layoutVideo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutVideo.setMargins(0, 0, 0, 0);
            // The post's pixel size overrides the match-parent and wrap-content values set when
            // the params were built.
            layoutVideo.width = (int) pObjeto.getLargura();
            layoutVideo.height = (int) pObjeto.getAltura();
            videoView.setLayoutParams(layoutVideo);

            MediaController mc = new MediaController(getContext());
            // The controller attaches to the video view for its position and drives that view's
            // playback.
            mc.setAnchorView(videoView);
            mc.setMediaPlayer(videoView);

            Uri video = Uri.parse(pObjeto.getVideo());
            videoView.setMediaController(mc);
            // Playback streams from the post's video URL and starts straight away.
            videoView.setVideoURI(video);
            videoView.requestFocus();
            videoView.start();

            // Inserted at index 4, the spot montarVideoImagem checks when it clears a recycled
            // cell; hiding the image lets the video take its place.
            viewGeral.addView(videoView, 4);
            viewImagem.setVisibility(View.GONE);
        }
    }

    // Montar Acoes
    private void montarAcoes(final InstagramPublicacao pObjeto){
        View viewAcoesBotoesLinha;
        View viewAcoesBotoes;

        if (!utilizarViewAnterior()) {
            viewAcoesBotoesLinha = _oLayout.findViewById(R.id.instagraminfocelulapublicacao_viewlinhaacoesbotoes);
            viewAcoesBotoes = _oLayout.findViewById(R.id.instagraminfocelulapublicacao_viewacoesbotoes);

            final TextView lblCurtirQuantidade = (TextView) _oLayout.findViewById(R.id.instagraminfocelulapublicacao_lbltotalcurtir);

            // The like count is formatted into the Curtiram string resource.
            EstilosApp.estilizarTotal(getContext(), lblCurtirQuantidade, String.format(getContext().getString(R.string.Curtiram), pObjeto.getCurtidas()));
        } else{
            viewAcoesBotoesLinha = _viewAnterior.findViewById(R.id.instagraminfocelulapublicacao_viewlinhaacoesbotoes);
            viewAcoesBotoes = _viewAnterior.findViewById(R.id.instagraminfocelulapublicacao_viewacoesbotoes);

            final TextView lblCurtirQuantidade = (TextView) _viewAnterior.findViewById(R.id.instagraminfocelulapublicacao_lbltotalcurtir);

            lblCurtirQuantidade.setText(String.format(getContext().getString(R.string.Curtiram), pObjeto.getCurtidas()));
        }

        // The action row and its divider are hidden on every post, whatever its data.
        viewAcoesBotoesLinha.setVisibility(View.GONE);
        viewAcoesBotoes.setVisibility(View.GONE);
    }

    // EfetuarPaginacao
    private View EfetuarPaginacao() {
        // Exact class check: only when the context is exactly PrincipalActivity is more data
        // requested; with any other context, only the loading cell appears.
        if (getContext().getClass().equals(PrincipalActivity.class))
            ((PrincipalActivity) getContext()).efetuarPaginacao();

        RelativeLayout oLayout;
        LayoutInflater oLayoutInflaterLayout = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A RelativeLayout root fails utilizarViewAnterior when it comes back as convertView, so
        // this cell is never refilled as a post.
        oLayout = (RelativeLayout) oLayoutInflaterLayout.inflate(R.layout.celulapaginacaolista, null);

        return oLayout;
    }

    /// Curtir
    private void Curtir(final InstagramPublicacao pObjeto, final ImageView pImagem, final TextView lblCurtir, final TextView lblCurtirQuantidade) {
        InfosAplicativoLocal oInfo = new InfosAplicativoLocal(getContext());
        // With no stored token, no state changes; the user is sent to the login screen.
        String accessToken = oInfo.obterInstagram_TokenUsuario();

        if ((accessToken != null) && (!accessToken.isEmpty())) {
            // Casts the context to Activity, so the adapter must be created with an Activity
            // context.
            AppGoogleAnalytics.registrarEventoTela((Activity) getContext(), "instagram_curtir", pObjeto.getId());

            // The state is flipped first, so the branch below follows the new state.
            pObjeto.setCurtiu(!pObjeto.isCurtiu());

            String likes = oInfo.obterInstagram_Likes();

            if (pObjeto.isCurtiu()) {
                // Setar novo like
                pObjeto.setCurtidas(pObjeto.getCurtidas() + 1);
                pImagem.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), R.drawable.like_on));
                lblCurtir.setText(getContext().getString(R.string.Curtiu));
                lblCurtirQuantidade.setText(String.format(getContext().getString(R.string.Curtiram), pObjeto.getCurtidas()));

                // Appends the id, for example "a,b" plus c gives "a,b,c".
                if ((likes != null) && (!likes.isEmpty()))
                    likes = likes + "," + pObjeto.getId();
                else
                    likes = pObjeto.getId();
            } else {
                // Desmarcar curtir
                pObjeto.setCurtidas(pObjeto.getCurtidas() - 1);
                pImagem.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), R.drawable.like_off));
                lblCurtir.setText(getContext().getString(R.string.Curtir));
                lblCurtirQuantidade.setText(String.format(getContext().getString(R.string.Curtiram), pObjeto.getCurtidas()));

                // Atualizar a lista de Favoritos
                if ((likes != null) && (!likes.isEmpty())) {
                    // Rebuilds the list without this id, for example unliking b in "a,b,c" gives
                    // "a,c"; a list with only one entry always ends as an empty string.
                    String[] favoritosArray = likes.split(",");
                    likes = "";

                    if ((favoritosArray != null) && (favoritosArray.length > 1)) {
                        for (int i = 0; i < favoritosArray.length; i++) {
                            if (!favoritosArray[i].equals(pObjeto.getId())) {
                                if ((likes != null) && (!likes.isEmpty()))
                                    likes = likes + "," + favoritosArray[i];
                                else
                                    likes = favoritosArray[i];
                            }
                        }
                    }
                }
            }

            // Salvar Likes localmente
            oInfo.setarInstagram_Likes(likes);

            // Postar no Instagram
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The proxy call runs on a separate thread, keeping the network request off
                    // the UI thread.
                    ProxyInstagram proxy = new ProxyInstagram(getContext());
                    // The second argument is the opposite of the post's like state, read when the
                    // thread runs; right after a like it is false.
                    proxy.CurtirPublicacao(pObjeto.getId(), !pObjeto.isCurtiu());
                }
            }).start();

        } else {
            Intent oIntent = new Intent(getContext(), InstagramLoginActivity.class);
            getContext().startActivity(oIntent);
        }
    }
}
