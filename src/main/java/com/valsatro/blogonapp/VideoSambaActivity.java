/*
 * Plays a video page in a full-screen landscape WebView, taking its URL from the intent extra
 * urlVideo. onCreate enables JavaScript and loads the URL with a spinner shown. The chrome client
 * hides the spinner at full progress and shows a hint while exibeMensagem is set. videoWebClient
 * counts finished loads and, from the third on, clicks the page's play element through JavaScript.
 * onStop blanks the page and onRestart loads the video again.
 */
package com.valsatro.blogonapp;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.valsatro.blogonapp.util.ComumHelper;
import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.febatistacraft.R;

public class VideoSambaActivity extends Activity {
	
	private Activity oActivity;
	private boolean exibeMensagem;
	private String urlVideo;
	private ProgressBar loadingItens;
	
	private WebView VideoWeb;
	
	/**
	 * Finished page loads of the current video; reset by onRestart so the threshold of three
	 * starts again.
	 */
	int totalLoads = 0;
	
	@Override
	protected void onStop() {
		super.onStop();
		// Cleared before the blank page loads, so reaching full progress on that page shows no
		// hint.
		exibeMensagem = false;
		
		// Replacing the page with about:blank stops playback while the activity is not visible.
		VideoWeb.loadUrl("about:blank");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Back on screen, the video that onStop replaced is loaded again, as in onCreate.
		exibeMensagem = true;
		totalLoads = 0;
		VideoWeb.loadUrl(urlVideo);
		loadingItens.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView, so the full-screen style applies to the inflated
		// layout.
		setTheme(android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.videosamba);
		
		exibeMensagem = true;
		
		oActivity = this;
		
		loadingItens = (ProgressBar)findViewById(R.id.videosamba_loadingitens);
		EstilosApp.estilizarLoading(this, loadingItens);
		urlVideo = getIntent().getStringExtra("urlVideo");
		
		VideoWeb = (WebView)findViewById(R.id.videosamba_webview);
		VideoWeb.setBackgroundColor(getResources().getColor(R.color.CorPreto));
		
		WebSettings webSettings = VideoWeb.getSettings();
		webSettings.setJavaScriptEnabled(true);
		VideoWeb.setWebChromeClient(new WebChromeClient(){
		    
		    @Override
		    public void onReceivedIcon(WebView view, Bitmap icon) {
		        super.onReceivedIcon(view, icon);
		        
		    }
		    
		    @Override
		    public void onProgressChanged(WebView view, int progress) {
		        if(progress == 100){
					loadingItens.setVisibility(View.INVISIBLE);
					VideoWeb.setVisibility(View.VISIBLE);
			        if(exibeMensagem)
			        	ComumHelper.ExibirMensagemRapida(oActivity, getString(R.string.PlayVideo), Toast.LENGTH_LONG);
		        }
		    }
		});
		VideoWeb.setWebViewClient(new videoWebClient());
		VideoWeb.loadUrl(urlVideo); 
		loadingItens.setVisibility(View.VISIBLE);
	}
	
	private class videoWebClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			totalLoads++;

			// At three finished loads and at every later one, the play element is clicked again.
			if(totalLoads >= 3){
				loadingItens.setVisibility(View.INVISIBLE);
				VideoWeb.setVisibility(View.VISIBLE);
				
				
	            VideoWeb.loadUrl("javascript:(function(){ document.getElementById('display-buttom-play').click();  })()");

				
			}

		}
	}

}
