/*
 * Shows a Facebook page's posts in a list and pages through them on demand. onCreateView binds the
 * views, places the list above the ad banner, then starts carregarLista, which fetches the first
 * page on a worker thread and fills the list back on the UI thread. efetuarPaginacao fetches the
 * next page using the cursor _nextId taken from the last loaded post and appends it to the same
 * adapter, and _paginando keeps requests from overlapping. The page id and the blog image fetcher
 * must be set before the view is created, because the first non-empty load uses both.
 */
package com.valsatro.blogonapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.valsatro.blogonapp.entity.AcaoPrincipal;
import com.valsatro.blogonapp.entity.FacebookPublicacao;
import com.valsatro.blogonapp.entity.FacebookPublicacaoAdapter;
import com.valsatro.blogonapp.image.ImageFetcher;
import com.valsatro.blogonapp.proxy.ProxyFacebook;
import com.valsatro.blogonapp.util.ComumHelper;
import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

public class FacebookFragment extends Fragment {
	
	private ListView lstItens;
	private ProgressBar loadingItens;
	private Activity oActivity;	
	/**
	 * True while a next-page request is running; set when efetuarPaginacao starts and cleared on
	 * the UI thread once that page is handled.
	 */
	private boolean _paginando;
	/**
	 * Screen width in pixels, passed to the proxy and the adapter for sizing images.
	 */
	private int _larguraTela;
	private String idPaginaFacebook;
	/**
	 * Page counter: reset to 1 on a full reload, incremented for each next-page request, and only
	 * read through the getter.
	 */
	private int paginaLista;
	/**
	 * Action-bar item that shows a progress layout during a reload; null until atualizarLista
	 * supplies it.
	 */
	private MenuItem refreshMenuItem;
	private ImageFetcher mImageFetcherBlog;
	private ImageFetcher mImageFetcherUsuario;
	/**
	 * Paging cursor: the getPaginacaoId of the last post loaded so far; the first request passes
	 * an empty string instead.
	 */
	private String _nextId;
	
	public String getIdPaginaFacebook()
	{
		return idPaginaFacebook;
	}

	public void setIdPaginaFacebook(String pidPaginaFacebook)
	{
		this.idPaginaFacebook = pidPaginaFacebook;
	}

	public ImageFetcher getmImageFetcherBlog() {
		return mImageFetcherBlog;
	}


	public void setmImageFetcherBlog(ImageFetcher mImageFetcherBlog) {
		this.mImageFetcherBlog = mImageFetcherBlog;
	}


	public ImageFetcher getmImageFetcherUsuario() {
		return mImageFetcherUsuario;
	}


	public void setmImageFetcherUsuario(ImageFetcher mImageFetcherUsuario) {
		this.mImageFetcherUsuario = mImageFetcherUsuario;
	}


	public int getPaginaLista() {
		return paginaLista;
	}


