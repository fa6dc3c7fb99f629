// Stand-in for com.google.android.gms.ads.formats.NativeContentAd (Google Play services native
// content ad): the members the timeline reads; AdLoader fills them from the server's ad.
package com.google.android.gms.ads.formats;

import java.util.List;

/**
 * Lacks the SDK's getHeadline and destroy.
 */
public abstract class NativeContentAd extends NativeAd
{
    public interface OnContentAdLoadedListener
    {
        void onContentAdLoaded(NativeContentAd ad);
    }

    public abstract List<NativeAd.Image> getImages();

    public abstract CharSequence getBody();

    public abstract NativeAd.Image getLogo();

    public abstract CharSequence getCallToAction();

    public abstract CharSequence getAdvertiser();
}
