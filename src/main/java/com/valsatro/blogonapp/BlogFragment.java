/*
 * Loads blog posts through ProxyBlog on worker threads and shows them in a ListView backed by a
 * BlogPublicacaoAdapter. onCreateView binds the views, adds the ad, reads the screen width and
 * starts carregarLista. That method reads subUrl from the host's intent and replaces the adapter
 * with page 1. efetuarPaginacao builds the next page's URL from subUrl and paginaLista and appends
 * its items to the current adapter. The host must hand over the image fetcher and the detail flag
 * before the view is created. subUrl, paginaLista and paginando are shared between the UI thread
 * and the worker threads.
 */
package com.valsatro.blogonapp;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.valsatro.blogonapp.entity.BlogPublicacaoAdapter;
import com.valsatro.blogonapp.image.ImageFetcher;
import com.valsatro.blogonapp.proxy.ProxyBlog;
import com.valsatro.blogonapp.util.ComumHelper;
import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.febatistacraft.R;

/**
 * List of blog posts read from the host's "subUrl" extra (empty for the main listing, a category,
 * a tag or a search), with page-by-page loading. In detail mode it shows the one post at that
 * sub URL.
 */
public class BlogFragment extends Fragment {
	
	//Controles
	private ListView lstItens;
	private ProgressBar loadingItens;
	
	//Objetos
	private Activity oActivity;
	private ImageFetcher mImageFetcherBlog;
	
	//Variaveis
	private MenuItem recarregarMenu;
	/**
	 * Read again from the host's intent on every carregarLista. Every later page URL is built from
	 * this value.
	 */
	private String subUrl;
	/**
	 * True while a page load is in flight. Reset to false in onCreateView.
	 */
	private boolean paginando;
	private boolean detalhe;
	private int larguraTela;
	/**
	 * Number of the last page requested. carregarLista resets it to 1, and efetuarPaginacao
	 * increments it on its worker thread, so the first paging call fetches page 2.
	 */
	private int paginaLista;
    
    public ImageFetcher getmImageFetcherBlog() {
		return mImageFetcherBlog;
	}
    
    /**
     * Must be set before a load finishes, because the UI callback resizes and hands this fetcher
     * to the adapter.
     */
    public void setmImageFetcherBlog(ImageFetcher mImageFetcherBlog) {
    	this.mImageFetcherBlog = mImageFetcherBlog;
	}
    
    public boolean isDetalhe() {
		return detalhe;
	}
    
    /**
     * True when the sub URL is one post (BlogDetalheActivity). Must be set before the view is
     * created.
     */
	public void setDetalhe(boolean detalhe) {
		this.detalhe = detalhe;
	}
    
    public BlogFragment() {
    	
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.blogfragment, container, false);
               
        lstItens = (ListView) rootView.findViewById(R.id.blog_lstitens);
        loadingItens = (ProgressBar) rootView.findViewById(R.id.blog_loadingitens);
        
        //Estilizar loading
		EstilosApp.estilizarLoading(this.getActivity(), loadingItens);
		
		//Obter o contexto
		oActivity = this.getActivity();   
		
        //Incluir Propaganda        
		ComumHelper.IncluirPropaganda(this.getActivity(),(RelativeLayout) rootView);	
		
		//Controlar a altura da lista quando tiver a propaganda (view de id 1004)
		((RelativeLayout.LayoutParams)lstItens.getLayoutParams()).addRule(RelativeLayout.ABOVE, ComumHelper.ID_PROPAGANDA);
		
		//Marcar como nao estar paginando
		paginando=false;
		
		//Calcular largura da tela
		 obterLarguraTela();
		
		 //Carregar a lista
		 carregarLista();
        
