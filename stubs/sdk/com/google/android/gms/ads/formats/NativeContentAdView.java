// Stand-in for com.google.android.gms.ads.formats.NativeContentAdView (Google Play services):
// root of the content ad cell, inflatable from XML; it only keeps the asset views it is given.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Has no setHeadlineView, and taps on the given views do nothing, unlike the SDK's clickable
 * assets.
 */
public class NativeContentAdView extends NativeAdView
{
    private View imageView;
    private View bodyView;
    private View logoView;
    private View callToActionView;
    private View advertiserView;

    public NativeContentAdView(Context context)
    {
        super(context);
    }

    public NativeContentAdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setImageView(View pView)
    {
        imageView = pView;
    }

    public void setBodyView(View pView)
    {
        bodyView = pView;
    }

    public void setLogoView(View pView)
    {
        logoView = pView;
    }

    public void setCallToActionView(View pView)
    {
        callToActionView = pView;
    }

    public void setAdvertiserView(View pView)
    {
        advertiserView = pView;
    }
}
