// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Analytics for Android):
// hands out trackers that record nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics
{
    private static GoogleAnalytics instancia;

    private GoogleAnalytics()
    {
    }

    /**
     * The context is not used here, while the SDK binds the instance to the application context.
     */
    public static synchronized GoogleAnalytics getInstance(Context pContexto)
    {
        if (instancia == null)
            instancia = new GoogleAnalytics();
        return instancia;
    }

    public Tracker newTracker(String pTrackingId)
    {
        return new Tracker(pTrackingId);
    }
}
