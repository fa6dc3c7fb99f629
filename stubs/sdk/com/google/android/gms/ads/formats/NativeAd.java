// Stand-in for com.google.android.gms.ads.formats.NativeAd (Google Play services native ads):
// base type of the native ads; AdLoader makes them from the server's ads.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd
{
    /**
     * Lacks the SDK's getUri and getScale.
     */
    public abstract static class Image
    {
        public abstract Drawable getDrawable();
    }
}
