/*
 * Replacement server (stand-in for the maker's SocialBox service and the YouTube, Instagram,
 * Facebook and Twitter APIs):
 * the YouTube Data API v3 subset and the Google OAuth pages the app calls (/youtube/v3/...,
 * /youtube/o/oauth2/auth, /youtube/o/oauth2/token).
 */
package servidor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import servidor.Servidor.Requisicao;
import servidor.Servidor.Resposta;

final class Youtube
{
    private Youtube()
    {
    }

    private static JSONObject youtube()
    {
        return Servidor.objeto(Servidor.dados(), "youtube");
    }

    private static JSONObject canal()
    {
        return Servidor.objeto(youtube(), "canal");
    }

    private static JSONObject usuario()
    {
        return Servidor.objeto(youtube(), "usuario");
    }

    static Resposta tratar(Requisicao pRequisicao)
    {
        String caminho = pRequisicao.caminho;
        if (caminho.equals("/youtube/o/oauth2/auth"))
        {
            return autorizar(pRequisicao);
        }
        if (caminho.equals("/youtube/o/oauth2/token"))
        {
            return Resposta.json(obterToken(pRequisicao));
        }
        if (caminho.equals("/youtube/oauth2callback"))
        {
            return Resposta.html("<html><body><p>Autorizado.</p></body></html>");
        }
        if (caminho.startsWith("/youtube/embed/"))
        {
            return Resposta.html("<html><body><p>Video " + caminho.substring("/youtube/embed/".length()) + "</p></body></html>");
        }
        if (!caminho.startsWith("/youtube/v3/"))
        {
            return erro(404, "Recurso desconhecido");
        }
        String recurso = caminho.substring("/youtube/v3/".length());
        // Only the access_token query parameter is read, and an Authorization Bearer header is
        // ignored, though the Data API accepts either. Calls for public data also go through
        // without any key, where Google requires an API key or a token.
        boolean comToken = tokenValido(pRequisicao.param("access_token"));
        JSONObject corpo = Servidor.lerJson(pRequisicao.corpo);
        switch (pRequisicao.metodo + " " + recurso)
        {
            case "GET channels":
                return Resposta.json(obterCanais(pRequisicao, comToken));
            case "GET playlistItems":
                return Resposta.json(obterItensLista(pRequisicao));
            case "POST playlistItems":
                return comToken ? incluirItemLista(corpo) : erro(401, "Login Required");
            case "DELETE playlistItems":
                return comToken ? excluirItemLista(pRequisicao.param("id")) : erro(401, "Login Required");
            case "GET videos":
                return Resposta.json(obterVideos(pRequisicao.param("id")));
            case "GET playlists":
                return Resposta.json(obterListas(pRequisicao.param("channelId")));
            case "GET commentThreads":
                return Resposta.json(obterComentarios(pRequisicao, false));
            case "GET comments":
                return Resposta.json(obterComentarios(pRequisicao, true));
            case "POST commentThreads":
                return comToken ? comentar(corpo.optJSONObject("snippet"), false) : erro(401, "Login Required");
            case "POST comments":
                return comToken ? comentar(corpo.optJSONObject("snippet"), true) : erro(401, "Login Required");
            case "GET subscriptions":
                return Resposta.json(obterInscricoes(pRequisicao, comToken));
            case "POST subscriptions":
                return comToken ? inscrever(corpo) : erro(401, "Login Required");
            case "GET search":
                return Resposta.json(procurar(pRequisicao));
            default:
                return erro(404, "Recurso desconhecido: " + recurso);
        }
    }

    /** An access token this server issued and that has not expired yet (unknown or expired ones are refused). */
    private static boolean tokenValido(String pToken)
    {
        JSONObject token = Servidor.buscar(Servidor.lista(youtube(), "tokens"), "access_token", pToken);
        return token != null && token.optLong("expira") > Servidor.agora();
    }

    /** Errors keep status 200 (the app reads every body); the code goes inside. */
    private static Resposta erro(int pCodigo, String pMensagem)
    {
        // The Data API also sends the matching HTTP status and an errors array with reason and
        // domain; here only the code and message are sent.
        return Resposta.json(Servidor.json("error", Servidor.json("code", pCodigo, "message", pMensagem)));
    }

    private static String data(long pData)
    {
        return Servidor.formatar("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", pData, "UTC");
    }