	public void setPaginaLista(int paginaLista) {
		this.paginaLista = paginaLista;
	}

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.facebookfragment, container, false);
		lstItens=(ListView)rootView.findViewById(R.id.facebook_lstitens);
		loadingItens=(ProgressBar)rootView.findViewById(R.id.facebook_loadingitens);
		EstilosApp.estilizarLoading(getActivity(), loadingItens);
		// Kept in a field because the worker threads need it for the proxy and for runOnUiThread.
		oActivity=getActivity();
		ComumHelper.IncluirPropaganda(getActivity(), (RelativeLayout)rootView);
		RelativeLayout.LayoutParams lstParamns=(RelativeLayout.LayoutParams) lstItens.getLayoutParams();
		// keep the list above the ad view
		lstParamns.addRule(RelativeLayout.ABOVE, ComumHelper.ID_PROPAGANDA);
		 _paginando=false;
		 // The width must be known before carregarLista, since the proxy and the adapter receive
		 // it.
		 obterLarguraTela();	            
		 carregarLista();
		 verificarSeYoutubeInstalado();
		return rootView;
		
	}

	

	/**
	 * obter largura da tela
	 */
	private void obterLarguraTela()
	{
		Display display = oActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        _larguraTela = size.x;
	}
	 
	/**
	 * Carregar listview
	 */
	public void carregarLista()
	{
		// A full reload starts again from page 1 and hides the list behind the spinner until
		// results arrive.
		paginaLista=1;
		loadingItens.setVisibility(View.VISIBLE);
	    lstItens.setVisibility(View.INVISIBLE);
	    	    
	    
	    if (refreshMenuItem!=null)
	    {
	    	// Replaces the refresh icon with a progress bar; it is put back once the load
	    	// finishes.
	    	refreshMenuItem.setActionView(R.layout.action_progressbar);
			refreshMenuItem.expandActionView();
	    }
	    
	    Thread trd=new Thread(new Runnable() {
	    	
			@Override
			public void run() {
            	try
            	{
	            	
		      		ProxyFacebook proxy =  new ProxyFacebook(oActivity, _larguraTela,idPaginaFacebook);
		      		// Network calls run off the main thread; the empty cursor asks for the first
		      		// page.
		      		final FacebookPublicacaoAdapter lista = proxy.ObterListaPosts("",true);
		      		final AcaoPrincipal oAcao=proxy.ObterPagina();
		      		
		      		// Views may only be changed on the UI thread, so all results are applied
		      		// there.
		      		oActivity.runOnUiThread(new Runnable() {
	
		      			public void run() {
		      				// With a null or empty result the list stays invisible and only the
		      				// spinner is hidden.
		      				if(lista !=null && lista.getCount() > 0)
		      				{
		      					// The cursor is read before the header item is inserted at
		      					// position 0, so it still comes from the last real post.
		      					_nextId=lista.getItem(lista.getCount()-1).getPaginacaoId();
		      					mImageFetcherBlog.setImageSize(_larguraTela);
		      					lista.setmImageFetcherBlog(mImageFetcherBlog);
		      					lista.setmImageFetcherUsuario(mImageFetcherUsuario);
		      					lista.setLarguraImagemGeral(_larguraTela);
		      					InfosAplicativoLocal oInfo=new InfosAplicativoLocal(oActivity);
			      			    // Until the stored flag says the main action was done for this
			      			    // page, an extra item carrying the AcaoPrincipal is placed at the
			      			    // top of the list.
			      			    if(!oInfo.verificarEfetuouAcaoPrincipal(idPaginaFacebook))
			      	             {
			      				   FacebookPublicacao oFacebookAcao=new FacebookPublicacao();
				                   oFacebookAcao.setAcaoPrincipal(oAcao);			                
				                   lista.insert(oFacebookAcao, 0);
			      	             }
		      					lstItens.setAdapter(lista);
			      				
			      				
			      				lstItens.setVisibility(View.VISIBLE);
		      					
		      				}
		      				
		      				loadingItens.setVisibility(View.INVISIBLE);
		      		    	
		      		    	// Reset the menu item
		      		    	if (refreshMenuItem!=null)
		      		    	{
		      		    		refreshMenuItem.collapseActionView();
				                refreshMenuItem.setActionView(null);		                
		      		    	}
		      			}
	      			});
	      		
	      		
	            	
	            	
            	}
            	catch(Throwable oError)
            	{
            		// Rethrowing ends the worker thread with the original error.
            		throw oError;
            	}
			}
			
		});
	    trd.start();
	    
	    
	}
	
	/*
	 * Efetuar a paginação
	 */
	public void efetuarPaginacao()
	{
		// Ignores further calls while a page is still loading, e.g. repeated scroll triggers.
		if(!_paginando)
		{
			_paginando=true;
			Thread trd=new Thread(new Runnable() {
				    	
						@SuppressWarnings({ "rawtypes", "unchecked", "unchecked" })
						@Override
						public void run() {
			            	try
			            	{
			            		
			            		 paginaLista++;
				            	ProxyFacebook proxy =  new ProxyFacebook(oActivity, _larguraTela,idPaginaFacebook);
				      		 // Continues after _nextId, the last post of the previous batch.
				      		 final FacebookPublicacaoAdapter listaPaginacao = proxy.ObterListaPosts(_nextId,true);
				      		
				      		
				      		oActivity.runOnUiThread(new Runnable() {
			
				      			public void run() {
				      			     if(listaPaginacao !=null && listaPaginacao.getCount() > 0)
				 		      		  {
				 		      	        // Moves the cursor forward so the following call asks for
				 		      	        // the batch after this one.
				 		      	        _nextId= listaPaginacao.getItem(listaPaginacao.getCount()-1).getPaginacaoId();
				 		                // Appends to the adapter installed by carregarLista, so
				 		                // existing rows and their scroll position stay in place.
				 		                final FacebookPublicacaoAdapter listaAtual = (FacebookPublicacaoAdapter) lstItens.getAdapter();
				 		                for (int i = 0; i < listaPaginacao.getCount(); i++) {
				 		                	listaAtual.add(listaPaginacao.getItem(i));
				 		                }
				 		                
				 		      		   }   
				      				
				      				// Cleared only here, on the UI thread, after the new rows are
				      				// added.
				      				_paginando=false;
				      			}
			      			});
				      		
				      		
				            	
				            	
			            	}
			            	catch(Throwable oError)
			            	{
			            		throw oError;
			            	}
						}
						
					});
			trd.start();
		}
		
	}

	/*
	 * quando a lista for atualizada
	 */
	public void atualizarLista(MenuItem pRefreshMenuItem)
	{
		// Stored so that carregarLista can show its spinner in this item and reset it when done.
		refreshMenuItem=pRefreshMenuItem;
		carregarLista();
	}
	
	/*
	 * Metodo para verificar se o aplicativo do youtube está instalado
	 */
	private void verificarSeYoutubeInstalado()
	{
		PackageManager packageManager = oActivity.getPackageManager();
	    boolean app_installed = false;
	    try {
	        // getPackageInfo throws NameNotFoundException when the package is absent, which leaves
	        // app_installed false.
	        packageManager.getPackageInfo("com.google.android.youtube", PackageManager.GET_ACTIVITIES);
	        app_installed = true;
	    }
	    catch (PackageManager.NameNotFoundException e) {
	        
	    }
	    if (!app_installed)
	    {
	    	// Asks the user to install YouTube; confirming opens the store page with an
	    	// ACTION_VIEW intent.
	    	ComumHelper.MontarAlertaConfirmacao(oActivity, "Youtube", getString(R.string.Youtube_Instalado), new DialogInterface.OnClickListener() 
	    	{
                @Override
                public void onClick(DialogInterface dialog, int which) 
                {
                	 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.youtube"));
                     startActivity(browserIntent);
                }

            });
	    	
	    }
	}	


	
}
