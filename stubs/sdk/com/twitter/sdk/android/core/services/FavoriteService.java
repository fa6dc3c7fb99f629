// Stand-in for the Twitter SDK's FavoriteService: favorites/create.json and favorites/destroy.json
// (POST id, include_entities) on the replacement server, through TwitterApiClient.enviar.
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A class that sends through TwitterApiClient.enviar here, whereas the SDK's FavoriteService is a
 * Retrofit interface whose implementation the SDK's client creates.
 */
public class FavoriteService
{
    private final TwitterApiClient cliente;

    public FavoriteService(TwitterApiClient pCliente)
    {
        cliente = pCliente;
    }

    public void create(Long id, Boolean includeEntities, Callback<Tweet> cb)
    {
        cliente.enviar("POST", "favorites/create.json", parametros(id, includeEntities), TwitterApiClient.CONVERSOR_TWEET, cb);
    }

    public void destroy(Long id, Boolean includeEntities, Callback<Tweet> cb)
    {
        cliente.enviar("POST", "favorites/destroy.json", parametros(id, includeEntities), TwitterApiClient.CONVERSOR_TWEET, cb);
    }

    private static Map<String, String> parametros(Long pId, Boolean pIncluirEntidades)
    {
        Map<String, String> parametros = new LinkedHashMap<String, String>();
        parametros.put("id", pId == null ? null : String.valueOf(pId));
        parametros.put("include_entities", pIncluirEntidades == null ? null : String.valueOf(pIncluirEntidades));
        return parametros;
    }
}
