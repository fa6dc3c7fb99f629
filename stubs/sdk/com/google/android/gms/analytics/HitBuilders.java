// Stand-in for com.google.android.gms.analytics.HitBuilders (Google Analytics for Android): the
// builders make empty hits, since the tracker records nothing.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders
{
    public static class ScreenViewBuilder
    {
        public ScreenViewBuilder()
        {
        }

        public Map<String, String> build()
        {
            return new HashMap<String, String>();
        }
    }

    public static class EventBuilder
    {
        public EventBuilder()
        {
        }

        /**
         * Values are discarded, so build returns an empty map, while the SDK's map holds the hit's
         * parameters.
         */
        public EventBuilder setCategory(String pCategoria)
        {
            return this;
        }

        public EventBuilder setAction(String pAcao)
        {
            return this;
        }

        public EventBuilder setLabel(String pRotulo)
        {
            return this;
        }

        public Map<String, String> build()
        {
            return new HashMap<String, String>();
        }
    }
}
