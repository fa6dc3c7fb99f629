/*
 * Replacement server (stand-in for the maker's SocialBox service and the YouTube, Instagram,
 * Facebook and Twitter APIs):
 * the Facebook Graph API v2.6 subset the app and its Facebook SDK stand-in call (/facebook/v2.6/...).
 */
package servidor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import servidor.Servidor.Requisicao;
import servidor.Servidor.Resposta;

final class Facebook
{
    private static final String[] TIPOS_STATUS = { "nenhum", "mobile_status_update", "created_note", "added_photos",
            "added_video", "shared_story", "created_group", "created_event", "wall_post", "app_created_story",
            "published_story", "tagged_in_photo", "approved_friend" };

    private Facebook()
    {
    }

    private static JSONObject facebook()
    {
        return Servidor.objeto(Servidor.dados(), "facebook");
    }

    private static JSONObject pagina()
    {
        return Servidor.objeto(facebook(), "pagina");
    }

    private static JSONObject logado()
    {
        return Servidor.objeto(facebook(), "usuarioLogado");
    }

    static Resposta tratar(Requisicao pRequisicao)
    {
        String resto = pRequisicao.caminho.substring("/facebook/v2.6/".length());
        String[] partes = resto.split("/");
        String metodo = pRequisicao.metodo;
        String id = Servidor.decodificar(partes[0]);

        if (partes.length == 1 && id.equals("me"))
        {
            return Resposta.json(Servidor.json("id", logado().optString("id"), "name", logado().optString("name")));
        }
        if (partes.length == 1)
        {
            return obterObjeto(id);
        }
        if (partes.length == 2 && partes[1].equals("posts"))
        {
            return Resposta.json(obterPosts(id, resto, pRequisicao));
        }
        if (partes.length == 2 && partes[1].equals("comments"))
        {
            return metodo.equals("POST") ? comentar(id, pRequisicao.param("message")) : Resposta.json(obterComentarios(id, resto, pRequisicao));
        }
        if (partes.length == 2 && partes[1].equals("likes"))
        {
            return curtir(id, metodo);
        }
        if (partes.length == 2 && partes[1].equals("picture"))
        {
            // The bytes come back directly and are always labelled image/png; Graph API answers
            // the picture edge with a redirect to the image unless redirect=false is asked.
            Resposta retorno = new Resposta();
            retorno.tipo = "image/png";
            retorno.corpo = Estatico.obterImagem(imagemPessoa(id));
            return retorno.corpo == null ? erro(404, "Imagem ausente") : retorno;
        }
        return erro(400, "Unknown path components: /" + resto);
    }

    private static Resposta erro(int pStatus, String pMensagem)
    {
        // Every error has type OAuthException, code 100 and no fbtrace_id; Graph API varies these,
        // for example code 2500 for unknown path components.
        return Resposta.json(pStatus, Servidor.json("error", Servidor.json("message", pMensagem, "type", "OAuthException", "code", 100)));
    }

    private static String data(long pData)
    {
        return Servidor.formatar("yyyy-MM-dd'T'HH:mm:ss", pData, "UTC") + "+0000";
    }

    private static String imagemPessoa(String pId)
    {
        if (pId.equals(pagina().optString("id")))
        {
            return pagina().optString("imagem");
        }
        if (pId.equals(logado().optString("id")))
        {
            return logado().optString("imagem");
        }
        JSONObject pessoa = Servidor.buscar(Servidor.lista(facebook(), "pessoas"), "id", pId);
        return pessoa == null ? "avatar_padrao.png" : pessoa.optString("imagem");
    }

    /** Page of a list by offset cursors; "next" is absolute and only present when more remain. */
    private static JSONObject paginar(List<JSONObject> pItens, String pCaminho, Requisicao pRequisicao, int pPadrao)
    {
        int limite = pPadrao;
        int inicio = 0;
        try
        {
            limite = Math.max(1, Integer.parseInt(pRequisicao.param("limit")));
        }
        catch (NumberFormatException e)
        {
        }
        try
        {
            inicio = Math.max(0, Integer.parseInt(pRequisicao.param("after")));
        }
        catch (NumberFormatException e)
        {
        }
        JSONArray dados = new JSONArray();
        for (int i = inicio; i < pItens.size() && i < inicio + limite; i++)
        {
            dados.put(pItens.get(i));
        }
        // Cursors are plain offsets; Graph API cursors are opaque strings, and it also gives a
        // previous link when earlier items exist.
        JSONObject paginacao = Servidor.json("cursors", Servidor.json("before", String.valueOf(inicio), "after", String.valueOf(inicio + limite)));
        if (inicio + limite < pItens.size())
        {
            StringBuilder consulta = new StringBuilder();
            for (String parte : (pRequisicao.consultaBruta == null ? "" : pRequisicao.consultaBruta).split("&"))
            {
                if (!parte.isEmpty() && !parte.startsWith("after="))
                {
                    consulta.append(parte).append('&');
                }
            }
            consulta.append("after=").append(inicio + limite);
            Servidor.poe(paginacao, "next", Servidor.BASE + "/facebook/v2.6/" + pCaminho + "?" + consulta);
        }
        return Servidor.json("data", dados, "paging", paginacao);
    }

