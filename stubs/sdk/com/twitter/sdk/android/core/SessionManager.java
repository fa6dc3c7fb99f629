// Stand-in for the Twitter SDK's SessionManager: holds the active session in memory only (null
// until the login button signs in).
package com.twitter.sdk.android.core;

/**
 * A plain class with only get and set of one active session; the SDK's SessionManager is an
 * interface that also clears and looks up sessions by id.
 */
public class SessionManager<T>
{
    private volatile T sessaoAtiva;

    public T getActiveSession()
    {
        return sessaoAtiva;
    }

    public void setActiveSession(T pSessao)
    {
        sessaoAtiva = pSessao;
    }
}
