/*
 * Wraps the calls of the "Desafio" remote service. Each public method packs its arguments into a
 * JSONObject, usually along with the application id from string resources and the logged-in user
 * id read from InfosAplicativoLocal. It sends that object through the inherited
 * efetuarChamadaServicoSocialBox with its own method name and hands the returned string, with that
 * name, to a parser. ObterTotalNotificacoesNaoLidas writes the unread count into local storage and
 * ObterMenu reads it back without any network call, so the count must be refreshed before the menu
 * is built for its label to be current.
 */
package com.valsatro.blogonapp.proxy;

import android.content.Context;

import com.valsatro.blogonapp.entity.EnumMenuMissoes;
import com.valsatro.blogonapp.entity.MenuDetalheAdapter;
import com.valsatro.blogonapp.entity.MenuLateral;
import com.valsatro.blogonapp.entity.Missao;
import com.valsatro.blogonapp.entity.MissaoAdapter;
import com.valsatro.blogonapp.entity.MissaoParticipacaoAdapter;
import com.valsatro.blogonapp.entity.NotificacaoUsuario;
import com.valsatro.blogonapp.entity.NotificacaoUsuarioAdapter;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ProxyMissao extends Proxy {

    /**
     * Sent with every call in this class. The nomeMetodo string each method sends alongside it is
     * also passed to the reply parser, so it must match the remote operation's name exactly.
     */
    private final static String NOME_SERVICO = "Desafio";

    public ProxyMissao(Context pContexto) {
        super(pContexto);
    }

    /**
     * Fetches one page of notifications for the logged-in user. pPagina and pDataAtualizacaoLista
     * are forwarded unchanged, so the paging and the refresh marker are interpreted only by the
     * service.
     */
    public NotificacaoUsuarioAdapter ObterNotificacoesUsuario(int pPagina, String pDataAtualizacaoLista) {


        JSONObject oParametros = new JSONObject();
        String nomeMetodo = "ObterNotificacoesUsuario";

        try {
            InfosAplicativoLocal oInfo = new InfosAplicativoLocal(super.getContexto());
            oParametros.put("pIdAplicacao", super.getContexto().getString(R.string.id_aplicacao));
            oParametros.put("pIdUsuario", oInfo.obterDesafios_IdUsuarioLogado());
            oParametros.put("pPagina", pPagina);
            oParametros.put("pDataAtualizacaoLista", pDataAtualizacaoLista);

        } catch (JSONException e) {
            // A JSONException while building parameters is only printed, and the call below still
            // goes out with whatever keys were added before the failure; every method in this
            // class follows the same pattern.
            e.printStackTrace();
        }

        String retorno = super.efetuarChamadaServicoSocialBox(NOME_SERVICO, nomeMetodo, oParametros);
        return NotificacaoUsuario.buildLista(retorno, super.getContexto(), nomeMetodo);
    }

    /**
     * Returns the unread-notification count and caches it in InfosAplicativoLocal, where ObterMenu
     * later reads it for its label.
     */
    public int ObterTotalNotificacoesNaoLidas() {

        int retornoInt = 0;
        JSONObject oParametros = new JSONObject();
        String nomeMetodo = "ObterTotalNotificacoesNaoLidas";

        InfosAplicativoLocal oInfo = new InfosAplicativoLocal(super.getContexto());

        try {
            // A stored user id of 0 is treated as nobody logged in: the cached count is reset to 0
            // and 0 is returned without contacting the service.
            if(oInfo.obterDesafios_IdUsuarioLogado() == 0) {
                oInfo.setarDesafios_QuantidadeNotificacoes(0);
                return retornoInt;
            }

            oParametros.put("pIdAplicacao", super.getContexto().getString(R.string.id_aplicacao));
            oParametros.put("pIdUsuario", oInfo.obterDesafios_IdUsuarioLogado());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String retorno = super.efetuarChamadaServicoSocialBox(NOME_SERVICO, nomeMetodo, oParametros);
        retornoInt =  super.jsonIntegerRetorno(retorno, nomeMetodo);
        // Whatever jsonIntegerRetorno produced is stored, so the menu label always matches the
        // last value this method returned.
        oInfo.setarDesafios_QuantidadeNotificacoes(retornoInt);
        return retornoInt;
    }

    /**
     * Sends only the application and user ids and returns the parsed integer. The cached unread
     * count is not touched here, so ObterTotalNotificacoesNaoLidas must be called again for the
     * menu to reflect the change.
     */
    public int AtualizarNotificacoesLidaUsuario() {

        JSONObject oParametros = new JSONObject();
        String nomeMetodo = "AtualizarNotificacoesLidaUsuario";

        try {
            InfosAplicativoLocal oInfo = new InfosAplicativoLocal(super.getContexto());
            oParametros.put("pIdAplicacao", super.getContexto().getString(R.string.id_aplicacao));
            oParametros.put("pIdUsuario", oInfo.obterDesafios_IdUsuarioLogado());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String retorno = super.efetuarChamadaServicoSocialBox(NOME_SERVICO, nomeMetodo, oParametros);
        return super.jsonIntegerRetorno(retorno, nomeMetodo);
    }

    public String ObterTermosUsoPrivacidade() {

        JSONObject oParametros = new JSONObject();
        String nomeMetodo = "ObterTermosUsoPrivacidade";

        try {


            String linguagem = "us";

            // The default locale's ISO3 language picks the terms language. For example pt_BR gives
            // "por" and sends "pt-br", while en_US gives "eng" and, like every other language,
            // falls back to "us". IncluirDispositivo in ProxySocialBox maps the same test to "pt"
            // instead.
            if(Locale.getDefault().getISO3Language().equalsIgnoreCase("por")){
                linguagem = "pt-br";
            }


            oParametros.put("pIdioma", linguagem);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String retorno = super.efetuarChamadaServicoSocialBox(NOME_SERVICO, nomeMetodo, oParametros);
        return super.jsonStringRetorno(retorno, nomeMetodo);
    }

    /**
     * Sends application, user and post ids; the post id goes into the JSON as a long.
     */
    public int CurtirPublicacao(long pIdPublicacao) {

        JSONObject oParametros = new JSONObject();
        String nomeMetodo = "CurtirPublicacao";

        try {
            InfosAplicativoLocal oInfo = new InfosAplicativoLocal(super.getContexto());
            oParametros.put("pIdAplicacao", super.getContexto().getString(R.string.id_aplicacao));
            oParametros.put("pIdUsuario", oInfo.obterDesafios_IdUsuarioLogado());
            oParametros.put("pIdPublicacao", pIdPublicacao);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String retorno = super.efetuarChamadaServicoSocialBox(NOME_SERVICO, nomeMetodo, oParametros);
        return super.jsonIntegerRetorno(retorno, nomeMetodo);
    }

    /**
     * Unlike CurtirPublicacao, this request carries no application id, only the user and post ids.
     */
    public int ExcluirCurtirPublicacao(long pIdPublicacao) {

        JSONObject oParametros = new JSONObject();
        String nomeMetodo = "ExcluirCurtirPublicacao";

        try {
            InfosAplicativoLocal oInfo = new InfosAplicativoLocal(super.getContexto());
            oParametros.put("pIdUsuario", oInfo.obterDesafios_IdUsuarioLogado());
            oParametros.put("pIdPublicacao", pIdPublicacao);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String retorno = super.efetuarChamadaServicoSocialBox(NOME_SERVICO, nomeMetodo, oParametros);
        return super.jsonIntegerRetorno(retorno, nomeMetodo);
    }

    /**
     * Sends the description and pArquivo strings as given, together with the application, user and
     * target post ids. The reply is parsed into a single Missao by Missao.buildObjeto.
     */
    public Missao ParticiparPublicacao(String pDescricao, String pArquivo, long pIdParticipandoPublicacao) {

        JSONObject oParametros = new JSONObject();
        String nomeMetodo = "ParticiparPublicacao";

        try {
            InfosAplicativoLocal oInfo = new InfosAplicativoLocal(super.getContexto());
            oParametros.put("pIdAplicacao", super.getContexto().getString(R.string.id_aplicacao));
            oParametros.put("pIdUsuario", oInfo.obterDesafios_IdUsuarioLogado());
            oParametros.put("pDescricao", pDescricao);
            oParametros.put("pArquivo", pArquivo);
            oParametros.put("pIdParticipandoPublicacao", pIdParticipandoPublicacao);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String retorno = super.efetuarChamadaServicoSocialBox(NOME_SERVICO, nomeMetodo, oParametros);
        return Missao.buildObjeto(retorno, super.getContexto(), nomeMetodo);
    }

    /**
     * Sends only the post id; this method attaches neither user nor application id.
     */
    public int ExcluirPublicacao(long pIdPublicacao) {

        JSONObject oParametros = new JSONObject();
        String nomeMetodo = "ExcluirPublicacao";

        try {
            oParametros.put("pIdPublicacao", pIdPublicacao);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String retorno = super.efetuarChamadaServicoSocialBox(NOME_SERVICO, nomeMetodo, oParametros);
        return super.jsonIntegerRetorno(retorno, nomeMetodo);
    }

    /**
     * Sends the user and post ids, with no application id.
     */
    public int DenunciarPublicacao(long pIdPublicacao) {

        JSONObject oParametros = new JSONObject();
        String nomeMetodo = "DenunciarPublicacao";

        try {
            InfosAplicativoLocal oInfo = new InfosAplicativoLocal(super.getContexto());
            oParametros.put("pIdUsuario", oInfo.obterDesafios_IdUsuarioLogado());
            oParametros.put("pIdPublicacao", pIdPublicacao);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String retorno = super.efetuarChamadaServicoSocialBox(NOME_SERVICO, nomeMetodo, oParametros);
        return super.jsonIntegerRetorno(retorno, nomeMetodo);
    }

    /**
     * ObterDesafiosUltimos, ObterDesafiosMaisCurtidas and ObterDesafiosDestaque send the same four
     * parameters (post id, user id, page, refresh date) and parse with buildListaParticipacoes.
     * They differ only in the remote method name, so any ordering or selection comes entirely from
     * the service.
     */
    public MissaoParticipacaoAdapter ObterDesafiosUltimos(long pIdPublicacao, int pPagina, String pDataAtualizacaoLista) {


        JSONObject oParametros = new JSONObject();
        String nomeMetodo = "ObterDesafiosUltimos";

        try {
            InfosAplicativoLocal oInfo = new InfosAplicativoLocal(super.getContexto());
            oParametros.put("pIdPublicacao", pIdPublicacao);
            oParametros.put("pIdUsuario", oInfo.obterDesafios_IdUsuarioLogado());
            oParametros.put("pPagina", pPagina);
            oParametros.put("pDataAtualizacaoLista", pDataAtualizacaoLista);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String retorno = super.efetuarChamadaServicoSocialBox(NOME_SERVICO, nomeMetodo, oParametros);
        return Missao.buildListaParticipacoes(retorno, super.getContexto(), nomeMetodo);
    }

    public MissaoParticipacaoAdapter ObterDesafiosMaisCurtidas(long pIdPublicacao, int pPagina, String pDataAtualizacaoLista) {


        JSONObject oParametros = new JSONObject();
        String nomeMetodo = "ObterDesafiosMaisCurtidas";

        try {
            InfosAplicativoLocal oInfo = new InfosAplicativoLocal(super.getContexto());
            oParametros.put("pIdPublicacao", pIdPublicacao);
            oParametros.put("pIdUsuario", oInfo.obterDesafios_IdUsuarioLogado());
            oParametros.put("pPagina", pPagina);
            oParametros.put("pDataAtualizacaoLista", pDataAtualizacaoLista);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String retorno = super.efetuarChamadaServicoSocialBox(NOME_SERVICO, nomeMetodo, oParametros);
        return Missao.buildListaParticipacoes(retorno, super.getContexto(), nomeMetodo);
    }

    public MissaoParticipacaoAdapter ObterDesafiosDestaque(long pIdPublicacao, int pPagina, String pDataAtualizacaoLista) {


        JSONObject oParametros = new JSONObject();
        String nomeMetodo = "ObterDesafiosDestaque";

        try {
            InfosAplicativoLocal oInfo = new InfosAplicativoLocal(super.getContexto());
            oParametros.put("pIdPublicacao", pIdPublicacao);
            oParametros.put("pIdUsuario", oInfo.obterDesafios_IdUsuarioLogado());
            oParametros.put("pPagina", pPagina);
            oParametros.put("pDataAtualizacaoLista", pDataAtualizacaoLista);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String retorno = super.efetuarChamadaServicoSocialBox(NOME_SERVICO, nomeMetodo, oParametros);
        return Missao.buildListaParticipacoes(retorno, super.getContexto(), nomeMetodo);
    }

    /**
     * Uses the same parser as the per-post listings above, but the request is scoped by
     * application and user ids instead of a post id.
     */
    public MissaoParticipacaoAdapter ObterDesafiosUsuario(int pPagina, String pDataAtualizacaoLista) {


        JSONObject oParametros = new JSONObject();
        String nomeMetodo = "ObterDesafiosUsuario";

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
        return Missao.buildListaParticipacoes(retorno, super.getContexto(), nomeMetodo);

    }

    /**
     * Parsed with Missao.buildLista, so it yields a MissaoAdapter rather than the participation
     * adapter returned by the methods above.
     */
    public MissaoAdapter ObterPublicacoesAplicacao(int pPagina, String pDataAtualizacaoLista) {


        JSONObject oParametros = new JSONObject();
        String nomeMetodo = "ObterPublicacoesAplicacao";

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
        return Missao.buildLista(retorno, super.getContexto(), nomeMetodo);
    }

    /**
     * Fetches one post by id and sends the user id as well. The reply is parsed with the same
     * buildObjeto used by ParticiparPublicacao.
     */
    public Missao ObterPublicacao(long pIdPublicacao) {

        JSONObject oParametros = new JSONObject();
        String nomeMetodo = "ObterPublicacao";

        try {
            InfosAplicativoLocal oInfo = new InfosAplicativoLocal(super.getContexto());
            oParametros.put("pIdUsuario", oInfo.obterDesafios_IdUsuarioLogado());
            oParametros.put("pIdPublicacao", pIdPublicacao);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String retorno = super.efetuarChamadaServicoSocialBox(NOME_SERVICO, nomeMetodo, oParametros);
        return Missao.buildObjeto(retorno, super.getContexto(), nomeMetodo);
    }

    /**
     * Builds the side menu locally with no service call. It adds six MenuLateral entries in a
     * fixed order, each carrying its EnumMenuMissoes value as a string so that a chosen entry can
     * be matched back by value.
     */
    public MenuDetalheAdapter ObterMenu() {

        InfosAplicativoLocal oInfo = new InfosAplicativoLocal(super.getContexto());

        MenuDetalheAdapter oRetornoLista = new MenuDetalheAdapter(super.getContexto());

        MenuLateral oMenuNomeLogado = new MenuLateral();
        // The first entry shows the stored user name instead of a resource string.
        oMenuNomeLogado.setTexto(oInfo.obterDesafios_NomeUsuarioLogado());
        oMenuNomeLogado.setValor(String.valueOf(EnumMenuMissoes.NomeLogin.getValue()));
        oRetornoLista.add(oMenuNomeLogado);


        MenuLateral oMenuHome = new MenuLateral();
        // The only label hard-coded instead of read from resources, so it stays the same in every
        // language.
        oMenuHome.setTexto("Home");
        oMenuHome.setValor(String.valueOf(EnumMenuMissoes.Home.getValue()));
        oRetornoLista.add(oMenuHome);

        MenuLateral oMenuNotificacoes = new MenuLateral();
        // The resource string is used as a format pattern filled with the cached unread count; a
        // cached 3, for example, fills its placeholder with 3. The count is whatever
        // ObterTotalNotificacoesNaoLidas stored last, or 0 after a logged-out check.
        oMenuNotificacoes.setTexto(String.format(super.getContexto().getString(R.string.NotificacoesMissoes), oInfo.obterDesafios_QuantidadeNotificacoes()));
        oMenuNotificacoes.setValor(String.valueOf(EnumMenuMissoes.NotificacoesMissoes.getValue()));
        oRetornoLista.add(oMenuNotificacoes);

        MenuLateral oMenuMinhasParticipacoes = new MenuLateral();
        oMenuMinhasParticipacoes.setTexto(super.getContexto().getString(R.string.MinhasParticipacoes));
        oMenuMinhasParticipacoes.setValor(String.valueOf(EnumMenuMissoes.MinhasParticipacoes.getValue()));
        oRetornoLista.add(oMenuMinhasParticipacoes);

        MenuLateral oMenuEditarPerfil = new MenuLateral();
        oMenuEditarPerfil.setTexto(super.getContexto().getString(R.string.EditarPerfil));
        oMenuEditarPerfil.setValor(String.valueOf(EnumMenuMissoes.EditarPerfil.getValue()));
        oRetornoLista.add(oMenuEditarPerfil);

        MenuLateral oMenuLogOut = new MenuLateral();
        oMenuLogOut.setTexto(super.getContexto().getString(R.string.LogOut));
        oMenuLogOut.setValor(String.valueOf(EnumMenuMissoes.LogOut.getValue()));
        oRetornoLista.add(oMenuLogOut);

        return oRetornoLista;
    }
}
