// Stand-in for com.google.android.gms.ads.formats.NativeCustomTemplateAd (Google Play services
// custom template ad): the members the timeline reads; AdLoader fills them from the server's ad.
package com.google.android.gms.ads.formats;

/**
 * Lacks the SDK's getCustomTemplateId, getAvailableAssetNames and destroy.
 */
public interface NativeCustomTemplateAd
{
    interface OnCustomTemplateAdLoadedListener
    {
        void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad);
    }

    interface OnCustomClickListener
    {
        void onCustomClick(NativeCustomTemplateAd ad, String assetName);
    }

    CharSequence getText(String assetName);

    NativeAd.Image getImage(String assetName);

    void performClick(String assetName);

    void recordImpression();
}
