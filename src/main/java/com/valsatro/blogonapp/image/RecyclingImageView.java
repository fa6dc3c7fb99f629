/*
 * Extends ImageView without changing any behaviour, only passing each of the three standard view
 * constructors to its parent, so it can be built from code or inflated from XML with or without a
 * default style.
 */
package com.valsatro.blogonapp.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView used for every picture loaded by ImageFetcher, in code and in the layouts. Behaves
 * as a plain ImageView: the fetcher keeps no shared bitmaps, so nothing has to be released when
 * the view drops its drawable.
 */
public class RecyclingImageView extends ImageView
{
    public RecyclingImageView(Context context)
    {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RecyclingImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
}