    private static JSONObject itens(JSONArray pItens)
    {
        return Servidor.json("kind", "youtube#listResponse", "items", pItens);
    }

    /** Page of the list by "o<offset>" tokens; nextPageToken only when more items remain. */
    private static JSONObject paginar(List<JSONObject> pItens, Requisicao pRequisicao, int pPadrao)
    {
        int tamanho = pPadrao;
        try
        {
            // maxResults has no upper bound here, while the API rejects values above 50. The page
            // tokens are plain "o" plus an offset, so maxResults 5 read from o0 gives
            // nextPageToken o5. The API's tokens are opaque, and it also returns prevPageToken.
            tamanho = Math.max(1, Integer.parseInt(pRequisicao.param("maxResults")));
        }
        catch (NumberFormatException e)
        {
        }
        int inicio = 0;
        String token = pRequisicao.param("pageToken");
        if (token.startsWith("o"))
        {
            try
            {
                inicio = Math.max(0, Integer.parseInt(token.substring(1)));
            }
            catch (NumberFormatException e)
            {
            }
        }
        JSONArray pagina = new JSONArray();
        for (int i = inicio; i < pItens.size() && i < inicio + tamanho; i++)
        {
            pagina.put(pItens.get(i));
        }
        JSONObject retorno = itens(pagina);
        Servidor.poe(retorno, "pageInfo", Servidor.json("totalResults", pItens.size(), "resultsPerPage", tamanho));
        if (inicio + tamanho < pItens.size())
        {
            Servidor.poe(retorno, "nextPageToken", "o" + (inicio + tamanho));
        }
        return retorno;
    }

    //region Videos

    static JSONObject video(String pId)
    {
        return Servidor.buscar(Servidor.lista(youtube(), "videos"), "id", pId);
    }

    /** Channel videos, newest first. */
    private static List<JSONObject> videosCanal()
    {
        List<JSONObject> retorno = new ArrayList<JSONObject>();
        JSONArray videos = Servidor.lista(youtube(), "videos");
        for (int i = 0; i < videos.length(); i++)
        {
            retorno.add(videos.optJSONObject(i));
        }
        SocialBox.ordenarRecentes(retorno);
        return retorno;
    }

    private static int totalComentarios(String pIdVideo)
    {
        int total = 0;
        JSONArray comentarios = Servidor.lista(youtube(), "comentarios");
        for (int i = 0; i < comentarios.length(); i++)
        {
            if (comentarios.optJSONObject(i).optString("videoId").equals(pIdVideo))
            {
                total++;
            }
        }
        return total;
    }

    private static JSONObject recursoVideo(JSONObject pVideo)
    {
        String imagem = Servidor.urlImagem(pVideo.optString("thumb"));
        JSONObject miniaturas = Servidor.json(
                "default", Servidor.json("url", imagem, "width", 120, "height", 90),
                "medium", Servidor.json("url", imagem, "width", 320, "height", 180),
                "high", Servidor.json("url", imagem, "width", 480, "height", 360));
        JSONObject snippet = Servidor.json("publishedAt", data(Servidor.criado(pVideo)), "channelId", canal().optString("id"),
                "channelTitle", canal().optString("title"), "title", pVideo.optString("title"),
                "description", pVideo.optString("description"), "thumbnails", miniaturas);
        // The API sends these statistics as strings; here they are numbers, and dislikeCount is
        // always 0.
        JSONObject estatisticas = Servidor.json("viewCount", pVideo.optInt("viewCount"), "likeCount", pVideo.optInt("likeCount"),
                "dislikeCount", 0, "favoriteCount", 0, "commentCount", totalComentarios(pVideo.optString("id")));
        return Servidor.json("kind", "youtube#video", "id", pVideo.optString("id"), "snippet", snippet,
                "contentDetails", Servidor.json("duration", pVideo.optString("duration")), "statistics", estatisticas);
    }

    private static JSONObject obterVideos(String pIds)
    {
        JSONArray retorno = new JSONArray();
        for (String id : pIds.split(","))
        {
            JSONObject video = video(id);
            if (video != null)
            {
                retorno.put(recursoVideo(video));
            }
        }
        return itens(retorno);
    }

