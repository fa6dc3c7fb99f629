// Stand-in for the Facebook SDK 3.x Response: the reply of a Graph Request; getError() is null
// when the call succeeded.
package com.facebook;

import org.json.JSONObject;

/**
 * Exposes only getError publicly; the SDK class also offers getGraphObject for reading the reply
 * body.
 */
public class Response
{
    private final JSONObject json;
    private final FacebookRequestError erro;

    Response(JSONObject pJson, FacebookRequestError pErro)
    {
        json = pJson;
        erro = pErro;
    }

    public FacebookRequestError getError()
    {
        return erro;
    }

    JSONObject obterJson()
    {
        return json;
    }
}
