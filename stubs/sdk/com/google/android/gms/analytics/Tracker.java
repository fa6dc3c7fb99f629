// Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics for Android): records
// nothing and sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker
{
    private String trackingId;

    Tracker(String pTrackingId)
    {
        trackingId = pTrackingId;
    }

    public void setScreenName(String pNomeTela)
    {
    }

    public void send(Map<String, String> pParametros)
    {
    }
}
