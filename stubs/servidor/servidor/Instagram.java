/*
 * Replacement server (stand-in for the maker's SocialBox service and the YouTube, Instagram,
 * Facebook and Twitter APIs):
 * the Instagram API v1 subset and its sign-in page (/instagram/v1/..., /instagram/oauth/authorize).
 */
package servidor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import servidor.Servidor.Requisicao;
import servidor.Servidor.Resposta;

final class Instagram
{
    private Instagram()
    {
    }

    private static JSONObject instagram()
    {
        return Servidor.objeto(Servidor.dados(), "instagram");
    }

    private static JSONObject usuario()
    {
        return Servidor.objeto(instagram(), "usuario");
    }

    static Resposta tratar(Requisicao pRequisicao)
    {
        String caminho = pRequisicao.caminho;
        if (caminho.equals("/instagram/oauth/authorize"))
        {
            return autorizar(pRequisicao);
        }
        if (!caminho.startsWith("/instagram/v1/"))
        {
            return Resposta.html("<html><body><p>Instagram</p></body></html>");
        }
        String[] partes = caminho.substring("/instagram/v1/".length()).split("/");
        boolean comToken = !pRequisicao.param("access_token").isEmpty();
        String metodo = pRequisicao.metodo;

        if (partes[0].equals("users") && partes.length == 2)
        {
            // Without an access_token, users/self answers code 200 with no data field, while the
            // Instagram API rejected such a call with an OAuthParameterException.
            return Resposta.json(ok(partes[1].equals("self") ? (comToken ? recursoUsuarioLogado() : null) : recursoUsuario(partes[1])));
        }
        if (partes[0].equals("users") && partes.length == 4 && partes[2].equals("media") && partes[3].equals("recent"))
        {
            return Resposta.json(listarMidias(midiasUsuario(partes[1]), pRequisicao, comToken, "next_max_id"));
        }
        if (partes[0].equals("tags") && partes.length == 4 && partes[2].equals("media") && partes[3].equals("recent"))
        {
            return Resposta.json(listarMidias(midiasHashtag(partes[1]), pRequisicao, comToken, "next_max_tag_id"));
        }
        if (partes[0].equals("users") && partes.length == 3 && partes[2].equals("relationship"))
        {
            return relacionamento(partes[1], metodo, pRequisicao, comToken);
        }
        if (partes[0].equals("media") && partes.length == 3 && partes[2].equals("likes"))
        {
            return curtir(partes[1], metodo, comToken);
        }
        if (partes[0].equals("media") && partes.length == 3 && partes[1].equals("shortcode"))
        {
            JSONObject midia = Servidor.buscar(Servidor.lista(instagram(), "midias"), "shortcode", partes[2]);
            if (midia == null)
            {
                return Resposta.json(Servidor.json("meta", Servidor.json("code", 400, "error_type", "APINotFoundError")));
            }
            return Resposta.json(ok(recursoMidia(midia, comToken)));
        }
        return Resposta.json(Servidor.json("meta", Servidor.json("code", 400, "error_type", "APINotFoundError",
                "error_message", "invalid endpoint")));
    }

    private static JSONObject ok(Object pDados)
    {
        JSONObject retorno = Servidor.json("meta", Servidor.json("code", 200));
        if (pDados != null)
        {
            Servidor.poe(retorno, "data", pDados);
        }
        return retorno;
    }

    //region Usuarios

    private static JSONObject recursoUsuario(String pId)
    {
        if (pId.equals(usuario().optString("id")))
        {
            return Servidor.json("id", pId, "username", usuario().optString("username"), "full_name", usuario().optString("full_name"),
                    "profile_picture", Servidor.urlImagem(usuario().optString("profile_picture")), "bio", "", "website", "",
                    "counts", Servidor.json("media", Servidor.lista(instagram(), "midias").length(),
                            "follows", usuario().optInt("follows"), "followed_by", usuario().optInt("followed_by")));
        }
        JSONObject logado = Servidor.objeto(instagram(), "usuarioLogado");
        boolean ehLogado = pId.equals(logado.optString("id"));
        // Any id other than the configured profile or the signed-in user gets a made-up username,
        // "user" plus the id, an empty name and zero counts, where Instagram returns the real
        // account.
        return Servidor.json("id", pId, "username", ehLogado ? logado.optString("username") : "user" + pId,
                "full_name", ehLogado ? logado.optString("full_name") : "", "profile_picture",
                Servidor.urlImagem(ehLogado ? logado.optString("profile_picture") : "avatar_padrao.png"), "bio", "", "website", "",
                "counts", Servidor.json("media", 0, "follows", 0, "followed_by", 0));
    }

    private static JSONObject recursoUsuarioLogado()
    {
        return recursoUsuario(Servidor.objeto(instagram(), "usuarioLogado").optString("id"));
    }

