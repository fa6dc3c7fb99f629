// Stand-in for com.google.android.gms.ads.formats.NativeAdView (Google Play services): the frame
// that holds a native ad's views; it only keeps the ad it is given.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout
{
    private NativeAd anuncio;

    public NativeAdView(Context context)
    {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * The SDK's setNativeAd also starts impression and click tracking, while here nothing is
     * tracked.
     */
    public void setNativeAd(NativeAd pAnuncio)
    {
        anuncio = pAnuncio;
    }
}
