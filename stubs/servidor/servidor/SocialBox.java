/*
 * Replacement server (stand-in for the maker's SocialBox service and the YouTube, Instagram,
 * Facebook and Twitter APIs):
 * the SocialBox services Aplicativo, Desafio, Usuario and Arquivo. POST /socialbox/{Servico}/{Metodo}
 * with a JSON object, reply {"{Metodo}Result": ...}.
 */
package servidor;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import servidor.Servidor.Requisicao;
import servidor.Servidor.Resposta;

final class SocialBox
{
    private SocialBox()
    {
    }

    static Resposta tratar(Requisicao pRequisicao)
    {
        String[] partes = pRequisicao.caminho.split("/");
        if (partes.length != 4)
        {
            return Resposta.json(Servidor.json("Erro", "Use /socialbox/{Servico}/{Metodo}"));
        }
        String metodo = partes[3];
        JSONObject p = Servidor.lerJson(pRequisicao.corpo);
        Object resultado = executar(partes[2] + "." + metodo, p);
        if (resultado == null)
        {
            return Resposta.json(Servidor.json("Erro", "Metodo desconhecido: " + partes[2] + "/" + metodo));
        }
        return Resposta.json(Servidor.json(metodo + "Result", resultado));
    }

    private static JSONObject dados()
    {
        return Servidor.dados();
    }

    private static Object executar(String pMetodo, JSONObject p)
    {
        switch (pMetodo)
        {
            // Aplicativo
            case "Aplicativo.ObterAplicacaoPorId":
                return dados().optJSONObject("aplicacao");
            case "Aplicativo.IncluirDispositivo":
                return incluirDispositivo(p);
            case "Aplicativo.IncluirRestricaoNotificacao":
                return alterarRestricao(p, true);
            case "Aplicativo.ExcluirRestricaoNotificacao":
                return alterarRestricao(p, false);
            case "Aplicativo.ObterRestricaoNotificacaoPorDispositivo":
                return obterRestricoes(p);
            case "Aplicativo.ObterPostsRedesSociaisAplicacao":
                return obterTimeline(p);
            case "Aplicativo.ObterPostsRedesSociaisIg":
                return obterPostsInstagram(p);
            // Desafio
            case "Desafio.ObterPublicacoesAplicacao":
                return obterMissoes(p);
            case "Desafio.ObterDesafiosUltimos":
            case "Desafio.ObterDesafiosMaisCurtidas":
            case "Desafio.ObterDesafiosDestaque":
            case "Desafio.ObterDesafiosUsuario":
                return obterParticipacoes(pMetodo.substring("Desafio.".length()), p);
            case "Desafio.ObterPublicacao":
                return obterPublicacao(p);
            case "Desafio.CurtirPublicacao":
                return curtir(p);
            case "Desafio.ExcluirCurtirPublicacao":
                return excluirCurtir(p);
            case "Desafio.ParticiparPublicacao":
                return participar(p);
            case "Desafio.ExcluirPublicacao":
                return excluirPublicacao(p);
            case "Desafio.DenunciarPublicacao":
                return denunciar(p);
            case "Desafio.ObterNotificacoesUsuario":
                return obterNotificacoes(p);
            case "Desafio.ObterTotalNotificacoesNaoLidas":
                return contarNaoLidas(p);
            case "Desafio.AtualizarNotificacoesLidaUsuario":
                return marcarLidas(p);
            case "Desafio.ObterTermosUsoPrivacidade":
                return "<p>Termos de uso e privacidade (" + p.optString("pIdioma") + ").</p>";
            // Usuario
            case "Usuario.EfetuarLogin":
                return efetuarLogin(p);
            case "Usuario.CadastrarUsuario":
                return cadastrarUsuario(p);
            case "Usuario.AtualizarUsuario":
                return atualizarUsuario(p);
            case "Usuario.IncluirFotoPerfilUsuario":
                return incluirFotoPerfil(p);
            case "Usuario.AtualizarSenhaUsuario":
                return atualizarSenha(p);
            case "Usuario.RedefinirSenha":
                return usuarioPorEmail(p.optString("pEmail")) == null ? 1 : 0;
            case "Usuario.ExcluirDispositivosUsuario":
                return excluirDispositivos(p);
            case "Usuario.ObterUsuario":
                return obterUsuario(p);
            // Arquivo
            case "Arquivo.EnviarImagem":
                return enviarImagem(p);
            default:
                return null;
        }
    }

