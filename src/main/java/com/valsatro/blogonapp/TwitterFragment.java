/*
 * Shows a Twitter user's timeline in a list, behind a Twitter login. onCreateView binds the views
 * and calls verificarLogado, which either arms the login button or, with a session, builds
 * twitterApiClient and calls carregarItens. carregarLista asks for the first page of up to 21
 * tweets of idUsuario, and processarTweets builds the adapter on a worker thread, then installs it
 * on the UI thread and records _nextId. efetuarPaginacao sends _nextId as max_id, and
 * processarTweetsPaginacao appends the tweets not yet listed. idUsuario and both image fetchers
 * are read when a page arrives, so the host sets them through the setters before the view loads.
 */
package com.valsatro.blogonapp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.models.Tweet;
import com.valsatro.blogonapp.entity.TwitterPublicacao;
import com.valsatro.blogonapp.entity.TwitterPublicacaoAdapter;
import com.valsatro.blogonapp.image.ImageFetcher;
import com.valsatro.blogonapp.proxy.ProxyTwitter;
import com.valsatro.blogonapp.util.ComumHelper;
import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

import java.util.List;

public class TwitterFragment extends Fragment {
	private Activity oActivity;
	/**
	 * Screen width in pixels, filled by obterLarguraTela; used as the image width for the adapter
	 * and the blog fetcher.
	 */
	private int _larguraTela;
	
	private ListView lstItens;
	private MenuItem refreshMenuItem;
	private Long idUsuario;
	private ImageFetcher mImageFetcherUsuario;
	private ImageFetcher mImageFetcherBlog;
	private boolean _paginando;
	/**
	 * Paging id of the last row of the newest page; efetuarPaginacao parses it as a long and sends
	 * it as max_id.
	 */
	private String _nextId;
	private String _hashtag;
	/**
	 * Set to 1 by each full reload and raised by one per page request.
	 */
	private int paginaLista;
	private ProgressBar loadingItens;
	
	private TwitterLoginButton loginButton;
	private View viewLogin;
	private TextView lblLogin;
	private View viewLive;
	private TextView lblLive;
	
	private View viewResponder;
	private View viewResponderPopUp;
	private TextView btnResponderEnviar;
	private TextView lblResponderTitulo;
	private TextView btnResponderCancelar;
	private EditText txtResponder;

	
	/**
	 * Null until a session exists; atualizarLista uses this to tell whether the user is signed
	 * out.
	 */
	private TwitterApiClient twitterApiClient;
	
	public Long getIdUsuario() {
		return idUsuario;
	}

	public void setIdUsuario(Long idUsuario) {
		this.idUsuario = idUsuario;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.twitterfragment, container, false);
        lstItens = (ListView) rootView.findViewById(R.id.twitter_lstitens);
        loadingItens = (ProgressBar)rootView.findViewById(R.id.twitter_loadingitens);
        EstilosApp.estilizarLoading(getActivity(),loadingItens);
        
        loginButton = (TwitterLoginButton) rootView.findViewById(R.id.twitter_btnLogin);
        viewLogin = rootView.findViewById(R.id.twitter_viewLogin);
        lblLogin = (TextView)rootView.findViewById(R.id.twitter_lblLogin);
        viewLive = rootView.findViewById(R.id.twitter_viewLive);
        lblLive = (TextView)rootView.findViewById(R.id.twitter_lblLive);
        // The live panel starts hidden; verificarLive only recolours it after the first load.
        viewLive.setVisibility(View.GONE);
        
        oActivity = getActivity();
        
        viewResponderPopUp = rootView.findViewById(R.id.twitter_viewResponderPopUp);
        viewResponder = rootView.findViewById(R.id.twitter_viewResponder);
        btnResponderEnviar = (TextView)rootView.findViewById(R.id.twitter_btnResponderEnviar);
        lblResponderTitulo = (TextView)rootView.findViewById(R.id.twitter_lblResponderTitulo);
        btnResponderCancelar = (TextView)rootView.findViewById(R.id.twitter_btnResponderCancelar);
        txtResponder = (EditText) rootView.findViewById(R.id.twitter_txtResponder);
        // The reply popup stays hidden until ExibirResponder shows it for a tweet.
        viewResponderPopUp.setVisibility(View.INVISIBLE);
        
    	ComumHelper.IncluirPropaganda(getActivity(), (RelativeLayout) rootView);
        
		// The ad is added to the root RelativeLayout, and the list is then anchored above the ad's
		// id so the ad does not cover the last rows.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lstItens.getLayoutParams();
		params.addRule(RelativeLayout.ABOVE, ComumHelper.ID_PROPAGANDA);
        
