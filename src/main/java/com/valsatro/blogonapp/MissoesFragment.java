/*
 * Shows a paged list fetched through ProxyMissao in a ListView, with a spinner while loading and a
 * message view when nothing comes back. carregarLista resets to page 1, fixes a GMT timestamp
 * cutoff, fetches on a background thread and installs the resulting adapter on the UI thread.
 * efetuarPaginacao fetches the next page with the same cutoff and appends its items to that
 * adapter, one request at a time. The host can pass a menu item through atualizarLista so its
 * action view spins during a reload, and it must set both image fetchers before a load finishes,
 * because they are handed to the adapter at that moment.
 */
package com.valsatro.blogonapp;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsatro.blogonapp.entity.MissaoAdapter;
import com.valsatro.blogonapp.image.ImageFetcher;
import com.valsatro.blogonapp.proxy.ProxyMissao;
import com.valsatro.blogonapp.util.ComumHelper;
import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class MissoesFragment extends Fragment {
	
	private Activity oActivity;	
	private ListView lstItens;
	private ProgressBar loadingItens;
	private MenuItem refreshMenuItem;	
	/**
	 * Formatted as "yyyy-MM-dd HH:mm:ss" in GMT; set on each full reload and reused by every later
	 * page request, so all pages are queried against the same cutoff.
	 */
	private String dataPaginacao;
	
	/**
	 * Assigned to the adapter only when a full load succeeds; whatever value it holds at that
	 * moment is what the adapter uses.
	 */
	private ImageFetcher mImageFetcherMissoesGrande;
	public ImageFetcher getmImageFetcherMissoesGrande() {
		return mImageFetcherMissoesGrande;
	}
	public void setmImageFetcherMissoesGrande(
			ImageFetcher mImageFetcherMissoesGrande) {
		this.mImageFetcherMissoesGrande = mImageFetcherMissoesGrande;
	}
	private ImageFetcher mImageFetcherMissoesMini;
	public ImageFetcher getmImageFetcherMissoesMini() {
		return mImageFetcherMissoesMini;
	}
	public void setmImageFetcherMissoesMini(
			ImageFetcher mImageFetcherMissoesMini) {
		this.mImageFetcherMissoesMini = mImageFetcherMissoesMini;
	}
	
	private View viewSemResultados;
	private TextView lblSemResultadosTitulo;
	private TextView lblSemResultadosMensagem;	
	
	/**
	 * Current page number, reset to 1 by carregarLista and raised by efetuarPaginacao.
	 */
	private int paginaLista;
	/**
	 * True while a next-page request is in flight; cleared on the UI thread when it ends.
	 */
	private boolean _paginando;
	
	public MissoesFragment() {
		super();
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The last two arguments ensure LayoutParams are inflated
        // properly.
		View rootView = inflater.inflate(
				R.layout.missoesfragment, container, false);
		
		oActivity = getActivity();
		
		lstItens = (ListView) rootView.findViewById(R.id.missoes_lstitens);
		loadingItens = (ProgressBar) rootView.findViewById(R.id.missoes_loadingitens);
		EstilosApp.estilizarLoading(getActivity(), loadingItens);
		
		// Lays the list out above the sibling with id 1004 in the RelativeLayout root.
		ComumHelper.IncluirPropaganda(getActivity(), (RelativeLayout) rootView);
		((RelativeLayout.LayoutParams)lstItens.getLayoutParams()).addRule(RelativeLayout.ABOVE,1004);
		
		_paginando = false;
		
		// Must run before carregarLista, whose UI callback toggles viewSemResultados.
		this.configurarMensagemSemResultado(rootView);
		
		carregarLista();	
		
		return rootView;
    }
	
	private void configurarMensagemSemResultado(View rootView)
	{		
		viewSemResultados = rootView.findViewById(R.id.missoes_viewSemResultados);
		lblSemResultadosTitulo = (TextView) rootView.findViewById(R.id.missoes_lblSemResultadosTitulo);
		lblSemResultadosMensagem = (TextView) rootView.findViewById(R.id.missoes_lblSemResultadosMensagem);
		
		// Stays hidden until a load comes back empty.
		viewSemResultados.setVisibility(View.INVISIBLE);
		
		EstilosApp.estilizarTitulo(getActivity(), lblSemResultadosTitulo, getString(R.string.NenhumaMissaoCriadaTitulo));
		lblSemResultadosTitulo.setGravity(Gravity.CENTER);
		
		EstilosApp.estilizarDescricao(getActivity(), lblSemResultadosMensagem, getString(R.string.NenhumaMissaoCriadaMensagem));
		lblSemResultadosMensagem.setGravity(Gravity.CENTER);
	}
	
	public void carregarLista()
	{
		// Atualiza total de notificações não lidas
		atualizarTotalNotificacoes();
		
		paginaLista = 1;
		
		loadingItens.setVisibility(View.VISIBLE);
		lstItens.setVisibility(View.INVISIBLE);
		
		// Null on the first load from onCreateView, because only atualizarLista sets it.
		if (refreshMenuItem != null)
        {
        	refreshMenuItem.setActionView(R.layout.action_progressbar);
        	refreshMenuItem.expandActionView();
        }
		
        new InfosAplicativoLocal(oActivity);
        new Thread(new Runnable() {
            @Override
            public void run() {
            	try {    
            		ProxyMissao proxy = new ProxyMissao(oActivity);
            		// Obtendo a data corrente para realizar a paginação de acordo...
            		SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            		dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"));
            		Calendar now = Calendar.getInstance();
            		// The cutoff is one minute past the current time, e.g. a current GMT time of
            		// 12:00:30 yields "... 12:01:30".
            		now.add(Calendar.MINUTE, 1);
            		Date dataTemp = now.getTime();     		
            		
            		dataPaginacao = dateFormatGmt.format(dataTemp);
            		final MissaoAdapter lista = proxy.ObterPublicacoesAplicacao(paginaLista, dataPaginacao);

                    oActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        	// A null adapter and an empty one are both treated as no results; the
                        	// list then stays hidden from the step above.
                        	if (lista != null && lista.getCount() > 0)
                            {
                            	lista.setmImageFetcherImagemGrande(mImageFetcherMissoesGrande);
                            	lista.setmImageFetcherImagemPequena(mImageFetcherMissoesMini);
                            	lstItens.setAdapter(lista);
        	                    lstItens.setVisibility(View.VISIBLE);
        	                    viewSemResultados.setVisibility(View.INVISIBLE);
                            }
                        	else
                        	{
                        		viewSemResultados.setVisibility(View.VISIBLE);
                        	}
                        	
                        	loadingItens.setVisibility(View.INVISIBLE);
                            
                            // Restores the menu item to its normal look once the load finishes.
                            if (refreshMenuItem != null)
                            {
                            	refreshMenuItem.collapseActionView();
                            	refreshMenuItem.setActionView(null);
                            }
                        }
                    });
                }
                finally { }
            }
        }).start();
	}
	
	public void efetuarPaginacao()
	{
		// Calls made while a page is in flight are ignored, so repeated triggers do not request
		// the same page twice.
		if (!_paginando)
		{
			this._paginando = true;
			
			new Thread(new Runnable() {
	            @Override
	            public void run() {
	            	try {    
	            		// After a reload, the first call requests page 2, the next page 3, and so
	            		// on.
	            		paginaLista++;
	            		
	            		ProxyMissao oProxy = new ProxyMissao(oActivity);	            		
	            		final MissaoAdapter listaPaginacao = oProxy.ObterPublicacoesAplicacao(paginaLista, dataPaginacao);
	    
	                    oActivity.runOnUiThread(new Runnable() {
	                        @Override
	                        public void run() {
	                        	if (listaPaginacao != null && listaPaginacao.getCount() > 0)
	                            {
	                            	// Appends into the adapter installed by carregarLista rather
	                            	// than replacing it, so earlier pages stay in the list.
	                            	MissaoAdapter listaAtual = (MissaoAdapter)lstItens.getAdapter();

	                            	for (int i=0;i<listaPaginacao.getCount();i++)
	                            	{
	                            		listaAtual.add(listaPaginacao.getItem(i));
	                            	}
	                            }
	                        	
	                        	// Cleared whatever the outcome; paginaLista is not rolled back, so
	                        	// the next call asks for the page after this one.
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
	 * Stores the item so carregarLista and its UI callback can swap its action view for a progress
	 * bar and back.
	 */
	public void atualizarLista(MenuItem pRefreshMenuItem)
	{
		refreshMenuItem = pRefreshMenuItem;
		carregarLista();
	}
	
	/**
	 * Runs only when the host is PrincipalActivity; the count call's return value is not used
	 * here, and the activity is then asked to refresh its side menu and icon.
	 */
	public void atualizarTotalNotificacoes()
    {
    	new InfosAplicativoLocal(oActivity);
    	
    	// Se estiver na tela de missões então o sistema deve contabilizar automaticamente todas as novas notificações...
    	if (getActivity().getClass().equals(PrincipalActivity.class))
    	{
	        new Thread(new Runnable() {
	            @Override
	            public void run() {
	            	try {    
	            		ProxyMissao proxy = new ProxyMissao(oActivity);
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
