// Stand-in for the Twitter SDK's Twitter kit: built from a TwitterAuthConfig for Fabric.with, and
// the static entry point to the session manager. Works without Fabric.with having run.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

import io.fabric.sdk.android.Kit;

public class Twitter extends Kit
{
    private final TwitterAuthConfig configuracao;

    public Twitter(TwitterAuthConfig pConfiguracao)
    {
        configuracao = pConfiguracao;
    }

    public static SessionManager<TwitterSession> getSessionManager()
    {
        return TwitterCore.getInstance().getSessionManager();
    }
}
