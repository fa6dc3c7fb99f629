// Stand-in for the Twitter SDK's TwitterAuthConfig: keeps the consumer key and secret (never
// checked here) and names the request code the login button starts its sign-in with.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig
{
    public static final int DEFAULT_AUTH_REQUEST_CODE = 140;

    /**
     * No getters for key or secret, which the SDK's config offers.
     */
    private final String chave;
    private final String segredo;

    public TwitterAuthConfig(String pChave, String pSegredo)
    {
        chave = pChave;
        segredo = pSegredo;
    }
}