    private static JSONObject procurar(Requisicao pRequisicao)
    {
        JSONArray retorno = new JSONArray();
        if (pRequisicao.param("channelId").equals(canal().optString("id")))
        {
            // Search ignores maxResults, pageToken and type, stops at 10 results and never gives
            // nextPageToken, while the API defaults to 5 results per page and pages through the
            // rest. An empty q splits into one empty word, so the first 10 channel videos all
            // match.
            String[] palavras = pRequisicao.param("q").toLowerCase(Locale.ROOT).trim().split("[\\s+]+");
            for (JSONObject video : videosCanal())
            {
                String texto = (video.optString("title") + " " + video.optString("description")).toLowerCase(Locale.ROOT);
                boolean todas = true;
                for (String palavra : palavras)
                {
                    todas = todas && texto.contains(palavra);
                }
                if (todas && retorno.length() < 10)
                {
                    retorno.put(Servidor.json("kind", "youtube#searchResult",
                            "id", Servidor.json("kind", "youtube#video", "videoId", video.optString("id")),
                            "snippet", Servidor.json("publishedAt", data(Servidor.criado(video)), "channelId", canal().optString("id"),
                                    "title", video.optString("title"), "description", video.optString("description"))));
                }
            }
        }
        return itens(retorno);
    }

    /** Timeline items (IdModulo 4) of the channel uploads; a hidden view count (null) goes out as null. */
    static List<JSONObject> itensTimeline()
    {
        List<JSONObject> retorno = new ArrayList<JSONObject>();
        JSONArray videos = Servidor.lista(youtube(), "videos");
        for (int i = 0; i < videos.length(); i++)
        {
            JSONObject video = videos.optJSONObject(i);
            retorno.add(Servidor.json("Id", 400000 + i + 1, "IdAplicacao", 1, "IdModulo", 4,
                    "DataPublicacao", Servidor.dataWcf(Servidor.criado(video)), "IdRedeSocial", video.optString("id"),
                    "NomeCanalUsuarioPaginaBlog", canal().optString("title"), "Titulo", video.optString("title"),
                    "Descricao", video.optString("description"), "Imagem", Servidor.urlImagem(video.optString("thumb")),
                    "TempoDoVideo", video.optString("duration"), "TotalCurtir", video.optInt("likeCount"),
                    "TotalComentario", totalComentarios(video.optString("id")), "TotalVisualizacoes", video.isNull("viewCount") && video.has("viewCount") ? JSONObject.NULL : video.optInt("viewCount"),
                    "criado", Servidor.criado(video)));
        }
        return retorno;
    }

    //endregion

    //region Canais e listas

    private static JSONObject obterCanais(Requisicao pRequisicao, boolean pComToken)
    {
        JSONArray retorno = new JSONArray();
        if (pRequisicao.param("mine").equals("true"))
        {
            // When mine=true comes without a valid token, the list comes back empty, where the API
            // answers 401.
            if (pComToken)
            {
                retorno.put(Servidor.json("kind", "youtube#channel", "id", usuario().optString("channelId"),
                        "contentDetails", Servidor.json("googlePlusUserId", usuario().optString("googlePlusUserId"),
                                "relatedPlaylists", Servidor.json("likes", usuario().optString("likes"), "uploads", usuario().optString("uploads")))));
            }
        }
        else if (pRequisicao.param("id").equals(canal().optString("id")))
        {
            retorno.put(Servidor.json("kind", "youtube#channel", "id", canal().optString("id"),
                    "snippet", Servidor.json("title", canal().optString("title"), "description", ""),
                    "statistics", Servidor.json("subscriberCount", String.valueOf(canal().optInt("subscriberCount")),
                            "viewCount", String.valueOf(canal().optInt("viewCount")),
                            "videoCount", String.valueOf(Servidor.lista(youtube(), "videos").length())),
                    "contentDetails", Servidor.json("relatedPlaylists", Servidor.json("uploads", canal().optString("uploads")))));
        }
        return itens(retorno);
    }

    /** Video ids of a playlist: channel uploads, the user's likes, or a channel playlist. */
    private static List<String> videosLista(String pIdLista)
    {
        List<String> retorno = new ArrayList<String>();
        if (pIdLista.equals(canal().optString("uploads")))
        {
            for (JSONObject video : videosCanal())
            {
                retorno.add(video.optString("id"));
            }
        }
        else
        {
            JSONArray ids = pIdLista.equals(usuario().optString("likes")) ? Servidor.lista(youtube(), "likes") : null;
            JSONObject lista = Servidor.buscar(Servidor.lista(youtube(), "playlists"), "id", pIdLista);
            if (lista != null)
            {
                ids = Servidor.lista(lista, "videos");
            }
            for (int i = 0; ids != null && i < ids.length(); i++)
            {
                retorno.add(ids.optString(i));
            }
        }
        return retorno;
    }

