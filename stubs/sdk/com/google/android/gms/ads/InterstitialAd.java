// Stand-in for com.google.android.gms.ads.InterstitialAd (Google Play services full-screen ad):
// loadAd always ends in no fill, reported to the listener on the main thread; nothing is ever
// loaded, so show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd
{
    private Context contexto;
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context pContexto)
    {
        contexto = pContexto;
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
     * The ad unit id is not checked, while the SDK throws IllegalStateException when it is unset.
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

    public boolean isLoaded()
    {
        return false;
    }

    public void show()
    {
    }
}
