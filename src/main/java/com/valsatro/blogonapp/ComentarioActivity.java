/*
 * Shows the comments, or the replies when the "resposta" extra is set, of one post taken from
 * YouTube or Facebook according to the intent extras, and lets the user post a new one. onCreate
 * reads the extras, styles the input row and builds two image fetchers before carregarLista loads
 * the first page on a background thread and binds it on the UI thread. efetuarPaginacao appends
 * later pages using the paging id of the last loaded item, with _paginando keeping two page loads
 * from overlapping. Comentar checks the text, then sends it through the YouTube proxy when a
 * stored token exists, or through a Facebook read session, then a publish session, then a Graph
 * API request.
 */
package com.valsatro.blogonapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.valsatro.blogonapp.entity.Comentario;
import com.valsatro.blogonapp.entity.ComentarioAdapter;
import com.valsatro.blogonapp.image.ImageCache;
import com.valsatro.blogonapp.image.ImageFetcher;
import com.valsatro.blogonapp.proxy.ProxyFacebook;
import com.valsatro.blogonapp.proxy.ProxyYoutube;
import com.valsatro.blogonapp.social.SocialHelper;
import com.valsatro.blogonapp.util.AppGoogleAnalytics;
import com.valsatro.blogonapp.util.ComumHelper;
import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

import java.util.Arrays;

public class ComentarioActivity extends BaseActivity
{	
	//Variaveis
	private String idPublicacao;
	/**
	 * Chooses the YouTube proxy over the Facebook one for loading and for posting.
	 */
	private boolean youtube;
	/**
	 * True when listing and posting replies instead of comments; changes the title, button text,
	 * hint, success message and which YouTube proxy calls are used.
	 */
	private boolean resposta;
	
	private ListView lstItens;
	private EditText txtComentar;
	private TextView lblComentar;
	private View viewComentar;
	private ProgressBar loadingComentar;
	private ProgressBar loadingItens;
	/**
	 * Paging id of the last item of the most recent page, passed as the page token of the next
	 * efetuarPaginacao call.
	 */
	private String _nextId;
	private Activity oActivity;
	/**
	 * Set before a page load starts and cleared on the UI thread when it ends, so repeated calls
	 * while a load is running are ignored.
	 */
	private boolean _paginando;
	/**
	 * Page counter: set to 1 by carregarLista and incremented by each efetuarPaginacao run.
	 */
	private int paginaLista;

	private int _larguraTela;
	/**
	 * Loads post images at the full screen width; the user fetcher below loads 35dp avatars.
	 */
	private ImageFetcher mImageFetcherBlog;
	private ImageFetcher mImageFetcherUsuario;
	private static final String IMAGE_CACHE_DIR = "blogonappthumbs";
	
	
	@Override
	public void onStart()
	{
	    super.onStart();
	    AppGoogleAnalytics.registrarEntradaTela(this,"comentariolista");
	}
	
	@Override
	public void onResume() 
	{
	    super.onResume();
	 
	    // Lets the fetchers run tasks again after onPause told them to exit early.
	    if(mImageFetcherBlog!=null)
	    {
	    	mImageFetcherBlog.setExitTasksEarly(false);
	    }
	    
	    if(mImageFetcherUsuario!=null)
	    {
	    	mImageFetcherUsuario.setExitTasksEarly(false);
	    }
	}
 
	@Override
	public void onPause() 
	{
	    super.onPause();
	    // Releases any work held by a pause, makes running tasks stop early and writes the cache
	    // out before the activity leaves the screen.
	    if(mImageFetcherBlog!=null)
	    {
	    	mImageFetcherBlog.setPauseWork(false);
	    	mImageFetcherBlog.setExitTasksEarly(true);
	    	mImageFetcherBlog.flushCache();
	    }
	    
	    if(mImageFetcherUsuario!=null)
	    {
	    	mImageFetcherUsuario.setPauseWork(false);
	    	mImageFetcherUsuario.setExitTasksEarly(true);
	    	mImageFetcherUsuario.flushCache();
	    }
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	    // Closes both caches only at destroy, since onPause merely flushes them.
	    if(mImageFetcherBlog!=null)
	    {
	    	mImageFetcherBlog.closeCache();
	    }
	    
	    if(mImageFetcherUsuario!=null)
	    {
	    	mImageFetcherUsuario.closeCache();
	    }
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comentario);
		