    private static JSONObject recursoItemLista(String pIdLista, String pIdVideo, int pPosicao)
    {
        JSONObject video = video(pIdVideo);
        JSONObject recurso = Servidor.json("kind", "youtube#video", "videoId", pIdVideo);
        return Servidor.json("kind", "youtube#playlistItem", "id", pIdLista + "_" + pIdVideo,
                "snippet", Servidor.json("title", video == null ? "" : video.optString("title"),
                        "publishedAt", data(video == null ? Servidor.agora() : Servidor.criado(video)),
                        "playlistId", pIdLista, "position", pPosicao, "resourceId", recurso),
                "contentDetails", Servidor.json("videoId", pIdVideo));
    }

    private static JSONObject obterItensLista(Requisicao pRequisicao)
    {
        String idLista = pRequisicao.param("playlistId");
        List<JSONObject> itens = new ArrayList<JSONObject>();
        List<String> videos = videosLista(idLista);
        for (int i = 0; i < videos.size(); i++)
        {
            if (pRequisicao.param("videoId").isEmpty() || pRequisicao.param("videoId").equals(videos.get(i)))
            {
                itens.add(recursoItemLista(idLista, videos.get(i), i));
            }
        }
        return paginar(itens, pRequisicao, 5);
    }

    private static Resposta incluirItemLista(JSONObject pCorpo)
    {
        JSONObject snippet = pCorpo.optJSONObject("snippet");
        String idLista = snippet == null ? "" : snippet.optString("playlistId");
        JSONObject recurso = snippet == null ? null : snippet.optJSONObject("resourceId");
        String idVideo = recurso == null ? "" : recurso.optString("videoId");
        JSONObject video = video(idVideo);
        if (video == null)
        {
            return erro(404, "videoNotFound");
        }
        JSONArray ids;
        if (idLista.equals(usuario().optString("likes")))
        {
            ids = Servidor.lista(youtube(), "likes");
            if (!Servidor.contem(ids, idVideo))
            {
                Servidor.poe(video, "likeCount", video.optInt("likeCount") + 1);
            }
        }
        else
        {
            JSONObject lista = Servidor.buscar(Servidor.lista(youtube(), "playlists"), "id", idLista);
            if (lista == null)
            {
                return erro(404, "playlistNotFound");
            }
            ids = Servidor.lista(lista, "videos");
        }
        if (!Servidor.contem(ids, idVideo))
        {
            ids.put(idVideo);
        }
        return Resposta.json(recursoItemLista(idLista, idVideo, Servidor.indice(ids, idVideo)));
    }

    private static Resposta excluirItemLista(String pIdItem)
    {
        // DELETE always answers with an empty object, even for an unknown item, while the API
        // replies 204 with no body and 404 for an unknown id.
        String likes = usuario().optString("likes");
        if (pIdItem.startsWith(likes + "_"))
        {
            String idVideo = pIdItem.substring(likes.length() + 1);
            JSONArray ids = Servidor.lista(youtube(), "likes");
            int posicao = Servidor.indice(ids, idVideo);
            JSONObject video = video(idVideo);
            if (posicao > -1)
            {
                ids.remove(posicao);
                if (video != null)
                {
                    Servidor.poe(video, "likeCount", Math.max(0, video.optInt("likeCount") - 1));
                }
            }
            return Resposta.json(new JSONObject());
        }
        JSONArray listas = Servidor.lista(youtube(), "playlists");
        for (int i = 0; i < listas.length(); i++)
        {
            String idLista = listas.optJSONObject(i).optString("id");
            if (pIdItem.startsWith(idLista + "_"))
            {
                JSONArray ids = Servidor.lista(listas.optJSONObject(i), "videos");
                int posicao = Servidor.indice(ids, pIdItem.substring(idLista.length() + 1));
                if (posicao > -1)
                {
                    ids.remove(posicao);
                }
            }
        }
        return Resposta.json(new JSONObject());
    }