    private static Resposta obterObjeto(String pId)
    {
        if (pId.equals(pagina().optString("id")))
        {
            return Resposta.json(Servidor.json("id", pId, "name", pagina().optString("name"),
                    "likes", pagina().optInt("fan_count"), "fan_count", pagina().optInt("fan_count")));
        }
        JSONObject objeto = Servidor.buscar(Servidor.lista(facebook(), "objetos"), "id", pId);
        if (objeto != null)
        {
            int[] tamanho = Servidor.dimensoes(objeto.optString("imagem"));
            return Resposta.json(Servidor.json("id", pId, "width", tamanho[0], "height", tamanho[1],
                    "source", Servidor.urlImagem(objeto.optString("imagem"))));
        }
        JSONObject post = Servidor.buscar(Servidor.lista(facebook(), "posts"), "id", pId);
        if (post != null)
        {
            return Resposta.json(recursoPost(post));
        }
        JSONObject comentario = Servidor.buscar(Servidor.lista(facebook(), "comentarios"), "id", pId);
        if (comentario != null)
        {
            return Resposta.json(recursoComentario(comentario));
        }
        if (pId.equals(logado().optString("id")) || Servidor.buscar(Servidor.lista(facebook(), "pessoas"), "id", pId) != null)
        {
            JSONObject pessoa = pId.equals(logado().optString("id")) ? logado() : Servidor.buscar(Servidor.lista(facebook(), "pessoas"), "id", pId);
            return Resposta.json(Servidor.json("id", pId, "name", pessoa.optString("name")));
        }
        // Graph API answers a missing object with status 400 and type GraphMethodException, not
        // 404.
        return erro(404, "Unsupported get request. Object with ID '" + pId + "' does not exist");
    }

    //region Posts

    private static boolean curtiu(String pId)
    {
        return Servidor.contem(Servidor.lista(facebook(), "curtidasLogado"), pId);
    }

    private static List<JSONObject> comentariosDe(String pId)
    {
        List<JSONObject> retorno = new ArrayList<JSONObject>();
        JSONArray comentarios = Servidor.lista(facebook(), "comentarios");
        for (int i = 0; i < comentarios.length(); i++)
        {
            if (comentarios.optJSONObject(i).optString("alvo").equals(pId))
            {
                retorno.add(comentarios.optJSONObject(i));
            }
        }
        SocialBox.ordenarRecentes(retorno);
        Collections.reverse(retorno);
        return retorno;
    }

    /** Picture of a post: the photo object for photos, else the post's own image. */
    private static String imagemPost(JSONObject pPost)
    {
        JSONObject objeto = Servidor.buscar(Servidor.lista(facebook(), "objetos"), "id", pPost.optString("object_id"));
        if (objeto != null && pPost.optString("imagem").isEmpty())
        {
            return objeto.optString("imagem");
        }
        return pPost.optString("imagem");
    }

    private static void poeSeHouver(JSONObject pObjeto, String pChave, String pValor)
    {
        if (pValor != null && !pValor.isEmpty())
        {
            Servidor.poe(pObjeto, pChave, pValor);
        }
    }