    //region Comuns

    static JSONObject usuario(long pId)
    {
        return Servidor.buscar(Servidor.lista(dados(), "usuarios"), "Id", pId);
    }

    private static JSONObject usuarioPorEmail(String pEmail)
    {
        JSONArray usuarios = Servidor.lista(dados(), "usuarios");
        for (int i = 0; i < usuarios.length(); i++)
        {
            JSONObject usuario = usuarios.optJSONObject(i);
            if (usuario.optString("Email").equalsIgnoreCase(pEmail))
            {
                return usuario;
            }
        }
        return null;
    }

    static JSONObject publicacao(long pId)
    {
        return Servidor.buscar(Servidor.lista(dados(), "publicacoes"), "Id", pId);
    }

    private static boolean excluida(JSONObject pPublicacao)
    {
        return pPublicacao.optBoolean("Excluida");
    }

    /** Page p (1-based) of size n, after dropping items created after the list date. */
    private static JSONArray paginar(List<JSONObject> pItens, JSONObject p, int pTamanho, Conversor pConversor)
    {
        long limite = Servidor.lerDataLista(p.optString("pDataAtualizacaoLista"));
        List<JSONObject> filtrados = new ArrayList<JSONObject>();
        for (JSONObject item : pItens)
        {
            if (limite < 0 || Servidor.criado(item) <= limite)
            {
                filtrados.add(item);
            }
        }
        int pagina = Math.max(1, p.optInt("pPagina", 1));
        JSONArray retorno = new JSONArray();
        for (int i = (pagina - 1) * pTamanho; i < filtrados.size() && i < pagina * pTamanho; i++)
        {
            retorno.put(pConversor.converter(filtrados.get(i)));
        }
        return retorno;
    }

    private interface Conversor
    {
        JSONObject converter(JSONObject pItem);
    }

    static void ordenarRecentes(List<JSONObject> pItens)
    {
        Collections.sort(pItens, new Comparator<JSONObject>()
        {
            @Override
            public int compare(JSONObject a, JSONObject b)
            {
                return Long.compare(Servidor.criado(b), Servidor.criado(a));
            }
        });
    }

    /** Elapsed time as totals in each unit. */
    private static void porTempos(JSONObject pObjeto, JSONObject pItem, boolean pSemanas)
    {
        long s = Math.max(0, Servidor.agora() - Servidor.criado(pItem)) / 1000;
        Servidor.poe(pObjeto, "Segundos", (int) s);
        Servidor.poe(pObjeto, "Minutos", (int) (s / 60));
        Servidor.poe(pObjeto, "Horas", (int) (s / 3600));
        Servidor.poe(pObjeto, "Dias", (int) (s / 86400));
        if (pSemanas)
        {
            Servidor.poe(pObjeto, "Semanas", (int) (s / 604800));
        }
    }

    private static void porUsuario(JSONObject pObjeto, long pIdUsuario)
    {
        JSONObject usuario = usuario(pIdUsuario);
        Servidor.poe(pObjeto, "IdUsuario", (int) pIdUsuario);
        Servidor.poe(pObjeto, "Login", usuario == null ? "" : usuario.optString("Login"));
        Servidor.poe(pObjeto, "Nome", usuario == null ? "" : usuario.optString("Nome"));
        Servidor.poe(pObjeto, "SobreNome", usuario == null ? "" : usuario.optString("SobreNome"));
        Servidor.poe(pObjeto, "ImagemPerfil", usuario == null ? "" : Servidor.urlImagem(usuario.optString("Imagem")));
    }

    //endregion

    //region Aplicativo

