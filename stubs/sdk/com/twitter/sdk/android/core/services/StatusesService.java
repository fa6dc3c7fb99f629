// Stand-in for the Twitter SDK's StatusesService: statuses/user_timeline.json (GET),
// statuses/retweet/{id}.json, statuses/destroy/{id}.json and statuses/update.json (POST) on the
// replacement server, through TwitterApiClient.enviar. Null arguments are left out of the call.
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StatusesService
{
    private final TwitterApiClient cliente;

    public StatusesService(TwitterApiClient pCliente)
    {
        cliente = pCliente;
    }

    public void userTimeline(Long userId, String screenName, Integer count, Long sinceId, Long maxId, Boolean trimUser,
            Boolean excludeReplies, Boolean contributeDetails, Boolean includeRetweets, Callback<List<Tweet>> cb)
    {
        Map<String, String> parametros = new LinkedHashMap<String, String>();
        parametros.put("user_id", texto(userId));
        parametros.put("screen_name", screenName);
        parametros.put("count", texto(count));
        parametros.put("since_id", texto(sinceId));
        parametros.put("max_id", texto(maxId));
        parametros.put("trim_user", texto(trimUser));
        parametros.put("exclude_replies", texto(excludeReplies));
        parametros.put("contributor_details", texto(contributeDetails));
        parametros.put("include_rts", texto(includeRetweets));
        cliente.enviar("GET", "statuses/user_timeline.json", parametros, TwitterApiClient.CONVERSOR_LISTA_TWEET, cb);
    }

    public void retweet(Long id, Boolean trimUser, Callback<Tweet> cb)
    {
        Map<String, String> parametros = new LinkedHashMap<String, String>();
        parametros.put("trim_user", texto(trimUser));
        // A null id is not checked and goes into the path as null.json, as in destroy below;
        // Retrofit, which the SDK's services run on, refuses a null path value.
        cliente.enviar("POST", "statuses/retweet/" + id + ".json", parametros, TwitterApiClient.CONVERSOR_TWEET, cb);
    }

    public void destroy(Long id, Boolean trimUser, Callback<Tweet> cb)
    {
        Map<String, String> parametros = new LinkedHashMap<String, String>();
        parametros.put("trim_user", texto(trimUser));
        cliente.enviar("POST", "statuses/destroy/" + id + ".json", parametros, TwitterApiClient.CONVERSOR_TWEET, cb);
    }

    public void update(String status, Long inReplyToStatusId, Boolean possiblySensitive, Double latitude, Double longitude,
            String placeId, Boolean displayCoordinates, Boolean trimUser, Callback<Tweet> cb)
    {
        Map<String, String> parametros = new LinkedHashMap<String, String>();
        parametros.put("status", status);
        parametros.put("in_reply_to_status_id", texto(inReplyToStatusId));
        parametros.put("possibly_sensitive", texto(possiblySensitive));
        parametros.put("lat", texto(latitude));
        parametros.put("long", texto(longitude));
        parametros.put("place_id", placeId);
        parametros.put("display_coordinates", texto(displayCoordinates));
        parametros.put("trim_user", texto(trimUser));
        cliente.enviar("POST", "statuses/update.json", parametros, TwitterApiClient.CONVERSOR_TWEET, cb);
    }

    private static String texto(Object pValor)
    {
        return pValor == null ? null : String.valueOf(pValor);
    }
}