    private static JSONObject obterListas(String pIdCanal)
    {
        JSONArray retorno = new JSONArray();
        if (pIdCanal.equals(canal().optString("id")))
        {
            JSONArray listas = Servidor.lista(youtube(), "playlists");
            for (int i = 0; i < listas.length(); i++)
            {
                JSONObject lista = listas.optJSONObject(i);
                retorno.put(Servidor.json("kind", "youtube#playlist", "id", lista.optString("id"),
                        "snippet", Servidor.json("title", lista.optString("title"), "channelId", pIdCanal),
                        "contentDetails", Servidor.json("itemCount", Servidor.lista(lista, "videos").length())));
            }
        }
        return itens(retorno);
    }

    //endregion

    //region Comentarios

    private static JSONObject recursoComentario(JSONObject pComentario)
    {
        JSONObject snippet = Servidor.json("videoId", pComentario.optString("videoId"),
                "authorDisplayName", pComentario.optString("autor"),
                "authorProfileImageUrl", Servidor.urlImagem(pComentario.optString("autorImagem")),
                "textDisplay", pComentario.optString("texto"), "textOriginal", pComentario.optString("texto"),
                "likeCount", pComentario.optInt("likeCount"),
                "publishedAt", data(Servidor.criado(pComentario)), "updatedAt", data(Servidor.criado(pComentario)));
        if (!pComentario.optString("parentId").isEmpty())
        {
            Servidor.poe(snippet, "parentId", pComentario.optString("parentId"));
        }
        return Servidor.json("kind", "youtube#comment", "id", pComentario.optString("id"), "snippet", snippet);
    }

    private static List<JSONObject> respostas(String pIdComentario)
    {
        List<JSONObject> retorno = new ArrayList<JSONObject>();
        JSONArray comentarios = Servidor.lista(youtube(), "comentarios");
        for (int i = 0; i < comentarios.length(); i++)
        {
            if (comentarios.optJSONObject(i).optString("parentId").equals(pIdComentario))
            {
                retorno.add(comentarios.optJSONObject(i));
            }
        }
        return retorno;
    }

    private static JSONObject recursoConversa(JSONObject pComentario)
    {
        return Servidor.json("kind", "youtube#commentThread", "id", pComentario.optString("id"),
                "snippet", Servidor.json("channelId", canal().optString("id"), "videoId", pComentario.optString("videoId"),
                        "canReply", true, "totalReplyCount", respostas(pComentario.optString("id")).size(),
                        "topLevelComment", recursoComentario(pComentario)));
    }

    /** Threads of a video newest first, or replies of a comment oldest first; 20 per page. */
    private static JSONObject obterComentarios(Requisicao pRequisicao, boolean pRespostas)
    {
        List<JSONObject> selecionados = new ArrayList<JSONObject>();
        if (pRespostas)
        {
            selecionados = respostas(pRequisicao.param("parentId"));
            SocialBox.ordenarRecentes(selecionados);
            Collections.reverse(selecionados);
        }
        else
        {
            JSONArray comentarios = Servidor.lista(youtube(), "comentarios");
            for (int i = 0; i < comentarios.length(); i++)
            {
                JSONObject comentario = comentarios.optJSONObject(i);
                if (comentario.optString("parentId").isEmpty() && comentario.optString("videoId").equals(pRequisicao.param("videoId")))
                {
                    selecionados.add(comentario);
                }
            }
            SocialBox.ordenarRecentes(selecionados);
        }
        List<JSONObject> recursos = new ArrayList<JSONObject>();
        for (JSONObject comentario : selecionados)
        {
            recursos.add(pRespostas ? recursoComentario(comentario) : recursoConversa(comentario));
        }
        return paginar(recursos, pRequisicao, 20);
    }

    private static Resposta comentar(JSONObject pSnippet, boolean pResposta)
    {
        if (pSnippet == null)
        {
            return erro(400, "snippet required");
        }
        String texto = pResposta ? pSnippet.optString("textOriginal") : "";
        String idVideo = pSnippet.optString("videoId");
        String idPai = "";
        if (pResposta)
        {
            idPai = pSnippet.optString("parentId");
            JSONObject pai = Servidor.buscar(Servidor.lista(youtube(), "comentarios"), "id", idPai);
            if (pai == null)
            {
                return erro(404, "commentNotFound");
            }
            idVideo = pai.optString("videoId");
        }
        else
        {
            JSONObject comentario = pSnippet.optJSONObject("topLevelComment");
            JSONObject snippetComentario = comentario == null ? null : comentario.optJSONObject("snippet");
            texto = snippetComentario == null ? "" : snippetComentario.optString("textOriginal");
        }
        if (video(idVideo) == null)
        {
            return erro(404, "videoNotFound");
        }
        if (texto.trim().isEmpty())
        {
            return erro(400, "commentTextRequired");
        }
        JSONObject novo = Servidor.json("id", "cm" + Servidor.novoId(), "videoId", idVideo, "parentId", idPai,
                "autor", usuario().optString("nome"), "autorImagem", usuario().optString("imagem"), "texto", texto,
                "likeCount", 0, "criado", Servidor.agora());
        Servidor.lista(youtube(), "comentarios").put(novo);
        return Resposta.json(pResposta ? recursoComentario(novo) : recursoConversa(novo));
    }