    private static JSONObject recursoPost(JSONObject pPost)
    {
        String id = pPost.optString("id");
        JSONObject autor = Servidor.json("id", pagina().optString("id"), "name", pagina().optString("name"));
        // All fields are sent whatever the fields parameter asks; since v2.4 Graph API returns
        // only a few defaults unless fields names the rest.
        JSONObject retorno = Servidor.json("id", id, "from", autor, "type", pPost.optString("type"),
                "status_type", pPost.optString("status_type"), "created_time", data(Servidor.criado(pPost)),
                "icon", Servidor.urlImagem("fb_icon.png"));
        poeSeHouver(retorno, "message", pPost.optString("message"));
        poeSeHouver(retorno, "name", pPost.optString("name"));
        poeSeHouver(retorno, "description", pPost.optString("description"));
        poeSeHouver(retorno, "link", pPost.optString("link"));
        if (!pPost.optString("link").isEmpty())
        {
            // A fixed host; Graph API sets caption to the link's domain.
            Servidor.poe(retorno, "caption", "127.0.0.1");
        }
        poeSeHouver(retorno, "picture", Servidor.urlImagem(imagemPost(pPost)));
        poeSeHouver(retorno, "object_id", pPost.optString("object_id"));
        poeSeHouver(retorno, "source", pPost.optString("source"));

        List<JSONObject> comentarios = comentariosDe(id);
        // At most one comment goes in data and summary is always present; Graph API returns a page
        // of comments in data, and summary only when summary=true is asked.
        JSONArray primeiros = new JSONArray();
        if (!comentarios.isEmpty())
        {
            JSONObject primeiro = comentarios.get(0);
            primeiros.put(Servidor.json("id", primeiro.optString("id"), "from", primeiro.optJSONObject("from"),
                    "message", primeiro.optString("message"), "created_time", data(Servidor.criado(primeiro))));
        }
        Servidor.poe(retorno, "comments", Servidor.json("data", primeiros,
                "summary", Servidor.json("order", "ranked", "total_count", comentarios.size(), "can_comment", true)));
        // Only the logged-in user can appear in data; Graph API lists a page of the people who
        // liked.
        JSONArray curtidores = new JSONArray();
        if (curtiu(id))
        {
            curtidores.put(Servidor.json("id", logado().optString("id"), "name", logado().optString("name")));
        }
        Servidor.poe(retorno, "likes", Servidor.json("data", curtidores,
                "summary", Servidor.json("total_count", pPost.optInt("curtidas"), "can_like", true, "has_liked", curtiu(id))));
        // Always 0; Graph API leaves shares out of a post nobody shared.
        Servidor.poe(retorno, "shares", Servidor.json("count", 0));
        return retorno;
    }

    private static List<JSONObject> postsRecentes()
    {
        List<JSONObject> retorno = new ArrayList<JSONObject>();
        JSONArray posts = Servidor.lista(facebook(), "posts");
        for (int i = 0; i < posts.length(); i++)
        {
            retorno.add(posts.optJSONObject(i));
        }
        SocialBox.ordenarRecentes(retorno);
        return retorno;
    }

    private static JSONObject obterPosts(String pIdPagina, String pCaminho, Requisicao pRequisicao)
    {
        List<JSONObject> itens = new ArrayList<JSONObject>();
        // Any other id gets an empty list; Graph API answers with that object's posts or an error.
        if (pIdPagina.equals(pagina().optString("id")))
        {
            for (JSONObject post : postsRecentes())
            {
                itens.add(recursoPost(post));
            }
        }
        return paginar(itens, pCaminho, pRequisicao, 25);
    }

    /** SocialBox items (IdModulo 6) of the page posts. */
    static List<JSONObject> itensTimeline()
    {
        List<JSONObject> retorno = new ArrayList<JSONObject>();
        JSONArray posts = Servidor.lista(facebook(), "posts");
        for (int i = 0; i < posts.length(); i++)
        {
            JSONObject post = posts.optJSONObject(i);
            String tipo = post.optString("type");
            int idTipo = tipo.equals("link") ? 1 : tipo.equals("status") ? 2 : tipo.equals("photo") ? 3 : 4;
            int idStatus = 0;
            for (int j = 0; j < TIPOS_STATUS.length; j++)
            {
                if (TIPOS_STATUS[j].equals(post.optString("status_type")))
                {
                    idStatus = j;
                }
            }
            int[] tamanho = Servidor.dimensoes(imagemPost(post));
            JSONObject item = Servidor.json("Id", 600000 + i + 1, "IdAplicacao", 1, "IdModulo", 6,
                    "DataPublicacao", Servidor.dataWcf(Servidor.criado(post)), "IdRedeSocial", post.optString("id"),
                    "NomeCanalUsuarioPaginaBlog", pagina().optString("name"), "Descricao", post.optString("message"),
                    "Imagem", Servidor.urlImagem(imagemPost(post)), "Largura", tamanho[0], "Altura", tamanho[1],
                    "TotalCurtir", post.optInt("curtidas"), "TotalComentario", comentariosDe(post.optString("id")).size(),
                    "IdTipoPostFacebook", idTipo, "IdTipoStatusFacebook", idStatus,
                    "ObjetoIdFacebook", post.optString("object_id"), "LinkFacebook", post.optString("link"),
                    "LinkFacebookTitulo", post.optString("name"), "LinkFacebookDescricao", post.optString("description"),
                    "criado", Servidor.criado(post));
            if (!post.optString("source").isEmpty())
            {
                Servidor.poe(item, "Video", post.optString("source"));
            }
            retorno.add(item);
        }
        return retorno;
    }

