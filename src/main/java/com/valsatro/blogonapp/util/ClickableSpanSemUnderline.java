/*
 * Turns a range of text into a link: a tap builds an ACTION_VIEW intent for the stored URL and
 * starts it from the stored context, and drawing only switches the underline off. An empty URL or
 * an intent that no app can handle leaves the tap without effect.
 */
package com.valsatro.blogonapp.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Link span that opens its URL in the browser and draws no underline. The link color is not set
 * here: EstilosApp puts a color span over the same range.
 */
public class ClickableSpanSemUnderline extends ClickableSpan
{
    /**
     * Kept for as long as the span lives; if it is an Activity, the browser opens in that
     * activity's task.
     */
    private Context _contexto;
    private String _url;

    public ClickableSpanSemUnderline(Context pContexto, String pUrl)
    {
        _contexto = pContexto;
        _url = pUrl;
    }

    @Override
    public void onClick(View widget)
    {
        // Null or empty URLs are dropped before any intent is built, so such a tap does nothing.
        if (_url == null || _url.isEmpty())
            return;

        Intent oIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));
        // Started from an application context, the browser needs a task of its own.
        if (!(_contexto instanceof Activity))
            oIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When the lookup fails the exception is only logged, and the user sees nothing happen.
        try
        {
            _contexto.startActivity(oIntent);
        }
        catch (ActivityNotFoundException e)
        {
            // A link with no scheme, for example a relative blog href, has no app to open it.
            e.printStackTrace();
        }
    }

    @Override
    public void updateDrawState(TextPaint ds)
    {
        // super is not called, so neither the underline nor the default link color is applied.
        ds.setUnderlineText(false);
    }
}
