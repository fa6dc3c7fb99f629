// Stand-in for com.google.android.gms.ads.formats.NativeAppInstallAdView (Google Play services):
// root of the app install ad cell, inflatable from XML; it only keeps the asset views it is given.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Taps on these asset views do nothing here, while the SDK registers them as the ad's clickable
 * assets.
 */
public class NativeAppInstallAdView extends NativeAdView
{
    private View headlineView;
    private View imageView;
    private View bodyView;
    private View iconView;
    private View callToActionView;

    public NativeAppInstallAdView(Context context)
    {
        super(context);
    }

    public NativeAppInstallAdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setHeadlineView(View pView)
    {
        headlineView = pView;
    }

    public void setImageView(View pView)
    {
        imageView = pView;
    }

    public void setBodyView(View pView)
    {
        bodyView = pView;
    }

    public void setIconView(View pView)
    {
        iconView = pView;
    }

    public void setCallToActionView(View pView)
    {
        callToActionView = pView;
    }
}
