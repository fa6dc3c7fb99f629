// Stand-in for the Twitter SDK's Tweet model: the fields the app reads, parsed from a Twitter API
// 1.1 tweet object (id_str, created_at, text, favorite_count, favorited, retweet_count,
// retweeted, retweeted_status, user, entities).
package com.twitter.sdk.android.core.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Tweet
{
    public final String idStr;
    public final String createdAt;
    public final String text;
    public final Integer favoriteCount;
    public final boolean favorited;
    public final int retweetCount;
    public final boolean retweeted;
    public final Tweet retweetedStatus;
    public final User user;
    public final TweetEntities entities;

    public Tweet(JSONObject pJson) throws JSONException
    {
        idStr = pJson.isNull("id_str") ? (pJson.isNull("id") ? null : String.valueOf(pJson.getLong("id"))) : pJson.getString("id_str");
        createdAt = pJson.isNull("created_at") ? null : pJson.getString("created_at");
        text = pJson.isNull("text") ? null : pJson.getString("text");
        // An absent or null count gives 0 here, never null; the SDK's Integer field stays null
        // when the reply lacks it.
        favoriteCount = Integer.valueOf(pJson.optInt("favorite_count", 0));
        favorited = pJson.optBoolean("favorited", false);
        retweetCount = pJson.optInt("retweet_count", 0);
        retweeted = pJson.optBoolean("retweeted", false);
        retweetedStatus = pJson.isNull("retweeted_status") ? null : new Tweet(pJson.getJSONObject("retweeted_status"));
        user = pJson.isNull("user") ? null : new User(pJson.getJSONObject("user"));
        entities = pJson.isNull("entities") ? null : new TweetEntities(pJson.getJSONObject("entities"));
    }
}
