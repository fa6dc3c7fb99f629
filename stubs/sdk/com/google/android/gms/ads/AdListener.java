// Stand-in for com.google.android.gms.ads.AdListener (Google Play services ads): the callbacks an
// ad request answers with. The stand-in only ever calls onAdFailedToLoad (no fill).
package com.google.android.gms.ads;

/**
 * Lacks the SDK's onAdOpened, onAdClosed and onAdLeftApplication.
 */
public abstract class AdListener
{
    public void onAdLoaded()
    {
    }

    public void onAdFailedToLoad(int errorCode)
    {
    }
}