    //endregion

    //region Comentarios e curtidas

    private static JSONObject recursoComentario(JSONObject pComentario)
    {
        String id = pComentario.optString("id");
        JSONObject retorno = Servidor.json("id", id, "from", pComentario.optJSONObject("from"),
                "message", pComentario.optString("message"), "can_comment", true,
                "comment_count", comentariosDe(id).size(), "created_time", data(Servidor.criado(pComentario)),
                "like_count", pComentario.optInt("like_count"), "user_likes", curtiu(id));
        JSONObject objeto = Servidor.buscar(Servidor.lista(facebook(), "objetos"), "id", pComentario.optString("anexo"));
        if (objeto != null)
        {
            String imagem = Servidor.urlImagem(objeto.optString("imagem"));
            int[] tamanho = Servidor.dimensoes(objeto.optString("imagem"));
            Servidor.poe(retorno, "attachment", Servidor.json("type", "photo",
                    "target", Servidor.json("id", objeto.optString("id"), "url", Servidor.BASE + "/facebook/v2.6/" + objeto.optString("id")),
                    "url", imagem, "media", Servidor.json("image", Servidor.json("src", imagem, "width", tamanho[0], "height", tamanho[1]))));
        }
        return retorno;
    }

    private static JSONObject obterComentarios(String pId, String pCaminho, Requisicao pRequisicao)
    {
        List<JSONObject> itens = new ArrayList<JSONObject>();
        for (JSONObject comentario : comentariosDe(pId))
        {
            itens.add(recursoComentario(comentario));
        }
        return paginar(itens, pCaminho, pRequisicao, 25);
    }

    private static boolean existe(String pId)
    {
        return Servidor.buscar(Servidor.lista(facebook(), "posts"), "id", pId) != null
                || Servidor.buscar(Servidor.lista(facebook(), "comentarios"), "id", pId) != null;
    }

    private static Resposta comentar(String pIdAlvo, String pMensagem)
    {
        if (!existe(pIdAlvo))
        {
            return erro(404, "Object with ID '" + pIdAlvo + "' does not exist");
        }
        // Only message is read; Graph API also accepts a comment that has just an attachment.
        if (pMensagem.trim().isEmpty())
        {
            return erro(400, "(#100) Missing message or attachment");
        }
        String id = pIdAlvo + "_" + Servidor.novoId();
        Servidor.lista(facebook(), "comentarios").put(Servidor.json("id", id, "alvo", pIdAlvo,
                "from", Servidor.json("id", logado().optString("id"), "name", logado().optString("name")),
                "message", pMensagem, "like_count", 0, "criado", Servidor.agora()));
        return Resposta.json(Servidor.json("id", id));
    }

    private static Resposta curtir(String pId, String pMetodo)
    {
        JSONObject post = Servidor.buscar(Servidor.lista(facebook(), "posts"), "id", pId);
        JSONObject comentario = Servidor.buscar(Servidor.lista(facebook(), "comentarios"), "id", pId);
        if (post == null && comentario == null)
        {
            return erro(404, "Object with ID '" + pId + "' does not exist");
        }
        JSONObject alvo = post != null ? post : comentario;
        String campo = post != null ? "curtidas" : "like_count";
        JSONArray curtidas = Servidor.lista(facebook(), "curtidasLogado");
        int posicao = Servidor.indice(curtidas, pId);
        if (pMetodo.equals("GET"))
        {
            JSONArray dados = new JSONArray();
            if (posicao > -1)
            {
                dados.put(Servidor.json("id", logado().optString("id"), "name", logado().optString("name")));
            }
            // summary is always sent here; Graph API adds it only when summary=true is asked.
            return Resposta.json(Servidor.json("data", dados, "summary", Servidor.json("total_count", alvo.optInt(campo))));
        }
        if (pMetodo.equals("POST") && posicao < 0)
        {
            curtidas.put(pId);
            Servidor.poe(alvo, campo, alvo.optInt(campo) + 1);
        }
        else if (pMetodo.equals("DELETE") && posicao > -1)
        {
            curtidas.remove(posicao);
            Servidor.poe(alvo, campo, Math.max(0, alvo.optInt(campo) - 1));
        }
        return Resposta.json(Servidor.json("success", true));
    }

    //endregion
}
