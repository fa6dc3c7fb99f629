// Stand-in for the Twitter SDK's TwitterCore: one instance holding the session manager, and a
// factory of API clients bound to a session.
package com.twitter.sdk.android.core;

public class TwitterCore
{
    private static TwitterCore instancia;

    private final SessionManager<TwitterSession> sessionManager = new SessionManager<TwitterSession>();

    /**
     * Made on first use; the SDK's getInstance throws unless Fabric.with started the kit.
     */
    public static synchronized TwitterCore getInstance()
    {
        if (instancia == null)
        {
            instancia = new TwitterCore();
        }
        return instancia;
    }

    public SessionManager<TwitterSession> getSessionManager()
    {
        return sessionManager;
    }

    public TwitterApiClient getApiClient(TwitterSession pSessao)
    {
        return new TwitterApiClient(pSessao);
    }
}
