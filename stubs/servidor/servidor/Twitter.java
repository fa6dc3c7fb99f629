/*
 * Replacement server (stand-in for the maker's SocialBox service and the YouTube, Instagram,
 * Facebook and Twitter APIs):
 * the Twitter REST API 1.1 subset the Twitter SDK stand-in sends (/twitter/1.1/....json). Parameters
 * come in the query or in a form body.
 */
package servidor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import servidor.Servidor.Requisicao;
import servidor.Servidor.Resposta;

final class Twitter
{
    /**
     * Without the UNICODE_CHARACTER_CLASS flag, \w matches only ASCII letters, digits and
     * underscore, so a hashtag such as #ação ends at the first accented letter, unlike Twitter.
     */
    private static final Pattern HASHTAG = Pattern.compile("#(\\w+)");
    private static final Pattern MENCAO = Pattern.compile("@(\\w+)");
    private static final Pattern URL = Pattern.compile("https?://\\S+");

    private Twitter()
    {
    }

    private static JSONObject twitter()
    {
        return Servidor.objeto(Servidor.dados(), "twitter");
    }

    private static long logado()
    {
        return twitter().optLong("usuarioLogado");
    }

    /**
     * Requests are answered without checking any OAuth signature or credentials, whereas Twitter
     * refuses unsigned calls with a 401 error.
     */
    static Resposta tratar(Requisicao pRequisicao)
    {
        String caminho = pRequisicao.caminho;
        if (!caminho.startsWith("/twitter/1.1/"))
        {
            return Resposta.html("<html><body><p>Twitter</p></body></html>");
        }
        String recurso = caminho.substring("/twitter/1.1/".length());
        String metodo = pRequisicao.metodo;
        if (metodo.equals("GET") && recurso.equals("statuses/user_timeline.json"))
        {
            return linhaDoTempo(pRequisicao);
        }
        if (metodo.equals("GET") && recurso.equals("account/verify_credentials.json"))
        {
            return Resposta.json(recursoUsuario(usuario(logado())));
        }
        if (metodo.equals("POST") && recurso.startsWith("statuses/retweet/") && recurso.endsWith(".json"))
        {
            return retweetar(idDoCaminho(recurso, "statuses/retweet/"));
        }
        if (metodo.equals("POST") && recurso.startsWith("statuses/destroy/") && recurso.endsWith(".json"))
        {
            return excluir(idDoCaminho(recurso, "statuses/destroy/"));
        }
        if (metodo.equals("POST") && recurso.equals("statuses/update.json"))
        {
            return publicar(pRequisicao.param("status"), pRequisicao.param("in_reply_to_status_id"));
        }
        if (metodo.equals("POST") && (recurso.equals("favorites/create.json") || recurso.equals("favorites/destroy.json")))
        {
            return favoritar(pRequisicao.param("id"), recurso.equals("favorites/create.json"));
        }
        if (metodo.equals("POST") && recurso.equals("friendships/create.json"))
        {
            return seguir(pRequisicao.param("user_id"), pRequisicao.param("screen_name"));
        }
        return erro(404, 34, "Sorry, that page does not exist.");
    }

    private static Resposta erro(int pStatus, int pCodigo, String pMensagem)
    {
        return Resposta.json(pStatus, Servidor.json("errors", new JSONArray().put(Servidor.json("code", pCodigo, "message", pMensagem))));
    }

    private static String idDoCaminho(String pRecurso, String pPrefixo)
    {
        return pRecurso.substring(pPrefixo.length(), pRecurso.length() - ".json".length());
    }

    //region Usuarios

    private static JSONObject usuario(long pId)
    {
        return Servidor.buscar(Servidor.lista(twitter(), "usuarios"), "id", pId);
    }

    private static JSONObject recursoUsuario(JSONObject pUsuario)
    {
        long id = pUsuario.optLong("id");
        String imagem = Servidor.urlImagem(pUsuario.optString("imagem"));
        int tweets = 0;
        JSONArray lista = Servidor.lista(twitter(), "tweets");
        for (int i = 0; i < lista.length(); i++)
        {
            tweets += lista.optJSONObject(i).optLong("userId") == id ? 1 : 0;
        }
        // description is always empty, friends_count always 0, and protected and verified always
        // false, whatever the stored user holds.
        return Servidor.json("id", id, "id_str", String.valueOf(id), "name", pUsuario.optString("name"),
                "screen_name", pUsuario.optString("screen_name"), "description", "", "protected", false, "verified", false,
                "profile_image_url", imagem, "profile_image_url_https", imagem,
                "followers_count", pUsuario.optInt("followers_count"), "friends_count", 0, "statuses_count", tweets,
                "following", Servidor.contem(Servidor.lista(twitter(), "seguindo"), id));
    }

