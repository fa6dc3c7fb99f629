// Stand-in for the Twitter SDK's MentionEntity model: a user mention of the tweet text (only its
// indices are read).
package com.twitter.sdk.android.core.models;

import org.json.JSONException;
import org.json.JSONObject;

public class MentionEntity extends Entity
{
    public MentionEntity(JSONObject pJson) throws JSONException
    {
        super(pJson);
    }
}
