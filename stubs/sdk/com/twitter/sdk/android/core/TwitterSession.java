// Stand-in for the Twitter SDK's TwitterSession: the signed-in user's id, as the replacement
// server reports it from account/verify_credentials.json.
package com.twitter.sdk.android.core;

public class TwitterSession
{
    /**
     * Only the id; the SDK's session also holds the auth token and user name.
     */
    private final long idUsuario;

    public TwitterSession(long pIdUsuario)
    {
        idUsuario = pIdUsuario;
    }

    public long getUserId()
    {
        return idUsuario;
    }
}
