/*
 * Loads a Facebook page's posts, the comments on an object and the page header through
 * efetuarChamadaServicoFacebook, then prepares photos, videos and link images so they can be shown
 * at the width given to the constructor. Each list method builds either a first-page request path
 * or reuses a paging string, parses the reply into an adapter, and then walks the items by post
 * type. Photos first get their size and source from an object lookup, then a reduction factor from
 * tratarImagem or tratarImagemComentario. That order matters: the download in those methods is
 * skipped once both dimensions are known. The screen width, page id and the token from
 * InfosAplicativoLocal are the state shared by all methods.
 */
package com.valsatro.blogonapp.proxy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.valsatro.blogonapp.entity.AcaoPrincipal;
import com.valsatro.blogonapp.entity.Comentario;
import com.valsatro.blogonapp.entity.ComentarioAdapter;
import com.valsatro.blogonapp.entity.FacebookPublicacao;
import com.valsatro.blogonapp.entity.FacebookPublicacaoAdapter;
import com.valsatro.blogonapp.entity.TipoPostFacebook;
import com.valsatro.blogonapp.entity.TipoVideoFacebook;
import com.valsatro.blogonapp.util.ComumHelper;
import com.valsatro.blogonapp.util.ImagemHelper;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ProxyFacebook extends Proxy {

    // region Variaveis Globais
    private int _larguraTela = 0;
    /**
     * Root of the page-level request paths for posts and the page header; it is also handed to
     * FacebookPublicacao.buildAdapter.
     */
    private String idPaginaFacebook;
    private InfosAplicativoLocal oInfo;
    // endregion

    // region Construtores

    public ProxyFacebook(Context pContexto, int pLarguraTela, String pIdPaginaFacebook){
        super(pContexto);
        // _larguraTela is the target width: tratarImagem divides it by each image width, and
        // YouTube posts take it directly as their width.
        _larguraTela = pLarguraTela;
        idPaginaFacebook = pIdPaginaFacebook;
        oInfo = new InfosAplicativoLocal(pContexto);
    }

    // endregion

    // region Metodos
    public FacebookPublicacaoAdapter ObterListaPosts(String pPaginacaoId, boolean pTodosItens){
        FacebookPublicacaoAdapter colecaoRetorno;
        String retorno;
        // Five posts per request when pTodosItens is true, otherwise only one.
        int quantidadeRegistros = 5;
        if (!pTodosItens)
            quantidadeRegistros = 1;

        // Stays empty if encoding fails, so the request then goes out with an empty access_token
        // value.
        String tokenEncode = "";
        try {
            tokenEncode = URLEncoder.encode(oInfo.obterFacebook_ApiToken(), "ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // pPaginacaoId must not be null, and an empty value means the first page. A non-empty
        // value is sent as the whole request, with the raw token swapped for its encoded form. The
        // second argument is true only in that case.
        if(pPaginacaoId.isEmpty()){
            retorno = efetuarChamadaServicoFacebook(idPaginaFacebook + "/posts?include_hidden=false&fields=id,from,type,status_type,message,caption,name,description,picture,link,source,icon,object_id," +
                    "created_time,comments.limit(1).summary(true),likes.limit(1).summary(true),shares&access_token=" + tokenEncode + "&limit=" + String.valueOf(quantidadeRegistros), false, "GET");
        }
        else{
            retorno = efetuarChamadaServicoFacebook(pPaginacaoId.replace(oInfo.obterFacebook_ApiToken(), tokenEncode), true, "GET");
        }

        // An empty reply only shows a toast, and parsing still runs below. The cast requires the
        // context to be an Activity. runOnUiThread makes the toast appear on the UI thread
        // whichever thread calls this method.
        if (retorno == null || retorno.length() == 0){
            ((Activity) getContexto()).runOnUiThread(new Runnable() {
                public void run() {
                    ComumHelper.ExibirMensagemRapida(getContexto(), getContexto().getString(R.string.Msg_Erro), Toast.LENGTH_LONG);
                }
            });
        }

        //Tratar retorno
        colecaoRetorno = FacebookPublicacao.buildAdapter(retorno, getContexto(), idPaginaFacebook);
        if (colecaoRetorno != null && colecaoRetorno.getCount() > 0){
            for (int i = 0; i < colecaoRetorno.getCount(); i++){
                FacebookPublicacao oObjeto = colecaoRetorno.getItem(i);
                // For photos the object lookup comes first. When it returns width, height and
                // source, tratarImagem skips the download and uses that source URL without query
                // parsing (false).
                if(oObjeto.getTipoPost() == TipoPostFacebook.photo){
                    ObterLarguraAlturaObjeto(oObjeto);
                    tratarImagem(oObjeto, false);
                }
                else if(oObjeto.getTipoPost() == TipoPostFacebook.video){
                    if(oObjeto.getVideo() != null) {
                        // For a YouTube video, only the last path segment, cut at its first
                        // question mark, is kept as the video id. For example,
                        // .../embed/abc123?autoplay=1 gives abc123.
                        if (oObjeto.getVideo().indexOf("youtube") > -1) {
                            oObjeto.setTipoVideo(TipoVideoFacebook.youtube);
                            String[] videoUrl = oObjeto.getVideo().split("/");
                            if(videoUrl != null && videoUrl.length > 0) {
                                String idVideo = videoUrl[videoUrl.length -1];
                                String[] idVideoLista = idVideo.split("\\?");
                                if (idVideo != null && idVideo.length() > 1) {
                                    oObjeto.setVideo(idVideoLista[0]);
                                } else {
                                    oObjeto.setVideo(idVideo);
                                }
                            }

                            // Scales a 310 by 177 frame to the screen width. With _larguraTela 620
                            // the factor is 2.0, so the size becomes 620 by 354. The next factor
                            // divides _larguraTela by that same width, giving 1.0, so the values
                            // are kept.
                            double porcetagemLarguraEquivalente = ((_larguraTela * 100.0) / 310.0)/100.0;

                            oObjeto.setLargura(_larguraTela);
                            oObjeto.setAltura((int) (177 * porcetagemLarguraEquivalente));
                            double porcentagemReducao = ((_larguraTela * 100.0) / oObjeto.getLargura()) / 100.0;
                            oObjeto.setLargura((int)(oObjeto.getLargura() * porcentagemReducao));
                            oObjeto.setAltura((int)(oObjeto.getAltura() * porcentagemReducao));
                        } else {
                            // Other videos and links are asked to unwrap the real image address
                            // from a url= query parameter of their image URL.
                            oObjeto.setTipoVideo(TipoVideoFacebook.outros);
                            tratarImagem(oObjeto, true);
                        }
                    }
                }
                else if(oObjeto.getTipoPost() == TipoPostFacebook.link){
                    tratarImagem(oObjeto, true);
                }
            }
        }

        return colecaoRetorno;
    }

    /**
     * Loads one page of up to 20 comments on the object pId, paging the same way as
     * ObterListaPosts. Unlike it, an empty reply shows no toast. Photo attachments get their size
     * and source from an object lookup, then go through tratarImagemComentario with url unwrapping
     * turned on. Other comment types are left as parsed.
     */
    public ComentarioAdapter ObterComentarios(String pId, String pPaginacaoId){
        ComentarioAdapter colecaoRetorno;
        String retorno;
        int quantidadeRegistros = 20;

        String tokenEncode = "";
        try {
            tokenEncode = URLEncoder.encode(oInfo.obterFacebook_ApiToken(), "ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if(pPaginacaoId.isEmpty()){
            retorno = efetuarChamadaServicoFacebook(pId +"/comments?fields=id,from,message,can_comment,comment_count,created_time,like_count,user_likes,attachment&" +
                    "access_token=" + tokenEncode + "&limit=" + String.valueOf(quantidadeRegistros), false, "GET");
        }
        else{
            retorno = efetuarChamadaServicoFacebook(pPaginacaoId.replace(oInfo.obterFacebook_ApiToken(), tokenEncode), true, "GET");
        }

        //Tratar retorno
        colecaoRetorno = Comentario.buildAdapterFacebook(retorno, getContexto());
        if (colecaoRetorno != null && colecaoRetorno.getCount() > 0){
            for (int i = 0; i < colecaoRetorno.getCount(); i++){
                Comentario oObjeto = colecaoRetorno.getItem(i);
                if(oObjeto.getTipoPost() == TipoPostFacebook.photo){
                    ObterLarguraAlturaComentario(oObjeto);
                    tratarImagemComentario(oObjeto, true);
                }

            }
        }

        return colecaoRetorno;
    }

    /**
     * Prepares one item's image in three steps. First, when procurarUrl is set, it replaces the
     * URL with the decoded value of its first url query parameter, with the key compared ignoring
     * case. Next, it downloads the image only when width or height is still 0, to learn its size.
     * Last, it stores screen width divided by image width as the reduction. Nothing happens when
     * the image is null or empty.
     */
    public void tratarImagem(FacebookPublicacao pObjeto, boolean procurarUrl){
        if(pObjeto.getImagem() != null && !pObjeto.getImagem().isEmpty()) {
            if (procurarUrl) {
                String[] imagemArray = pObjeto.getImagem().split("\\?");
                Log.d("Split", "?");
                if (imagemArray != null && imagemArray.length > 1) {
                    String[] queryStrings = imagemArray[1].split("&");
                    Log.d("Split", "&");
                    for (String s : queryStrings) {
                        String[] queryValor = s.split("=");
                        Log.d("Split", "=");
                        if (queryValor != null && queryValor.length > 1) {
                            if (queryValor[0].equalsIgnoreCase("url")) {
                                Log.d("ImageUrl", URLDecoder.decode(queryValor[1]));
                                pObjeto.setImagem(URLDecoder.decode(queryValor[1]));
                                break;
                            }
                        }
                    }
                }
            }

            Bitmap imagemTemp = null;
            if (pObjeto.getLargura() == 0 || pObjeto.getAltura() == 0) {
                {
                    imagemTemp = ImagemHelper.efetuarDownloadImagem(pObjeto.getImagem());
                    if (imagemTemp != null) {
                        pObjeto.setAltura(imagemTemp.getHeight());
                        pObjeto.setLargura(imagemTemp.getWidth());
                    }
                }
            }
            // For example, a 1080 screen and a 720 image give 108000 / 720 = 150.0, then 1.5 after
            // the division by 100. If the width is still 0, the double division yields Infinity
            // rather than throwing.
            double porcentagemReducao = (_larguraTela * 100.0) / pObjeto.getLargura();
            Log.d("LarguraTela", String.valueOf(_larguraTela));
            Log.d("LarguraImagem", String.valueOf((double) pObjeto.getLargura()));
            Log.d("Reducao1", String.valueOf(porcentagemReducao));
            porcentagemReducao = (porcentagemReducao / 100);
            Log.d("Reducao2", String.valueOf(porcentagemReducao));
            pObjeto.setReducao(porcentagemReducao);
        }
    }

    /**
     * Fills a post's width, height and image from its object id. Only positive sizes and a
     * non-empty source overwrite the current values. A missing id or an empty reply leaves the
     * post untouched, and JSON errors, including non-integer sizes, are printed and ignored.
     */
    public void ObterLarguraAlturaObjeto(FacebookPublicacao pObjeto){
        String tokenEncode = "";
        try {
            tokenEncode = URLEncoder.encode(oInfo.obterFacebook_ApiToken(), "ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (pObjeto.getObjetoId() != null && pObjeto.getObjetoId().length() >  0){
            String retorno = efetuarChamadaServicoFacebook(pObjeto.getObjetoId() + "?fields=id,width,height,source&access_token="+tokenEncode, false, "GET");
            if (retorno != null && retorno.length() >  0){
                try {
                    JSONObject jsonObjeto = new JSONObject(retorno);
                    if (jsonObjeto.has("width") && jsonObjeto.getInt("width") > 0)
                        pObjeto.setLargura(jsonObjeto.getInt("width"));
                    if (jsonObjeto.has("height") && jsonObjeto.getInt("height") > 0)
                        pObjeto.setAltura(jsonObjeto.getInt("height"));
                    if (jsonObjeto.has("source") && !jsonObjeto.getString("source").isEmpty())
                        pObjeto.setImagem(jsonObjeto.getString("source"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same object lookup and overwrite rules as ObterLarguraAlturaObjeto, applied to a comment
     * instead of a post.
     */
    public void ObterLarguraAlturaComentario(Comentario pObjeto){
        String tokenEncode = "";
        try {
            tokenEncode = URLEncoder.encode(oInfo.obterFacebook_ApiToken(), "ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (pObjeto.getObjetoId() != null && pObjeto.getObjetoId().length() >  0){
            String retorno = efetuarChamadaServicoFacebook(pObjeto.getObjetoId() + "?fields=id,width,height,source&access_token="+tokenEncode, false, "GET");
            if (retorno != null && retorno.length() >  0){
                try {
                    JSONObject jsonObjeto = new JSONObject(retorno);
                    if (jsonObjeto.has("width") && jsonObjeto.getInt("width") > 0)
                        pObjeto.setLargura(jsonObjeto.getInt("width"));
                    if (jsonObjeto.has("height") && jsonObjeto.getInt("height") > 0)
                        pObjeto.setAltura(jsonObjeto.getInt("height"));
                    if (jsonObjeto.has("source") && !jsonObjeto.getString("source").isEmpty())
                        pObjeto.setImagem(jsonObjeto.getString("source"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Comment counterpart of tratarImagem, with the same url unwrapping, conditional download and
     * reduction formula, based on the same screen width.
     */
    private void tratarImagemComentario(Comentario pObjeto, boolean procurarUrl){
        if(pObjeto.getImagem() != null && !pObjeto.getImagem().isEmpty()) {
            if (procurarUrl) {
                String[] imagemArray = pObjeto.getImagem().split("\\?");
                Log.d("Split", "?");
                if (imagemArray != null && imagemArray.length > 1) {
                    String[] queryStrings = imagemArray[1].split("&");
                    Log.d("Split", "&");
                    for (String s : queryStrings) {
                        String[] queryValor = s.split("=");
                        Log.d("Split", "=");
                        if (queryValor != null && queryValor.length > 1) {
                            if (queryValor[0].equalsIgnoreCase("url")) {
                                Log.d("ImageUrl", URLDecoder.decode(queryValor[1]));
                                pObjeto.setImagem(URLDecoder.decode(queryValor[1]));
                                break;
                            }
                        }
                    }
                }
            }

            Bitmap imagemTemp = null;
            if (pObjeto.getLargura() == 0 || pObjeto.getAltura() == 0) {
                {
                    imagemTemp = ImagemHelper.efetuarDownloadImagem(pObjeto.getImagem());
                    if (imagemTemp != null) {
                        pObjeto.setAltura(imagemTemp.getHeight());
                        pObjeto.setLargura(imagemTemp.getWidth());
                    }
                }
            }
            double porcentagemReducao = (_larguraTela * 100.0) / pObjeto.getLargura();
            Log.d("LarguraTela", String.valueOf(_larguraTela));
            Log.d("LarguraImagem", String.valueOf((double) pObjeto.getLargura()));
            Log.d("Reducao1", String.valueOf(porcentagemReducao));
            porcentagemReducao = (porcentagemReducao / 100);
            Log.d("Reducao2", String.valueOf(porcentagemReducao));
            pObjeto.setReducao(porcentagemReducao);
        }
    }

    /**
     * Reads the page name and its like total. It prefers fan_count when present and not null, and
     * falls back to likes. The total is suffixed with the localized Curtidas text.
     */
    public AcaoPrincipal ObterPagina(){
        String tokenEncode = "";
        try {
            tokenEncode = URLEncoder.encode(oInfo.obterFacebook_ApiToken(), "ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String retorno = efetuarChamadaServicoFacebook(String.format("%s?fields=id,name,likes,fan_count&access_token=%s", idPaginaFacebook, tokenEncode), false, "GET");

        // Never returns null. On a JSON error the object comes back partly filled, and without the
        // id if the reply itself fails to parse.
        AcaoPrincipal oRetorno = new AcaoPrincipal();
        JSONObject jsonObjeto;
        try {
            jsonObjeto = new JSONObject(retorno);
            oRetorno.setId(idPaginaFacebook);
            oRetorno.setNome(jsonObjeto.getString("name"));
            if (jsonObjeto.has("fan_count") && !jsonObjeto.isNull("fan_count"))
                oRetorno.setQuantidade(jsonObjeto.getString("fan_count") + " " + getContexto().getString(R.string.Curtidas));
            else
                oRetorno.setQuantidade(jsonObjeto.getString("likes") + " " + getContexto().getString(R.string.Curtidas));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return oRetorno;
    }
    // endregion
}