        return rootView;
    }
	
	/**
	 * Needs oActivity, so onCreateView calls it only after oActivity has been assigned.
	 */
	private void obterLarguraTela()
	{
		//Calcular largura da tela
		WindowManager wm = oActivity.getWindowManager();
		Display display = wm.getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);
		
	    // Each post takes the whole screen width.
		larguraTela = size.x;
	}
	
	public void carregarLista()
	{
		// PrincipalActivity writes "subUrl" before every reload; BlogDetalheActivity receives it.
		subUrl = oActivity.getIntent().getStringExtra("subUrl");
		if(subUrl == null)
		{
			subUrl = "";
		}
		
		//Efetuar a pesquisa por paginas
		paginaLista=1;
		
		//Mostrar o loading
		loadingItens.setVisibility(View.VISIBLE);
		// GONE while loading. When the load ends the list becomes VISIBLE, or INVISIBLE if there
		// was nothing to show.
		lstItens.setVisibility(View.GONE);
		
		// Set only through atualizarLista, so the first load from onCreateView shows no menu
		// spinner.
		if(recarregarMenu!=null){
			recarregarMenu.setActionView(R.layout.action_progressbar);
			recarregarMenu.expandActionView();
		}
		
		//Dispara a thread
		Thread thread = new Thread(new Runnable()
		{			
			@Override
			public void run() {
				try {
								
					ProxyBlog proxy = new ProxyBlog(oActivity, larguraTela);
					// The network fetch runs off the UI thread. detalhe tells the proxy whether
					// subUrl names a single post.
					final BlogPublicacaoAdapter listaPublicacao = proxy.ObterPublicacoes(subUrl, detalhe);
					
					//Atualizar tela
					oActivity.runOnUiThread(new Runnable() {
						
						// Every non-empty result ends with one empty post, so a list is shown
						// only with more than one item.
						@Override
						public void run() {
							if( listaPublicacao!=null && listaPublicacao.getCount()>1)
				    		{
				    			// The adapter's image width and the fetcher's size both follow the
				    			// screen width, so each post image spans the row.
				    			listaPublicacao.setLarguraImagemBlog(larguraTela);
				    			mImageFetcherBlog.setImageSize(larguraTela);
				    			listaPublicacao.setmImageFetcherBlog(mImageFetcherBlog);
				    			listaPublicacao.setDetalhe(detalhe);
				    			
								//Preencher a lista com a postagem
				    			lstItens.setAdapter(listaPublicacao);
				    			lstItens.setVisibility(View.VISIBLE);
				    		}
				    		else
				    		{
				    			lstItens.setVisibility(View.INVISIBLE);
				    		}
							
							//Esconder o loading
							loadingItens.setVisibility(View.INVISIBLE);
							
							//Parar aninacao refresh
							if(recarregarMenu!=null){
								recarregarMenu.collapseActionView();
								recarregarMenu.setActionView(null);
							}
						}
					});
					
				} catch (Throwable e) {
					throw e;
				}
			}			
		});
		thread.start();
		
	}
	
	/**
	 * The paginando flag lets only one page load run at a time. It is set before the thread starts
	 * and cleared on the UI thread. A post's detail has no next page.
	 */
	public void efetuarPaginacao()
	{
		// Paging is refused in detail mode, and also while paginando shows that another page is
		// still loading.
		if(!paginando && !detalhe)
		{
			paginando=true;
			
			//Dispara a thread
			Thread thread = new Thread(new Runnable()
			{			
				@Override
				public void run() {
					try {
						
						//Obterpagina
						paginaLista++;
						
						// URL forms for page 2: no subUrl gives PAGINACAO+"2"; a search gives
						// PAGINACAO+"2/"+subUrl; otherwise subUrl+"/"+PAGINACAO+"2".
						String proximaPagina = ProxyBlog.BLOG_URL_PAGINACAO + String.valueOf(paginaLista);
						
						// An empty subUrl, which is the main listing, keeps the plain form built
						// just above.
						if(!subUrl.isEmpty())
						{
							//Verificar se eh o caso da pesquisa
							if(!ProxyBlog.BLOG_URL_BUSCAR.isEmpty() && subUrl.indexOf(ProxyBlog.BLOG_URL_BUSCAR)>-1 )
							{
								proximaPagina = ProxyBlog.BLOG_URL_PAGINACAO + String.valueOf(paginaLista) + "/" + subUrl;
							}
							else
							{
								//Eh o caso da pagina normal
								proximaPagina = subUrl + "/" + ProxyBlog.BLOG_URL_PAGINACAO + String.valueOf(paginaLista);
							}
							
						}						
						
						ProxyBlog proxy = new ProxyBlog(oActivity, larguraTela);
						// Always false here, because paging asks for a list and never for a single
						// post's detail.
						final BlogPublicacaoAdapter listaPublicacao = proxy.ObterPublicacoes(proximaPagina,false);
						
						oActivity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								//Verificar se encontrou noticias
								if( listaPublicacao!=null && listaPublicacao.getCount()>1)
					    		{
									// The whole page is appended, its empty last post included, so
									// the count stays a multiple of the page size plus one and the
									// adapter asks for the next page on its last cell.
									BlogPublicacaoAdapter listaAdapter = ((BlogPublicacaoAdapter)lstItens.getAdapter());
									for (int i = 0; i < listaPublicacao.getCount(); i++) {
										listaAdapter.add(listaPublicacao.getItem(i));
									}
					    		}
								
								// Cleared whatever the result, so a later scroll can try again.
								paginando=false;
							}
						});
						
					} catch (Throwable e) {
						throw e;
					}
				}			
			});
			thread.start();
		}
	}
	
	/**
	 * Keeps the menu item so carregarLista can show and stop its spinner. Reloading restarts at
	 * page 1 and replaces the adapter.
	 */
	public void atualizarLista(MenuItem pRecarregarMenu)
	{
		this.recarregarMenu = pRecarregarMenu;
		carregarLista();
	}
}
