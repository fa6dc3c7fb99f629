/*
 * Shows one user's social posts in a two-column grid, loading them page by page from
 * ProxySocialBox on worker threads and applying each result on the UI thread. carregarLista
 * restarts at page 1 and stamps a GMT cutoff time one minute ahead, and efetuarPaginacao reuses
 * that cutoff while it appends later pages to the grid's existing adapter. The page number, the
 * cutoff string and the _paginando flag are shared between the two loaders and their callbacks.
 * setIdUsuarioPublicacoes and setmImageFetcherInstagram need to be called before the view is
 * created, because onCreateView starts the first load and a non-empty result uses the fetcher.
 * montarCelulaAcaoPrincipal fills an optional follow cell whose button either opens the login
 * screen or sends a follow request.
 */
package com.valsatro.blogonapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsatro.blogonapp.entity.AcaoPrincipal;
import com.valsatro.blogonapp.entity.InstagramPublicacaoAdapter;
import com.valsatro.blogonapp.image.ImageFetcher;
import com.valsatro.blogonapp.proxy.ProxyInstagram;
import com.valsatro.blogonapp.proxy.ProxySocialBox;
import com.valsatro.blogonapp.util.AppGoogleAnalytics;
import com.valsatro.blogonapp.util.ComumHelper;
import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class InstagramFragment extends Fragment {
	private GridView grdItens;
	
	View viewAcaoPrincipal;
	private View viewInstagramLogin;
	
	private AcaoPrincipal acaoPrincipal;
	TextView lblNome;
	TextView lblQuantidade;
	Button btnAcao;
	
	private TextView lblInstagramLogin;
	private Button btnInstagramLogin;
	
	private String _hashtag;
	/**
	 * True from the moment a page request starts until its UI callback runs. It is set on the
	 * calling thread and cleared on the UI thread, and efetuarPaginacao ignores calls while it is
	 * true.
	 */
	private boolean _paginando;
	/**
	 * 1-based page sent to the proxy. carregarLista resets it to 1, and each pagination adds one.
	 */
	private int paginaLista;
	
	private ProgressBar loadingItens;
	private ImageFetcher mImageFetcherInstagram;	
	/**
	 * Cutoff time string written by carregarLista and reused unchanged for every later page, so
	 * all pages are requested against the same moment.
	 */
	private String dataPaginacao;
	/**
	 * Pixel width of one grid column: half the screen width after a 15 px gap.
	 */
	private int _larguraTela;
	/**
	 * Stays null until atualizarLista supplies it. While it is set, its action view shows a
	 * progress bar during carregarLista.
	 */
	private MenuItem refreshMenuItem;
	private Activity oActivity;
	private String idUsuarioPublicacoes;
	
	public InstagramFragment()
	{
		
	}
	
	public ImageFetcher getmImageFetcherInstagram() {
		return mImageFetcherInstagram;
	}

	public void setmImageFetcherInstagram(ImageFetcher mImageFetcherInstagram) {
		this.mImageFetcherInstagram = mImageFetcherInstagram;
	}

	public String getIdUsuarioPublicacoes() {
		return idUsuarioPublicacoes;
	}

	public void setIdUsuarioPublicacoes(String idUsuarioPublicacoes) {
		this.idUsuarioPublicacoes = idUsuarioPublicacoes;
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.instagramfragment, container, false);
        
        grdItens = (GridView)rootView.findViewById(R.id.instagram_grditens);
        loadingItens = (ProgressBar)rootView.findViewById(R.id.instagram_loadingitens);
        EstilosApp.estilizarLoading(getActivity(), loadingItens);
        
        viewAcaoPrincipal = rootView.findViewById(R.id.celulaacaoprincipal_viewgeral);
        lblNome = (TextView)rootView.findViewById(R.id.celulaacaoprincipal_lblnome);
        lblQuantidade =  (TextView)rootView.findViewById(R.id.celulaacaoprincipal_lblquantidade);
        btnAcao = (Button)rootView.findViewById(R.id.celulaacaoprincipal_btnacao);
        viewAcaoPrincipal.setVisibility(View.GONE);
        
        // obterLarguraTela and carregarLista both read oActivity, so it has to be assigned before
        // either runs below.
        oActivity = getActivity();
        viewInstagramLogin = rootView.findViewById(R.id.instagram_viewInstagramLogin);
        lblInstagramLogin = (TextView) rootView.findViewById(R.id.instagram_lblInstagramLogin);
        btnInstagramLogin = (Button) rootView.findViewById(R.id.instagram_btnInstagramLogin);
        viewInstagramLogin.setVisibility(View.INVISIBLE);
        
        
        ComumHelper.IncluirPropaganda(getActivity(), (RelativeLayout)rootView);
            
        // Ajustar margem bottom da lista
        RelativeLayout.LayoutParams linhaParams = (RelativeLayout.LayoutParams) grdItens.getLayoutParams();
        // Anchors the grid's bottom above the ad view that IncluirPropaganda added, so the ad does
        // not cover the last rows.
        linhaParams.addRule(RelativeLayout.ABOVE, ComumHelper.ID_PROPAGANDA);  
        _paginando = false;
    
        obterLarguraTela();
		
		carregarLista();
        
        return rootView;
    }
    
    private void obterLarguraTela()
    {
    	Display display = oActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Integer division. A screen 1080 px wide gives (1080 - 15) / 2 = 532 px per column.
        _larguraTela = (size.x - 15) / 2;   
    }
    
    /**
     * Shows the login panel with a button that starts InstagramLoginActivity through the host
     * activity's startActivityForResult, so result code 701 reaches that activity's
     * onActivityResult, not this fragment.
     */
    private void carregarLogin()
    {
    	final InfosAplicativoLocal oInfo;
    	oInfo = new InfosAplicativoLocal(oActivity);
    	
    	viewInstagramLogin.setVisibility(View.VISIBLE);
    	EstilosApp.estilizarTextoLoginTwitter(getActivity(), lblInstagramLogin, getActivity().getString(R.string.Instagram_LoginMensagem));
    	EstilosApp.estilizarBotaoNormal(getActivity(), btnInstagramLogin, getActivity().getString(R.string.Instagram_LoginBotao), R.color.CorBranco);
    	
    	btnInstagramLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				Intent oIntent = new Intent(getActivity(), InstagramLoginActivity.class);
				getActivity().startActivityForResult(oIntent, 701);
			}
    	});
    }
	
	public void carregarLista()
	{
		// Falls back to an empty string when the host intent carries no "hashtag" extra.
		if(oActivity.getIntent().hasExtra("hashtag"))
			_hashtag = oActivity.getIntent().getStringExtra("hashtag");
		else
			_hashtag = "";
		
		paginaLista = 1;
		loadingItens.setVisibility(View.VISIBLE);
		grdItens.setVisibility(View.GONE);
		
		// The refresh item swaps to a progress view here, and the UI callback restores it once the
		// result is shown.
		if(refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.action_progressbar);
			refreshMenuItem.expandActionView();
		}
		
		// The proxy gets the full screen width in size.x, not the column width held in
		// _larguraTela.
		Display display = getActivity().getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
		
		
    	new Thread(new Runnable() {
    	    public void run() {
    	    	try 
    	    	{
    	    		final ProxySocialBox proxy;
    	    		InstagramPublicacaoAdapter listaPublicacao; 
    	    		proxy = new ProxySocialBox(oActivity);
    	    		SimpleDateFormat sdf;
        	        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        	        sdf.setTimeZone(TimeZone.getTimeZone("GMT")); 
        	    	
        	        Calendar cal = Calendar.getInstance();
        			// One minute is added to the current time before it is formatted in GMT. A
        			// clock at 14:05:10 GMT gives a string ending in "14:06:10".
        			cal.add(Calendar.MINUTE, 1);
        			
        			Date dataTemp = cal.getTime();
        			dataPaginacao = sdf.format(dataTemp);
        						
    	    		// Blocking network call on this worker thread. The result may be null.
    	    		listaPublicacao =  proxy.ObterPostsRedesSociaisIg(idUsuarioPublicacoes, paginaLista, dataPaginacao, size.x);	
					
    	    		
    				oActivity.runOnUiThread(new Runnable() 
        	    	{
        	    		    
        	    		public void run() 
        	     	    {
            				viewAcaoPrincipal.setVisibility(View.GONE);
            				
        	    			// A count of one holds only the trailing blank item the paging code
        	    			// keeps at the end, so it is treated the same as no result.
        	    			if(listaPublicacao != null && listaPublicacao.getCount() > 1)
        	    			{
        	    				viewInstagramLogin.setVisibility(View.INVISIBLE);
        	    				
        	    				// Column width and fetcher go to the adapter before setAdapter, so
        	    				// the grid's first getView calls already use them.
        	    				listaPublicacao.setLarguraImagemInsta(_larguraTela);
        	    				mImageFetcherInstagram.setImageSize(_larguraTela);
        	    				listaPublicacao.setmImageFetcherInsta(mImageFetcherInstagram);
        	    				grdItens.setAdapter(listaPublicacao);
        	    				grdItens.setVisibility(View.VISIBLE);
        	    			}	
        	    			else
        	    			{
        	    				// On an empty or null result only the grid is hidden. The login
        	    				// panel keeps whatever visibility it had.
        	    				grdItens.setVisibility(View.INVISIBLE);
        	    			}	
        	    			loadingItens.setVisibility(View.INVISIBLE);
        	    			
        	    			if(refreshMenuItem != null)
        	    			{
        	    				refreshMenuItem.collapseActionView();
        	    				refreshMenuItem.setActionView(null);
        	    			}
        	     	    }
        	    	});    			
    	    	} 
    	    	catch (final Throwable e) 
    	    	{
    	    		throw e;
    	    	}
    	    }
    	}).start();
	}
	
	public void efetuarPaginacao()
	{
		// Scroll events that arrive while a page is in flight are dropped rather than queued.
		if (!_paginando)
		{	
			_paginando = true;
			Display display = getActivity().getWindowManager().getDefaultDisplay();
	        final Point size = new Point();
	        display.getSize(size);
			
			new Thread(new Runnable() {
	    	    public void run() {
	    	    	try {
	    	    		// Incremented on the worker thread before the request. When nothing is
	    	    		// returned the callback steps it back, so the same page is asked again.
	    	    		paginaLista = paginaLista +1;
	    	    		final ProxySocialBox proxy;
	    	    		InstagramPublicacaoAdapter listaPublicacao; 
	    	    		proxy = new ProxySocialBox(oActivity);
	    	    		
	    	    		// Reuses the cutoff stamped by carregarLista, so page 2, 3 and so on are
	    	    		// read against the same moment as page 1.
	    	    		listaPublicacao =  proxy.ObterPostsRedesSociaisIg(idUsuarioPublicacoes, paginaLista, dataPaginacao, size.x);	
						
	    	    		
	    				oActivity.runOnUiThread(new Runnable() 
	    	    		{
	    	    		    
	    	    			public void run() 
	    	     	    	{
	    	    				// Example: a page of 5 items (4 posts and a blank) and a grid of
	    	    				// 11 (10 posts and a blank). The loop inserts at positions 10, 11,
	    	    				// 12 and 13, leaving 15 items with the blank still last.
	    	    				if(listaPublicacao != null && listaPublicacao.getCount() > 1)
	        	    			{
	        	    				InstagramPublicacaoAdapter listaAdapter = (InstagramPublicacaoAdapter)grdItens.getAdapter();
	        	    				// The page's trailing blank item stays out: the grid keeps its own at the end.
	        	    				for(int i = 0; i < listaPublicacao.getCount() - 1; i++)
	        	    				{	
	        	    					// Items go after the earlier pages, just before the grid's
	        	    					// trailing blank item.
	        	    					listaAdapter.insert(listaPublicacao.getItem(i), listaAdapter.getCount() - 1);	    					
	        	    				}		
	        	    			}	
	        	    			else if(listaPublicacao == null)
	        	    			{
	        	    				paginaLista = paginaLista - 1;
	        	    			}
	        	    			
	        	    			// Cleared on the UI thread only after the grid has been updated,
	        	    			// which re-enables pagination.
	        	    			_paginando = false;
	        	    			
	    	     	    	}
	    	    		});   			
	    	    	} catch (final Throwable e) {
	    	    		throw e;
	    	    	}
	    	    }
	    	}).start();
		}
	}
	
	/**
	 * The menu item is kept in the field, so this load and every later carregarLista animate it.
	 */
	public void atualizarLista(MenuItem pRefreshMenuItem)
	{
		refreshMenuItem = pRefreshMenuItem;
		carregarLista();	
	}
	
	public void montarCelulaAcaoPrincipal()
	{
		// Does nothing when acaoPrincipal is null, and the cell stays hidden as onCreateView left
		// it.
		if(acaoPrincipal != null)
		{
			viewAcaoPrincipal.setVisibility(View.VISIBLE);
			EstilosApp.estilizarTextoAcaoPrincipalNome(getActivity(), lblNome, acaoPrincipal.getNome());
			EstilosApp.estilizarTextoAcaoPrincipalQuantidade(getActivity(), lblQuantidade, acaoPrincipal.getQuantidade());
			EstilosApp.estilizarBotaoBorda(oActivity, btnAcao, getActivity().getString(R.string.Seguir));
			btnAcao.setOnClickListener(new View.OnClickListener() {
	        	@Override
				public void onClick(View v) 
	        	{
	        		final InfosAplicativoLocal oInfo;
	    			oInfo = new InfosAplicativoLocal(oActivity);
	    			String accessToken = oInfo.obterInstagram_TokenUsuario();
	    			// A missing or empty stored token opens the login screen with plain
	    			// startActivity, so no result comes back here.
	    			if( accessToken == null || accessToken.isEmpty())
	    			{
	    				Intent oIntent = new Intent(oActivity, InstagramLoginActivity.class);
	    				oActivity.startActivity(oIntent);
	    			}
	    			else
	    			{
	    				AppGoogleAnalytics.registrarEventoTela(getActivity(), "instagram_seguir_usuario", "");
	    				// The user id is recorded locally and the button shows the following state
	    				// before the follow request starts on its own thread.
	    				oInfo.IncluirAcaoPrincipal(idUsuarioPublicacoes);
	    				EstilosApp.estilizarBotaoBordaPreenchido(oActivity, btnAcao, getActivity().getString(R.string.Seguindo));
	    				
	    				new Thread(new Runnable() {
	    		    	    public void run() 
	    		    	    {
	    		    	    	ProxyInstagram oProxy = new ProxyInstagram(oActivity);
	    	    				oProxy.SeguirPerfil(idUsuarioPublicacoes);
	    		    	    }
	    				}).start();	
	    			}	
	        	}
	        });
		}
	}
}
