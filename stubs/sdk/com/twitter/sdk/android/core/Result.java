// Stand-in for the Twitter SDK's Result: carries the parsed reply in the public field data.
package com.twitter.sdk.android.core;

public class Result<T>
{
    /**
     * Only data is kept; the SDK's Result also carries the HTTP response.
     */
    public final T data;

    public Result(T pDados)
    {
        data = pDados;
    }
}
