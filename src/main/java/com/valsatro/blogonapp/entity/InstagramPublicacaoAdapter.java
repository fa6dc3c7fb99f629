/*
 * Feeds a grid of Instagram publication thumbnails and turns its last position into a paging
 * trigger. getView stores the recycled view in _viewAnterior, and montarCelula either reuses it or
 * inflates a new cell into _oLayout. montarImagem and montarCurtir then read those two shared
 * fields through utilizarViewAnterior, so they must run right after getView sets them. The image
 * fetcher and thumbnail width must be set before the first getView, because montarImagem uses both
 * without checks. Tapping a thumbnail opens the detail screen, and liking toggles local state, a
 * stored id list and a background proxy call.
 */
package com.valsatro.blogonapp.entity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsatro.blogonapp.InstagramDetalheActivity;
import com.valsatro.blogonapp.InstagramLoginActivity;
import com.valsatro.blogonapp.PrincipalActivity;
import com.valsatro.blogonapp.image.ImageFetcher;
import com.valsatro.blogonapp.image.RecyclingImageView;
import com.valsatro.blogonapp.proxy.ProxyInstagram;
import com.valsatro.blogonapp.util.AppGoogleAnalytics;
import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

public class InstagramPublicacaoAdapter extends ArrayAdapter<InstagramPublicacao>  {

    View _oLayout;
    View _viewAnterior;
    private ImageFetcher mImageFetcherInsta;
    private int larguraImagemInsta;
    /**
     * Page size shared by all instances: the last position triggers paging only when its index is
     * a multiple of this value.
     */
    static int totalPaginas = 20;

    public int getLarguraImagemInsta() {
        return larguraImagemInsta;
    }

    public void setLarguraImagemInsta(int larguraImagemInsta) {
        this.larguraImagemInsta = larguraImagemInsta;
    }

    public ImageFetcher getmImageFetcherInsta() {
        return mImageFetcherInsta;
    }

    public void setmImageFetcherInsta(ImageFetcher mImageFetcherInsta) {
        this.mImageFetcherInsta = mImageFetcherInsta;
    }

    public InstagramPublicacaoAdapter(Context context) {
        super(context, 0);
    }

    private boolean utilizarViewAnterior() {
        // Reuse requires the recycled view's exact class to be LinearLayout; a null or any other
        // class, including a subclass, makes montarCelula inflate a fresh cell.
        return  (_viewAnterior != null && _viewAnterior.getClass().equals(LinearLayout.class));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InstagramPublicacao oObjeto = getItem(position);
        // Stored before building the cell because every helper reads it. The last position never
        // shows a publication: with 21 items, index 20 gives 20 % 20 == 0 and returns the paging
        // cell; with 25 items, index 24 gives 4 and returns an empty View.
        _viewAnterior = convertView;
        // Pega a instancia do Layout para customizar
        return (position == (getCount() - 1)) ? (getCount() > 0 && (((getCount() - 1) % totalPaginas) == 0)) ?  EfetuarPaginacao() : new View(getContext()) : montarCelula(oObjeto, position);
    }

    /**
     * Returns the recycled view when it qualifies, otherwise a new inflation; inflating with a
     * null parent drops the root's layout params from the XML.
     */
    public View montarCelula(InstagramPublicacao pObjeto, int pPosicao){

        Log.d("Grid", "Primeiro");
        if (!utilizarViewAnterior()){

            LayoutInflater vi = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            _oLayout = vi.inflate(R.layout.instagramcelulapublicacao,
                    null);

        }
        Log.d("Grid", "Segundo");
        montarImagem(pObjeto);
        montarCurtir(pObjeto);

        // Gives the same answer as the check above, since nothing between them changes
        // _viewAnterior.
        return (!utilizarViewAnterior()) ? _oLayout : _viewAnterior;
    }