		this.oActivity = this;
		
		this.lstItens = (ListView) findViewById(R.id.comentario_lstitens);
		this.loadingItens = (ProgressBar) findViewById(R.id.comentario_loadingitens);
		
		EstilosApp.estilizarLoading(this, loadingItens);
		
		this.viewComentar = findViewById(R.id.comentario_viewcomentar);
		this.txtComentar = (EditText) findViewById(R.id.comentario_txtcomentar);
		this.lblComentar = (TextView) findViewById(R.id.comentario_lblcomentar);
		this.loadingComentar = (ProgressBar) findViewById(R.id.comentario_loadingcomentar);
		
		loadingComentar.setVisibility(View.GONE);
		
		// Each value defaults to false or "" when the intent has extras without that key; with no
		// extras at all the fields keep their Java defaults (false, false, null).
		if(getIntent().getExtras()!=null)
		{
			youtube = false;
			if(getIntent().hasExtra("youtube"))
			{
				this.youtube = getIntent().getBooleanExtra("youtube", false);
			}
			
			resposta = false;
			if(getIntent().hasExtra("resposta"))
			{
				this.resposta = getIntent().getBooleanExtra("resposta", false);
			}
			
			idPublicacao = "";
			if(getIntent().hasExtra("idObjeto"))
			{
				this.idPublicacao = getIntent().getStringExtra("idObjeto");
			}
		}
		
		ActionBar actionBar = getActionBar();
		if(resposta)
		{
			actionBar.setTitle(getString(R.string.Repostas));
		}
		else
		{
			actionBar.setTitle(getString(R.string.Comentarios));
		}
		
		
		// Button text and hint switch together with the title, e.g. "Responder" when resposta is
		// true.
		String textoBotao = getString(R.string.Comentar);
		String textoHint = getString(R.string.EscrevaComentario);
		if(resposta)
		{
			textoBotao = getString(R.string.Responder);
			textoHint = getString(R.string.EscrevaResposta);
		}
		
		EstilosApp.estilizarComentar(this, lblComentar,textoBotao);
		EstilosApp.estilizarTextbox(this, txtComentar, textoHint, false);
		
