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
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.valsatro.blogonapp.entity.VitrinePublicacaoAdapter;
import com.valsatro.blogonapp.image.ImageFetcher;
import com.valsatro.blogonapp.proxy.ProxyVitrine;
import com.valsatro.blogonapp.util.ComumHelper;
import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

/**
 * Two-column grid of showcase items, from a remote sub URL or the local wish list, with
 * page-by-page loading.
 */
public class VitrineFragment extends Fragment {
	
	//Controles
	private GridView grdItens;
	private ProgressBar loadingItens;
	
	//Objetos
	private Activity oActivity;
	private ImageFetcher mImageFetcherVitrine;
	
	//Variaveis
	private MenuItem recarregarMenu;
	private String subUrl;
	private boolean paginando;
	private int larguraTela;
	private int paginaLista;
    
    public ImageFetcher getmImageFetcherVitrine() {
		return mImageFetcherVitrine;
	}
    
    /**
     * Must be set before a load finishes, because the UI callback resizes and hands this fetcher
     * to the adapter.
     */
    public void setmImageFetcherVitrine(ImageFetcher mImageFetcherVitrine) {
    	this.mImageFetcherVitrine = mImageFetcherVitrine;
	}
    
    public VitrineFragment() {
    	
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.vitrinefragment, container, false);
               
        grdItens = (GridView) rootView.findViewById(R.id.vitrine_grditens);
        loadingItens = (ProgressBar) rootView.findViewById(R.id.vitrine_loadingitens);
        
        //Estilizar loading
		EstilosApp.estilizarLoading(this.getActivity(), loadingItens);
		
		//Obter o contexto
		oActivity = this.getActivity();   
		
        //Incluir Propaganda        
		ComumHelper.IncluirPropaganda(this.getActivity(),(RelativeLayout) rootView);	
		
		//Controlar a altura da lista quando tiver a propaganda (view de id 1004)
		((RelativeLayout.LayoutParams)grdItens.getLayoutParams()).addRule(RelativeLayout.ABOVE, 1004);
		
		//Marcar como nao estar paginando
		paginando=false;
		
		//Calcular largura da tela
		 obterLarguraTela();
		
		 //Carregar a lista
		 carregarLista();
        
        return rootView;
    }
	
	private void obterLarguraTela()
	{
		//Calcular largura da tela
		WindowManager wm = oActivity.getWindowManager();
		Display display = wm.getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);
		
		//Retirar os padding e temos 2 graficos lado a lado
	    //a formula eh (largura tela - (2* padding)) / 2
		larguraTela = (size.x - (int) (15 * getResources().getDisplayMetrics().density)) / 2;
	}
	
	public void carregarLista()
	{
		//Se estiver vindo de alguma activity  
		
		if(oActivity.getIntent().hasExtra("subUrlVitrine"))
		{
			// subUrl keeps its value across reloads. It falls back to the initial sub URL only
			// when null or empty.
			subUrl = oActivity.getIntent().getStringExtra("subUrlVitrine");
		}
		
		if(subUrl == null || subUrl.isEmpty())
		{
			subUrl = ProxyVitrine.VITRINE_URL_SUBURL_INICIAL;
		}
		
		
		//Efetuar a pesquisa por paginas
		paginaLista=1;
		
		//Mostrar o loading
		loadingItens.setVisibility(View.VISIBLE);
		grdItens.setVisibility(View.GONE);
		
		// recarregarMenu is only set through atualizarLista. It shows a spinner in the menu item
		// while loading.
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
								
					ProxyVitrine proxy = new ProxyVitrine(oActivity, larguraTela);
					VitrinePublicacaoAdapter  listaPublicacaotemp = null;
					//Verificar se eh listadedesejos
					if(subUrl.equalsIgnoreCase("listadedesejos"))
					{
						// "listadedesejos" reads liked items from local storage instead of the
						// network.
						InfosAplicativoLocal oInfo = new InfosAplicativoLocal(oActivity);
						listaPublicacaotemp =  oInfo.obterVitrine_Likes();
					}
					else
					{
						listaPublicacaotemp =  proxy.ObterPublicacoes(subUrl,false);
					}
					
					final VitrinePublicacaoAdapter  listaPublicacao = listaPublicacaotemp;
					
					//Atualizar tela
					oActivity.runOnUiThread(new Runnable() {
						
						// A remote list needs more than one item to be shown. The wish list is
						// shown even when empty, as long as it is not null.
						@Override
						public void run() {
							//Verificar se a publicacao nao foi capturada
							if( listaPublicacao!=null && (listaPublicacao.getCount()>1 || subUrl.equalsIgnoreCase("listadedesejos")))
				    		{
				    			//re-dimensionar imagem
				    			listaPublicacao.setLarguraImagemInsta(larguraTela);
				    			// Images are requested at the column width computed in
				    			// obterLarguraTela.
				    			mImageFetcherVitrine.setImageSize(larguraTela);
				    			listaPublicacao.setmImageFetcherInsta(mImageFetcherVitrine);
				    			
								//Preencher a lista com a postagem
				    			grdItens.setAdapter(listaPublicacao);
				    			grdItens.setVisibility(View.VISIBLE);
				    		}
				    		else
				    		{
				    			grdItens.setVisibility(View.INVISIBLE);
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
	 * and cleared on the UI thread.
	 */
	public void efetuarPaginacao()
	{
		if(!paginando)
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
						// subUrl+"&p=2"; otherwise subUrl+"/"+PAGINACAO+"2".
						String proximaPagina = ProxyVitrine.VITRINE_URL_PAGINACAO + String.valueOf(paginaLista);
						
						//Verificar se as buscas tam itens
						if(!subUrl.isEmpty())
						{
							//Verificar se eh o caso da pesquisa
							if(!ProxyVitrine.VITRINE_URL_BUSCAR.isEmpty() && subUrl.indexOf(ProxyVitrine.VITRINE_URL_BUSCAR)>-1 )
							{
								// The search already has a query, so the page goes in as one more parameter.
								proximaPagina = subUrl + ProxyVitrine.VITRINE_URL_PAGINACAO.replace("?", "&") + String.valueOf(paginaLista);
							}
							else
							{
								//Eh o caso da pagina normal
								proximaPagina = subUrl + "/" + ProxyVitrine.VITRINE_URL_PAGINACAO + String.valueOf(paginaLista);
							}
							
						}						
						
						ProxyVitrine proxy = new ProxyVitrine(oActivity, larguraTela);
						final VitrinePublicacaoAdapter  listaPublicacao = proxy.ObterPublicacoes(proximaPagina,false);
						
						oActivity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								//Verificar se encontrou noticias
								if( listaPublicacao!=null && listaPublicacao.getCount()>1)
					    		{									
									//Remover o ultimo elemento da lista, pois sera adicionado outra lista
									VitrinePublicacaoAdapter listaAdapter = ((VitrinePublicacaoAdapter)grdItens.getAdapter());
									listaAdapter.remove(listaAdapter.getItem(listaAdapter.getCount()-1));									
									
									//acrescentar itens a lista
									for (int i = 0; i < listaPublicacao.getCount(); i++) {										
										// Each item goes to the end, whatever the size of the earlier
										// pages.
										listaAdapter.insert(listaPublicacao.getItem(i), listaAdapter.getCount());
									}
					    		}
					    		else
					    		{
					    			// The page did not come, so the next scroll asks for it again.
					    			paginaLista--;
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
