// Stand-in for the Twitter SDK's TwitterException: handed to Callback.failure when a call fails
// (network error, error status or unreadable reply).
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException
{
    /**
     * Only a message constructor; the SDK's also takes a cause.
     */
    public TwitterException(String pMensagem)
    {
        super(pMensagem);
    }
}