    private static Resposta seguir(String pIdUsuario, String pNomeTela)
    {
        JSONObject usuario = pIdUsuario.isEmpty() ? Servidor.buscar(Servidor.lista(twitter(), "usuarios"), "screen_name", pNomeTela)
                : Servidor.buscar(Servidor.lista(twitter(), "usuarios"), "id", pIdUsuario);
        if (usuario == null)
        {
            return erro(404, 50, "User not found.");
        }
        JSONArray seguindo = Servidor.lista(twitter(), "seguindo");
        // Following yourself is skipped quietly and still returns the user, whereas Twitter
        // refuses it with an error.
        if (!Servidor.contem(seguindo, usuario.optLong("id")) && usuario.optLong("id") != logado())
        {
            seguindo.put(usuario.optLong("id"));
            Servidor.poe(usuario, "followers_count", usuario.optInt("followers_count") + 1);
        }
        return Resposta.json(recursoUsuario(usuario));
    }

    //endregion

    //region Tweets

    private static JSONObject tweet(String pId)
    {
        return Servidor.buscar(Servidor.lista(twitter(), "tweets"), "id", pId);
    }

    /** A retweet id resolves to its original. */
    private static JSONObject original(JSONObject pTweet)
    {
        if (pTweet != null && pTweet.has("retweetOf"))
        {
            JSONObject original = tweet(pTweet.optString("retweetOf"));
            return original == null ? pTweet : original;
        }
        return pTweet;
    }

    private static JSONObject retweetDoLogado(JSONObject pOriginal)
    {
        JSONArray tweets = Servidor.lista(twitter(), "tweets");
        for (int i = 0; i < tweets.length(); i++)
        {
            JSONObject tweet = tweets.optJSONObject(i);
            if (tweet.optLong("userId") == logado() && tweet.optLong("retweetOf") == pOriginal.optLong("id"))
            {
                return tweet;
            }
        }
        return null;
    }

    private static JSONArray indices(int pInicio, int pFim)
    {
        return new JSONArray().put(pInicio).put(pFim);
    }

    /** Entities computed from the text, so every indices pair lies inside it. */
    private static JSONObject entidades(String pTexto, JSONObject pMidia)
    {
        JSONArray hashtags = new JSONArray();
        // Indices are the Matcher's UTF-16 char offsets, while Twitter counts Unicode code points,
        // so they drift after an emoji or another character outside the Basic Multilingual Plane.
        Matcher busca = HASHTAG.matcher(pTexto);
        while (busca.find())
        {
            hashtags.put(Servidor.json("text", busca.group(1), "indices", indices(busca.start(), busca.end())));
        }
        JSONArray mencoes = new JSONArray();
        busca = MENCAO.matcher(pTexto);
        while (busca.find())
        {
            JSONObject usuario = Servidor.buscar(Servidor.lista(twitter(), "usuarios"), "screen_name", busca.group(1));
            if (usuario != null)
            {
                mencoes.put(Servidor.json("id", usuario.optLong("id"), "id_str", usuario.optString("id"), "name", usuario.optString("name"),
                        "screen_name", usuario.optString("screen_name"), "indices", indices(busca.start(), busca.end())));
            }
        }
        String urlMidia = pMidia == null ? "" : pMidia.optString("url");
        JSONArray urls = new JSONArray();
        JSONArray midias = new JSONArray();
        busca = URL.matcher(pTexto);
        while (busca.find())
        {
            String url = busca.group();
            if (url.equals(urlMidia))
            {
                String imagem = Servidor.urlImagem(pMidia.optString("imagem"));
                int[] tamanho = Servidor.dimensoes(pMidia.optString("imagem"));
                JSONObject grande = Servidor.json("w", tamanho[0], "h", tamanho[1], "resize", "fit");
                midias.put(Servidor.json("id", pMidia.optLong("id"), "id_str", pMidia.optString("id"), "type", "photo",
                        "indices", indices(busca.start(), busca.end()), "media_url", imagem, "media_url_https", imagem,
                        "url", url, "display_url", url.replaceFirst("https?://", ""), "expanded_url", imagem,
                        "sizes", Servidor.json("large", grande, "medium", grande, "small", grande,
                                "thumb", Servidor.json("w", 150, "h", 150, "resize", "crop"))));
            }
            else
            {
                urls.put(Servidor.json("url", url, "expanded_url", url, "display_url", url.replaceFirst("https?://", ""),
                        "indices", indices(busca.start(), busca.end())));
            }
        }
        JSONObject retorno = Servidor.json("hashtags", hashtags, "symbols", new JSONArray(), "user_mentions", mencoes, "urls", urls);
        if (midias.length() > 0)
        {
            Servidor.poe(retorno, "media", midias);
        }
        return retorno;
    }