    private static Object incluirDispositivo(JSONObject p)
    {
        String token = p.optString("pTokenDispositivo");
        if (token.isEmpty())
        {
            return -1;
        }
        JSONArray dispositivos = Servidor.lista(dados(), "dispositivos");
        JSONObject dispositivo = Servidor.buscar(dispositivos, "Token", token);
        if (dispositivo == null)
        {
            dispositivo = Servidor.json("Id", (int) Servidor.novoId(), "Token", token, "IdUsuario", 0, "Idioma", p.optString("pIdioma"));
            dispositivos.put(dispositivo);
        }
        return dispositivo.optInt("Id");
    }

    private static Object alterarRestricao(JSONObject p, boolean pIncluir)
    {
        JSONArray restricoes = Servidor.lista(Servidor.objeto(dados(), "restricoes"), p.optString("pIdDispositivo"));
        int idNotificacao = p.optInt("pIdNotificacao");
        int posicao = Servidor.indice(restricoes, idNotificacao);
        if (pIncluir && posicao < 0)
        {
            restricoes.put(idNotificacao);
        }
        else if (!pIncluir && posicao > -1)
        {
            restricoes.remove(posicao);
        }
        return 1;
    }

    private static Object obterRestricoes(JSONObject p)
    {
        JSONArray restricoes = Servidor.objeto(dados(), "restricoes").optJSONArray(p.optString("pIdDispositivo"));
        JSONArray retorno = new JSONArray();
        for (int i = 0; restricoes != null && i < restricoes.length(); i++)
        {
            retorno.put(String.valueOf(restricoes.opt(i)));
        }
        return retorno;
    }

    /** Single timeline: blog, YouTube uploads, Instagram media, Facebook posts and missions. */
    private static Object obterTimeline(final JSONObject p)
    {
        List<JSONObject> itens = new ArrayList<JSONObject>();
        // The blog's posts only for an app whose configuration holds the Blog module (10).
        if (Servidor.buscar(Servidor.lista(dados().optJSONObject("aplicacao"), "Modulos"), "Id", 10) != null)
            itens.addAll(Estatico.itensTimelineBlog());
        itens.addAll(Youtube.itensTimeline());
        itens.addAll(Instagram.itensTimeline(null));
        itens.addAll(Facebook.itensTimeline());
        for (JSONObject missao : missoesVivas())
        {
            itens.add(itemTimelineMissao(missao, p.optLong("pIdUsuario")));
        }
        ordenarRecentes(itens);
        return paginar(itens, p, 10, new Conversor()
        {
            @Override
            public JSONObject converter(JSONObject pItem)
            {
                pItem.remove("criado");
                return pItem;
            }
        });
    }

    private static JSONObject itemTimelineMissao(JSONObject pMissao, long pIdUsuario)
    {
        JSONObject item = Servidor.json("Id", pMissao.optInt("Id"), "IdAplicacao", 1, "IdModulo", 8,
                "DataPublicacao", Servidor.dataWcf(Servidor.criado(pMissao)), "Titulo", pMissao.optString("Titulo"),
                "Descricao", pMissao.optString("Descricao"), "Imagem", Servidor.urlImagem(pMissao.optString("Imagem")),
                "criado", Servidor.criado(pMissao));
        Servidor.poe(item, "Participou", participou(pMissao.optLong("Id"), pIdUsuario));
        Servidor.poe(item, "TotalInteracoesPrincipais", participacoesVivas(pMissao.optLong("Id")).size());
        Servidor.poe(item, "Participacoes", imagensParticipacoes(pMissao.optLong("Id")));
        return item;
    }

    private static Object obterPostsInstagram(JSONObject p)
    {
        List<JSONObject> itens = Instagram.itensTimeline(p.optString("pIdUsuario"));
        ordenarRecentes(itens);
        return paginar(itens, p, 20, new Conversor()
        {
            @Override
            public JSONObject converter(JSONObject pItem)
            {
                pItem.remove("criado");
                return pItem;
            }
        });
    }

    //endregion

    //region Desafio