        _paginando = false;
        
        verificarLogado();
        
        return rootView;
    }
	
	private void verificarLive(){
		viewLive.setBackgroundColor(getResources().getColor(R.color.CorBranco));
	}
	
	private void verificarLogado(){
		// A missing session, or one whose user id is 0, counts as signed out: the login panel is
		// shown and the spinner and list are hidden.
		if(Twitter.getSessionManager().getActiveSession() == null || Twitter.getSessionManager().getActiveSession().getUserId() == 0){
			viewLogin.setBackgroundColor(getResources().getColor(R.color.CorBranco));
			EstilosApp.estilizarTextoLive(getActivity(), lblLogin, getString(R.string.Twitter_Mensagem));
			loadingItens.setVisibility(View.INVISIBLE);
			lstItens.setVisibility(View.INVISIBLE);
			
			loginButton.setCallback(new Callback<TwitterSession>() {
			    @Override
			    public void success(Result<TwitterSession> result) {
					// After a successful login the client is built from the session that just
					// became active, then the first page loads.
					twitterApiClient = TwitterCore.getInstance().getApiClient(Twitter.getSessionManager().getActiveSession());
			        carregarItens();
			    }
	
			    @Override
			    public void failure(TwitterException exception) {
			    }
			});
		}else{
			// Already signed in: the client is built at once and no login callback is needed.
			twitterApiClient = TwitterCore.getInstance().getApiClient(Twitter.getSessionManager().getActiveSession());
			carregarItens();
		}
		
	}
	
	private void carregarItens(){
    	// The width must be known before carregarLista, because processarTweets hands _larguraTela
    	// to the adapter.
    	obterLarguraTela(); 
    	
		carregarLista();
		
		verificarSeYoutubeInstalado();
	}
	
	private void obterLarguraTela(){
		Display display = oActivity.getWindowManager().getDefaultDisplay();
    	Point size = new Point();
        display.getSize(size);
        _larguraTela = size.x;
	}
	
	public void carregarLista(){
        
        // The hashtag comes from the host activity's intent; without the extra it is an empty
        // string.
        if(oActivity.getIntent().hasExtra("hashtagTwitter")) {
            _hashtag = oActivity.getIntent().getStringExtra("hashtagTwitter");
        }else{
        	_hashtag = "";
        }
        
        paginaLista = 1;
        
        loadingItens.setVisibility(View.VISIBLE);
        lstItens.setVisibility(View.INVISIBLE);
        viewLogin.setVisibility(View.INVISIBLE);
        
        // The refresh menu item exists only after atualizarLista; its action view then shows a
        // progress bar until the result is handled.
        if(refreshMenuItem != null){
        	refreshMenuItem.setActionView(R.layout.action_progressbar);
        	refreshMenuItem.expandActionView();
        }

        InfosAplicativoLocal oInfo = new InfosAplicativoLocal(oActivity);
        String idUsuarioTwitter = oInfo.obterGeral_IdUsuarioLogadoTwitter();
        // The signed-in user's id is stored locally only once, when none is stored yet and the
        // session id is positive.
        if(idUsuarioTwitter == null || idUsuarioTwitter.isEmpty()){
        	long logado = Twitter.getSessionManager().getActiveSession().getUserId();
        	if(logado > 0)
        		oInfo.setarGeral_IdUsuarioLogadoTwitter(String.valueOf(logado));
        }
        
        // Timeline of idUsuario: no screen name, 21 tweets, no since_id or max_id, not trimmed,
        // replies excluded, no contributor details, retweets included.
        twitterApiClient.getStatusesService().userTimeline(idUsuario, null, 21,
                null, null, false, true, false, true, new Callback<List<Tweet>>() {
                    @Override
                    public void success(Result<List<Tweet>> result) {

                    	// A first page asks the adapter builder to check for a live item, unlike
                    	// pages fetched later.
                    	processarTweets(result.data, true);
                    }

                    @Override
                    public void failure(TwitterException exception) {
                    	// Nothing to show: the spinner and the menu progress go as after an empty result.
                    	loadingItens.setVisibility(View.INVISIBLE);
                    	if(refreshMenuItem != null){
                    		refreshMenuItem.collapseActionView();
                    		refreshMenuItem.setActionView(null);
                    	}
                    }
                });
  
	}
	
	/**
	 * _paginando stops a second page request from starting while one is in flight. The UI runnable
	 * in processarTweetsPaginacao clears it, and so does a failed request.
	 */
	public void efetuarPaginacao(){
		
		if(!_paginando){
			_paginando = true;
	    	paginaLista += 1;
	    	
	        // Same request as carregarLista, but starting at max_id, so each page continues below
	        // the last row already shown.
	        twitterApiClient.getStatusesService().userTimeline(idUsuario, null, 21,
	                null, Long.parseLong(_nextId), false, true, false, true, new Callback<List<Tweet>>() {
	                    @Override
	                    public void success(Result<List<Tweet>> result) {
	
	                    	processarTweetsPaginacao(result.data);

	                    }
	
	                    @Override
	                    public void failure(TwitterException exception) {
	                    	_paginando = false;
	                    }
	                });
		}
	}
	
	public void processarTweets(final List<Tweet> pTweets, final boolean pVerificarLive){
        // The adapter is built on a worker thread; all view changes are posted back through
        // runOnUiThread.
        new Thread(new Runnable(){
			@Override
			public void run() {
		    	
		    	final TwitterPublicacaoAdapter lista = TwitterPublicacao.buildAdapter(oActivity, pTweets, pVerificarLive, _larguraTela, false, String.valueOf(idUsuario));

				oActivity.runOnUiThread(new Runnable(){
		        	public void run(){
		        		
		        		// On a null or empty result the old adapter and the hidden list stay as
		        		// they are, but the spinner and the menu progress still stop.
		        		if(lista != null && lista.getCount() > 0){
		        			InfosAplicativoLocal oInfo = new InfosAplicativoLocal(oActivity);
		        			// Until the user has done the main action, a blank TwitterPublicacao
		        			// is inserted as row 0.
		        			if(!oInfo.verificarEfetuouAcaoPrincipal(String.valueOf(idUsuario)))
		        				lista.insert(new TwitterPublicacao(), 0);
		        			// Read after the insert: with 21 tweets plus the blank row, the list
		        			// has 22 rows and _nextId comes from row 21, the oldest tweet.
		        			_nextId = lista.getItem(lista.getCount() - 1).getIdPaginacao();

		        			mImageFetcherBlog.setImageSize(_larguraTela);
		        			lista.setmImageFetcherBlog(mImageFetcherBlog);
		        			lista.setmImageFetcherUsuario(mImageFetcherUsuario);
		        			lista.setLarguraImagemGeral(_larguraTela);
		        	    	
		        	        
		        	    	// A new adapter replaces the old one, so a refresh drops every page
		        	    	// added by paging.
		        	    	lstItens.setAdapter(lista);
		            		
		            		lstItens.setVisibility(View.VISIBLE);
		            		
		        		}
		        		
		                loadingItens.setVisibility(View.INVISIBLE);
		                
		                if(refreshMenuItem != null){
		                	refreshMenuItem.collapseActionView();
		                	refreshMenuItem.setActionView(null);
		                }
		                
		                // Runs whether or not any tweets came back.
		                verificarLive();
		        	}
		        });
				
			}
		
        }).start();
	}
	
	public void processarTweetsPaginacao(final List<Tweet> pTweets){
        new Thread(new Runnable(){
			@Override
			public void run() {
		    	
		    	// Pages after the first skip the live check and pass true as the paging flag to
		    	// the builder.
		    	final TwitterPublicacaoAdapter listaPaginacao = TwitterPublicacao.buildAdapter(oActivity, pTweets, false, _larguraTela, true, String.valueOf(idUsuario));

				oActivity.runOnUiThread(new Runnable(){
		        	public void run(){

		        		if(listaPaginacao != null && listaPaginacao.getCount() > 0){
		        			// Advances _nextId before merging, so the next request starts from the
		        			// oldest tweet of this page.
		        			_nextId = listaPaginacao.getItem(listaPaginacao.getCount() - 1).getIdPaginacao();
		        			
		        			// New rows are added to the adapter already on the list instead of
		        			// replacing it, so earlier pages stay.
		        			TwitterPublicacaoAdapter listaAtual = (TwitterPublicacaoAdapter) lstItens.getAdapter();

		        			for(int i= 0; i < listaPaginacao.getCount(); i++){
		        				// max_id is inclusive: after a short page, the next one starts with
		        				// its last tweet, which is already drawn.
		        				if(!jaNaLista(listaAtual, listaPaginacao.getItem(i).getId()))
		        					listaAtual.add(listaPaginacao.getItem(i));
		        			}
		        			
		        		}
		        		
		        		// Cleared even when the page came back empty, so a later scroll may
		        		// request again.
		        		_paginando = false;
		        	}
		        });
			}
		
        }).start();
	}
	
	/**
	 * Whether a tweet with this id is already a row of the list. Blank and paging rows have no id.
	 */
	private static boolean jaNaLista(TwitterPublicacaoAdapter pLista, String pId){
		if(pId == null || pId.isEmpty())
			return false;
		// Linear scan of every row, so merging a page of n tweets into m rows costs about n times
		// m comparisons.
		for(int i = 0; i < pLista.getCount(); i++){
			if(pId.equals(pLista.getItem(i).getId()))
				return true;
		}
		return false;
	}
	
	public void atualizarLista(MenuItem pRefreshMenuItem) {
		// Kept so that carregarLista and processarTweets can show and then collapse the progress
		// view on this item.
		refreshMenuItem = pRefreshMenuItem;
		// Signed out there is no session nor client yet: the login panel stays.
		if (twitterApiClient != null)
			carregarLista();
	}
	
	private void verificarSeYoutubeInstalado(){

		PackageManager packageManager = oActivity.getPackageManager();
		boolean app_installed = false;
		try{

    	
			// getPackageInfo throws NameNotFoundException when the package is absent, which the
			// catch turns into false.
			packageManager.getPackageInfo("com.google.android.youtube", PackageManager.GET_ACTIVITIES);
				app_installed = true;

		} catch (PackageManager.NameNotFoundException e){
			app_installed = false;

		}

   
		if(!app_installed){
			// Only when the app is missing: a confirmation dialog offers to open the store page.
			ComumHelper.MontarAlertaConfirmacao(oActivity, "Youtube", getString(R.string.Youtube_Instalado), new DialogInterface.OnClickListener() {

				@Override

				public void onClick(DialogInterface dialog, int which) {

					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.youtube"));

					startActivity(browserIntent);

				}


			});

		}

}

	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passing the result to the login button lets the login flow finish and run the callback
        // set in verificarLogado.
        loginButton.onActivityResult(requestCode, resultCode, data);
    }
	
	public void ExibirResponder(final TwitterPublicacao pObjeto){
		viewResponderPopUp.setVisibility(View.VISIBLE);
		EstilosApp.estilizarComentar(getActivity(), btnResponderEnviar, getString(R.string.Enviar));
		EstilosApp.estilizarComentar(getActivity(), btnResponderCancelar, getString(R.string.Cancelar));
		EstilosApp.estilizarTituloResponderTwiter(getActivity(), lblResponderTitulo, getString(R.string.Responder));
		EstilosApp.estilizarTextbox(getActivity(), txtResponder, "", false);		
		// For a retweet whose original author has a non-empty id, both handles are prefilled,
		// publisher first.
		if(pObjeto.getRetweetUsuario() != null && pObjeto.getRetweetUsuario().getId() != null && pObjeto.getRetweetUsuario().getId().length() > 0){
			txtResponder.setText("@" + pObjeto.getUsuarioPublicador().getUserName() + " @" + pObjeto.getRetweetUsuario().getUserName());
		}else{
			txtResponder.setText("@" + pObjeto.getUsuarioPublicador().getUserName());
		}
		
		// The 140-character limit counts the prefilled handles too.
		int maxLength = 140;
		txtResponder.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
		
		txtResponder.requestFocus();
		InputMethodManager imm = (InputMethodManager) oActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.showSoftInput(txtResponder, 0);
		
		// Both listeners are set again on every call, so they always act on the tweet passed last.
		btnResponderEnviar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 // Nothing is sent while the field fails the required-field check.
				 if(ComumHelper.VerificarCampoObrigatorio(oActivity, txtResponder, oActivity.getString(R.string.CampoObrigatorio_Resposta))){
					 ProxyTwitter proxyTwitter = new ProxyTwitter(oActivity);
					 proxyTwitter.ResponderTweet(pObjeto.getId(), txtResponder.getText().toString());
					 ComumHelper.ExibirMensagemRapida(oActivity, getActivity().getString(R.string.Resposta_Enviado), Toast.LENGTH_LONG);
					 InputMethodManager imm = (InputMethodManager) oActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					 imm.hideSoftInputFromWindow(txtResponder.getWindowToken(), 0);
					 viewResponderPopUp.setVisibility(View.INVISIBLE);
				 }
				 
			}
		});
		
		
		btnResponderCancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 viewResponderPopUp.setVisibility(View.INVISIBLE);
				 InputMethodManager imm = (InputMethodManager) oActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				 imm.hideSoftInputFromWindow(txtResponder.getWindowToken(), 0);
			}
		});
	}
}
