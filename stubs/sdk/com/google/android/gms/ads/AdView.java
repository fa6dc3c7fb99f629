// Stand-in for com.google.android.gms.ads.AdView (Google Play services ads banner): an empty view;
// loadAd always ends in no fill, reported to the listener on the main thread, and the banner
// stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout
{
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context)
    {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setAdSize(AdSize pAdSize)
    {
        adSize = pAdSize;
    }

    public void setAdUnitId(String pAdUnitId)
    {
        adUnitId = pAdUnitId;
    }

    public void setAdListener(AdListener pAdListener)
    {
        adListener = pAdListener;
    }

    /**
     * Neither the size nor the ad unit id is checked, while the SDK throws IllegalStateException
     * when either is unset.
     */
    public void loadAd(AdRequest pRequest)
    {
        final AdListener listener = adListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            });
        }
    }
}
