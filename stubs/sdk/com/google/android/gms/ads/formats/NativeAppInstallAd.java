// Stand-in for com.google.android.gms.ads.formats.NativeAppInstallAd (Google Play services native
// app install ad): the members the timeline reads; AdLoader fills them from the server's ad.
package com.google.android.gms.ads.formats;

import java.util.List;

/**
 * Lacks the SDK's getStarRating, getStore, getPrice and destroy.
 */
public abstract class NativeAppInstallAd extends NativeAd
{
    public interface OnAppInstallAdLoadedListener
    {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    public abstract CharSequence getHeadline();

    public abstract List<NativeAd.Image> getImages();

    public abstract CharSequence getBody();

    public abstract NativeAd.Image getIcon();

    public abstract CharSequence getCallToAction();
}