    private static Resposta relacionamento(String pId, String pMetodo, Requisicao pRequisicao, boolean pComToken)
    {
        if (!pComToken)
        {
            return Resposta.json(Servidor.json("meta", Servidor.json("code", 400, "error_type", "OAuthParameterException")));
        }
        // Follow and unfollow only change state for the configured profile; for any other id the
        // status stays none, while Instagram acts on whatever user id is given.
        boolean perfil = pId.equals(usuario().optString("id"));
        if (pMetodo.equals("POST") && perfil)
        {
            String acao = pRequisicao.param("action");
            if (acao.equals("follow") && !instagram().optBoolean("segue"))
            {
                Servidor.poe(instagram(), "segue", true);
                Servidor.poe(usuario(), "followed_by", usuario().optInt("followed_by") + 1);
            }
            else if (acao.equals("unfollow") && instagram().optBoolean("segue"))
            {
                Servidor.poe(instagram(), "segue", false);
                Servidor.poe(usuario(), "followed_by", Math.max(0, usuario().optInt("followed_by") - 1));
            }
        }
        String estado = perfil && instagram().optBoolean("segue") ? "follows" : "none";
        JSONObject dados = Servidor.json("outgoing_status", estado);
        if (pMetodo.equals("GET"))
        {
            Servidor.poe(dados, "incoming_status", "none");
        }
        return Resposta.json(ok(dados));
    }

    //endregion

    //region Midias

    private static List<JSONObject> todasMidias()
    {
        List<JSONObject> retorno = new ArrayList<JSONObject>();
        JSONArray midias = Servidor.lista(instagram(), "midias");
        for (int i = 0; i < midias.length(); i++)
        {
            retorno.add(midias.optJSONObject(i));
        }
        SocialBox.ordenarRecentes(retorno);
        return retorno;
    }

    private static List<JSONObject> midiasUsuario(String pId)
    {
        return pId.equals(usuario().optString("id")) ? todasMidias() : new ArrayList<JSONObject>();
    }

    private static List<JSONObject> midiasHashtag(String pHashtag)
    {
        List<JSONObject> retorno = new ArrayList<JSONObject>();
        String procurada = "#" + Servidor.decodificar(pHashtag).toLowerCase(Locale.ROOT);
        for (JSONObject midia : todasMidias())
        {
            for (String palavra : midia.optString("legenda").toLowerCase(Locale.ROOT).split("[^#\\p{L}\\p{N}_]+"))
            {
                if (palavra.equals(procurada))
                {
                    retorno.add(midia);
                    break;
                }
            }
        }
        return retorno;
    }

    private static boolean curtiu(JSONObject pMidia)
    {
        return Servidor.contem(Servidor.lista(instagram(), "curtidasLogado"), pMidia.optString("id"));
    }

    private static JSONObject imagemRecurso(String pUrl, int pLargura, int pAltura)
    {
        return Servidor.json("url", pUrl, "width", pLargura, "height", pAltura);
    }

    private static JSONObject recursoMidia(JSONObject pMidia, boolean pComToken)
    {
        String imagem = Servidor.urlImagem(pMidia.optString("imagem"));
        int[] tamanho = Servidor.dimensoes(pMidia.optString("imagem"));
        // Thumbnail and low_resolution reuse the standard_resolution file with fixed sizes, the
        // comment count is always 0 and tags is always empty, whereas Instagram gives a separate
        // URL per size, the real comment count and the caption's hashtags.
        JSONObject retorno = Servidor.json("id", pMidia.optString("id"), "type", pMidia.optString("tipo", "image"),
                "link", Servidor.BASE + "/instagram/p/" + pMidia.optString("shortcode") + "/",
                "created_time", String.valueOf(Servidor.criado(pMidia) / 1000),
                "images", Servidor.json("thumbnail", imagemRecurso(imagem, 150, 150),
                        "low_resolution", imagemRecurso(imagem, 320, 320),
                        "standard_resolution", imagemRecurso(imagem, tamanho[0], tamanho[1])),
                "caption", Servidor.json("text", pMidia.optString("legenda")),
                "likes", Servidor.json("count", pMidia.optInt("curtidas")),
                "comments", Servidor.json("count", 0),
                "user_has_liked", pComToken && curtiu(pMidia),
                "tags", new JSONArray(),
                "user", Servidor.json("id", usuario().optString("id"), "username", usuario().optString("username"),
                        "full_name", usuario().optString("full_name"),
                        "profile_picture", Servidor.urlImagem(usuario().optString("profile_picture"))));
        if (!pMidia.optString("video").isEmpty())
        {
            String video = Servidor.urlImagem(pMidia.optString("video"));
            Servidor.poe(retorno, "videos", Servidor.json("low_resolution", imagemRecurso(video, 480, 480),
                    "standard_resolution", imagemRecurso(video, 640, 640)));
        }
        return retorno;
    }