    /** Tweet JSON; counts and flags of a retweet are its original's, relative to the signed-in user. */
    private static JSONObject recursoTweet(JSONObject pTweet)
    {
        JSONObject base = original(pTweet);
        boolean retweet = base != pTweet;
        JSONObject autorBase = usuario(base.optLong("userId"));
        String texto = retweet ? "RT @" + (autorBase == null ? "" : autorBase.optString("screen_name")) + ": " + base.optString("text")
                : pTweet.optString("text");
        long id = pTweet.optLong("id");
        JSONObject autor = usuario(pTweet.optLong("userId"));
        // lang is always "pt" and source always "web", while Twitter detects the language and
        // names the posting client.
        JSONObject retorno = Servidor.json("id", id, "id_str", String.valueOf(id),
                "created_at", Servidor.formatar("EEE MMM dd HH:mm:ss", Servidor.criado(pTweet), "UTC") + " +0000 "
                        + Servidor.formatar("yyyy", Servidor.criado(pTweet), "UTC"),
                "text", texto, "source", "web", "truncated", false, "lang", "pt",
                "favorite_count", base.optInt("favorite_count"),
                "favorited", Servidor.contem(Servidor.lista(twitter(), "favoritosLogado"), base.optLong("id")),
                "retweet_count", base.optInt("retweet_count"), "retweeted", retweetDoLogado(base) != null,
                "user", autor == null ? new JSONObject() : recursoUsuario(autor),
                "entities", entidades(texto, base.optJSONObject("media")));
        if (pTweet.has("inReplyTo"))
        {
            JSONObject respondido = tweet(pTweet.optString("inReplyTo"));
            Servidor.poe(retorno, "in_reply_to_status_id", pTweet.optLong("inReplyTo"));
            Servidor.poe(retorno, "in_reply_to_status_id_str", pTweet.optString("inReplyTo"));
            if (respondido != null)
            {
                Servidor.poe(retorno, "in_reply_to_user_id", respondido.optLong("userId"));
                Servidor.poe(retorno, "in_reply_to_user_id_str", respondido.optString("userId"));
            }
        }
        if (retweet)
        {
            Servidor.poe(retorno, "retweeted_status", recursoTweet(base));
        }
        return retorno;
    }

    /** Tweets of a user, id descending; max_id inclusive, since_id exclusive. */
    private static Resposta linhaDoTempo(Requisicao pRequisicao)
    {
        JSONObject usuario = pRequisicao.param("user_id").isEmpty()
                ? Servidor.buscar(Servidor.lista(twitter(), "usuarios"), "screen_name", pRequisicao.param("screen_name"))
                : usuario(parseLong(pRequisicao.param("user_id"), 0));
        JSONArray retorno = new JSONArray();
        // An unknown user gives an empty array here, where Twitter answers 404 with error code 34.
        if (usuario == null)
        {
            return Resposta.json(retorno);
        }
        long maxId = parseLong(pRequisicao.param("max_id"), Long.MAX_VALUE);
        long sinceId = parseLong(pRequisicao.param("since_id"), 0);
        int quantidade = (int) Math.min(200, Math.max(1, parseLong(pRequisicao.param("count"), 20)));
        boolean semRespostas = pRequisicao.param("exclude_replies").equals("true");
        boolean semRetweets = pRequisicao.param("include_rts").equals("false");

        List<JSONObject> tweets = new ArrayList<JSONObject>();
        JSONArray lista = Servidor.lista(twitter(), "tweets");
        // Replies and retweets are filtered out before count is applied, so the response holds up
        // to count tweets; Twitter applies count first and filters afterwards, so it can return
        // fewer.
        for (int i = 0; i < lista.length(); i++)
        {
            JSONObject tweet = lista.optJSONObject(i);
            long id = tweet.optLong("id");
            if (tweet.optLong("userId") == usuario.optLong("id") && id <= maxId && id > sinceId
                    && !(semRespostas && tweet.has("inReplyTo")) && !(semRetweets && tweet.has("retweetOf")))
            {
                tweets.add(tweet);
            }
        }
        Collections.sort(tweets, new Comparator<JSONObject>()
        {
            @Override
            public int compare(JSONObject a, JSONObject b)
            {
                return Long.compare(b.optLong("id"), a.optLong("id"));
            }
        });
        for (int i = 0; i < tweets.size() && i < quantidade; i++)
        {
            retorno.put(recursoTweet(tweets.get(i)));
        }
        return Resposta.json(retorno);
    }

