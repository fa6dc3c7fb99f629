/*
 * Shows a WebView with a Google OAuth authorization page for the YouTube scope, built from the
 * client id and redirect URI that InfosAplicativoLocal returns. YoutubeAuthWebViewClient is
 * attached before the page loads, so it sees the navigation that follows login. The options menu
 * has one close item, which finishes the activity.
 */
package com.valsatro.blogonapp;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.blogonapp.util.YoutubeAuthWebViewClient;
import com.valsatro.febatistacraft.R;

/*
 * Activity utilizada para exibir a página web de login com o Youtube/Gmail
 */
public class YoutubeLoginActivity extends BaseActivity 
{
	private WebView webView;

	/**
	 * JavaScript is turned on for the login page, and the annotation silences the lint warning
	 * about that.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youtubelogin);

		// The lookup has to come after setContentView, or findViewById finds no view.
		webView = (WebView) findViewById(R.id.youtubelogin_webview);
		
		//obtemos as configurações do app
		InfosAplicativoLocal oInfo = new InfosAplicativoLocal(this);

		//montamos a url de login com o Youtube
		String authURLString = getString(R.string.youtube_auth_url)  
							+ "?client_id=" + oInfo.obterYoutube_ClientId()  
							+ "&redirect_uri=" + oInfo.obterYoutube_RedirectUri()		
							+ "&approval_prompt=force"
							+ "&response_type=code"
							+ "&access_type=offline"
							+ "&scope=https://www.googleapis.com/auth/youtube.force-ssl"; 

		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		
		//definimos o webviewclient
		webView.setWebViewClient(new YoutubeAuthWebViewClient(this));
		// The setting is applied before loadUrl, so scripts already run on the first page load.
		webView.getSettings().setJavaScriptEnabled(true);
		
		//Carrega a URL de login do Youtube
		webView.loadUrl(authURLString);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.youtube_login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch(item.getItemId())
		{
			case R.id.menu_youtubelogin_fechar:
				// Returning true marks the close item as handled; any other id goes to the base
				// class.
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);	
		}
	}

}