    private static List<JSONObject> missoesVivas()
    {
        List<JSONObject> retorno = new ArrayList<JSONObject>();
        JSONArray publicacoes = Servidor.lista(dados(), "publicacoes");
        for (int i = 0; i < publicacoes.length(); i++)
        {
            JSONObject publicacao = publicacoes.optJSONObject(i);
            if (publicacao.optLong("IdParticipandoPublicacao") == 0 && !excluida(publicacao))
            {
                retorno.add(publicacao);
            }
        }
        ordenarRecentes(retorno);
        return retorno;
    }

    /** Live participations of a mission, newest first. */
    private static List<JSONObject> participacoesVivas(long pIdMissao)
    {
        List<JSONObject> retorno = new ArrayList<JSONObject>();
        JSONArray publicacoes = Servidor.lista(dados(), "publicacoes");
        for (int i = 0; i < publicacoes.length(); i++)
        {
            JSONObject publicacao = publicacoes.optJSONObject(i);
            if (publicacao.optLong("IdParticipandoPublicacao") == pIdMissao && pIdMissao != 0 && !excluida(publicacao))
            {
                retorno.add(publicacao);
            }
        }
        ordenarRecentes(retorno);
        return retorno;
    }

    private static JSONArray imagensParticipacoes(long pIdMissao)
    {
        JSONArray retorno = new JSONArray();
        List<JSONObject> participacoes = participacoesVivas(pIdMissao);
        for (int i = 0; i < participacoes.size() && i < 6; i++)
        {
            retorno.put(Servidor.urlImagem(participacoes.get(i).optString("Imagem")));
        }
        return retorno;
    }

    private static boolean participou(long pIdMissao, long pIdUsuario)
    {
        for (JSONObject participacao : participacoesVivas(pIdMissao))
        {
            if (participacao.optLong("IdUsuario") == pIdUsuario)
            {
                return true;
            }
        }
        return false;
    }

    private static int totalCurtidas(long pIdPublicacao)
    {
        int total = 0;
        JSONArray curtidas = Servidor.lista(dados(), "curtidas");
        for (int i = 0; i < curtidas.length(); i++)
        {
            if (curtidas.optJSONObject(i).optLong("IdPublicacao") == pIdPublicacao)
            {
                total++;
            }
        }
        return total;
    }

    private static JSONObject curtida(long pIdUsuario, long pIdPublicacao)
    {
        JSONArray curtidas = Servidor.lista(dados(), "curtidas");
        for (int i = 0; i < curtidas.length(); i++)
        {
            JSONObject curtida = curtidas.optJSONObject(i);
            if (curtida.optLong("IdUsuario") == pIdUsuario && curtida.optLong("IdPublicacao") == pIdPublicacao)
            {
                return curtida;
            }
        }
        return null;
    }

    /** Missao object of a mission or a participation, relative to the asking user. */
    private static JSONObject missao(JSONObject pPublicacao, long pIdUsuario)
    {
        long id = pPublicacao.optLong("Id");
        long idMissao = pPublicacao.optLong("IdParticipandoPublicacao");
        boolean ehMissao = idMissao == 0;
        JSONObject retorno = Servidor.json("Id", (int) id, "IdAplicacao", 1);
        porUsuario(retorno, pPublicacao.optLong("IdUsuario"));
        porTempos(retorno, pPublicacao, true);
        JSONObject missaoMae = ehMissao ? pPublicacao : publicacao(idMissao);
        Servidor.poe(retorno, "Titulo", missaoMae == null ? "" : missaoMae.optString("Titulo"));
        Servidor.poe(retorno, "Descricao", pPublicacao.optString("Descricao"));
        Servidor.poe(retorno, "ImagemPublicacao", Servidor.urlImagem(pPublicacao.optString("Imagem")));
        Servidor.poe(retorno, "IdParticipandoPublicacao", (int) idMissao);
        Servidor.poe(retorno, "AbertoParaInteracoes", true);
        Servidor.poe(retorno, "DataCriacao", Servidor.dataWcf(Servidor.criado(pPublicacao)));
        Servidor.poe(retorno, "Participou", participou(ehMissao ? id : idMissao, pIdUsuario));
        Servidor.poe(retorno, "Curtiu", curtida(pIdUsuario, id) != null);
        Servidor.poe(retorno, "TotalInteracoesPrincipais", ehMissao ? participacoesVivas(id).size() : 0);
        Servidor.poe(retorno, "TotalCurtir", totalCurtidas(id));
        Servidor.poe(retorno, "Participacoes", ehMissao ? imagensParticipacoes(id) : new JSONArray());
        return retorno;
    }

