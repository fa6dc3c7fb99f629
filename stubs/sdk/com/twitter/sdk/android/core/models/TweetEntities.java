// Stand-in for the Twitter SDK's TweetEntities model: the urls, user_mentions, hashtags and media
// lists of a tweet's "entities" object (an absent list is empty).
package com.twitter.sdk.android.core.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TweetEntities
{
    public final List<UrlEntity> urls = new ArrayList<UrlEntity>();
    public final List<MentionEntity> userMentions = new ArrayList<MentionEntity>();
    public final List<HashtagEntity> hashtags = new ArrayList<HashtagEntity>();
    public final List<MediaEntity> media = new ArrayList<MediaEntity>();

    /**
     * Built from an org.json object here, whereas the SDK's TweetEntities constructor takes the
     * entity lists themselves.
     */
    public TweetEntities(JSONObject pJson) throws JSONException
    {
        JSONArray array = pJson.optJSONArray("urls");
        for (int i = 0; array != null && i < array.length(); i++)
        {
            urls.add(new UrlEntity(array.getJSONObject(i)));
        }
        array = pJson.optJSONArray("user_mentions");
        for (int i = 0; array != null && i < array.length(); i++)
        {
            userMentions.add(new MentionEntity(array.getJSONObject(i)));
        }
        array = pJson.optJSONArray("hashtags");
        for (int i = 0; array != null && i < array.length(); i++)
        {
            hashtags.add(new HashtagEntity(array.getJSONObject(i)));
        }
        array = pJson.optJSONArray("media");
        for (int i = 0; array != null && i < array.length(); i++)
        {
            media.add(new MediaEntity(array.getJSONObject(i)));
        }
    }
}
