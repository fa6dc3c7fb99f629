/*
 * Signs the user in through a WebView that loads the authorization page from
 * R.string.instagram_autenticacao_url, asking for a token in the redirect. It builds the query
 * from the client id and redirect URI stored in InfosAplicativoLocal, and AuthWebViewClient
 * handles the page's navigation.
 */
package com.valsatro.blogonapp;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.valsatro.blogonapp.util.AuthWebViewClient;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

public class InstagramLoginActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instagramlogin);

		//Criando WebView
		webView = (WebView)findViewById(R.id.instagramlogin_webview);
		
		final InfosAplicativoLocal oInfo;
	    oInfo = new InfosAplicativoLocal(this);
	    
	    // The query has the form
	    // ?client_id=…&redirect_uri=…&response_type=token&display=touch&scope=likes+comments+relationships,
	    // with the stored values inserted as they are.
	    String authURLString = getString(R.string.instagram_autenticacao_url) + 
	    		"?client_id=" + oInfo.obterInstagram_ClientId() + "&redirect_uri=" + oInfo.obterInstagram_RedirectUri() + "&response_type=token&display=touch&scope=likes+comments+relationships";
		
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setWebViewClient(new AuthWebViewClient(this));
		// JavaScript is switched on for the sign-in page loaded in this WebView.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(authURLString);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.instagram_login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retorno;
		switch (item.getItemId()) {
            // Closing from the menu finishes the activity without setting a result.
            case R.id.menu_instagramlogin_fechar:
                finish();
                retorno = true;
                break;
            default:
                retorno = super.onOptionsItemSelected(item);
		}
		return retorno;
	}
}
