// Stand-in for com.google.android.youtube.player.YouTubeThumbnailLoader (YouTube Android Player
// API): setVideo shows a plain placeholder (a solid colour) in the thumbnail view and reports it
// loaded on the main thread. Nothing is fetched.
package com.google.android.youtube.player;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;

/**
 * Lacks the library's playlist methods, such as setPlaylist, next, previous and hasNext.
 */
public class YouTubeThumbnailLoader
{
    public enum ErrorReason
    {
        UNKNOWN
    }

    public interface OnThumbnailLoadedListener
    {
        void onThumbnailLoaded(YouTubeThumbnailView view, String videoId);

        void onThumbnailError(YouTubeThumbnailView view, ErrorReason errorReason);
    }

    // Dark grey, so the white play icon drawn over the thumbnail stays visible.
    private static final int COR_MINIATURA = Color.rgb(64, 64, 64);

    private final YouTubeThumbnailView thumbnailView;
    private OnThumbnailLoadedListener listener;

    YouTubeThumbnailLoader(YouTubeThumbnailView pThumbnailView)
    {
        thumbnailView = pThumbnailView;
    }

    public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener pListener)
    {
        listener = pListener;
    }

    /**
     * Works even after release, while the library throws IllegalStateException once the loader is
     * released.
     */
    public void setVideo(final String pVideoId)
    {
        thumbnailView.setImageDrawable(new ColorDrawable(COR_MINIATURA));

        final OnThumbnailLoadedListener oListener = listener;
        if (oListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    oListener.onThumbnailLoaded(thumbnailView, pVideoId);
                }
            });
        }
    }

    /**
     * Holds no connection, so there is nothing to free.
     */
    public void release()
    {
    }
}
