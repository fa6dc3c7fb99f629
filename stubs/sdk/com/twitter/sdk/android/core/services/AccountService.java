// Stand-in for the Twitter SDK's AccountService: account/verify_credentials.json (GET) on the
// replacement server, used by the stand-in login button to learn the signed-in user.
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.models.User;

import java.util.LinkedHashMap;
import java.util.Map;

public class AccountService
{
    private final TwitterApiClient cliente;

    public AccountService(TwitterApiClient pCliente)
    {
        cliente = pCliente;
    }

    public void verifyCredentials(Boolean includeEntities, Boolean skipStatus, Callback<User> cb)
    {
        Map<String, String> parametros = new LinkedHashMap<String, String>();
        parametros.put("include_entities", includeEntities == null ? null : String.valueOf(includeEntities));
        parametros.put("skip_status", skipStatus == null ? null : String.valueOf(skipStatus));
        cliente.enviar("GET", "account/verify_credentials.json", parametros, TwitterApiClient.CONVERSOR_USER, cb);
    }
}
