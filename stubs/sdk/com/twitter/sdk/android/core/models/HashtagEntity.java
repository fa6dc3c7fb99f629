// Stand-in for the Twitter SDK's HashtagEntity model: a hashtag of the tweet text (text).
package com.twitter.sdk.android.core.models;

import org.json.JSONException;
import org.json.JSONObject;

public class HashtagEntity extends Entity
{
    public final String text;

    public HashtagEntity(JSONObject pJson) throws JSONException
    {
        super(pJson);
        text = pJson.isNull("text") ? null : pJson.getString("text");
    }
}
