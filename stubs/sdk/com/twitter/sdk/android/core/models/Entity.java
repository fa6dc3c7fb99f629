// Stand-in for the Twitter SDK's Entity model: the base of the tweet entities, holding the
// "indices" pair (start and end of the entity in the tweet text).
package com.twitter.sdk.android.core.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Entity
{
    /**
     * No getStart or getEnd here, which the SDK's Entity offers over indices.
     */
    public final List<Integer> indices = new ArrayList<Integer>();

    public Entity(JSONObject pJson) throws JSONException
    {
        JSONArray array = pJson.optJSONArray("indices");
        for (int i = 0; array != null && i < array.length(); i++)
        {
            indices.add(Integer.valueOf(array.getInt(i)));
        }
    }
}