    /** "count" items after max_id (exclusive); pagination only when more remain. */
    private static JSONObject listarMidias(List<JSONObject> pMidias, Requisicao pRequisicao, boolean pComToken, String pCursor)
    {
        int quantidade = 20;
        try
        {
            quantidade = Math.max(1, Integer.parseInt(pRequisicao.param("count")));
        }
        catch (NumberFormatException e)
        {
        }
        int inicio = 0;
        String maxId = pRequisicao.param(pCursor.equals("next_max_id") ? "max_id" : "max_tag_id");
        if (maxId.isEmpty())
        {
            maxId = pRequisicao.param("max_id");
        }
        for (int i = 0; !maxId.isEmpty() && i < pMidias.size(); i++)
        {
            if (pMidias.get(i).optString("id").equals(maxId))
            {
                inicio = i + 1;
            }
        }
        JSONArray dados = new JSONArray();
        for (int i = inicio; i < pMidias.size() && i < inicio + quantidade; i++)
        {
            dados.put(recursoMidia(pMidias.get(i), pComToken));
        }
        JSONObject retorno = ok(dados);
        if (inicio + quantidade < pMidias.size())
        {
            // The pagination object holds only the cursor id, without the next_url that Instagram
            // also sends.
            Servidor.poe(retorno, "pagination", Servidor.json(pCursor, pMidias.get(inicio + quantidade - 1).optString("id")));
        }
        return retorno;
    }

    private static Resposta curtir(String pIdMidia, String pMetodo, boolean pComToken)
    {
        JSONObject midia = Servidor.buscar(Servidor.lista(instagram(), "midias"), "id", pIdMidia);
        if (!pComToken || midia == null)
        {
            return Resposta.json(Servidor.json("meta", Servidor.json("code", 400, "error_type", pComToken ? "APINotFoundError" : "OAuthParameterException")));
        }
        JSONArray curtidas = Servidor.lista(instagram(), "curtidasLogado");
        int posicao = Servidor.indice(curtidas, pIdMidia);
        if (pMetodo.equals("POST") && posicao < 0)
        {
            curtidas.put(pIdMidia);
            Servidor.poe(midia, "curtidas", midia.optInt("curtidas") + 1);
        }
        else if (pMetodo.equals("DELETE") && posicao > -1)
        {
            curtidas.remove(posicao);
            Servidor.poe(midia, "curtidas", Math.max(0, midia.optInt("curtidas") - 1));
        }
        return Resposta.json(ok(null));
    }

    /** SocialBox items (IdModulo 5) of the configured profile; pIdUsuario null = timeline. */
    static List<JSONObject> itensTimeline(String pIdUsuario)
    {
        List<JSONObject> retorno = new ArrayList<JSONObject>();
        if (pIdUsuario != null && !pIdUsuario.equals(usuario().optString("id")))
        {
            return retorno;
        }
        JSONArray midias = Servidor.lista(instagram(), "midias");
        for (int i = 0; i < midias.length(); i++)
        {
            JSONObject midia = midias.optJSONObject(i);
            int[] tamanho = Servidor.dimensoes(midia.optString("imagem"));
            JSONObject item = Servidor.json("Id", 500000 + i + 1, "IdAplicacao", 1, "IdModulo", 5,
                    "DataPublicacao", Servidor.dataWcf(Servidor.criado(midia)), "IdRedeSocial", midia.optString("id"),
                    "NomeCanalUsuarioPaginaBlog", usuario().optString("username"), "Descricao", midia.optString("legenda"),
                    "Imagem", Servidor.urlImagem(midia.optString("imagem")), "Largura", tamanho[0], "Altura", tamanho[1],
                    "TotalCurtir", midia.optInt("curtidas"), "criado", Servidor.criado(midia));
            if (!midia.optString("video").isEmpty())
            {
                Servidor.poe(item, "Video", Servidor.urlImagem(midia.optString("video")));
            }
            retorno.add(item);
        }
        return retorno;
    }

    //endregion

    /** Sign-in page: answers at once with a redirect carrying a new token in the fragment. */
    private static Resposta autorizar(Requisicao pRequisicao)
    {
        String retorno = pRequisicao.param("redirect_uri");
        if (retorno.isEmpty())
        {
            return Resposta.html("<html><body><p>redirect_uri ausente</p></body></html>");
        }
        String token = "igtoken_" + Servidor.novoId();
        Servidor.lista(instagram(), "tokens").put(token);
        return Resposta.redirecionar(retorno + "#access_token=" + token);
    }
}
