/*
 * Reads an Instagram user's recent media, media for a hashtag, user profiles and single posts by
 * shortcode, and can also like posts and follow profiles, all through
 * efetuarChamadaServicoInstagram. The read methods send the stored user token when there is one
 * and otherwise the client id. Liking, following and the relationship and self lookups need the
 * token and do nothing without it. Paged lists request 30 items and pass a non-empty pPaginacaoId
 * as max_id. Replies become entities through InstagramPublicacao and InstagramUsuario, and the
 * logged-in user's id is written back through InfosAplicativoLocal.
 */
package com.valsatro.blogonapp.proxy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.valsatro.blogonapp.entity.AcaoPrincipal;
import com.valsatro.blogonapp.entity.InstagramPublicacao;
import com.valsatro.blogonapp.entity.InstagramPublicacaoAdapter;
import com.valsatro.blogonapp.entity.InstagramUsuario;
import com.valsatro.blogonapp.util.ComumHelper;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ProxyInstagram extends Proxy {
    // region Variaveis Globais
    private InfosAplicativoLocal oInfo;
    // endregion

    // region Construtores
    public ProxyInstagram(Context pContexto){
        super(pContexto);
        // oInfo supplies the client id and user token for every request and stores the logged-in
        // user id.
        oInfo = new InfosAplicativoLocal(pContexto);
    }
    // endregion

    // region Metodos
    public InstagramPublicacaoAdapter ObterPosts(String pPaginacaoId, String pIdUsuarioPublicacao){
        String retorno = "";
        String clientId = "";
        String accessToken = "";
        // Page size, sent as the count parameter.
        int quantidadeRegistros = 30;

        clientId = oInfo.obterInstagram_ClientId();
        accessToken = oInfo.obterInstagram_TokenUsuario();

        // The token takes priority over the client id. pPaginacaoId must not be null, and an empty
        // one requests the newest items without max_id.
        if(accessToken != null && !accessToken.isEmpty()){
            if (pPaginacaoId.isEmpty())
                retorno = efetuarChamadaServicoInstagram("users/"+pIdUsuarioPublicacao+"/media/recent?access_token="+accessToken + "&count=" + String.valueOf(quantidadeRegistros), "GET");
            else
                retorno = efetuarChamadaServicoInstagram("users/"+pIdUsuarioPublicacao+"/media/recent?access_token=" + accessToken + "&count=" + String.valueOf(quantidadeRegistros) + "&max_id=" + pPaginacaoId, "GET");
        }
        else{
            if (pPaginacaoId.isEmpty())
                retorno = efetuarChamadaServicoInstagram("users/"+pIdUsuarioPublicacao+"/media/recent?client_id="+clientId + "&count=" + String.valueOf(quantidadeRegistros), "GET");
            else
                retorno = efetuarChamadaServicoInstagram("users/"+pIdUsuarioPublicacao+"/media/recent?client_id=" + clientId + "&count=" + String.valueOf(quantidadeRegistros) + "&max_id=" + pPaginacaoId, "GET");
        }

        // An empty reply shows a toast on the UI thread, which needs an Activity context. The
        // reply is still handed to buildAdapter afterwards.
        if (retorno == null || retorno.length() == 0){
            ((Activity) getContexto()).runOnUiThread(new Runnable() {
                public void run() {
                    ComumHelper.ExibirMensagemRapida(getContexto(), getContexto().getString(R.string.Msg_Erro), Toast.LENGTH_LONG);
                }
            });
        }

        return InstagramPublicacao.buildAdapter(retorno, getContexto(),  false);
    }

    /**
     * Returns null when the reply is null or empty, and otherwise the profile built by
     * InstagramUsuario.
     */
    public AcaoPrincipal ObterUsuario(String pIdUsuarioPublicacao){
        String retorno = "";
        String clientId = "";
        String accessToken = "";

        AcaoPrincipal oRetorno = null;

        clientId = oInfo.obterInstagram_ClientId();
        accessToken = oInfo.obterInstagram_TokenUsuario();

        if(accessToken != null && !accessToken.isEmpty()){
            retorno = efetuarChamadaServicoInstagram(String.format("users/%s?access_token=%s", pIdUsuarioPublicacao, accessToken), "GET");
        }
        else{
            retorno = efetuarChamadaServicoInstagram(String.format("users/%s?client_id=%s", pIdUsuarioPublicacao, clientId), "GET");
        }

        if (retorno != null && retorno.length() > 0){
            oRetorno = InstagramUsuario.buildObjetoUsuario(retorno, getContexto());
        }
        return  oRetorno;
    }

    /**
     * Runs only with a stored token. It reads data.id from users/self and saves it. On a JSON
     * error nothing is saved, and no result is returned either way.
     */
    public void ObterIdUsuarioLogado(){
        JSONObject jsonObjeto;

        String usuario = oInfo.obterInstagram_TokenUsuario();
        if (usuario != null && !usuario.isEmpty()) {
            String retorno = efetuarChamadaServicoInstagram(String.format("users/self?access_token=%s", usuario), "GET");
            try {
                jsonObjeto = new JSONObject(retorno);
                jsonObjeto = jsonObjeto.getJSONObject("data");
                if (jsonObjeto != null && jsonObjeto.length() > 0)
                {
                    oInfo.setarGeral_IdUsuarioLogadoInstagram(jsonObjeto.getString("id"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * POST likes the post, and DELETE with pDesfazer undoes the like. The reply is ignored, and
     * nothing is sent without a token.
     */
    public void CurtirPublicacao(String pIdPublicacao, boolean pDesfazer){
        String method = "POST";
        if (pDesfazer)
            method = "DELETE";

        String accessToken = oInfo.obterInstagram_TokenUsuario();
        if (accessToken != null && !accessToken.isEmpty()){
            efetuarChamadaServicoInstagram(String.format("media/%s/likes?access_token=%s", pIdPublicacao, accessToken), method);
        }
    }

    /**
     * Uses the same token-or-client-id choice and max_id paging as ObterPosts, but for a tag. It
     * passes true to buildAdapter and shows no toast on an empty reply.
     */
    public InstagramPublicacaoAdapter ObterHashtag(String pPaginacaoId, String pHashtag){
        String retorno = "";
        String accessToken = oInfo.obterInstagram_TokenUsuario();
        String clientId = oInfo.obterInstagram_ClientId();
        int quantidadeRegistros = 30;
        if (accessToken != null && !accessToken.isEmpty()){
            if (pPaginacaoId.isEmpty())
                retorno = efetuarChamadaServicoInstagram("tags/"+pHashtag+"/media/recent?access_token="+accessToken + "&count=" + String.valueOf(quantidadeRegistros), "GET");
            else
                retorno = efetuarChamadaServicoInstagram("tags/"+pHashtag+"/media/recent?access_token=" + accessToken + "&count=" + String.valueOf(quantidadeRegistros) + "&max_id=" + pPaginacaoId, "GET");
        }
        else{
            if (pPaginacaoId.isEmpty())
                retorno = efetuarChamadaServicoInstagram("tags/"+pHashtag+"/media/recent?client_id="+clientId + "&count=" + String.valueOf(quantidadeRegistros), "GET");
            else
                retorno = efetuarChamadaServicoInstagram("tags/"+pHashtag+"/media/recent?client_id=" + clientId + "&count=" + String.valueOf(quantidadeRegistros) + "&max_id=" + pPaginacaoId, "GET");
        }


        return InstagramPublicacao.buildAdapter(retorno, getContexto(),  true);
    }

    /**
     * Returns true only when data.outgoing_status equals follows, ignoring case. It returns false
     * without a token, when the field is missing or null, or on a JSON error.
     */
    public boolean VerificarSeguePerfil(String pIdUsuarioPublicacao){
        JSONObject jsonObjeto;
        boolean retornoMetodo = false;
        String accessToken = oInfo.obterInstagram_TokenUsuario();
        if (accessToken != null && !accessToken.isEmpty()){
            String retorno = efetuarChamadaServicoInstagram(String.format("users/%s/relationship?access_token=%s", pIdUsuarioPublicacao, accessToken), "GET");
            try {
                jsonObjeto = new JSONObject(retorno);
                jsonObjeto = jsonObjeto.getJSONObject("data");
                if (jsonObjeto != null && jsonObjeto.has("outgoing_status") && !jsonObjeto.isNull("outgoing_status")){
                    retornoMetodo = jsonObjeto.getString("outgoing_status").equalsIgnoreCase("follows");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return retornoMetodo;
    }

    /**
     * Sends action=follow as the third argument of a POST to the relationship path. It needs a
     * token, and only logs the reply.
     */
    public void SeguirPerfil(String pIdUsuarioPublicacao){
        String method = "POST";

        String accessToken = oInfo.obterInstagram_TokenUsuario();
        if (accessToken != null && !accessToken.isEmpty()){
            String retorno = efetuarChamadaServicoInstagram(String.format("users/%s/relationship?access_token=%s", pIdUsuarioPublicacao, accessToken), method, "action=follow");
            Log.d("retonro - seguir", retorno);
        }
    }

    /**
     * Fetches one post by shortcode, with the token or else the client id, and passes the reply
     * straight to buildObjeto without an emptiness check.
     */
    public InstagramPublicacao ObterPostShortCode(String pShortCode){
        String retorno = "";
        String clientId = "";
        String accessToken = "";

        clientId = oInfo.obterInstagram_ClientId();
        accessToken = oInfo.obterInstagram_TokenUsuario();

        if(accessToken != null && !accessToken.isEmpty()){
            retorno = efetuarChamadaServicoInstagram("media/shortcode/"+pShortCode+"?access_token="+accessToken, "GET");
        }
        else{
            retorno = efetuarChamadaServicoInstagram("media/shortcode/"+pShortCode+"?client_id="+clientId, "GET");
        }

        return InstagramPublicacao.buildObjeto(retorno, getContexto());
    }

    // endregion
}
