// Stand-in for the Facebook SDK 3.x GraphUser: the user of a "me" Graph call (only its id is
// read).
package com.facebook.model;

import org.json.JSONObject;

/**
 * A class here, while the SDK's GraphUser is an interface.
 */
public class GraphUser
{
    private final String id;

    public GraphUser(JSONObject pJson)
    {
        id = pJson.isNull("id") ? null : pJson.optString("id");
    }

    public String getId()
    {
        return id;
    }
}
