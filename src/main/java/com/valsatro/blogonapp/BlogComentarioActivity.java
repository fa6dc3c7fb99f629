/*
 * Shows a blog post's comment page in a WebView. onCreate binds and styles the spinner and the web
 * view, then carregarComentarios sets up the WebView and loads the URL from the "urlComentario"
 * extra, hiding the spinner once a page finishes.
 */
package com.valsatro.blogonapp;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.febatistacraft.R;

/**
 * Shows the comments page of a blog post, sent in the "urlComentario" extra, in a WebView.
 */
public class BlogComentarioActivity extends BaseActivity {

	public ProgressBar loadingGeral;
	public WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blogcomentario);
		
		//Atribuindo e estilizando os controles
		loadingGeral = (ProgressBar) findViewById(R.id.blogcomentario_loadingGeral);
		webView = (WebView) findViewById(R.id.blogcomentario_webview);
		EstilosApp.estilizarLoading(this, loadingGeral);
		
		//Carregar os comentarios
		carregarComentarios();
	}
	
	/**
	 * The spinner stays visible until the first page has finished loading.
	 */
	private void carregarComentarios(){
		loadingGeral.setVisibility(View.VISIBLE);
		
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setJavaScriptEnabled(true);
		// The client is set before loadUrl so the finish callback is already in place for the
		// first page.
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageFinished(WebView mWebView, String url) {
				super.onPageFinished(mWebView, url);
				// Runs for every page that finishes in this WebView, links followed inside it
				// included. It only hides the spinner and never shows it again.
				loadingGeral.setVisibility(View.INVISIBLE);
			}
		});
		webView.loadUrl(getIntent().getStringExtra("urlComentario"));
	}
	
}
