/*
 * Shows a list of entries for one module (Blog, Youtube, Desafios or Vitrine), picked by the
 * "menuExibido" intent extra, with an optional search row. onCreate reads the extras, binds and
 * styles the views and sets the action bar title for the module. It then calls carregarLista,
 * which builds the adapter through the matching proxy on a background thread and posts it back to
 * the UI thread. A search ends the activity with RESULT_OK and puts the query in the
 * "valorSelecionado" result extra.
 */
package com.valsatro.blogonapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.valsatro.blogonapp.entity.EnumModulo;
import com.valsatro.blogonapp.entity.MenuDetalheAdapter;
import com.valsatro.blogonapp.proxy.ProxyBlog;
import com.valsatro.blogonapp.proxy.ProxyMissao;
import com.valsatro.blogonapp.proxy.ProxyVitrine;
import com.valsatro.blogonapp.proxy.ProxyYoutube;
import com.valsatro.blogonapp.util.ComumHelper;
import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.febatistacraft.R;

public class MenuActivity extends BaseActivity {
	private Activity oActivity;
	/**
	 * Module code from the intent, 0 when the extra is absent. It is compared with EnumModulo
	 * values in onCreate, carregarLista and efetuarBusca. If no value matches, no title is set and
	 * listaTemp stays null, so only the spinner is hidden.
	 */
	private int _menuExibido;
	/**
	 * Passed to the loaded adapter through setValorSelecionado; it is an empty string when the
	 * caller sends none.
	 */
	private String _valorSelecionado;
	private Button btnBuscar;
	private EditText txtBuscar;
	private View viewBuscar;
	private Boolean removeBusca;
	private ProgressBar loadingItens;
	private ListView lstItens;
	/**
	 * Channel id handed to ProxyYoutube; it is an empty string when the extra is absent.
	 */
	private String idCanal;
	
	public int getMenuExibido()
	{
		return _menuExibido;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);			
		_menuExibido = getIntent().getIntExtra("menuExibido", 0);
		if(getIntent().hasExtra("valorSelecionado"))
		{
			_valorSelecionado = getIntent().getStringExtra("valorSelecionado");
		}
		else
		{
			_valorSelecionado = "";
		}
		if(getIntent().hasExtra("idCanal"))
		{
			idCanal = getIntent().getStringExtra("idCanal");
		}
		else
		{
			idCanal = "";
		}
		if(getIntent().hasExtra("removeBusca"))
		{
			removeBusca = getIntent().getBooleanExtra("removeBusca", false);
		}
		else
		{
			removeBusca = false;
		}
						
		viewBuscar = findViewById(R.id.menu_viewbuscar);
		txtBuscar = (EditText) findViewById(R.id.menu_txtbuscar);
		btnBuscar = (Button) findViewById(R.id.menu_btnbuscar);
		lstItens = (ListView) findViewById(R.id.menu_lstitens);
		loadingItens = (ProgressBar) findViewById(R.id.menu_loadingitens);
		
		EstilosApp.estilizarLoading(this, loadingItens);		
		
		// Kept in a field so the background Runnable can pass this activity to the proxy
		// constructors.
		oActivity = this;
		
		if(removeBusca)
		{
			viewBuscar.setVisibility(View.GONE);
		}
		else
		{			
			viewBuscar.setVisibility(View.VISIBLE);
		}
		
		ActionBar actionBar = getActionBar();
		
		EstilosApp.estilizarBotaoBuscar(this, btnBuscar, getString(R.string.Buscar));		
		EstilosApp.estilizarTextbox(this, txtBuscar, getString(R.string.Procurar), false);
				