    private static long parseLong(String pTexto, long pPadrao)
    {
        try
        {
            return Long.parseLong(pTexto.trim());
        }
        catch (NumberFormatException e)
        {
            return pPadrao;
        }
    }

    private static JSONObject novoTweet()
    {
        JSONObject novo = Servidor.json("id", Servidor.novoId(), "userId", logado(), "favorite_count", 0, "retweet_count", 0,
                "criado", Servidor.agora());
        Servidor.lista(twitter(), "tweets").put(novo);
        return novo;
    }

    private static Resposta retweetar(String pId)
    {
        JSONObject original = original(tweet(pId));
        if (original == null)
        {
            return erro(404, 144, "No status found with that ID.");
        }
        if (retweetDoLogado(original) != null)
        {
            return erro(403, 327, "You have already retweeted this Tweet.");
        }
        JSONObject retweet = novoTweet();
        Servidor.poe(retweet, "retweetOf", original.optLong("id"));
        Servidor.poe(original, "retweet_count", original.optInt("retweet_count") + 1);
        return Resposta.json(recursoTweet(retweet));
    }

    private static Resposta excluir(String pId)
    {
        // As Twitter does, only the signed-in user's own tweets (a retweet by its own id) can be deleted.
        JSONObject tweet = tweet(pId);
        // A missing id also gets this 403 with code 183, where Twitter answers 404 with code 144.
        if (tweet == null || tweet.optLong("userId") != logado())
        {
            return erro(403, 183, "You may not delete another user's status.");
        }
        JSONObject retorno = recursoTweet(tweet);
        JSONObject base = original(tweet);
        if (base != tweet)
        {
            Servidor.poe(base, "retweet_count", Math.max(0, base.optInt("retweet_count") - 1));
        }
        Servidor.remover(Servidor.lista(twitter(), "tweets"), tweet);
        return Resposta.json(retorno);
    }

    private static Resposta publicar(String pTexto, String pIdRespondido)
    {
        // Only blank text is refused. Neither a length limit nor a duplicate-status check is made,
        // though Twitter rejects both with errors.
        if (pTexto.trim().isEmpty())
        {
            return erro(403, 170, "Missing required parameter: status.");
        }
        JSONObject novo = novoTweet();
        Servidor.poe(novo, "text", pTexto);
        if (tweet(pIdRespondido) != null)
        {
            Servidor.poe(novo, "inReplyTo", Long.parseLong(pIdRespondido));
        }
        return Resposta.json(recursoTweet(novo));
    }

    private static Resposta favoritar(String pId, boolean pCriar)
    {
        JSONObject original = original(tweet(pId));
        if (original == null)
        {
            return erro(404, 144, "No status found with that ID.");
        }
        JSONArray favoritos = Servidor.lista(twitter(), "favoritosLogado");
        int posicao = Servidor.indice(favoritos, original.optLong("id"));
        // Favoriting a tweet that is already favorited, or removing a favorite that does not
        // exist, succeeds quietly here; Twitter answers the first with error 139.
        if (pCriar && posicao < 0)
        {
            favoritos.put(original.optLong("id"));
            Servidor.poe(original, "favorite_count", original.optInt("favorite_count") + 1);
        }
        else if (!pCriar && posicao > -1)
        {
            favoritos.remove(posicao);
            Servidor.poe(original, "favorite_count", Math.max(0, original.optInt("favorite_count") - 1));
        }
        return Resposta.json(recursoTweet(tweet(pId)));
    }

    //endregion
}
