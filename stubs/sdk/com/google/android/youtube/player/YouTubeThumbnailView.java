// Stand-in for com.google.android.youtube.player.YouTubeThumbnailView (YouTube Android Player
// API): an ImageView whose initialisation always succeeds; the success is posted to the main
// thread with a loader that shows a plain placeholder.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class YouTubeThumbnailView extends ImageView
{
    public interface OnInitializedListener
    {
        void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader);

        void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult result);
    }

    public YouTubeThumbnailView(Context context)
    {
        super(context);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * The developer key is not checked.
     */
    public void initialize(String pDeveloperKey, final OnInitializedListener pListener)
    {
        final YouTubeThumbnailView view = this;
        // Success is posted even when the YouTube app is absent, a case where the library reports
        // a failure result.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                pListener.onInitializationSuccess(view, new YouTubeThumbnailLoader(view));
            }
        });
    }
}
