/*
 * Shows a web page inside a WebView, with an optional bar of back, stop and forward buttons below
 * or above it. The host sets the URL and the bar flag through the setters before the view is
 * built, because onCreateView reads both once. From then on the WebViewClient callbacks keep the
 * button icons in step with the page: the stop icon changes colour while a page loads, and the
 * back and forward icons follow the WebView's own history. atualizarLista reloads whatever page is
 * showing at the time.
 */
package com.valsatro.blogonapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

public class WebFragment extends Fragment {
    private int _larguraTela;
    private WebView webView;
    private ProgressBar loadingItens;
    private MenuItem refreshMenuItem;
	/**
	 * Read only in onCreateView, so changing it after the view exists has no effect until the view
	 * is rebuilt.
	 */
	private boolean ExibeBarraNavegacao;
	private String NomeTela;
	/**
	 * Loaded once when the view is created; later calls to setUrlPrincipal do not navigate an
	 * existing WebView.
	 */
	private String UrlPrincipal;	
	private View viewNavegacao, viewVoltar, viewParar, viewProximo;
	private ImageView imgVoltar, imgParar, imgProximo;
	private Activity oActivity;

	public String getUrlPrincipal() {
		return UrlPrincipal;
	}

	public void setUrlPrincipal(String urlPrincipal) {
		UrlPrincipal = urlPrincipal;
	}

	public String getNomeTela() {
		return NomeTela;
	}

	public void setNomeTela(String nomeTela) {
		NomeTela = nomeTela;
	}
	
	public boolean isExibeBarraNavegacao() {
		return ExibeBarraNavegacao;
	}

	public void setExibeBarraNavegacao(boolean exibeBarraNavegacao) {
		ExibeBarraNavegacao = exibeBarraNavegacao;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.webfragment, container, false);
        webView = (WebView) rootView.findViewById(R.id.web_webview);
        viewNavegacao = rootView.findViewById(R.id.web_viewNavegacao);
        viewVoltar = rootView.findViewById(R.id.web_viewVoltar);
        viewParar = rootView.findViewById(R.id.web_viewParar);
        viewProximo = rootView.findViewById(R.id.web_viewProximo);
        imgVoltar = (ImageView) rootView.findViewById(R.id.web_imgVoltar);
        imgParar = (ImageView) rootView.findViewById(R.id.web_imgParar);
        imgProximo = (ImageView) rootView.findViewById(R.id.web_imgProximo);
        oActivity = getActivity();
        
        // All three icons start in the normal text colour, the same state onPageFinished restores
        // when nothing is loading and there is no history.
        imgParar.setImageDrawable(EstilosApp.alterarCorImagem(getActivity(), R.drawable.parar, R.color.CorTextoNormal));
        imgVoltar.setImageDrawable(EstilosApp.alterarCorImagem(getActivity(), R.drawable.voltar, R.color.CorTextoNormal));
        imgProximo.setImageDrawable(EstilosApp.alterarCorImagem(getActivity(), R.drawable.avancar, R.color.CorTextoNormal));
        
        imgParar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webView.stopLoading();
				
			}
		});
        
        // Back and forward work on the WebView's own history; onPageFinished recolours these icons
        // from canGoBack and canGoForward.
        imgVoltar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webView.goBack();				
			}
		});
        
        imgProximo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webView.goForward();				
			}
		});
        
        // GONE rather than INVISIBLE, so the hidden bar takes no space in the layout.
        if (isExibeBarraNavegacao()) {
            viewNavegacao.setVisibility(View.VISIBLE);        	
        } else {
        	viewNavegacao.setVisibility(View.GONE);
        }

        // A 1 percent initial scale together with overview mode and a wide viewport opens pages
        // zoomed out to the screen width, and the built-in zoom controls let the user zoom back
        // in.
        webView.setInitialScale(1);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);        
        webView.loadUrl(UrlPrincipal);   
        webView.setWebViewClient(new WebViewClient() {
            

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	super.onPageStarted(view, url, favicon);
            	InfosAplicativoLocal oInfo = new InfosAplicativoLocal(getActivity());
                imgParar.setImageDrawable(EstilosApp.alterarCorImagem(getActivity(), R.drawable.parar, true));
            }
            
			@Override
			public void onPageFinished(WebView mWebView, String url) {
				super.onPageFinished(mWebView, url);
            	InfosAplicativoLocal oInfo = new InfosAplicativoLocal(getActivity());
				// A page can finish after the fragment has left its activity, and then getActivity
				// returns null; the check keeps alterarCorImagem from being called without a
				// context.
				if (getActivity() != null) {
					imgParar.setImageDrawable(EstilosApp.alterarCorImagem(getActivity(), R.drawable.parar, R.color.CorTextoNormal));
					if (mWebView.canGoBack()) {
						imgVoltar.setImageDrawable(EstilosApp.alterarCorImagem(getActivity(), R.drawable.voltar, true));
					} else {
						imgVoltar.setImageDrawable(EstilosApp.alterarCorImagem(getActivity(), R.drawable.voltar, R.color.CorTextoNormal));
					}
					if (mWebView.canGoForward()) {
						imgProximo.setImageDrawable(EstilosApp.alterarCorImagem(getActivity(), R.drawable.avancar, true));
					} else {
						imgProximo.setImageDrawable(EstilosApp.alterarCorImagem(getActivity(), R.drawable.avancar, R.color.CorTextoNormal));
					}
				}
			}	
            // The error and URL-override callbacks only defer to WebViewClient; the default
            // shouldOverrideUrlLoading returns false, so tapped links open inside this WebView.
            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
            	
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {                
            	return super.shouldOverrideUrlLoading(view, url);
            }

        }); 
		
	    return rootView;
	}	

    
    /**
     * Reloads the page currently shown, which after navigation may differ from UrlPrincipal. It
     * needs onCreateView to have run first, because webView is assigned only there.
     */
    public void atualizarLista(MenuItem pRefreshMenuItem) {
    	this.refreshMenuItem = pRefreshMenuItem;
        webView.reload();
    }
}