    private void montarImagem(final InstagramPublicacao pObjeto) {

        RecyclingImageView imgMenu;
        ImageView imgPlay;

        // Background, crop and square size are applied only to newly inflated cells; recycled
        // cells keep what they got when first inflated.
        if (!utilizarViewAnterior()) {
            imgMenu = (RecyclingImageView) _oLayout.findViewById(R.id.instagramcelulapublicacao_imgitem);

            imgMenu.setBackgroundColor(getContext().getResources().getColor(R.color.CorCelula));
            imgMenu.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The same width is used for both sides, so every thumbnail is square.
            imgMenu.setLayoutParams(new RelativeLayout.LayoutParams(this.larguraImagemInsta, this.larguraImagemInsta));
            imgPlay = (ImageView) _oLayout.findViewById(R.id.instagramcelulapublicacao_imgvideo);
        } else {
            imgMenu = (RecyclingImageView) _viewAnterior.findViewById(R.id.instagramcelulapublicacao_imgitem);
            imgPlay = (ImageView) _viewAnterior.findViewById(R.id.instagramcelulapublicacao_imgvideo);
        }
        // A non-empty video URL shows the play icon; INVISIBLE hides it but keeps its space in the
        // layout.
        if (pObjeto.getVideo() != null && !pObjeto.getVideo().isEmpty()) {
            imgPlay.setVisibility(View.VISIBLE);
        } else {
            imgPlay.setVisibility(View.INVISIBLE);
        }
        this.mImageFetcherInsta.loadImage(pObjeto.getImagemPequena(), imgMenu, null, this.larguraImagemInsta);

        // Setting a new listener on each bind replaces the old one, so a recycled cell opens the
        // publication it now shows.
        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navegarDetalhe(pObjeto);
            }
        });
    }

    private void navegarDetalhe(InstagramPublicacao pObjeto) {
        Intent oIntent = new Intent (getContext(), InstagramDetalheActivity.class);
        // This putExtra overload requires InstagramPublicacao to be Serializable or Parcelable.
        oIntent.putExtra("publicacao", pObjeto);
        getContext().startActivity(oIntent);
    }

    private void montarCurtir(final InstagramPublicacao pObjeto){

        View viewCurtir;
        if (!utilizarViewAnterior()) {
            viewCurtir = _oLayout.findViewById(R.id.instagramcelulapublicacao_viewcurtir);
        }else{
            viewCurtir = _viewAnterior.findViewById(R.id.instagramcelulapublicacao_viewcurtir);
        }
        // The like area is hidden on every cell, whether new or recycled.
        viewCurtir.setVisibility(View.GONE);
    }
    /**
     * Needs a stored user token; without one it opens login for result code 701. The context must
     * be an Activity for the casts here.
     */
    private void Curtir(InstagramPublicacao pObjeto, View viewCurtir, ImageView imgCurtir, TextView lblCurtir) {

        InfosAplicativoLocal oInfo = new InfosAplicativoLocal(getContext());
        String accessToken = oInfo.obterInstagram_TokenUsuario();

        if (accessToken != null && !accessToken.isEmpty()) {
            AppGoogleAnalytics.registrarEventoTela((Activity) getContext(), "instagram_curtir", pObjeto.getId());
            // Flipped first, so the style, the counter and the stored id list below all follow the
            // new state.
            pObjeto.setCurtiu(!pObjeto.isCurtiu());
            EstilosApp.estilizarCurtir(getContext(), viewCurtir, lblCurtir, imgCurtir, pObjeto.isCurtiu());
            String likes = oInfo.obterInstagram_Likes();
            if (pObjeto.isCurtiu()) {
                pObjeto.setCurtidas(pObjeto.getCurtidas() + 1);
                if (likes != null && !likes.isEmpty()) {
                    // Liked ids are stored comma-separated, e.g. "12,34" plus id 56 becomes
                    // "12,34,56".
                    likes += "," + pObjeto.getId();
                } else {
                    likes = pObjeto.getId();
                }
            } else {
                pObjeto.setCurtidas(pObjeto.getCurtidas() - 1);
                if (likes != null && !likes.isEmpty()) {
                    // Rebuilds the list without this id, e.g. "12,34,56" minus 34 gives "12,56". A
                    // list holding a single id becomes empty without being compared.
                    String[] favoritosArray = likes.split(",");
                    likes = "";
                    if (favoritosArray != null && favoritosArray.length > 1) {
                        for (int i = 0; i < favoritosArray.length; i++) {
                            if (!favoritosArray[i].equals(pObjeto.getId())) {
                                if (likes != null && !likes.isEmpty()) {
                                    likes += "," + favoritosArray[i];
                                } else {
                                    likes = favoritosArray[i];
                                }
                            }
                        }
                    }

                }
            }

            oInfo.setarInstagram_Likes(likes);

            // The thread passes the negated new state, i.e. the state from before the toggle, to
            // the proxy.
            Thread oThread = new Thread(new Runnable() {
                public void run() {
                    ProxyInstagram proxy = new ProxyInstagram((Activity) getContext());
                    proxy.CurtirPublicacao(pObjeto.getId(), !pObjeto.isCurtiu());
                }
            });
            oThread.start();

        }else{
            Intent oIntent = new Intent (getContext(), InstagramLoginActivity.class);
            ((Activity)getContext()).startActivityForResult(oIntent, 701);
        }

    }

    /**
     * Only an exact PrincipalActivity context is asked to load more. Every getView call for that
     * last position calls it again and inflates a fresh paging cell.
     */
    private View EfetuarPaginacao() {
        if (getContext().getClass().equals(PrincipalActivity.class)) {
            ((PrincipalActivity) getContext()).efetuarPaginacao();
        }
        RelativeLayout relative = null;
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
        relative = (RelativeLayout) layoutInflater.inflate(R.layout.celulapaginacaolista, null);
        return relative;
    }

}
