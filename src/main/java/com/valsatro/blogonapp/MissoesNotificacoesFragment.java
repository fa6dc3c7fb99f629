/*
 * Shows the logged user's mission notifications in a ListView, fetched through ProxyMissao on
 * worker threads and handed back to the UI thread. carregarLista fixes a GMT cutoff one minute
 * past now, loads page 1 against it and marks the notifications as read. It then replaces the
 * adapter on the UI thread and starts atualizarTotalNotificacoes. efetuarPaginacao asks for the
 * following pages with the same cutoff and appends them. paginaLista and dataPaginacao are shared
 * between the threads, and both image fetchers must be set before the first page arrives.
 */
package com.valsatro.blogonapp;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.valsatro.blogonapp.entity.NotificacaoUsuarioAdapter;
import com.valsatro.blogonapp.image.ImageFetcher;
import com.valsatro.blogonapp.proxy.ProxyMissao;
import com.valsatro.blogonapp.util.ComumHelper;
import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.febatistacraft.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Lists the logged user's mission notifications in pages. After the first page is loaded the
 * notifications are marked as read and the unread count of the side menu is refreshed.
 */
public class MissoesNotificacoesFragment extends Fragment {
	
	private Activity oActivity;	
	private ListView lstItens;
	private ProgressBar loadingItens;
	/**
	 * Set only through atualizarLista, so the load started from onCreateView shows no menu
	 * spinner.
	 */
	private MenuItem refreshMenuItem;	
	/**
	 * GMT time text in the form "yyyy-MM-dd HH:mm:ss", written by each carregarLista and reused by
	 * every later page of that listing. It is null until the first load's worker thread sets it.
	 */
	private String dataPaginacao;
	
	private ImageFetcher mImageFetcherUsuario;
	public ImageFetcher getmImageFetcherUsuario() {
		return mImageFetcherUsuario;
	}
	/**
	 * Both fetchers must be set before the first page arrives, because every cell reads their
	 * sizes.
	 */
	public void setmImageFetcherUsuario(ImageFetcher mImageFetcherUsuario) {
		this.mImageFetcherUsuario = mImageFetcherUsuario;
	}
	private ImageFetcher mImageFetcherPublicacao;
	public ImageFetcher getmImageFetcherPublicacao() {
		return mImageFetcherPublicacao;
	}
	public void setmImageFetcherPublicacao(ImageFetcher mImageFetcherPublicacao) {
		this.mImageFetcherPublicacao = mImageFetcherPublicacao;
	}
	
	/**
	 * Page last requested: 1 after carregarLista, then 2, 3 and so on for each paging call.
	 */
	private int paginaLista;
	/**
	 * True while a paging request is in flight.
	 */
	private boolean _paginando;
	
	public MissoesNotificacoesFragment() {
		super();
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.missoesnotificacoesfragment, container, false);
		
		oActivity = getActivity();
		
		lstItens = (ListView) rootView.findViewById(R.id.missoesnotificacoes_lstitens);
		loadingItens = (ProgressBar) rootView.findViewById(R.id.missoesnotificacoes_loadingitens);
		EstilosApp.estilizarLoading(getActivity(), loadingItens);
		
		// The list is anchored above the ad view added to this root layout.
		ComumHelper.IncluirPropaganda(getActivity(), (RelativeLayout) rootView);
		((RelativeLayout.LayoutParams)lstItens.getLayoutParams()).addRule(RelativeLayout.ABOVE,ComumHelper.ID_PROPAGANDA);
		
		_paginando = false;
		
		// Runs on every view creation, so coming back to this fragment reloads page 1 and marks
		// the notifications as read again.
		carregarLista();	
		