    private static Object obterMissoes(final JSONObject p)
    {
        return paginar(missoesVivas(), p, 10, new Conversor()
        {
            @Override
            public JSONObject converter(JSONObject pItem)
            {
                return missao(pItem, p.optLong("pIdUsuario"));
            }
        });
    }

    private static Object obterParticipacoes(String pMetodo, final JSONObject p)
    {
        List<JSONObject> itens;
        if (pMetodo.equals("ObterDesafiosUsuario"))
        {
            itens = new ArrayList<JSONObject>();
            JSONArray publicacoes = Servidor.lista(dados(), "publicacoes");
            for (int i = 0; i < publicacoes.length(); i++)
            {
                JSONObject publicacao = publicacoes.optJSONObject(i);
                if (publicacao.optLong("IdParticipandoPublicacao") != 0 && !excluida(publicacao)
                        && p.optLong("pIdUsuario") != 0 && publicacao.optLong("IdUsuario") == p.optLong("pIdUsuario"))
                {
                    itens.add(publicacao);
                }
            }
            ordenarRecentes(itens);
        }
        else
        {
            itens = participacoesVivas(p.optLong("pIdPublicacao"));
        }

        if (pMetodo.equals("ObterDesafiosMaisCurtidas"))
        {
            Collections.sort(itens, new Comparator<JSONObject>()
            {
                @Override
                public int compare(JSONObject a, JSONObject b)
                {
                    int curtidas = Integer.compare(totalCurtidas(b.optLong("Id")), totalCurtidas(a.optLong("Id")));
                    return curtidas != 0 ? curtidas : Long.compare(Servidor.criado(b), Servidor.criado(a));
                }
            });
        }
        else if (pMetodo.equals("ObterDesafiosDestaque"))
        {
            List<JSONObject> destaques = new ArrayList<JSONObject>();
            for (JSONObject item : itens)
            {
                if (item.optBoolean("Destaque"))
                {
                    destaques.add(item);
                }
            }
            itens = destaques;
        }

        return paginar(itens, p, 20, new Conversor()
        {
            @Override
            public JSONObject converter(JSONObject pItem)
            {
                return missao(pItem, p.optLong("pIdUsuario"));
            }
        });
    }

    private static Object obterPublicacao(JSONObject p)
    {
        JSONObject publicacao = publicacao(p.optLong("pIdPublicacao"));
        if (publicacao == null)
        {
            return Servidor.json("Id", 0);
        }
        return missao(publicacao, p.optLong("pIdUsuario"));
    }

    private static Object curtir(JSONObject p)
    {
        long idUsuario = p.optLong("pIdUsuario");
        JSONObject autorCurtida = usuario(idUsuario);
        JSONObject publicacao = publicacao(p.optLong("pIdPublicacao"));
        if (autorCurtida == null || publicacao == null)
        {
            return -1;
        }
        if (curtida(idUsuario, publicacao.optLong("Id")) == null)
        {
            Servidor.lista(dados(), "curtidas").put(Servidor.json("IdUsuario", (int) idUsuario, "IdPublicacao", publicacao.optLong("Id"), "criado", Servidor.agora()));
            if (publicacao.optLong("IdUsuario") != idUsuario)
            {
                String tipo = publicacao.optLong("IdParticipandoPublicacao") == 0 ? "missão" : "participação";
                Servidor.lista(dados(), "notificacoes").put(Servidor.json("Id", (int) Servidor.novoId(),
                        "IdUsuario", publicacao.optInt("IdUsuario"), "IdNotificacao", 1, "IdUsuarioAcao", (int) idUsuario,
                        "IdPublicacao", publicacao.optLong("Id"),
                        "MensagemNotificacao", autorCurtida.optString("Nome") + " " + autorCurtida.optString("SobreNome") + " curtiu sua " + tipo,
                        "Lida", false, "criado", Servidor.agora()));
            }
        }
        return 1;
    }

