/*
 * Shows the mission terms of use in a WebView. A background thread calls
 * ProxyMissao.ObterTermosUsoPrivacidade, then the UI thread builds a URL from a string resource by
 * language and company setting and loads it, with the spinner shown until then.
 */
package com.valsatro.blogonapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.valsatro.blogonapp.proxy.ProxyMissao;
import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.febatistacraft.R;

import java.util.Locale;

public class MissoesTermosUsoActivity extends BaseActivity {

	public ProgressBar loadingGeral;
	public WebView webView;
	public Activity oActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.missoestermosuso);
			
		//Atribuindo e estilizando os controles
		preencherControles();
		
		//Obter os termos de condicoes
		obterTermosCondicoes();
	}

	private void preencherControles(){
		loadingGeral = (ProgressBar) findViewById(R.id.termosuso_loadingGeral);
		webView = (WebView) findViewById(R.id.termosuso_webview);
		oActivity = this;
		EstilosApp.estilizarLoading(this, loadingGeral);
	}
	
	/**
	 * Obtem os termos de condicoes e condicoes
	 */
	private void obterTermosCondicoes(){
		// Spinner on and WebView hidden until the URL is loaded on the UI thread.
		loadingGeral.setVisibility(View.VISIBLE);
		webView.setVisibility(View.INVISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try
				{
					ProxyMissao proxy = new ProxyMissao(oActivity);
					proxy.ObterTermosUsoPrivacidade();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							webView.getSettings().setDefaultTextEncodingName("utf-8");
							
							//Montando a URL
							String idioma = "us";
							// Only a device whose ISO 639-2 language code is "por" gets pt-br;
							// every other language falls back to us.
							if (Locale.getDefault().getISO3Language().equalsIgnoreCase("por"))
								idioma = "pt-br";
							String fullURL = "";
							// When the empresa resource is "sim", the path gets an Empresa/
							// prefix: a Portuguese device then formats missoes_termos_url with
							// "Empresa/pt-br", otherwise with "pt-br".
							if (getString(R.string.empresa).equalsIgnoreCase("sim"))
								fullURL = String.format(getString(R.string.missoes_termos_url), "Empresa/" + idioma);
							else
								fullURL = String.format(getString(R.string.missoes_termos_url), idioma);
							
							//job on UI thread
							webView.loadUrl(fullURL);
							loadingGeral.setVisibility(View.INVISIBLE);
							webView.setVisibility(View.VISIBLE);
						}
					});
				}
				finally
				{}
				
			}
		}).start();
	}
	
}
