/*
 * Handles the end of the Instagram login inside a WebView. Both shouldOverrideUrlLoading and
 * onPageStarted pass each URL to tratarRedirecionamento, which acts only on URLs that begin with
 * the stored redirect URI. It reads the token from the URL fragment and stores it through
 * InfosAplicativoLocal. Then, on a worker thread, it asks ProxyInstagram for the logged-in user
 * before finishing the activity from the UI thread.
 */
package com.valsatro.blogonapp.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valsatro.blogonapp.proxy.ProxyInstagram;

/**
 * Watches the Instagram login page for the redirect to the stored Instagram_RedirectUri, the
 * redirect_uri InstagramLoginActivity sends. The access token comes in the fragment
 * ("#access_token=<token>"); it is stored, the logged-in user's id is fetched and the screen
 * closes with RESULT_OK.
 */
public class AuthWebViewClient extends WebViewClient
{
    private static final String CHAVE_TOKEN = "access_token=";

    private Activity _activity;
    /**
     * Set on the first redirect, so when both callbacks see the same URL only the first one acts.
     */
    private boolean _concluido;

    public AuthWebViewClient(Activity pActivity)
    {
        _activity = pActivity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // Returning true stops the WebView from loading the redirect page.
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
            // Stops the load that has already begun for the redirect URL.
            view.stopLoading();
            return;
        }
        super.onPageStarted(view, url, favicon);
    }

    /**
     * True when url is the redirect. It is handled once: a redirect without a token (for example
     * "?error=access_denied") only closes the screen.
     */
    private boolean tratarRedirecionamento(String url)
    {
        // The stored URI is read again for every URL; a prefix match also accepts the URI followed
        // by a path, query or fragment.
        if (url == null || !url.startsWith(new InfosAplicativoLocal(_activity).obterInstagram_RedirectUri()))
            return false;

        if (_concluido)
            return true;
        _concluido = true;

        String token = null;
        String fragmento = Uri.parse(url).getFragment();
        if (fragmento != null && fragmento.indexOf(CHAVE_TOKEN) > -1)
        {
            // For example, the fragment access_token=abc&expires=1 gives abc: everything after the
            // key, up to the first ampersand.
            token = fragmento.substring(fragmento.indexOf(CHAVE_TOKEN) + CHAVE_TOKEN.length());
            if (token.indexOf('&') > -1)
                token = token.substring(0, token.indexOf('&'));
        }

        if (token == null || token.isEmpty())
        {
            // Without a token nothing is stored and no result is set, so the caller sees the
            // default RESULT_CANCELED.
            _activity.finish();
            return true;
        }

        new InfosAplicativoLocal(_activity).setarInstagram_TokenUsuario(token);

        // The user lookup blocks, so it runs on a worker thread and the screen closes after it.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                new ProxyInstagram(_activity).ObterIdUsuarioLogado();

                _activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Reached only after ObterIdUsuarioLogado returns, so the token is already
                        // stored when the caller receives RESULT_OK.
                        _activity.setResult(Activity.RESULT_OK);
                        _activity.finish();
                    }
                });
            }
        }).start();
        return true;
    }
}
