// Stand-in for com.google.android.gms.ads.AdLoader (Google Play services native ads): every
// request ends in no fill. onAdFailedToLoad runs on the main thread; when loadAd is called there
// (as the timeline does) it runs at once, inside loadAd, because the timeline's loader threads
// wait on the flag it sets and are started right after the request.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

public class AdLoader
{
    private AdListener adListener;

    private AdLoader(AdListener pAdListener)
    {
        adListener = pAdListener;
    }

    public void loadAd(PublisherAdRequest pRequest)
    {
        final AdListener listener = adListener;
        if (listener == null)
            return;

        Runnable semAnuncio = new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper())
            semAnuncio.run();
        else
            new Handler(Looper.getMainLooper()).post(semAnuncio);
    }

    public static class Builder
    {
        private AdListener adListener;

        // The ad unit id may be empty: no request is ever sent.
        public Builder(Context pContexto, String pAdUnitId)
        {
        }

        // The loaded listeners are kept by nobody: no ad is ever loaded.
        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener pListener)
        {
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener pListener)
        {
            return this;
        }

        public Builder forCustomTemplateAd(String pTemplateId,
                NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener pListener,
                NativeCustomTemplateAd.OnCustomClickListener pClickListener)
        {
            return this;
        }

        public Builder withAdListener(AdListener pAdListener)
        {
            adListener = pAdListener;
            return this;
        }

        public AdLoader build()
        {
            return new AdLoader(adListener);
        }
    }
}
