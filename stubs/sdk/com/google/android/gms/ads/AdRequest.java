// Stand-in for com.google.android.gms.ads.AdRequest (Google Play services ads): an empty request;
// every request made with it ends in no fill.
package com.google.android.gms.ads;

public class AdRequest
{
    public static final int ERROR_CODE_NO_FILL = 3;

    /**
     * Has none of the SDK builder's setters, such as addTestDevice.
     */
    public static class Builder
    {
        public Builder()
        {
        }

        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