		btnBuscar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				efetuarBusca();								
			}
		});
				
		
		//Youtube
		if(_menuExibido == EnumModulo.Youtube.getValue())
		{
			actionBar.setTitle("Playlists");
		}
		//Blog
		else if(_menuExibido == EnumModulo.Blog.getValue())
		{
			actionBar.setTitle(getString(R.string.Categorias));
		}
		//Desafios
		else if(_menuExibido == EnumModulo.Desafios.getValue())
		{
			actionBar.setTitle("Menu");
		}
		//Vitrine
		else if(_menuExibido == EnumModulo.Vitrine.getValue())
		{
			actionBar.setTitle(getString(R.string.Categorias));
		}
				
		carregarLista();
	}
	
	public void carregarLista()
	{
		// The list stays invisible until the thread posts back. If the result is null or empty,
		// only the spinner is hidden and the list never appears.
		loadingItens.setVisibility(View.VISIBLE);	
		lstItens.setVisibility(View.INVISIBLE);
		
		// The proxy calls run off the UI thread. Every view change is posted back with
		// runOnUiThread, because Android views may only be touched on the UI thread.
		final Thread thread = new Thread(new Runnable() {			
			@Override
			public void run() {
				try {
					MenuDetalheAdapter listaTemp = null;
																			
					//Blog
					if(_menuExibido == EnumModulo.Blog.getValue())
					{
						ProxyBlog proxyBlog = new ProxyBlog(oActivity, 0);
						listaTemp = proxyBlog.ObterCategorias();						
					}
					//Youtube
					else if(_menuExibido == EnumModulo.Youtube.getValue())
					{
						ProxyYoutube proxyYoutube = new ProxyYoutube(oActivity, idCanal);
						listaTemp = proxyYoutube.ObterListas();
					}
					//Desafios
					else if(_menuExibido == EnumModulo.Desafios.getValue())
					{
						ProxyMissao proxyMissao = new ProxyMissao(oActivity);
						listaTemp = proxyMissao.ObterMenu();						
					}
					//Vitrine
					else if(_menuExibido == EnumModulo.Vitrine.getValue())
					{
						ProxyVitrine proxyVitrine = new ProxyVitrine(oActivity, 0);
						listaTemp = proxyVitrine.ObterCategorias();						
					}
					if(listaTemp != null)
					{
						listaTemp.setValorSelecionado(_valorSelecionado);
					}
					// A final copy is needed because listaTemp is reassigned, and the anonymous
					// Runnable can only capture effectively final locals.
					final MenuDetalheAdapter lista = listaTemp;
					
					runOnUiThread(new Runnable() {				
						@Override
						public void run() {
							//Se recuperou
							if(lista != null && lista.getCount() > 0)
							{
								lstItens.setAdapter(lista);
								lstItens.setVisibility(View.VISIBLE);			
							}
							loadingItens.setVisibility(View.INVISIBLE);							
						}
					});
				} 
				catch (Throwable t) {
					throw t;
				}	
			}
		});
		
		thread.start();		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		return true;
	}
	
	public void efetuarBusca()
	{
		// The search only goes ahead when the required-field check passes; otherwise the activity
		// stays open.
		if(ComumHelper.VerificarCampoObrigatorio(MenuActivity.this, txtBuscar, getString(R.string.CampoObrigatorio_Busca)))
		{			
			String busca = "";
			// Joins the space-separated words with "+". For example, "red house" splits into
			// ["red","house"] and becomes "red+house". A double space leaves an empty token, so "a
			// b" becomes "a++b".
			String[] itensBusca = txtBuscar.getText().toString().split(" ");
			if(itensBusca != null && itensBusca.length > 0)
			{
				for(int i = 0; i < itensBusca.length; i++)
				{
					if(i == itensBusca.length -1)
					{
						busca += itensBusca[i];
					}
					else
					{
						busca += itensBusca[i] + "+";
					}
				}
			}
			
			//Blog
			if(_menuExibido == EnumModulo.Blog.getValue())
			{
				busca = ProxyBlog.BLOG_URL_BUSCAR + busca;
			}
			//Vitrine
			else if(_menuExibido == EnumModulo.Vitrine.getValue())
			{
				busca = ProxyVitrine.VITRINE_URL_BUSCAR + busca;
			}
			
			Intent returnIntent = new Intent();		
			returnIntent.putExtra("valorSelecionado", busca);
			// Only Youtube adds the "buscar" flag, which marks the result as a search rather than
			// a chosen entry.
			if(_menuExibido == EnumModulo.Youtube.getValue())
			{
				returnIntent.putExtra("buscar", true);
			}
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	}
}