    //endregion

    //region Inscricoes

    private static JSONObject recursoInscricao()
    {
        return Servidor.json("kind", "youtube#subscription", "id", "sub_" + usuario().optString("channelId") + "_" + canal().optString("id"),
                "snippet", Servidor.json("title", canal().optString("title"), "channelId", usuario().optString("channelId"),
                        "resourceId", Servidor.json("kind", "youtube#channel", "channelId", canal().optString("id"))),
                "contentDetails", Servidor.json("totalItemCount", Servidor.lista(youtube(), "videos").length(), "newItemCount", 0));
    }

    private static JSONObject obterInscricoes(Requisicao pRequisicao, boolean pComToken)
    {
        JSONArray retorno = new JSONArray();
        if (pComToken && usuario().optBoolean("inscrito") && pRequisicao.param("forChannelId").equals(canal().optString("id")))
        {
            retorno.put(recursoInscricao());
        }
        return itens(retorno);
    }

    private static Resposta inscrever(JSONObject pCorpo)
    {
        JSONObject snippet = pCorpo.optJSONObject("snippet");
        JSONObject recurso = snippet == null ? null : snippet.optJSONObject("resourceId");
        if (recurso == null || !recurso.optString("channelId").equals(canal().optString("id")))
        {
            return erro(404, "publisherNotFound");
        }
        // A second subscription returns the existing one again, where the API answers 400
        // subscriptionDuplicate.
        if (!usuario().optBoolean("inscrito"))
        {
            Servidor.poe(usuario(), "inscrito", true);
            Servidor.poe(canal(), "subscriberCount", canal().optInt("subscriberCount") + 1);
        }
        return Resposta.json(recursoInscricao());
    }

    //endregion

    //region OAuth

    /** Sign-in page: answers at once with a redirect carrying a new code. */
    private static Resposta autorizar(Requisicao pRequisicao)
    {
        // No consent page is shown, client_id and scope are not checked, and the state parameter
        // is not passed back in the redirect, unlike Google's endpoint.
        String retorno = pRequisicao.param("redirect_uri");
        if (retorno.isEmpty())
        {
            return Resposta.html("<html><body><p>redirect_uri ausente</p></body></html>");
        }
        String codigo = "cod_" + Servidor.novoId();
        Servidor.lista(youtube(), "codigos").put(codigo);
        return Resposta.redirecionar(retorno + (retorno.contains("?") ? "&" : "?") + "code=" + codigo);
    }

    private static JSONObject obterToken(Requisicao pRequisicao)
    {
        String tipo = pRequisicao.param("grant_type");
        String refresh = pRequisicao.param("refresh_token");
        // Any non-empty code is accepted, not only one that autorizar stored, and the code is not
        // used up. client_id and client_secret are not checked either, while Google accepts each
        // issued code only once and only from the matching client.
        if (tipo.equals("authorization_code") && !pRequisicao.param("code").isEmpty())
        {
            refresh = "rt_" + Servidor.novoId();
        }
        else if (!tipo.equals("refresh_token") || refresh.isEmpty())
        {
            return Servidor.json("error", "invalid_grant");
        }
        JSONObject token = Servidor.json("access_token", "ya29_" + Servidor.novoId(), "token_type", "Bearer", "expires_in", 3600);
        Servidor.lista(youtube(), "tokens").put(Servidor.json("access_token", token.optString("access_token"), "refresh_token", refresh,
                "expira", Servidor.agora() + 3600 * 1000L));
        if (tipo.equals("authorization_code"))
        {
            Servidor.poe(token, "refresh_token", refresh);
        }
        return token;
    }

    //endregion
}
