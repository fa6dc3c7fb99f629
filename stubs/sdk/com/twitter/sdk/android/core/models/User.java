// Stand-in for the Twitter SDK's User model: the fields the app and the stand-in read, parsed
// from a Twitter API 1.1 user object (id, id_str, name, screen_name, profile_image_url,
// followers_count).
package com.twitter.sdk.android.core.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User
{
    public final long id;
    public final String idStr;
    public final String name;
    public final String screenName;
    public final String profileImageUrl;
    public final int followersCount;

    public User(JSONObject pJson) throws JSONException
    {
        idStr = pJson.isNull("id_str") ? (pJson.isNull("id") ? null : String.valueOf(pJson.getLong("id"))) : pJson.getString("id_str");
        id = pJson.isNull("id") ? (idStr == null ? 0 : Long.parseLong(idStr)) : pJson.getLong("id");
        name = pJson.isNull("name") ? null : pJson.getString("name");
        screenName = pJson.isNull("screen_name") ? null : pJson.getString("screen_name");
        profileImageUrl = pJson.isNull("profile_image_url") ? null : pJson.getString("profile_image_url");
        followersCount = pJson.optInt("followers_count", 0);
    }
}
