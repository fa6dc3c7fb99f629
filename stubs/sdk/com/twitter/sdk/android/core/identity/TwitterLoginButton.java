// Stand-in for the Twitter SDK's TwitterLoginButton: a Button (built from XML) whose click starts
// the stand-in sign-in screen (TwitterLoginActivity, which answers at once) from its Activity with
// request code 140. When the Activity hands that result back through onActivityResult, the button
// asks the replacement server who the signed-in user is (account/verify_credentials.json), makes
// that user's session active and calls success on the main thread; anything else ends in failure.
// Sign-in itself is not rebuilt.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

public class TwitterLoginButton extends Button
{
    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context pContexto)
    {
        this(pContexto, null);
    }

    public TwitterLoginButton(Context pContexto, AttributeSet pAtributos)
    {
        this(pContexto, pAtributos, android.R.attr.buttonStyle);
    }

    public TwitterLoginButton(Context pContexto, AttributeSet pAtributos, int pEstilo)
    {
        super(pContexto, pAtributos, pEstilo);
        if (getText() == null || getText().length() == 0)
        {
            setText("Log in with Twitter");
        }
        // The click goes ahead with no callback set, and its outcome is then dropped; the SDK's
        // button throws on click until setCallback has run.
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Activity activity = obterActivity();
                // With no Activity anywhere in the wrapped context chain the click does nothing;
                // the SDK's button throws when its context is not an Activity.
                if (activity != null)
                {
                    activity.startActivityForResult(new Intent(activity, TwitterLoginActivity.class),
                            TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE);
                }
            }
        });
    }

    public void setCallback(Callback<TwitterSession> pCallback)
    {
        callback = pCallback;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode != TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE)
        {
            return;
        }
        if (resultCode != Activity.RESULT_OK)
        {
            if (callback != null)
            {
                callback.failure(new TwitterException("Login cancelado"));
            }
            return;
        }

        new TwitterApiClient(null).getAccountService().verifyCredentials(false, true, new Callback<User>()
        {
            @Override
            public void success(Result<User> result)
            {
                TwitterSession sessao = new TwitterSession(result.data.id);
                TwitterCore.getInstance().getSessionManager().setActiveSession(sessao);
                if (callback != null)
                {
                    callback.success(new Result<TwitterSession>(sessao));
                }
            }

            @Override
            public void failure(TwitterException exception)
            {
                if (callback != null)
                {
                    callback.failure(exception);
                }
            }
        });
    }

    private Activity obterActivity()
    {
        Context contexto = getContext();
        while (!(contexto instanceof Activity) && contexto instanceof ContextWrapper)
        {
            contexto = ((ContextWrapper) contexto).getBaseContext();
        }
        return contexto instanceof Activity ? (Activity) contexto : null;
    }
}
