// Stand-in for the Twitter SDK's Callback: the app subclasses it anonymously; the stand-in calls
// success or failure on the main thread.
package com.twitter.sdk.android.core;

public abstract class Callback<T>
{
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