    private static Object excluirCurtir(JSONObject p)
    {
        JSONObject curtida = curtida(p.optLong("pIdUsuario"), p.optLong("pIdPublicacao"));
        if (curtida == null)
        {
            return usuario(p.optLong("pIdUsuario")) == null || publicacao(p.optLong("pIdPublicacao")) == null ? -1 : 1;
        }
        Servidor.remover(Servidor.lista(dados(), "curtidas"), curtida);
        return 1;
    }

    private static Object participar(JSONObject p)
    {
        long idUsuario = p.optLong("pIdUsuario");
        JSONObject missao = publicacao(p.optLong("pIdParticipandoPublicacao"));
        String arquivo = p.optString("pArquivo");
        if (usuario(idUsuario) == null || missao == null || excluida(missao) || missao.optLong("IdParticipandoPublicacao") != 0
                || arquivo.isEmpty() || Estatico.obterImagem(arquivo) == null || participou(missao.optLong("Id"), idUsuario))
        {
            return Servidor.json("Id", 0);
        }
        JSONObject participacao = Servidor.json("Id", (int) Servidor.novoId(), "IdUsuario", (int) idUsuario,
                "IdParticipandoPublicacao", missao.optLong("Id"), "Descricao", p.optString("pDescricao"),
                "Imagem", arquivo, "Destaque", false, "criado", Servidor.agora());
        Servidor.lista(dados(), "publicacoes").put(participacao);
        return missao(participacao, idUsuario);
    }

    private static Object excluirPublicacao(JSONObject p)
    {
        JSONObject publicacao = publicacao(p.optLong("pIdPublicacao"));
        if (publicacao == null)
        {
            return -1;
        }
        Servidor.poe(publicacao, "Excluida", true);
        return 1;
    }

    private static Object denunciar(JSONObject p)
    {
        if (publicacao(p.optLong("pIdPublicacao")) == null)
        {
            return -1;
        }
        Servidor.lista(dados(), "denuncias").put(Servidor.json("IdUsuario", p.optInt("pIdUsuario"),
                "IdPublicacao", p.optLong("pIdPublicacao"), "criado", Servidor.agora()));
        return 1;
    }

    private static List<JSONObject> notificacoes(long pIdUsuario)
    {
        List<JSONObject> retorno = new ArrayList<JSONObject>();
        JSONArray notificacoes = Servidor.lista(dados(), "notificacoes");
        for (int i = 0; i < notificacoes.length(); i++)
        {
            if (notificacoes.optJSONObject(i).optLong("IdUsuario") == pIdUsuario)
            {
                retorno.add(notificacoes.optJSONObject(i));
            }
        }
        ordenarRecentes(retorno);
        return retorno;
    }

    private static Object obterNotificacoes(JSONObject p)
    {
        return paginar(notificacoes(p.optLong("pIdUsuario")), p, 20, new Conversor()
        {
            @Override
            public JSONObject converter(JSONObject pItem)
            {
                JSONObject retorno = Servidor.json("Id", pItem.optInt("Id"), "IdNotificacao", pItem.optInt("IdNotificacao"),
                        "MensagemNotificacao", pItem.optString("MensagemNotificacao"), "Lida", pItem.optBoolean("Lida"));
                porTempos(retorno, pItem, false);
                porUsuario(retorno, pItem.optLong("IdUsuarioAcao"));
                JSONObject publicacao = publicacao(pItem.optLong("IdPublicacao"));
                Servidor.poe(retorno, "IdAcaoUsuario", pItem.optInt("IdUsuarioAcao"));
                Servidor.poe(retorno, "IdPublicacao", pItem.optInt("IdPublicacao"));
                Servidor.poe(retorno, "IdAplicacao", 1);
                Servidor.poe(retorno, "ImagemPublicacao", publicacao == null ? "" : Servidor.urlImagem(publicacao.optString("Imagem")));
                Servidor.poe(retorno, "Comentario", pItem.optString("Comentario"));
                return retorno;
            }
        });
    }

