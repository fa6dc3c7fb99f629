/*
 * Wraps the calls of the "Aplicativo" remote service: looking up the application, registering the
 * device, adding, removing and listing notification restrictions per device, and listing
 * social-network posts. Each method builds a JSONObject, mostly with the application id from
 * resources plus its own arguments, sends it through the inherited efetuarChamadaServicoSocialBox
 * and parses the reply. IncluirDispositivo saves the returned device id locally and the three
 * restriction methods read that id back, so a successful registration must come first for them to
 * send a real device id.
 */
package com.valsatro.blogonapp.proxy;

import android.content.Context;

import com.valsatro.blogonapp.entity.Aplicacao;
import com.valsatro.blogonapp.entity.InstagramPublicacao;
import com.valsatro.blogonapp.entity.InstagramPublicacaoAdapter;
import com.valsatro.blogonapp.entity.RedeSocialPost;
import com.valsatro.blogonapp.entity.RedeSocialPostAdapter;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProxySocialBox extends Proxy {

    private final static String NOME_SERVICO = "Aplicativo";

    public ProxySocialBox(Context pContexto) {
        super(pContexto);
    }

    public Aplicacao ObterAplicacaoPorId() {

        JSONObject oParametros = new JSONObject();
        String nomeMetodo = "ObterAplicacaoPorId";

        try {
            oParametros.put("pIdAplicacao", super.getContexto().getString(R.string.id_aplicacao));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String retorno = super.efetuarChamadaServicoSocialBox(NOME_SERVICO, nomeMetodo, oParametros);
        return Aplicacao.buildObjeto(retorno, getContexto(), nomeMetodo);
    }

    /**
     * Sends the given token with the application id, a fixed device type and a language code. The
     * code is "pt" when the default locale's ISO3 language is "por" and "us" otherwise, which
     * differs from the "pt-br" used by ProxyMissao.ObterTermosUsoPrivacidade.
     */
    public int IncluirDispositivo(String pTokenDispositivo) {

        JSONObject oParametros = new JSONObject();
        String nomeMetodo = "IncluirDispositivo";

        try {

            String  idioma = "us";

            if(Locale.getDefault().getISO3Language().equalsIgnoreCase("por")){
                idioma = "pt";
            }

            oParametros.put("pIdAplicacao", super.getContexto().getString(R.string.id_aplicacao));
            oParametros.put("pIdTipoDispositivo", 2);
            oParametros.put("pTokenDispositivo", pTokenDispositivo);
            oParametros.put("pIdioma", idioma);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String retorno = super.efetuarChamadaServicoSocialBox(NOME_SERVICO, nomeMetodo, oParametros);
        int retornoId = super.jsonIntegerRetorno(retorno, nomeMetodo);

        // Only a positive id is saved. A zero or negative reply still gets returned, but it leaves
        // any previously stored device id in place.
        if(retornoId > 0) {
            InfosAplicativoLocal oInfo = new InfosAplicativoLocal(super.getContexto());
            oInfo.setarGeral_IdDispositivo(String.valueOf(retornoId));
        }

        return retornoId;
    }

    /**
     * Sends the stored device id with the notification id. ExcluirRestricaoNotificacao below sends
     * the same three fields to its own remote method.
     */
    public int IncluirRestricaoNotificacao(int pIdNotificacao) {

        JSONObject oParametros = new JSONObject();
        String nomeMetodo = "IncluirRestricaoNotificacao";

        String retorno;

        try {
            InfosAplicativoLocal oInfo = new InfosAplicativoLocal(super.getContexto());
            oParametros.put("pIdAplicacao", super.getContexto().getString(R.string.id_aplicacao));
            oParametros.put("pIdDispositivo", oInfo.obterGeral_IdDispositivo());
            oParametros.put("pIdNotificacao", pIdNotificacao);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        retorno = super.efetuarChamadaServicoSocialBox(NOME_SERVICO, nomeMetodo, oParametros);
        return super.jsonIntegerRetorno(retorno, nomeMetodo);
    }

    public int ExcluirRestricaoNotificacao(int pIdNotificacao) {

        JSONObject oParametros = new JSONObject();
        String nomeMetodo = "ExcluirRestricaoNotificacao";

        String retorno;

        try {
            InfosAplicativoLocal oInfo = new InfosAplicativoLocal(super.getContexto());
            oParametros.put("pIdAplicacao", super.getContexto().getString(R.string.id_aplicacao));
            oParametros.put("pIdDispositivo", oInfo.obterGeral_IdDispositivo());
            oParametros.put("pIdNotificacao", pIdNotificacao);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        retorno = super.efetuarChamadaServicoSocialBox(NOME_SERVICO, nomeMetodo, oParametros);
        return super.jsonIntegerRetorno(retorno, nomeMetodo);
    }

    /**
     * Never returns null: the result is an empty or filled list of strings.
     */
    public List<String> ObterRestricaoNotificacaoPorDispositivo() {

        JSONObject oParametros = new JSONObject();
        String nomeMetodo = "ObterRestricaoNotificacaoPorDispositivo";

        String retorno;

        try {
            InfosAplicativoLocal oInfo = new InfosAplicativoLocal(super.getContexto());
            oParametros.put("pIdAplicacao", super.getContexto().getString(R.string.id_aplicacao));
            oParametros.put("pIdDispositivo", oInfo.obterGeral_IdDispositivo());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        retorno = super.efetuarChamadaServicoSocialBox(NOME_SERVICO, nomeMetodo, oParametros);

        List<String> oLista = new ArrayList<String>();

        try {
            // The array is read from the key formed by the method name plus "Result", here
            // "ObterRestricaoNotificacaoPorDispositivoResult". A missing key or a reply that is
            // not a JSON object throws, which is caught below and leaves the list as built so far.
            JSONArray jsonLista = new JSONObject(retorno).getJSONArray(nomeMetodo + "Result");

            if (jsonLista != null && jsonLista.length() > 0) {

                for (int i = 0; i < jsonLista.length(); i++) {
                    // getString converts each element to text, so a numeric entry such as 7 is
                    // added as "7".
                    oLista.add(jsonLista.getString(i));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return oLista;
    }

    public RedeSocialPostAdapter ObterPostsRedesSociaisAplicacao(int pPagina, String pDataAtualizacaoLista) {


        JSONObject oParametros = new JSONObject();
        String nomeMetodo = "ObterPostsRedesSociaisAplicacao";

        try {
            InfosAplicativoLocal oInfo = new InfosAplicativoLocal(super.getContexto());
            oParametros.put("pIdAplicacao", super.getContexto().getString(R.string.id_aplicacao));
            oParametros.put("pIdUsuario", oInfo.obterDesafios_IdUsuarioLogado());
            oParametros.put("pPagina", pPagina);
            oParametros.put("pDataAtualizacaoLista", pDataAtualizacaoLista);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String retorno = super.efetuarChamadaServicoSocialBox(NOME_SERVICO, nomeMetodo, oParametros);
        return RedeSocialPost.buildLista(retorno, super.getContexto(), nomeMetodo);
    }

    /**
     * Returns null unless the parsed list holds at least two entries. pIdUsuario is the caller's
     * string, not the logged-in user id from local storage.
     */
    public InstagramPublicacaoAdapter ObterPostsRedesSociaisIg(String pIdUsuario, int pPagina, String pDataAtualizacaoLista, int pLarguraTela) {

        JSONObject oParametros = new JSONObject();
        String nomeMetodo = "ObterPostsRedesSociaisIg";

        try {
            oParametros.put("pIdAplicacao", super.getContexto().getString(R.string.id_aplicacao));
            oParametros.put("pIdUsuario", pIdUsuario);
            oParametros.put("pPagina", pPagina);
            oParametros.put("pDataAtualizacaoLista", pDataAtualizacaoLista);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String retorno = super.efetuarChamadaServicoSocialBox(NOME_SERVICO, nomeMetodo, oParametros);

        RedeSocialPostAdapter oLista =  RedeSocialPost.buildListaSemDatas(retorno, super.getContexto(), nomeMetodo);
        InstagramPublicacaoAdapter oRetorno = null;

        if(oLista != null && oLista.getCount() > 1){

            oRetorno = new InstagramPublicacaoAdapter(super.getContexto());
            // The loop stops one short of the end, so the last parsed item is never copied; with 5
            // items only indices 0 to 3 are checked. An item is kept only with a positive id and a
            // non-empty IdRedeSocial, and it is converted using pLarguraTela.
            for(int i = 0; i < oLista.getCount() -1; i++){

                RedeSocialPost item = (RedeSocialPost) oLista.getItem(i);

                if(item.getId() > 0 && item.getIdRedeSocial() != null && !item.getIdRedeSocial().isEmpty()) {
                    oRetorno.add(RedeSocialPost.montarInstagram(super.getContexto(), item, pLarguraTela));
                }
            }

            // A blank InstagramPublicacao is always added after the kept items, even when none
            // passed the filter.
            oRetorno.add(new InstagramPublicacao());
        }

        return oRetorno;
    }
}