		//Inicializa os eventos
		lblComentar.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Comentar();
			}
		});
		
		// Cleared before the first load so the first efetuarPaginacao call is accepted.
		this._paginando = false;
		
		// Must run before carregarLista, because its UI-thread callback uses _larguraTela and both
		// fetchers.
		obterLarguraTela();
		
		carregarLista();
	}
	
	
	/**
	 * Metodo que obtem a largura da tela
	 */
	private void obterLarguraTela()
	{
		// Reads the display width in pixels and builds both fetchers on one shared cache params
		// object, both attached to the same IMAGE_CACHE_DIR.
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		cacheParams.memoryCacheEnabled = false;
		cacheParams.setMemCacheSizePercent(0.8f);
		
		this._larguraTela = size.x;
		this.mImageFetcherBlog = new ImageFetcher(this, this._larguraTela);
		this.mImageFetcherBlog.addImageCache(getSupportFragmentManager(), cacheParams);
		
		// Avatar size is 35dp in pixels, truncated by the cast: density 2.0 gives 70, density 1.5
		// gives 52.5 and so 52.
		int imagemUsuario = (int)(35 * getResources().getDisplayMetrics().density);
		this.mImageFetcherUsuario = new ImageFetcher(this, imagemUsuario);
		this.mImageFetcherUsuario.addImageCache(getSupportFragmentManager(), cacheParams);		
	}

	/**
	 * Set only through atualizarLista; when non-null, carregarLista shows a progress action view
	 * on it until the load ends.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Metodo que preenche a lista
	 */
	public void carregarLista()
	{
		// A full reload restarts paging and hides the list behind the spinner until the result
		// arrives.
		this.paginaLista = 1;
		
		loadingItens.setVisibility(View.VISIBLE);
		lstItens.setVisibility(View.INVISIBLE);
		
		if(refreshMenuItem!=null)
		{
			//Set the refreshing action
			refreshMenuItem.setActionView(R.layout.action_progressbar);
			refreshMenuItem.expandActionView();
		}
		
		new Thread(new Runnable(){
			public void run(){

				// An empty token asks the proxies for the first page.
				String pageToken = "";

				//se for do youtube
				ComentarioAdapter listaTemp = null;
				// YouTube chooses replies or comments by resposta; Facebook only has a comments
				// call, so resposta does not change the Facebook request.
				if(youtube)
				{
					ProxyYoutube proxyYoutube = new ProxyYoutube(oActivity, "");
					if(resposta)
					{
						listaTemp = proxyYoutube.ObterRespostas(idPublicacao, pageToken);
					}
					else
					{
						listaTemp = proxyYoutube.ObterComentarios(idPublicacao, pageToken);
					}
				}
				else
				{
					ProxyFacebook proxyFacebook = new ProxyFacebook(oActivity, _larguraTela, "");
					listaTemp = proxyFacebook.ObterComentarios(idPublicacao, pageToken);
				}
				// Final copy so the UI-thread runnable can capture the result.
				final ComentarioAdapter lista = listaTemp;

				
			   	runOnUiThread(new Runnable() {
			        public void run() 
			        {
			        	// With a null or empty result the old adapter stays in place but the list
			        	// stays invisible, since it was hidden at the start of the load; only the
			        	// spinner is removed.
			        	if(lista!=null && lista.getCount()>0)
			        	{
			        		// The last item carries the paging id used as the token by the next
			        		// efetuarPaginacao call.
			        		Comentario itemPosicao = lista.getItem(lista.getCount()-1);
			        		_nextId = itemPosicao.getPaginacaoId();
			        		
			        		//seta a largura da imagem
			        		mImageFetcherBlog.setImageSize(_larguraTela);
			        		
							//seta a imagem de background
			        		lista.setmImageFetcherBlog(mImageFetcherBlog);
			        		// The adapter gets the fetchers, width and flags before setAdapter so
			        		// its first rows are drawn with them.
			        		lista.setmImageFetcherUsuario(mImageFetcherUsuario);
			        		lista.setLarguraImagemGeral(_larguraTela);
			        		lista.setYoutube(youtube);
			        		lista.setResposta(resposta);
			        		
							//Define o adapter
			        		lstItens.setAdapter(lista);
							
						 	lstItens.setVisibility(View.VISIBLE);
			        	}						
						loadingItens.setVisibility(View.INVISIBLE);
						
						// Puts the refresh item back to its normal icon once the load ends,
						// whatever the result.
						if(refreshMenuItem!=null)
						{
							refreshMenuItem.collapseActionView();
							
							//remove the refreshing action
							refreshMenuItem.setActionView(null);
						}
			        }
			   	});
			}
		}).start();
	}


	/**
	 * Metodo que efetua a paginação 
	 */
	public void efetuarPaginacao()
	{
		// Runs only when no page load is in progress; the flag is set on the calling thread before
		// the worker starts.
		if(!this._paginando)
		{
			this._paginando = true;
			
			//cria a thread para paginação
			new Thread(new Runnable(){
				public void run(){
					paginaLista++;
					
					//caso seja youtube
					ComentarioAdapter listaTemp = null;					
					if(youtube)
					{
						ProxyYoutube proxyYoutube = new ProxyYoutube(oActivity, "");
						if(resposta)
						{
							listaTemp = proxyYoutube.ObterRespostas(idPublicacao, _nextId);
						}
						else
						{
							listaTemp = proxyYoutube.ObterComentarios(idPublicacao, _nextId);
						}
					}
					else
					{
						ProxyFacebook proxyFacebook = new ProxyFacebook(oActivity, _larguraTela, "");
						listaTemp = proxyFacebook.ObterComentarios(idPublicacao, _nextId);
					}
					final ComentarioAdapter listaPaginacao = listaTemp;
					
				   	runOnUiThread(new Runnable() {
				        public void run() 
				        {
				        	// When a page comes back empty or null, _nextId is unchanged, so the
				        	// next call asks for the same token again.
				        	if(listaPaginacao!=null && listaPaginacao.getCount()>0)
				        	{	
				        		Comentario itemPosicao = listaPaginacao.getItem(listaPaginacao.getCount() - 1);
				        		_nextId = itemPosicao.getPaginacaoId();
								
							 	// Items are added one by one to the adapter set by carregarLista,
							 	// so the cast relies on that first load having succeeded.
							 	ComentarioAdapter listaAtual = (ComentarioAdapter) lstItens.getAdapter();
							 	for(int i=0; i < listaPaginacao.getCount(); i++)
							 	{
							 		Comentario item = listaPaginacao.getItem(i);
							 		listaAtual.add(item);
							 	}							
				        	}						
				    		// Cleared whatever the result, so a failed page can be retried.
				    		_paginando = false;
				        }
				   	});
				}
			}).start();
		}
	}	
	
	/**
	 * Metodo que atualiza a lista
	 */
	public void atualizarLista(MenuItem pRefreshMenuItem)
	{
		// Replaces any stored menu item; enviarFacebook passes null, so a reload after posting
		// shows no menu progress.
		this.refreshMenuItem = pRefreshMenuItem;
		carregarLista();
	}	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.comentario, menu);
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean retorno = false;
		switch (item.getItemId()) 
        {
			// Only the refresh item is handled here; any other item goes to the base class.
			case R.id.menu_comentario_atualizar:
				atualizarLista(item);
				retorno = true;
			break;
			
			default:
				retorno = super.onOptionsItemSelected(item);
			break;
        }
		
        return retorno;
    }	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{	    
		super.onActivityResult(requestCode, resultCode, data);	    
		// Forwards the result to the active Facebook session so the login and permission flows
		// opened by SocialHelper can finish and run their callbacks.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}
	
	/**
	 * Funcao que comenta
	 */
	public void Comentar()
	{
		// Swaps the button for a spinner; it is restored on invalid input or when each send path
		// finishes.
		lblComentar.setVisibility(View.GONE);
		loadingComentar.setVisibility(View.VISIBLE);
		
		// When the required-field check fails nothing is sent and the button comes back at once.
		boolean valido = ComumHelper.VerificarCampoObrigatorio(oActivity, txtComentar, getString(R.string.CampoObrigatorio_ComentarioResposta));
		if(valido)
		{
			//comenta no youtube
			if(this.youtube)
			{
				ComentarYoutube();
			}
			else
			{
				//Comenta no facebook
				ComentarFacebook();
			}
		}
		else
		{
			lblComentar.setVisibility(View.VISIBLE);
			loadingComentar.setVisibility(View.GONE);				
		}
	}
	
	

	/**
	 * Metodo que comenta no youtube
	 */
	private void ComentarYoutube()
	{
		// Needs a stored YouTube user token; when it is null or empty the login screen opens and
		// the button returns, so the user has to tap again after logging in.
		InfosAplicativoLocal oInfo = new InfosAplicativoLocal(this);
		String accessToken = oInfo.obterYoutube_TokenUsuario();
		
		if(accessToken!=null && !accessToken.isEmpty())
		{
			new Thread(new Runnable() {
				public void run() 
				{
			    	ProxyYoutube oProxy  = new ProxyYoutube(oActivity, "");
			    	// The proxy call's result is not checked; the success message is shown
			    	// whenever the call returns.
			    	if(resposta)
			    	{
			    		oProxy.Responder(idPublicacao, txtComentar.getText().toString());
			    	}
			    	else
			    	{
			    		oProxy.Comentar(idPublicacao, txtComentar.getText().toString());
			    	}
			    	
			    	// Shows the message, clears the text, hides the keyboard and restores the
			    	// button; this path does not reload the list.
			    	runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
					    	String mensagem = getString(R.string.Comentario_Enviado);
					    	if(resposta)
					    	{
					    		mensagem = getString(R.string.Resposta_Enviado);
					    	}
					    	
							ComumHelper.ExibirMensagemRapida(oActivity, mensagem, Toast.LENGTH_LONG);
							txtComentar.setText("");
							
							txtComentar.clearFocus();
							InputMethodManager imm = (InputMethodManager)oActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(txtComentar.getWindowToken(), 0);
								
							lblComentar.setVisibility(View.VISIBLE);
							loadingComentar.setVisibility(View.GONE);
						}
					});
			    	
				}
			}).start();			
		}
		else
		{
			Intent oIntent = new Intent(oActivity, YoutubeLoginActivity.class); 
			oActivity.startActivity(oIntent);
			
			lblComentar.setVisibility(View.VISIBLE);
			loadingComentar.setVisibility(View.GONE);
		}
	}
	
	
	
	/**
	 * Metodo que comenta no facebook (abre uma sessão de leitura, depois uma de escrita e envia o post)
	 */
	private void ComentarFacebook()
	{
		//Fecha a conexao antiga
		if (Session.getActiveSession() != null && 
				Session.getActiveSession().getState() == SessionState.CLOSED_LOGIN_FAILED) 
	    {	        	
		    // A session left in CLOSED_LOGIN_FAILED is cleared so a new login can be opened below.
		    Session.getActiveSession().closeAndClearTokenInformation();
	    }
		
		//Se tiver uma sessão, vai enviar o comentario
		if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) 
		{
			// An already open session posts right away, without asking for permissions.
			enviarFacebook();
		}
		else
		{
			// With no open session, asks for read permission ("email") first; only when that
			// session opens does it request "publish_actions", and that callback then sends the
			// comment.
			final SocialHelper oSocialHelper = new SocialHelper(oActivity, null, "");
			oSocialHelper.openActiveSessionLeitura(oActivity, true, new Session.StatusCallback() 
			{
		        @Override
		        public void call(Session session, SessionState state, Exception exception) 
		        {
		        	if(exception != null)
		        	{
		        		// The exception is only logged; whether to go on is decided by
		        		// session.isOpened().
		        		Log.d("Facebook - Exceção", exception.getMessage());
		        	}
		        	
		        	if(session.isOpened())
		        	{
						oSocialHelper.openActiveSessionEscrita(oActivity, true, new Session.StatusCallback(){
							@Override
							public void call(Session session, SessionState state, Exception exception) {
								//envia o facebook (post)
						    	enviarFacebook();
							}
						},Arrays.asList("publish_actions"));
		        	}
		        }
		    }, Arrays.asList("email"));			
		}
	}	
	
	/**
	 * Metodo que envia o comentario ao facebook
	 */
	public void enviarFacebook()
	{		
		// Sends nothing unless the active session is open, so the write callback above can call
		// this in any state.
		final Session s = Session.getActiveSession();
		if (s != null && s.isOpened()) 
	    {	        	
	    	HttpMethod tipoPost = HttpMethod.POST;
	    	
	        //Cria um novo request para enviar o comentario
	        Bundle params = new Bundle();
	        
	        // Posts to the Graph API edge "/<id>/comments" with the text as "message"; for id 123
	        // the path is "/123/comments".
	        params.putString("message", txtComentar.getText().toString());
			
	        Request req = new Request(Session.getActiveSession(),
					"/"+idPublicacao+"/comments", params, tipoPost,
					new Request.Callback() 
	        		{
	        			public void onCompleted(Response response) 
	        			{
	        				// On error the text is kept for another try; on success it is cleared.
	        				// In both cases the keyboard is hidden, the button restored and the
	        				// list reloaded.
	        				if(response.getError() != null)
	        				{
	        					Log.d("Error - Facebook", response.getError().getErrorMessage()); 
	        				}
	        				else
	        				{
	    				    	String mensagem = getString(R.string.Comentario_Enviado);
	    				    	if(resposta)
	    				    	{
	    				    		mensagem = getString(R.string.Resposta_Enviado);
	    				    	}
	    				    	
	    						ComumHelper.ExibirMensagemRapida(oActivity, mensagem, Toast.LENGTH_LONG);
	    						txtComentar.setText("");
	        				}
	        				
	        				txtComentar.clearFocus();
	        				InputMethodManager imm = (InputMethodManager)oActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(txtComentar.getWindowToken(), 0);
								
							lblComentar.setVisibility(View.VISIBLE);
							loadingComentar.setVisibility(View.GONE);
							
							// Reloads from the first page so the new comment can appear.
							atualizarLista(null);
	        			}
	        		});
	        // Returns at once; the outcome is handled only in the callback above.
	        req.executeAsync(); //Chama o request de forma assincrona
	    }
	}
}