    private static Object contarNaoLidas(JSONObject p)
    {
        int total = 0;
        for (JSONObject notificacao : notificacoes(p.optLong("pIdUsuario")))
        {
            if (!notificacao.optBoolean("Lida"))
            {
                total++;
            }
        }
        return total;
    }

    private static Object marcarLidas(JSONObject p)
    {
        int total = 0;
        for (JSONObject notificacao : notificacoes(p.optLong("pIdUsuario")))
        {
            if (!notificacao.optBoolean("Lida"))
            {
                Servidor.poe(notificacao, "Lida", true);
                total++;
            }
        }
        return total;
    }

    //endregion

    //region Usuario

    private static JSONObject retornoLogin(JSONObject pUsuario, boolean pPrimeiroAcesso)
    {
        return Servidor.json("CodigoRetorno", 1, "IdUsuario", pUsuario.optInt("Id"), "Nome", pUsuario.optString("Nome"),
                "SobreNome", pUsuario.optString("SobreNome"), "ImagemPerfil", Servidor.urlImagem(pUsuario.optString("Imagem")),
                "IdAplicacao", 1, "PrimeiroAcesso", pPrimeiroAcesso);
    }

    private static void vincularDispositivo(String pIdDispositivo, long pIdUsuario)
    {
        JSONObject dispositivo = Servidor.buscar(Servidor.lista(dados(), "dispositivos"), "Id", pIdDispositivo);
        if (dispositivo != null)
        {
            Servidor.poe(dispositivo, "IdUsuario", (int) pIdUsuario);
        }
    }

    private static Object efetuarLogin(JSONObject p)
    {
        String login = p.optString("pLoginEmail");
        JSONArray usuarios = Servidor.lista(dados(), "usuarios");
        for (int i = 0; i < usuarios.length(); i++)
        {
            JSONObject usuario = usuarios.optJSONObject(i);
            if ((usuario.optString("Email").equalsIgnoreCase(login) || usuario.optString("Login").equalsIgnoreCase(login))
                    && usuario.optString("Senha").equals(p.optString("pSenha")))
            {
                vincularDispositivo(p.optString("pIdDispositivo"), usuario.optLong("Id"));
                return retornoLogin(usuario, false);
            }
        }
        return Servidor.json("CodigoRetorno", -1, "IdUsuario", 0);
    }

    private static Object cadastrarUsuario(JSONObject p)
    {
        if (p.optString("pEmail").isEmpty() || p.optString("pSenha").isEmpty() || p.optString("pNome").isEmpty())
        {
            return Servidor.json("CodigoRetorno", -1, "IdUsuario", 0);
        }
        if (usuarioPorEmail(p.optString("pEmail")) != null)
        {
            return Servidor.json("CodigoRetorno", -2, "IdUsuario", 0);
        }
        JSONObject usuario = Servidor.json("Id", (int) Servidor.novoId(), "Login", p.optString("pLogin"),
                "Email", p.optString("pEmail"), "Senha", p.optString("pSenha"), "Nome", p.optString("pNome"),
                "SobreNome", p.optString("pSobreNome"), "Genero", p.optString("pGenero"), "Imagem", "",
                "IdFacebook", p.optString("pIdFacebook"), "IdTwitter", p.optString("pIdTwitter"),
                "IdInstagram", p.optString("pIdInstagram"), "IdGoogle", p.optString("pIdGoogle"));
        Servidor.lista(dados(), "usuarios").put(usuario);
        vincularDispositivo(p.optString("pIdDispositivo"), usuario.optLong("Id"));
        return retornoLogin(usuario, true);
    }

