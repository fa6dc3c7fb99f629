// Stand-in for the Twitter SDK's MediaEntity model: a picture of the tweet (media_url,
// expanded_url and the large size of "sizes").
package com.twitter.sdk.android.core.models;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaEntity extends UrlEntity
{
    public final String mediaUrl;
    public final Sizes sizes;

    public MediaEntity(JSONObject pJson) throws JSONException
    {
        super(pJson);
        mediaUrl = pJson.isNull("media_url") ? null : pJson.getString("media_url");
        sizes = pJson.isNull("sizes") ? null : new Sizes(pJson.getJSONObject("sizes"));
    }

    public static class Sizes
    {
        /**
         * Only large is read; the SDK's Sizes also has thumb, small and medium.
         */
        public final Size large;

        public Sizes(JSONObject pJson) throws JSONException
        {
            large = pJson.isNull("large") ? null : new Size(pJson.getJSONObject("large"));
        }
    }

    public static class Size
    {
        public final int w;
        public final int h;

        public Size(JSONObject pJson) throws JSONException
        {
            w = pJson.optInt("w", 0);
            h = pJson.optInt("h", 0);
        }
    }
}
