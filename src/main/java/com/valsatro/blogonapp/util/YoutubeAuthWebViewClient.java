/*
 * Sits on the WebView of the YouTube login screen. Both URL callbacks pass each address to
 * tratarRedirecionamento, which compares it with the stored redirect URI. Only the first match
 * does any work: its code goes to ProxyYoutube on a worker thread, and the activity is finished
 * back on the UI thread.
 */
package com.valsatro.blogonapp.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valsatro.blogonapp.proxy.ProxyYoutube;

/**
 * Watches the YouTube login page for the redirect to the stored Youtube_RedirectUri. Its "code"
 * is exchanged for the tokens, which ProxyYoutube stores, and the login screen closes. No result
 * is set: the caller's user taps again once logged in.
 */
public class YoutubeAuthWebViewClient extends WebViewClient
{
    private Activity _activity;
    /**
     * Set on the first matching URL, so a redirect seen by both callbacks starts only one token
     * exchange.
     */
    private boolean _concluido;

    public YoutubeAuthWebViewClient(Activity pActivity)
    {
        _activity = pActivity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // Returning true stops the WebView from loading the redirect address itself.
        if (tratarRedirecionamento(url))
            return true;
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * Some WebView versions load a server redirect without asking shouldOverrideUrlLoading, so
     * the start of the page is checked too.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        if (tratarRedirecionamento(url))
        {
            // stopLoading cancels the redirect page that has already begun to load.
            view.stopLoading();
            return;
        }
        super.onPageStarted(view, url, favicon);
    }

    /**
     * True when url is the redirect. It is handled once: an "error" redirect, or one without a
     * code, only closes the screen.
     */
    private boolean tratarRedirecionamento(String url)
    {
        // A prefix match counts, so the redirect address followed by any query string is caught.
        String redirectUri = new InfosAplicativoLocal(_activity).obterYoutube_RedirectUri();
        if (url == null || redirectUri == null || redirectUri.isEmpty() || !url.startsWith(redirectUri))
            return false;

        if (_concluido)
            return true;
        _concluido = true;

        // Example: the redirect address with "?code=abc" gives "abc"; with "?error=access_denied"
        // it gives null, which only closes the screen.
        final String codigo = Uri.parse(url).getQueryParameter("code");
        if (codigo == null || codigo.isEmpty())
        {
            _activity.finish();
            return true;
        }

        // The token request blocks, so it runs on a worker thread and the screen closes after it.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // This blocks until the exchange ends; finish is then posted to the UI thread,
                // where Activity calls belong.
                new ProxyYoutube(_activity, "").ObterGravarInfosToken(codigo);

                _activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        _activity.finish();
                    }
                });
            }
        }).start();
        return true;
    }
}
