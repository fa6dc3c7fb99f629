// Stand-in for the Twitter SDK's UrlEntity model: a link of the tweet text (expanded_url).
package com.twitter.sdk.android.core.models;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlEntity extends Entity
{
    /**
     * No url or display_url, both of which the SDK's UrlEntity has.
     */
    public final String expandedUrl;

    public UrlEntity(JSONObject pJson) throws JSONException
    {
        super(pJson);
        expandedUrl = pJson.isNull("expanded_url") ? null : pJson.getString("expanded_url");
    }
}
