// Stand-in for the Facebook SDK 3.x Session: one active session, created on first use in state
// CREATED (getActiveSession never returns null). openActiveSession opens it at once (OPENED,
// whatever the permissions; sign-in is not rebuilt), keeps the application context for the Graph
// Requests and calls the StatusCallback on the main thread.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class Session
{
    private static Session sessaoAtiva;

    private volatile SessionState estado = SessionState.CREATED;
    private volatile Context contexto;

    public interface StatusCallback
    {
        void call(Session session, SessionState state, Exception exception);
    }

    public static synchronized Session getActiveSession()
    {
        if (sessaoAtiva == null)
        {
            sessaoAtiva = new Session();
        }
        return sessaoAtiva;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
            final StatusCallback callback)
    {
        final Session sessao = getActiveSession();
        sessao.contexto = activity.getApplicationContext();
        sessao.estado = SessionState.OPENED;
        if (callback != null)
        {
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    callback.call(sessao, sessao.estado, null);
                }
            });
        }
        return sessao;
    }

    public SessionState getState()
    {
        return estado;
    }

    public boolean isOpened()
    {
        return estado == SessionState.OPENED;
    }

    public void closeAndClearTokenInformation()
    {
        // Only sets CLOSED; the SDK also clears the cached token.
        estado = SessionState.CLOSED;
    }

    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data)
    {
        // Always false, and the arguments are ignored; the SDK hands the result to a pending login
        // and returns whether it handled it.
        return false;
    }

    Context obterContexto()
    {
        return contexto;
    }
}