		return rootView;
    }
	
	/**
	 * Restarts the list at page 1. The first page is fetched on a worker thread, the
	 * notifications are then marked as read, and the adapter is replaced on the UI thread.
	 */
	public void carregarLista()
	{
		paginaLista = 1;
		
		loadingItens.setVisibility(View.VISIBLE);
		// Made visible again only when a non-empty first page arrives. An empty result leaves the
		// list hidden.
		lstItens.setVisibility(View.INVISIBLE);
		
		if (refreshMenuItem != null)
        {
        	refreshMenuItem.setActionView(R.layout.action_progressbar);
        	refreshMenuItem.expandActionView();
        }
		
        new Thread(new Runnable() {
            @Override
            public void run() {
            	try {    
            		ProxyMissao proxy = new ProxyMissao(oActivity);
            		// Obtendo a data corrente para realizar a paginação de acordo...
            		SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            		// The formatter is set to GMT so the cutoff text does not depend on the
            		// device's time zone.
            		dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"));
            		Calendar now = Calendar.getInstance();
            		// The cutoff is one minute past now. A request made at 17:30:10 GMT sends a
            		// cutoff ending in "17:31:10".
            		now.add(Calendar.MINUTE, 1);
            		Date dataTemp = now.getTime();     		
            		
            		// Later pages are requested against this same cutoff.
            		dataPaginacao = dateFormatGmt.format(dataTemp);
            		final NotificacaoUsuarioAdapter lista = proxy.ObterNotificacoesUsuario(paginaLista, dataPaginacao);
            		
            		// Marca as notificações como lidas
            		proxy.AtualizarNotificacoesLidaUsuario();

                    oActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        	// There is no trailing blank item here, unlike the blog list, so any
                        	// non-empty page is shown.
                        	if (lista != null && lista.getCount() > 0)
                            {
                            	lista.setmImageFetcherUsuario(mImageFetcherUsuario);
                            	lista.setmImageFetcherPublicacao(mImageFetcherPublicacao);
                            	lstItens.setAdapter(lista);
        	                    lstItens.setVisibility(View.VISIBLE);
                            }
                        	
                        	loadingItens.setVisibility(View.INVISIBLE);
                            
                            if (refreshMenuItem != null)
                            {
                            	refreshMenuItem.collapseActionView();
                            	refreshMenuItem.setActionView(null);
                            }
                            
                            // Atualiza total de notificações não lidas
                            atualizarTotalNotificacoes();
                        }
                    });
                }
                finally { }
            }
        }).start();
	}
	
	/**
	 * Appends the next page to the current adapter. The _paginando flag drops calls made while a
	 * page is in flight.
	 */
	public void efetuarPaginacao()
	{
		if (!_paginando)
		{
			this._paginando = true;
			
			new Thread(new Runnable() {
	            @Override
	            public void run() {
	            	try {    
	            		// Incremented before the fetch, so even an empty page moves the counter on
	            		// and the next call asks for the page after it.
	            		paginaLista++;
	            		
	            		ProxyMissao oProxy = new ProxyMissao(oActivity);	            		
	            		// Uses the cutoff from the last carregarLista, so every page of one
	            		// listing is asked for against the same moment.
	            		final NotificacaoUsuarioAdapter listaPaginacao = oProxy.ObterNotificacoesUsuario(paginaLista, dataPaginacao);
	    
	                    oActivity.runOnUiThread(new Runnable() {
	                        @Override
	                        public void run() {
	                        	if (listaPaginacao != null && listaPaginacao.getCount() > 0)
	                            {
	                            	// The new items go onto the adapter that carregarLista set, in
	                            	// the order they were received.
	                            	NotificacaoUsuarioAdapter listaAtual = (NotificacaoUsuarioAdapter)lstItens.getAdapter();

	                            	for (int i=0;i<listaPaginacao.getCount();i++)
	                            	{
	                            		listaAtual.add(listaPaginacao.getItem(i));
	                            	}
	                            }
	                        	
	                        	// Cleared whatever the result was, so a later scroll can ask
	                        	// again.
	                        	_paginando = false;
	                        }
	                    });
	                }
	                finally { }
	            }
	        }).start();
		}
	}
	
	/**
	 * Keeps the menu item so the reload can show its progress there.
	 */
	public void atualizarLista(MenuItem pRefreshMenuItem)
	{
		refreshMenuItem = pRefreshMenuItem;
		carregarLista();
	}
	
	/**
	 * Refreshes the unread-notification count only when hosted by PrincipalActivity.
	 */
	public void atualizarTotalNotificacoes()
    {
    	// oActivity is used instead of getActivity(): this runs from a load callback, which may
    	// arrive after the fragment was replaced in the drawer.
    	if (oActivity.getClass().equals(PrincipalActivity.class))
    	{
	        new Thread(new Runnable() {
	            @Override
	            public void run() {
	            	try {    
	            		ProxyMissao proxy = new ProxyMissao(oActivity);
	            		// Its return value is not kept here. The UI step below asks
	            		// PrincipalActivity to refresh the side menu's count and the missions
	            		// icon.
	            		proxy.ObterTotalNotificacoesNaoLidas();	    
	
	                    oActivity.runOnUiThread(new Runnable() {
	                        @Override
	                        public void run() {            	
	                        	((PrincipalActivity)oActivity).atualizarMenuTotalNotificacoesMenuLateral();
	                            
	                            ((PrincipalActivity)oActivity).setarIconeMissoes();
	                        }
	                    });
	                }
	                finally { }
	            }
	        }).start();
    	}
    }
}