    private static Object atualizarUsuario(JSONObject p)
    {
        JSONObject usuario = usuario(p.optLong("pIdUsuario"));
        if (usuario == null)
        {
            return -1;
        }
        JSONObject outro = usuarioPorEmail(p.optString("pEmail"));
        if (outro != null && outro != usuario)
        {
            return -2;
        }
        if (!p.optString("pEmail").isEmpty())
        {
            Servidor.poe(usuario, "Email", p.optString("pEmail"));
        }
        if (!p.optString("pNome").isEmpty())
        {
            Servidor.poe(usuario, "Nome", p.optString("pNome"));
        }
        if (p.has("pSobreNome"))
        {
            Servidor.poe(usuario, "SobreNome", p.optString("pSobreNome"));
        }
        if (!p.optString("pImagem").isEmpty())
        {
            Servidor.poe(usuario, "Imagem", p.optString("pImagem"));
        }
        return 1;
    }

    private static Object incluirFotoPerfil(JSONObject p)
    {
        JSONObject usuario = usuario(p.optLong("pIdUsuario"));
        if (usuario == null || p.optString("pNomeArquivo").isEmpty())
        {
            return -1;
        }
        Servidor.poe(usuario, "Imagem", p.optString("pNomeArquivo"));
        return 1;
    }

    private static Object atualizarSenha(JSONObject p)
    {
        JSONObject usuario = usuario(p.optLong("pIdUsuario"));
        if (usuario == null || !usuario.optString("Senha").equals(p.optString("pSenhaAtual")) || p.optString("pNovaSenha").isEmpty())
        {
            return -1;
        }
        Servidor.poe(usuario, "Senha", p.optString("pNovaSenha"));
        return 1;
    }

    /** Logout: the user's devices are unlinked from the user. */
    private static Object excluirDispositivos(JSONObject p)
    {
        int total = 0;
        JSONArray dispositivos = Servidor.lista(dados(), "dispositivos");
        for (int i = 0; i < dispositivos.length(); i++)
        {
            JSONObject dispositivo = dispositivos.optJSONObject(i);
            if (p.optLong("pIdUsuario") != 0 && dispositivo.optLong("IdUsuario") == p.optLong("pIdUsuario"))
            {
                Servidor.poe(dispositivo, "IdUsuario", 0);
                total++;
            }
        }
        return total;
    }

    private static Object obterUsuario(JSONObject p)
    {
        JSONArray retorno = new JSONArray();
        JSONObject usuario = usuario(p.optLong("pIdUsuario"));
        if (usuario != null)
        {
            retorno.put(Servidor.json("Id", usuario.optInt("Id"), "Email", usuario.optString("Email"), "Login", usuario.optString("Login"),
                    "Nome", usuario.optString("Nome"), "SobreNome", usuario.optString("SobreNome"),
                    "ImagemPerfil", Servidor.urlImagem(usuario.optString("Imagem")), "Genero", usuario.optString("Genero")));
        }
        return retorno;
    }

    //endregion

    //region Arquivo

    /** Base64 image kept in memory and served under /imagens/<name>; "" on failure. */
    private static Object enviarImagem(JSONObject p)
    {
        byte[] conteudo;
        try
        {
            conteudo = Base64.getMimeDecoder().decode(p.optString("pImagemBase64"));
        }
        catch (IllegalArgumentException e)
        {
            return "";
        }
        if (conteudo.length == 0)
        {
            return "";
        }
        String extensao = conteudo.length > 3 && (conteudo[0] & 0xFF) == 0x89 && conteudo[1] == 'P' && conteudo[2] == 'N' && conteudo[3] == 'G' ? "png" : "jpg";
        String nome = (p.optBoolean("pParticipacao") ? "participacao_" : "perfil_") + Servidor.novoId() + "." + extensao;
        Servidor.arquivosEnviados().put(nome, conteudo);
        Servidor.lista(dados(), "arquivos").put(nome);
        return nome;
    }

    //endregion
}
