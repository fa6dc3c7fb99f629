/*
 * Hosts a navigation drawer whose entries come from InfosAplicativoLocal. Choosing an entry sets
 * menuSelecionado, and displayView then swaps the fragment for that entry's module into
 * frame_container. That one field drives almost everything else: which action-bar items and icons
 * exibirMenus shows, which fragment type atualizarLista, efetuarPaginacao and ExibirResponder cast
 * to, and how onActivityResult routes results from the filter menu, the missions menu, login,
 * camera, gallery and crop. Seven ImageFetcher instances, each sized to the screen, are created in
 * onCreate and handed to the fragments; onResume, onPause and onDestroy toggle, flush and close
 * them. Worker threads check the store for a newer version, fetch the unread mission count and
 * register the device for push messages.
 */
package com.valsatro.blogonapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.google.android.gcm.GCMRegistrar;
import com.soundcloud.android.crop.Crop;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.valsatro.blogonapp.entity.EnumMenuMissoes;
import com.valsatro.blogonapp.entity.EnumModulo;
import com.valsatro.blogonapp.entity.MenuLateral;
import com.valsatro.blogonapp.entity.MenuLateralAdapter;
import com.valsatro.blogonapp.entity.TwitterPublicacao;
import com.valsatro.blogonapp.image.ImageCache;
import com.valsatro.blogonapp.image.ImageFetcher;
import com.valsatro.blogonapp.proxy.ProxyBlog;
import com.valsatro.blogonapp.proxy.ProxyMissao;
import com.valsatro.blogonapp.proxy.ProxySocialBox;
import com.valsatro.blogonapp.proxy.ProxyUsuario;
import com.valsatro.blogonapp.proxy.ProxyVitrine;
import com.valsatro.blogonapp.util.AppGoogleAnalytics;
import com.valsatro.blogonapp.util.ComumHelper;
import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

import io.fabric.sdk.android.Fabric;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.jsoup.Jsoup;

public class PrincipalActivity extends FragmentActivity {
    /**
     * The drawer container, its entry list and the toggle that ties them to the action-bar home
     * button. All three are set in onCreate before displayView first runs, and displayView closes
     * the drawer through the first two.
     */
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    
    /**
     * The filter last chosen in the menu screen for each module. Result 105 writes the Blog,
     * YouTube and Vitrine values, result 600 writes the missions value, and selecionarMenu resets
     * all four.
     */
    private String _valorMenuSelecionadoBlog;
    private String _valorMenuSelecionadoYoutube;
    /**
     * The mission sub-screen is a number kept as a string. displayView, atualizarLista,
     * efetuarPaginacao and onActivityResult all parse it with Integer.valueOf, so it must hold
     * digits; it starts as "0".
     */
    private String _valorMenuSelecionadoMissoes;
    private String _valorMenuSelecionadoVitrine;
    /**
     * The fragment last created by displayView. atualizarLista, efetuarPaginacao, ExibirResponder
     * and onActivityResult cast it according to menuSelecionado, so the field and the selected
     * entry must change together.
     */
    private Fragment fragment;
    
    /**
     * True only when the last result 105 carried a "buscar" extra. It is copied into the intent
     * before a YouTube refresh and reset by selecionarMenu.
     */
    private boolean _efetuarBusca;
    /**
     * The entry currently shown. It is non-null once onCreate has run, because an empty list or an
     * unknown position yields a new blank MenuLateral.
     */
    private MenuLateral menuSelecionado;
    /**
     * The same object as this. The anonymous listeners and threads use it where this would refer
     * to the inner object.
     */
    Activity oActivity;
    /**
     * Both items are found in onCreateOptionsMenu. exibirMenus uses them directly, so it is only
     * called from that method and from onDrawerClosed, which runs after the menu exists.
     */
    private MenuItem menuAtualizar;
    private MenuItem menuRedeSocial;
    /**
     * The source of stored settings: colors, drawer entries, Twitter credentials, the push sender
     * id, the logged-in mission user and the unread count.
     */
    private InfosAplicativoLocal oInfoLocal;
    
    //Fotos / Imagens
    private ImageFetcher mImageFetcherBlog;
    private ImageFetcher mImageFetcherInstagram;
    private ImageFetcher mImageFetcherUsuario;
    private ImageFetcher mImageFetcherMissoesGrande;
    private ImageFetcher mImageFetcherMissoesMini;
    private ImageFetcher mImageFetcherNotificacoes;
    private ImageFetcher mImageFetcherVitrine;
	/**
	 * Every fetcher is given ImageCacheParams built with this folder name, so all seven share one
	 * cache location.
	 */
	private static final String IMAGE_CACHE_DIR = "blogonappthumbs";
	
	//MISSAO - CAMERA
	private int _idMissao;
	/**
	 * The image to be cropped. chamarNovaFoto sets it for the camera, and a gallery result
	 * replaces it with the picked URI.
	 */
	private Uri uriImagemEntrada;
	/**
	 * The empty file created by chamarNovaFoto that the crop writes into. A successful crop passes
	 * it either to the profile fragment or to the filters screen.
	 */
	private Uri uriImagemSaida;
	public Uri getUriImagem(){
		return uriImagemSaida;
	}

    /**
     * Lets each fetcher load again after onPause told it to exit early. The null checks mirror
     * those in onPause and onDestroy.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mImageFetcherBlog != null){
        	mImageFetcherBlog.setExitTasksEarly(false);
        }
        
        if (mImageFetcherInstagram != null){
        	mImageFetcherInstagram.setExitTasksEarly(false);
        }
        
        if (mImageFetcherUsuario != null){
        	mImageFetcherUsuario.setExitTasksEarly(false);
        }    
        
        if (mImageFetcherMissoesGrande != null){
        	mImageFetcherMissoesGrande.setExitTasksEarly(false);
        }  
        
        if (mImageFetcherMissoesMini != null){
        	mImageFetcherMissoesMini.setExitTasksEarly(false);
        }    
        
        if (mImageFetcherNotificacoes != null){
        	mImageFetcherNotificacoes.setExitTasksEarly(false);
        }
              
        if (mImageFetcherVitrine != null){
        	mImageFetcherVitrine.setExitTasksEarly(false);
        }
    }

    /**
     * Each fetcher has its pause flag cleared, is told to exit its tasks early, and flushes its
     * cache, in that order. onResume undoes only the exit-early flag.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mImageFetcherBlog != null){
        	mImageFetcherBlog.setPauseWork(false);
        	mImageFetcherBlog.setExitTasksEarly(true);
        	mImageFetcherBlog.flushCache();
        }
        
        if (mImageFetcherInstagram != null){
        	mImageFetcherInstagram.setPauseWork(false);
        	mImageFetcherInstagram.setExitTasksEarly(true);
        	mImageFetcherInstagram.flushCache();
        }
        
        if (mImageFetcherUsuario != null){
        	mImageFetcherUsuario.setPauseWork(false);
        	mImageFetcherUsuario.setExitTasksEarly(true);
        	mImageFetcherUsuario.flushCache();
        }        
        
        if (mImageFetcherMissoesGrande != null){
        	mImageFetcherMissoesGrande.setPauseWork(false);
        	mImageFetcherMissoesGrande.setExitTasksEarly(true);
        	mImageFetcherMissoesGrande.flushCache();
        }
        
        if (mImageFetcherMissoesMini != null){
        	mImageFetcherMissoesMini.setPauseWork(false);
        	mImageFetcherMissoesMini.setExitTasksEarly(true);
        	mImageFetcherMissoesMini.flushCache();
        }   
        
        if (mImageFetcherNotificacoes != null){
        	mImageFetcherNotificacoes.setPauseWork(false);
        	mImageFetcherNotificacoes.setExitTasksEarly(true);
        	mImageFetcherNotificacoes.flushCache();
        }
        
        if (mImageFetcherVitrine != null){
        	mImageFetcherVitrine.setPauseWork(false);
        	mImageFetcherVitrine.setExitTasksEarly(true);
        	mImageFetcherVitrine.flushCache();
        }
    }
    
    /**
     * Closes every fetcher's cache, cancels a device-registration task still in flight, and lets
     * GCMRegistrar release what it holds. Any exception from that last call is swallowed so
     * teardown always completes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mImageFetcherBlog != null){
        	mImageFetcherBlog.closeCache();
        }
        
        if (mImageFetcherInstagram != null){
        	mImageFetcherInstagram.closeCache();
        }
        
        if (mImageFetcherUsuario != null){
        	mImageFetcherUsuario.closeCache();
        }        
        
        if (mImageFetcherMissoesGrande != null){
        	mImageFetcherMissoesGrande.closeCache();
        }        
        
        if (mImageFetcherMissoesMini != null){
        	mImageFetcherMissoesMini.closeCache();
        }    
        
        if (mImageFetcherNotificacoes != null){
        	mImageFetcherNotificacoes.closeCache();
        }     
        
        if (mImageFetcherVitrine != null){
        	mImageFetcherVitrine.closeCache();
        }    
        
        // mRegisterTask is non-null only from the moment configurarNotificacoesRemotasGcm starts
        // it until its onPostExecute clears it.
        if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
        }
        try{
        	GCMRegistrar.onDestroy(this);	
        } catch(Exception e){
        	// Nao faz nada.
        }
        
    }
    
    /**
     * Logs, at warning level, the Base64 SHA digest of each signing certificate of this package.
     * That is the key hash format the Facebook SDK asks to be registered. If the package lookup or
     * the digest algorithm fails, nothing is logged.
     */
    private void mostrarHashFacebook(){
        // Add code to print out the key hash
			try {
				PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
				for (Signature signature : info.signatures) {
					// With the standard providers, "SHA" resolves to SHA-1. A new digest per
					// signature keeps one certificate's bytes from mixing into another's hash.
					MessageDigest md = MessageDigest.getInstance("SHA");
					md.update(signature.toByteArray());
					Log.w("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
					}
			} catch (PackageManager.NameNotFoundException e) {
			
			} catch (NoSuchAlgorithmException e) {
			
			}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.principal);
        
        // The store check starts first, on its own thread. Its dialog is posted back to the UI
        // thread whenever the network answer arrives, independent of the rest of onCreate.
        verificarNovaVersao();
        oInfoLocal = new InfosAplicativoLocal(this);        
        // Fabric with the Twitter kit starts here only when both the stored client id and the
        // client secret are present and non-empty; otherwise it is skipped.
        if (oInfoLocal.obterTwitter_ClientId() != null && !oInfoLocal.obterTwitter_ClientId().isEmpty() &&
        	oInfoLocal.obterTwitter_ClientSecret() != null && !oInfoLocal.obterTwitter_ClientSecret().isEmpty()){
	        TwitterAuthConfig authConfig =  new TwitterAuthConfig(oInfoLocal.obterTwitter_ClientId(), oInfoLocal.obterTwitter_ClientSecret());
	        Fabric.with(this, new Twitter(authConfig));
        }
        mostrarHashFacebook();
        
        // Initial filters: an empty string means no sub-filter for Blog, YouTube and Vitrine, and
        // missions start at "0", the same default result 600 uses when no value comes back.
        _valorMenuSelecionadoBlog = "";
        _valorMenuSelecionadoYoutube = "";
        _valorMenuSelecionadoMissoes = "0";
        _valorMenuSelecionadoVitrine = "";
        oActivity = this;
        _efetuarBusca = false;    
        // The fetchers must exist before displayView hands them to the new fragment.
        configurarImagemDownloader();        
        
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
        
        mDrawerList.setClickable(true);
        mDrawerList.setFocusable(true);
        mDrawerList.setOnItemClickListener(new SlideMenuClickListener());
 
        // This adapter's entries are matched and flagged as selected below, then the adapter is
        // set on the drawer list, so the flag shows on first draw.
        MenuLateralAdapter listaMenus = oInfoLocal.obterGeral_MenuLateral();
        
        // An explicit "valorMenuSelecionado" wins over "valorMenuSelecionadoModulo", and the first
        // matching entry is selected. If nothing matches, the default path below selects the first.
        if(getIntent().getExtras() != null && 
           getIntent().getExtras().containsKey("valorMenuSelecionado") && 
           menuSelecionado == null){
        	// Matching uses getValor().equals. For example, the extra "valorMenuSelecionado" =
        	// "abc" selects the first entry whose valor is "abc", and later duplicates are
        	// ignored.
        	String valorMenuSelecionado = getIntent().getExtras().getString("valorMenuSelecionado");        	
            if (listaMenus != null && listaMenus.getCount() > 0){
            	for (int i = 0; i < listaMenus.getCount(); i++){
            		MenuLateral menuItem = listaMenus.getItem(i);
            		if (menuItem.getValor().equals(valorMenuSelecionado)){
            			menuItem.setSelecionado(true);
            			menuSelecionado = menuItem;
            			break;
            		}
            	}            	
            }        	
        }else if(getIntent().getExtras() != null && 
                 getIntent().getExtras().containsKey("valorMenuSelecionadoModulo") && 
                 menuSelecionado == null){
        	// getInt returns the default 0 if the value is not an int. It is compared with each
        	// entry's getModulo, and the first equal module wins.
        	int valorMenuSelecionadoModulo = getIntent().getExtras().getInt("valorMenuSelecionadoModulo", 0);        	
            if (listaMenus != null && listaMenus.getCount() > 0){
            	for (int i = 0; i < listaMenus.getCount(); i++){
            		MenuLateral menuItem = listaMenus.getItem(i);
            		if (menuItem.getModulo() == valorMenuSelecionadoModulo){
            			menuItem.setSelecionado(true);
            			menuSelecionado = menuItem;
            			break;
            		}
            	}            	
            }        	
        }
        if (menuSelecionado == null){
            // Default path: the first entry is selected. listaMenus is dereferenced here without a
            // null check. An empty list leaves a blank entry, as obterMenuSelecionado does.
            if (listaMenus.getCount() > 0){
            	listaMenus.getItem(0).setSelecionado(true); //Configurando o primeiro item como default.
            	menuSelecionado = listaMenus.getItem(0);
            }else{
            	menuSelecionado = new MenuLateral();
            }
        }
        
        // The stored color must be in a form Color.parseColor accepts, such as #RRGGBB; otherwise
        // it throws IllegalArgumentException.
        mDrawerList.setBackgroundColor(Color.parseColor(oInfoLocal.obterGeral_CorMenuLateral()));
        mDrawerList.setAdapter(listaMenus);
        // Runs after setAdapter because, once the worker thread finishes, the badge update reads
        // the drawer's adapter.
        atualizarMenuTotalNotificacoesMenuLateralServidor();

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        
        // The app name string serves as both the open and the close description of the toggle.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.menulateral, R.string.NomeAplicativo, R.string.NomeAplicativo){
            
        	// Settings and Contacts get a plain text title, and every other module gets the custom
        	// logo bar back. The menu items are rebuilt on each close because an entry may have
        	// been picked while the drawer was open.
        	public void onDrawerClosed(View view) {                
                exibirMenus();
                if (menuSelecionado.getModulo() == EnumModulo.Configuracoes.getValue()){
                	getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
                	getActionBar().setTitle(oActivity.getString(R.string.ConfigurarNotificacoes));	
                } else if (menuSelecionado.getModulo() == EnumModulo.Contatos.getValue()){
                	getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
                	getActionBar().setTitle(oActivity.getString(R.string.ContatoRedes));	
                } else {
                	configurarBarraSuperior();	
                }
                
                supportInvalidateOptionsMenu(); 
            }
            // Invalidating makes the framework call onPrepareOptionsMenu again now that the drawer
            // is open.
            public void onDrawerOpened(View drawerView) { 
            	supportInvalidateOptionsMenu();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
 
        // After recreation the FragmentManager restores the shown fragment, but without what
        // displayView hands it, and the field and the entry start over. So the saved entry is
        // selected again and its new fragment replaces the restored one before any view is built.
        if (savedInstanceState != null) {
            menuSelecionado = obterMenuSelecionado(savedInstanceState.getInt("posicaoMenuSelecionado"));
            // Restores the mission sub-screen too, so the displayView call below rebuilds the same
            // mission fragment rather than the default one.
            _valorMenuSelecionadoMissoes = savedInstanceState.getString("valorMenuSelecionadoMissoes");
        }
        // displayView only commits the transaction, which runs later. executePendingTransactions
        // applies it now, so the fragment is attached before the bar and push setup continue.
        displayView();
        getSupportFragmentManager().executePendingTransactions();
        configurarBarraSuperior();
        configurarNotificacoesRemotasGcm();        
        
        //Montar tela ajuda pela primeira vez.
		String jaViuComoFunciona = oInfoLocal.obterGeral_JaViuComoFuncionaPrincipal();
		// The help screen opens on top whenever the stored flag is null or empty. Nothing in this
		// class sets the flag.
		if (jaViuComoFunciona == null || jaViuComoFunciona.isEmpty()){
        	Intent oIntent = new Intent(this, ComoUsarActivity.class);    	
        	startActivity(oIntent);
		}
    }
    
    /**
     * Creates seven fetchers sharing one cache-parameter object and the fragment manager, each
     * with a target width. On a 1080-pixel screen with density 3: Blog and MissoesGrande get 1080,
     * Instagram (1080-15)/2 = 532, Vitrine (1080-45)/2 = 517, MissoesMini (1080-75)/6 = 167 by
     * integer division, Usuario 105 and Notificacoes 180.
     */
    private void configurarImagemDownloader(){
        //Tamanho das Fotos
        final Display display = getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
    
	    //Downloader de Imagens
	    ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);	  
	    cacheParams.memoryCacheEnabled = false;  
	    cacheParams.setMemCacheSizePercent(0.8f); // Set memory cache to 80% of app memory	    
	   
	    mImageFetcherBlog = new ImageFetcher(this, size.x);
	    mImageFetcherBlog.addImageCache(getSupportFragmentManager(), cacheParams);
	    
	    // Here 15 is in raw pixels, unlike the Vitrine margin below, which is 15 dp scaled by
	    // density.
	    mImageFetcherInstagram = new ImageFetcher(this, (size.x - 15) / 2);
	    mImageFetcherInstagram.addImageCache(getSupportFragmentManager(), cacheParams);
	    
	    mImageFetcherUsuario = new ImageFetcher(this, ((int) (35 * getResources().getDisplayMetrics().density)));
	    mImageFetcherUsuario.addImageCache(getSupportFragmentManager(), cacheParams);
	    
	    mImageFetcherMissoesGrande = new ImageFetcher(this, size.x);
	    mImageFetcherMissoesGrande.addImageCache(getSupportFragmentManager(), cacheParams);	    
	    
	    // Six thumbnails across the screen after a 25 dp margin, rounded down by integer division.
	    mImageFetcherMissoesMini = new ImageFetcher(this, (size.x - ((int) (25 * getResources().getDisplayMetrics().density))) / 6);
	    mImageFetcherMissoesMini.addImageCache(getSupportFragmentManager(), cacheParams);
	    
	    mImageFetcherNotificacoes = new ImageFetcher(this, ((int) (60 * getResources().getDisplayMetrics().density)));
	    mImageFetcherNotificacoes.addImageCache(getSupportFragmentManager(), cacheParams);
	    
	    mImageFetcherVitrine = new ImageFetcher(this, (size.x - ((int) (15 * getResources().getDisplayMetrics().density))) / 2);
	    mImageFetcherVitrine.addImageCache(getSupportFragmentManager(), cacheParams);
   }
    
    
    /**
     * Replaces the text title with an inflated custom view over the stored bar color. The view
     * shows the vitrine logo for the Vitrine module and the default logo for every other module,
     * including the blank entry.
     */
    private void configurarBarraSuperior(){
    	ActionBar mActionBar = getActionBar(); 
        mActionBar.setIcon(null); 
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);  
        // The title is switched off so that only the custom view is visible, even though
        // DISPLAY_SHOW_TITLE was just included in the options.
        mActionBar.setDisplayShowTitleEnabled(false);  
        mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(oInfoLocal.obterGeral_CorBarraSuperior())));  
        LayoutInflater mInflater = LayoutInflater.from(this);
        
        // Inflated with a null root, so the layout parameters on the XML root are not applied. The
        // custom view then takes the action bar's defaults.
        View mCustomView = mInflater.inflate(R.layout.barrasuperior, null);
        mCustomView.setBackgroundColor(getResources().getColor(R.color.transparent)); 
        ImageView imgLogo = ((ImageView)mCustomView.findViewById(R.id.barrasuperior_imglogo));
        
        if (menuSelecionado.getModulo() == EnumModulo.Vitrine.getValue()){
        	imgLogo.setImageResource(R.drawable.logo_vitrine);
        }else{
        	imgLogo.setImageResource(R.drawable.logo);
        }

        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);
        
    }
      

    /**
     * Keeps both items in fields for exibirMenus and setarIconeMissoes. Returning true makes the
     * menu visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.principal, menu);
        menuAtualizar = menu.findItem(R.id.menu_principal_atualizar);
        menuRedeSocial = menu.findItem(R.id.menu_principal_redesocial);        
        exibirMenus();
        return true;
    }
    
    /**
     * The drawer toggle gets each click first and consumes the home button. The social item
     * returns false in modules that have no action for it, so the framework goes on looking; an
     * unknown item goes to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retorno = true;
        if (!mDrawerToggle.onOptionsItemSelected(item)){        	
	        if (item.getItemId() == R.id.menu_principal_redesocial){
	        	if (menuSelecionado.getModulo() == EnumModulo.Youtube.getValue() || 
	        		menuSelecionado.getModulo() == EnumModulo.Blog.getValue() ||
	        		menuSelecionado.getModulo() == EnumModulo.Desafios.getValue() ||
	        		menuSelecionado.getModulo() == EnumModulo.Vitrine.getValue() ){	        		
	                // Missions need a logged-in user, meaning a stored id above 0. A logged-in
	                // user gets the menu screen under request 600, with search removed; otherwise
	                // the login screen opens under 601, whose OK result refreshes the list.
	                if (menuSelecionado.getModulo() == EnumModulo.Desafios.getValue()){               	
		               	int idUsuarioLogado = oInfoLocal.obterDesafios_IdUsuarioLogado(); 
		               	if (idUsuarioLogado > 0){
			                //Usuario logado - Exibir menu
			            	Intent oIntent = new Intent(this, MenuActivity.class);    
			            	oIntent.putExtra("menuExibido", menuSelecionado.getModulo());        	
			            	oIntent.putExtra("valorSelecionado", _valorMenuSelecionadoMissoes);
			            	oIntent.putExtra("removeBusca", true);
			            	startActivityForResult(oIntent, 600);
		               	} else {		                
			        		Intent oIntent = new Intent(this, MissoesLoginActivity.class);      	
			        		startActivityForResult(oIntent, 601);	                
		               	}                 
	                }else {
		            	Intent oIntent = new Intent(this, MenuActivity.class);    
		            	oIntent.putExtra("menuExibido", menuSelecionado.getModulo());
		            	if (menuSelecionado.getModulo() == EnumModulo.Blog.getValue()){
		            		// Search is removed for Blog and Vitrine only when their search URL
		            		// constant is empty. YouTube keeps search and also passes the entry's
		            		// valor as the channel id.
		            		if (ProxyBlog.BLOG_URL_BUSCAR.isEmpty()){
		            			oIntent.putExtra("removeBusca", true);
		            		}
		            		oIntent.putExtra("valorSelecionado", _valorMenuSelecionadoBlog);
		            	} else if (menuSelecionado.getModulo() == EnumModulo.Vitrine.getValue()){
		            		if (ProxyVitrine.VITRINE_URL_BUSCAR.isEmpty()){
		            			oIntent.putExtra("removeBusca", true);
		            		}
			            	oIntent.putExtra("valorSelecionado", _valorMenuSelecionadoVitrine);				            	
		            	}else if (menuSelecionado.getModulo() == EnumModulo.Youtube.getValue()){
		            		oIntent.putExtra("valorSelecionado", _valorMenuSelecionadoYoutube);
			            	oIntent.putExtra("idCanal", menuSelecionado.getValor());
		            	}
		            	// Request 105 comes back with the chosen filter and, optionally, a
		            	// "buscar" flag, both handled in onActivityResult.
		            	startActivityForResult(oIntent, 105);			            	
	                }	                
	        	}else if (menuSelecionado.getModulo() == EnumModulo.TimelineUnica.getValue()){
	        		// The single timeline opens the notifications screen directly, and no result
	        		// is expected.
	        		Intent oIntent = new Intent(this, NotificacoesActivity.class);    	
	        		startActivity(oIntent);	 
	            }else {
	            	retorno = false;
	            }
	        }else if (item.getItemId() == R.id.menu_principal_atualizar){
	            atualizarLista(item);
	        } else {
	            retorno = super.onOptionsItemSelected(item);
	        }
        }
        return retorno;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * Hides both items, then shows them by module: refresh and social for the content and
     * social-network modules, refresh only for Web, and neither for any other module. Finally it
     * sets each icon through EstilosApp.alterarCorImagem.
     */
    private void exibirMenus(){
    	menuAtualizar.setVisible(false);
    	menuRedeSocial.setVisible(false);
    	
    	if (menuSelecionado.getModulo() == EnumModulo.Youtube.getValue() || 
    		menuSelecionado.getModulo() == EnumModulo.Blog.getValue()|| 
    		menuSelecionado.getModulo() == EnumModulo.Desafios.getValue()||
    		menuSelecionado.getModulo() == EnumModulo.Vitrine.getValue() ||
    		menuSelecionado.getModulo() == EnumModulo.TimelineUnica.getValue()){
    		menuAtualizar.setVisible(true);
    		menuRedeSocial.setVisible(true);
    	}else if (menuSelecionado.getModulo() == EnumModulo.Instagram.getValue() ||
    			  menuSelecionado.getModulo() == EnumModulo.Facebook.getValue() ||
    			  menuSelecionado.getModulo() == EnumModulo.Twitter.getValue()){
    		menuAtualizar.setVisible(true);
    		menuRedeSocial.setVisible(true);
    	} else if (menuSelecionado.getModulo() == EnumModulo.Web.getValue()){
    		menuAtualizar.setVisible(true);
    	}
        
        // Clears any badge view left by setarIconeMissoes so the plain icon shows. In the missions
        // branch below, setarIconeMissoes may put the badge back.
        MenuItemCompat.setActionView(menuRedeSocial, null);
    	EstilosApp.alterarCorImagem(this, R.drawable.menulateral, false);
    	menuAtualizar.setIcon(EstilosApp.alterarCorImagem(this, R.drawable.atualizar, false));
    	
    	if (menuSelecionado.getModulo() == EnumModulo.Youtube.getValue()){
    		menuRedeSocial.setIcon(EstilosApp.alterarCorImagem(this, R.drawable.youtube_mais, false));
    	}else if (menuSelecionado.getModulo() == EnumModulo.Instagram.getValue()){
    		menuRedeSocial.setIcon(EstilosApp.alterarCorImagem(this, R.drawable.instagram, false));
    	}else if (menuSelecionado.getModulo() == EnumModulo.Facebook.getValue()){
    		menuRedeSocial.setIcon(EstilosApp.alterarCorImagem(this, R.drawable.facebook, false));
    	}else if (menuSelecionado.getModulo() == EnumModulo.Twitter.getValue()){
    		menuRedeSocial.setIcon(EstilosApp.alterarCorImagem(this, R.drawable.twitter, false));
    	}else if (menuSelecionado.getModulo() == EnumModulo.Blog.getValue()){
    		menuRedeSocial.setIcon(EstilosApp.alterarCorImagem(this, R.drawable.blog_mais, false));
    	}else if (menuSelecionado.getModulo() == EnumModulo.Desafios.getValue()){  
    		setarIconeMissoes();
    	}else if (menuSelecionado.getModulo() == EnumModulo.Vitrine.getValue()){
    		menuRedeSocial.setIcon(EstilosApp.alterarCorImagem(this, R.drawable.vitrine_mais, false));
    	}else if (menuSelecionado.getModulo() == EnumModulo.TimelineUnica.getValue()){
    		menuRedeSocial.setIcon(EstilosApp.alterarCorImagem(this, R.drawable.tl_notificacao, false));
    	}
    }
    
    /**
     * Flags only the entry at the given position as selected, clears the flag on every other
     * entry, then sets the adapter again so the list redraws. A position outside the list, such as
     * -1, clears every flag and returns a new blank MenuLateral; a missing adapter returns a blank
     * entry without touching anything.
     */
    private MenuLateral obterMenuSelecionado(int posicaoSelecionado){
    	MenuLateralAdapter listaMenus = (MenuLateralAdapter)mDrawerList.getAdapter();
    	MenuLateral oRetorno = new MenuLateral();
        if (listaMenus != null && listaMenus.getCount() > 0){
        	for (int i = 0; i < listaMenus.getCount(); i++){
        		MenuLateral menuItem = listaMenus.getItem(i);
        		if (i == posicaoSelecionado){
        			menuItem.setSelecionado(true);
        			oRetorno = menuItem;
        		} else {
        			menuItem.setSelecionado(false);
        		}
        	}
        	mDrawerList.setAdapter(listaMenus);
        }
    	return oRetorno;
    }
 
    /**
     * Builds a new fragment for the selected module, hands it the fetchers and the entry's valor
     * it needs, records the screen name, and replaces frame_container with it. Missions choose
     * among four sub-screens by the parsed mission value. If no branch matches, fragment stays
     * null, no transaction runs, the previous fragment stays on screen and the drawer is left as
     * it is.
     */
    private void displayView() {
        fragment = null;
        if (menuSelecionado.getModulo() == EnumModulo.Youtube.getValue()){        	
        	AppGoogleAnalytics.registrarEntradaTela(this, "youtubelista");
            fragment = new YoutubeFragment();
            ((YoutubeFragment)fragment).setmImageFetcherBlog(mImageFetcherBlog);
            ((YoutubeFragment)fragment).setIdCanal(menuSelecionado.getValor());
        } else if (menuSelecionado.getModulo() == EnumModulo.Instagram.getValue()){
        	AppGoogleAnalytics.registrarEntradaTela(this, "instagramlista");
        	fragment = new InstagramFragment();
        	((InstagramFragment)fragment).setmImageFetcherInstagram(mImageFetcherInstagram);
            ((InstagramFragment)fragment).setIdUsuarioPublicacoes(menuSelecionado.getValor());
        } else if (menuSelecionado.getModulo() == EnumModulo.Facebook.getValue()){
        	AppGoogleAnalytics.registrarEntradaTela(this, "facebooklista");
        	// Facebook and Twitter take the half-width Instagram fetcher for post images, plus the
        	// user fetcher.
        	fragment = new FacebookFragment();
        	((FacebookFragment)fragment).setmImageFetcherBlog(mImageFetcherInstagram);
        	((FacebookFragment)fragment).setmImageFetcherUsuario(mImageFetcherUsuario);
        	((FacebookFragment)fragment).setIdPaginaFacebook(menuSelecionado.getValor());
        }else if (menuSelecionado.getModulo() == EnumModulo.Twitter.getValue()){
        	AppGoogleAnalytics.registrarEntradaTela(this, "twitterlista");
        	fragment = new TwitterFragment();
        	((TwitterFragment)fragment).setmImageFetcherBlog(mImageFetcherInstagram);
        	((TwitterFragment)fragment).setmImageFetcherUsuario(mImageFetcherUsuario);
        	((TwitterFragment)fragment).setIdUsuario(Long.valueOf(menuSelecionado.getValor()));        	
        }else if (menuSelecionado.getModulo() == EnumModulo.Desafios.getValue()){  
        	int itemMenuSelecionadoMissoes = Integer.valueOf(_valorMenuSelecionadoMissoes);
        	if (itemMenuSelecionadoMissoes == EnumMenuMissoes.Home.getValue()){
        		AppGoogleAnalytics.registrarEntradaTela(this, "missoeslista");
                fragment = new MissoesFragment();
                ((MissoesFragment)fragment).setmImageFetcherMissoesGrande(mImageFetcherMissoesGrande);
                ((MissoesFragment)fragment).setmImageFetcherMissoesMini(mImageFetcherMissoesMini);        		
        	} else if (itemMenuSelecionadoMissoes == EnumMenuMissoes.NotificacoesMissoes.getValue()){
        		AppGoogleAnalytics.registrarEntradaTela(this, "missoesnotificacoes");
                fragment = new MissoesNotificacoesFragment();
                ((MissoesNotificacoesFragment)fragment).setmImageFetcherUsuario(mImageFetcherUsuario);
                ((MissoesNotificacoesFragment)fragment).setmImageFetcherPublicacao(mImageFetcherNotificacoes);
        	} else if (itemMenuSelecionadoMissoes == EnumMenuMissoes.MinhasParticipacoes.getValue()){
        		AppGoogleAnalytics.registrarEntradaTela(this, "missoesparticipacoes");
                fragment = new MissoesParticipacoesFragment();
                ((MissoesParticipacoesFragment)fragment).setmImageFetcherMissao(mImageFetcherInstagram);
        	} else if (itemMenuSelecionadoMissoes == EnumMenuMissoes.EditarPerfil.getValue()){
                // The profile editor gets no fetcher and records no screen entry.
                fragment = new MissoesAlterarUsuarioFragment();
        	}
        } else if (menuSelecionado.getModulo() == EnumModulo.Blog.getValue()){
        	AppGoogleAnalytics.registrarEntradaTela(this, "bloglista");
        	fragment = new BlogFragment();
        	((BlogFragment)fragment).setmImageFetcherBlog(mImageFetcherBlog);
        } else if (menuSelecionado.getModulo() == EnumModulo.Vitrine.getValue()){
        	AppGoogleAnalytics.registrarEntradaTela(this, "vitrinelista");
        	fragment = new VitrineFragment();
        	((VitrineFragment)fragment).setmImageFetcherVitrine(mImageFetcherVitrine);       	
        } else if (menuSelecionado.getModulo() == EnumModulo.Contatos.getValue()){
        	AppGoogleAnalytics.registrarEntradaTela(this, "maiscontato");
        	fragment = new MaisContatoFragment();
        } else if (menuSelecionado.getModulo() == EnumModulo.Configuracoes.getValue()){
        	AppGoogleAnalytics.registrarEntradaTela(this, "notificacoes");
        	fragment = new NotificacoesFragment();
        } else if (menuSelecionado.getModulo() == EnumModulo.TimelineUnica.getValue()){
        	AppGoogleAnalytics.registrarEntradaTela(this, "timelineunicalista");
        	fragment = new TimelineUnicaFragment();
        	((TimelineUnicaFragment)fragment).setmImageFetcherImagem(mImageFetcherBlog);
        	((TimelineUnicaFragment)fragment).setmImageFetcherImagemMenor(mImageFetcherMissoesMini);
         } else if (menuSelecionado.getModulo() == EnumModulo.Web.getValue() ||
        		    menuSelecionado.getModulo() == EnumModulo.TermosUso.getValue() ||
        		    menuSelecionado.getModulo() == EnumModulo.PoliticaPrivacidade.getValue()){
        	 // Web, TermosUso and PoliticaPrivacidade share WebFragment. The entry's text is both
        	 // the screen name and the analytics name, and its valor is the URL.
        	 String nomeWeb = menuSelecionado.getTexto();
        	 String urlWeb = menuSelecionado.getValor();
         	AppGoogleAnalytics.registrarEntradaTela(this, nomeWeb);
         	fragment = new WebFragment();
         	((WebFragment)fragment).setNomeTela(nomeWeb);
         	((WebFragment)fragment).setUrlPrincipal(urlWeb);
         	((WebFragment)fragment).setExibeBarraNavegacao(menuSelecionado.isExibeBarraNavegacao());
        } 
 
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // replace drops the fragment previously in the container. commit only schedules the
            // change, which is why onCreate forces it with executePendingTransactions.
            fragmentManager.beginTransaction()
                           .replace(R.id.frame_container, fragment).commit();
            // If the drawer is open, closing it fires onDrawerClosed, which refreshes the title
            // bar and the menu items for the new module.
            mDrawerLayout.closeDrawer(mDrawerList);
        } 
    }
 
    /**
     * syncState runs after the drawer has restored its open or closed state, so the toggle icon
     * matches it.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }
 
    /**
     * Keeps the shown entry and the mission screen, which onCreate selects again after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // getPosition returns -1 when menuSelecionado is not in the adapter, as with the blank
        // entry. On restore, obterMenuSelecionado(-1) then yields a blank entry again.
        outState.putInt("posicaoMenuSelecionado", ((MenuLateralAdapter)mDrawerList.getAdapter()).getPosition(menuSelecionado));
        outState.putString("valorMenuSelecionadoMissoes", _valorMenuSelecionadoMissoes);
    }
 
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
    
    /**
     * Forwards a refresh to the current fragment, cast according to the module. For YouTube, Blog
     * and Vitrine it first writes the chosen filter into the activity intent's extras ("playlist"
     * and "buscar", "subUrl", "subUrlVitrine"). The profile editor, Contacts and Settings have no
     * refresh. onActivityResult calls it with null.
     */
    public void atualizarLista(MenuItem pMenu) {
    	if (menuSelecionado.getModulo() == EnumModulo.Youtube.getValue()){
        	// The extras are written on the activity's own intent, so they persist there until
        	// selecionarMenu or a later refresh overwrites them.
        	getIntent().putExtra("playlist", _valorMenuSelecionadoYoutube);
        	getIntent().putExtra("buscar", _efetuarBusca);
        	((YoutubeFragment)fragment).atualizarLista(pMenu);            
        } else if (menuSelecionado.getModulo() == EnumModulo.Instagram.getValue()){
        	((InstagramFragment)fragment).atualizarLista(pMenu);
        } else if (menuSelecionado.getModulo() == EnumModulo.Facebook.getValue()){
        	((FacebookFragment)fragment).atualizarLista(pMenu);
        }else if (menuSelecionado.getModulo() == EnumModulo.Twitter.getValue()){
        	((TwitterFragment)fragment).atualizarLista(pMenu);
        } else if (menuSelecionado.getModulo() == EnumModulo.Blog.getValue()){
        	getIntent().putExtra("subUrl", _valorMenuSelecionadoBlog);
        	((BlogFragment)fragment).atualizarLista(pMenu);
        } else if (menuSelecionado.getModulo() == EnumModulo.Vitrine.getValue()){
        	getIntent().putExtra("subUrlVitrine", _valorMenuSelecionadoVitrine);
        	((VitrineFragment)fragment).atualizarLista(pMenu);        	
        } else if (menuSelecionado.getModulo() == EnumModulo.Desafios.getValue()){ 
        	int itemMenuSelecionadoMissoes = Integer.valueOf(_valorMenuSelecionadoMissoes);
        	if (itemMenuSelecionadoMissoes == EnumMenuMissoes.Home.getValue()){
        		((MissoesFragment)fragment).atualizarLista(pMenu);
        	} else if (itemMenuSelecionadoMissoes == EnumMenuMissoes.NotificacoesMissoes.getValue()){
        		((MissoesNotificacoesFragment)fragment).atualizarLista(pMenu);
        	} else if (itemMenuSelecionadoMissoes == EnumMenuMissoes.MinhasParticipacoes.getValue()){
        		((MissoesParticipacoesFragment)fragment).atualizarLista(pMenu);
        	}
        }else if (menuSelecionado.getModulo() == EnumModulo.TimelineUnica.getValue()){
        	((TimelineUnicaFragment)fragment).atualizarLista(pMenu);
        }else if (menuSelecionado.getModulo() == EnumModulo.Web.getValue() || 
        	      menuSelecionado.getModulo() == EnumModulo.TermosUso.getValue() ||
        	      menuSelecionado.getModulo() == EnumModulo.PoliticaPrivacidade.getValue()){
        	((WebFragment)fragment).atualizarLista(pMenu);
        }      
    }
    
    /**
     * Asks the current fragment for its next page, using the same casts as atualizarLista. Web
     * pages, the profile editor, Contacts and Settings do nothing here.
     */
    public void efetuarPaginacao() {
    	if (menuSelecionado.getModulo() == EnumModulo.Youtube.getValue()){
        	((YoutubeFragment)fragment).efetuarPaginacao();
        } else if (menuSelecionado.getModulo() == EnumModulo.Instagram.getValue()){
        	((InstagramFragment)fragment).efetuarPaginacao();
        } else if (menuSelecionado.getModulo() == EnumModulo.Facebook.getValue()){
        	((FacebookFragment)fragment).efetuarPaginacao();
        }else if (menuSelecionado.getModulo() == EnumModulo.Twitter.getValue()){
        	((TwitterFragment)fragment).efetuarPaginacao();
        } else if (menuSelecionado.getModulo() == EnumModulo.Blog.getValue()){
        	((BlogFragment)fragment).efetuarPaginacao();        	
        }else if (menuSelecionado.getModulo() == EnumModulo.Vitrine.getValue()){
        	((VitrineFragment)fragment).efetuarPaginacao();        	
        } else if (menuSelecionado.getModulo() == EnumModulo.Desafios.getValue()){
        	int itemMenuSelecionadoMissoes = Integer.valueOf(_valorMenuSelecionadoMissoes);
        	if (itemMenuSelecionadoMissoes == EnumMenuMissoes.Home.getValue()){
        		((MissoesFragment)fragment).efetuarPaginacao();
        	} else if (itemMenuSelecionadoMissoes == EnumMenuMissoes.NotificacoesMissoes.getValue()){
        		((MissoesNotificacoesFragment)fragment).efetuarPaginacao();
        	} else if (itemMenuSelecionadoMissoes == EnumMenuMissoes.MinhasParticipacoes.getValue()){
        		((MissoesParticipacoesFragment)fragment).efetuarPaginacao();
        	}
        } else if (menuSelecionado.getModulo() == EnumModulo.TimelineUnica.getValue()){
        	((TimelineUnicaFragment)fragment).efetuarPaginacao();
        }
    }
    
    /**
     * Works only while a Twitter entry is shown, because fragment is cast to TwitterFragment.
     */
    public void ExibirResponder(TwitterPublicacao pObjeto){
    	((TwitterFragment)fragment).ExibirResponder(pObjeto);
    }
    
    /**
     * Routes by request code. In the photo flow, chamarNovaFoto opens the camera or the gallery,
     * their results go to ComumHelper.ExibirCropImagem writing into uriImagemSaida, and the crop
     * result either sets the profile picture or opens the filters screen under 601. Menu results
     * 600 and 105 store the chosen filter and reload. Other codes refresh, show an ad, or pass to
     * Twitter or the Facebook session.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
         switch (requestCode) {
	 		case Crop.REQUEST_CROP:
	 			if (resultCode == RESULT_OK) {	 			
		 			// The profile editor receives the cropped image directly. The missions home
		 			// and the single timeline both open the filters screen with _idMissao and the
		 			// output URI, and its OK result refreshes the list.
		 			if (menuSelecionado.getModulo() == EnumModulo.Desafios.getValue()){  
		             	int itemMenuSelecionadoMissoes = Integer.valueOf(_valorMenuSelecionadoMissoes);
		             	if (itemMenuSelecionadoMissoes == EnumMenuMissoes.EditarPerfil.getValue()){
		             		((MissoesAlterarUsuarioFragment)fragment).setarImagemUri(uriImagemSaida);
		             	} else if (itemMenuSelecionadoMissoes == EnumMenuMissoes.Home.getValue()){		
		             		Intent i = new Intent(this, MissoesParticiparFiltrosActivity.class);
		             		i.putExtra("IdMissao", _idMissao);
		             		i.putExtra("UriImagem", uriImagemSaida);
		                    startActivityForResult(i, 601);			             		
		             	}
		             }else if (menuSelecionado.getModulo() == EnumModulo.TimelineUnica.getValue()){
		            	 Intent i = new Intent(this, MissoesParticiparFiltrosActivity.class);
		            	 i.putExtra("IdMissao", _idMissao);
		            	 i.putExtra("UriImagem", uriImagemSaida);
		                 startActivityForResult(i, 601);
		             }			     	
				}
			break;
	 		case ComumHelper.REQUEST_GALERIA:
	 			if (resultCode == RESULT_OK) {	 			
		 			uriImagemEntrada = data.getData();
		 			
		 			int itemMenuSelecionadoMissoes = Integer.valueOf(_valorMenuSelecionadoMissoes); 		 										
					// The crop is circular only when the mission sub-screen is the profile editor;
					// from any other screen, including the single timeline, it is not.
					boolean ehCropCircular = (itemMenuSelecionadoMissoes == EnumMenuMissoes.EditarPerfil.getValue());
					ComumHelper.ExibirCropImagem(this, uriImagemEntrada, uriImagemSaida, ehCropCircular);
				}
			break;
	 			// Unlike the gallery, this keeps the uriImagemEntrada set earlier by chamarNovaFoto
	 			// instead of reading it from the result.
	 			case ComumHelper.REQUEST_CAMERA:
	 			if (resultCode == RESULT_OK) {	 			
	 				int itemMenuSelecionadoMissoes = Integer.valueOf(_valorMenuSelecionadoMissoes); 		 											
	 				boolean ehCropCircular = (itemMenuSelecionadoMissoes == EnumMenuMissoes.EditarPerfil.getValue());		
	 				ComumHelper.ExibirCropImagem(this, uriImagemEntrada, uriImagemSaida, ehCropCircular);
	 			}
	 		break;
	 			// Codes 701 and 309 refresh the current list whatever the result code was.
	 			case 701:
		 			atualizarLista(null);
	 		break;
	 		case 309:
		 		atualizarLista(null);
	 		break;
	 		case 600:
	 			// A missing "valorSelecionado" counts as "0". NomeLogin maps to Home. LogOut
	 			// removes the user's devices on the server, clears the stored count, id and name,
	 			// goes back to Home and redraws the badge and icon. Every OK result ends in
	 			// displayView rebuilding the fragment.
	 			if (resultCode == RESULT_OK) {	 			
	             	Bundle oBundle = data.getExtras();
	             	String valorTemp = "0";
	             	if (oBundle.containsKey("valorSelecionado")){    	
	             		valorTemp = oBundle.getString("valorSelecionado");
	             	}   
	             	_valorMenuSelecionadoMissoes = valorTemp;
		        	
	             	int itemMenuSelecionadoMissoes = Integer.valueOf(_valorMenuSelecionadoMissoes);              	
	             	if(itemMenuSelecionadoMissoes == EnumMenuMissoes.NomeLogin.getValue()){
	             		_valorMenuSelecionadoMissoes = String.valueOf(EnumMenuMissoes.Home.getValue());
	             	}else if(itemMenuSelecionadoMissoes == EnumMenuMissoes.LogOut.getValue()){              	
	             		// The id is read into a final local before the reset below, so the server
	             		// call on the worker thread still gets the user who is logging out.
	             		final int idUsuarioLogadoLogOut = oInfoLocal.obterDesafios_IdUsuarioLogado();
	             		// The server request runs on its own thread, off the main thread, and its
	             		// outcome is not awaited before the local state is cleared.
	             		new Thread(new Runnable(){
	             			@Override
							public void run() {
	             				ProxyUsuario proxyUsuario = new ProxyUsuario(oActivity);
	             				proxyUsuario.ExcluirDispositivosUsuario(idUsuarioLogadoLogOut);
							}
	             			
	             		}).start();
	             		oInfoLocal.setarDesafios_QuantidadeNotificacoes(0);
	             		oInfoLocal.setarDesafios_IdUsuarioLogado(0);
	             		oInfoLocal.setarDesafios_NomeUsuarioLogado("");
	             		_valorMenuSelecionadoMissoes = String.valueOf(EnumMenuMissoes.Home.getValue());
	             		atualizarMenuTotalNotificacoesMenuLateral();
		        		setarIconeMissoes();
	             	} 
	             	
	             	displayView();
	        	}
			break;
	 		case 601:
		 		if (resultCode == RESULT_OK) {	 			
		    		atualizarLista(null);
				}
			break;
	 		// Code 900 shows the full-screen ad whatever the result code was.
	 		case 900:
			    ComumHelper.exibirPropagandaTelaInteira(this);
	        break;
	        case 105:
	            // The mere presence of "buscar" turns search on. Without it, search is off and any
	            // "buscar" extra is removed from the activity's intent. The returned value, or an
	            // empty string if there is none, goes only to the filter of the current module
	            // before the refresh.
	            if (resultCode == RESULT_OK){	            	
	            	Bundle oBundle = data.getExtras();
	            	String valorTemp = "";	            	
	            	if (oBundle.containsKey("valorSelecionado")){	            		
	            		valorTemp = oBundle.getString("valorSelecionado");
	            	}                      	
	            	if (oBundle.containsKey("buscar")){
	            		_efetuarBusca = true;
	            	}else{
	            		_efetuarBusca = false;
	            		if (getIntent().getExtras() != null){
		            		if (getIntent().getExtras().containsKey("buscar")){
		            			getIntent().removeExtra("buscar");
		                    }
	            		}
	            	}	            	
	            	if (menuSelecionado.getModulo() == EnumModulo.Blog.getValue()){
	            		_valorMenuSelecionadoBlog = valorTemp;
	            	} else if (menuSelecionado.getModulo() == EnumModulo.Youtube.getValue()){
	            		_valorMenuSelecionadoYoutube = valorTemp;
	            	} else if (menuSelecionado.getModulo() == EnumModulo.Vitrine.getValue()){
	            		_valorMenuSelecionadoVitrine = valorTemp;
	            	}
	            	atualizarLista(null);
	            }	
	        break;	        
	        // A Twitter login result is forwarded only when the shown fragment is exactly a
	        // TwitterFragment; equals on the class excludes subclasses.
	        case TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE:
                if (fragment.getClass().equals(TwitterFragment.class)){
                	((TwitterFragment)fragment).onActivityResult(requestCode, resultCode, data);
                }
            break;
	        
	        // Every code not listed above is passed to the active Facebook session.
	        default: 
    	        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data); 
	        	break;
         } 	         
    }
    
    /**
     * Selects a drawer position from outside the click listener. It resets all module filters and
     * the search flag, writes the empty values into the intent extras, overwriting values left by
     * earlier refreshes, then selects the entry and shows its fragment.
     */
    public void selecionarMenu(int pPosicao){
    	_valorMenuSelecionadoBlog = "";
        _valorMenuSelecionadoYoutube = "";
        _valorMenuSelecionadoMissoes = String.valueOf(EnumMenuMissoes.Home.getValue());
        _valorMenuSelecionadoVitrine = "";
    	_efetuarBusca = false;                	
        getIntent().putExtra("playlist", _valorMenuSelecionadoYoutube);
        getIntent().putExtra("buscar", _efetuarBusca); 
        getIntent().putExtra("subUrl", _valorMenuSelecionadoBlog);
        getIntent().putExtra("subUrlVitrine", _valorMenuSelecionadoVitrine);
    	menuSelecionado = obterMenuSelecionado(pPosicao);
    	displayView();    	
    }
    
 
    /**
     * Unlike selecionarMenu, a tap on an entry keeps the stored filters and the intent extras as
     * they are.
     */
    private class SlideMenuClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
        	menuSelecionado = obterMenuSelecionado(position);
        	displayView();
        }
    }
    
    

    
    //NOTIFICACOES REMOTAS
    AsyncTask<Void, Void, Void> mRegisterTask;
    /**
     * Three cases. With no registration id yet, it registers with the stored sender id, and the id
     * arrives asynchronously. If registered and marked as known to the server, nothing happens. If
     * registered but not marked, an AsyncTask sends the id through ProxySocialBox, but only when
     * no device id is stored locally.
     */
    public void configurarNotificacoesRemotasGcm() {         
        // Both checks throw if the device cannot use the service or the manifest lacks the
        // required declarations, which aborts onCreate at this point.
        GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);
        final String regId = GCMRegistrar.getRegistrationId(this);
        if (regId.equals("")) {
            GCMRegistrar.register(this, oInfoLocal.obterNotificacao_GmcSenderId());
        } else {
            if (GCMRegistrar.isRegisteredOnServer(this)) {     
            	//Dispositivo ja cadastrado servidor
            } else {
        	    final Context activity = this;
                mRegisterTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                    	if (oInfoLocal.obterGeral_IdDispositivo() == null || oInfoLocal.obterGeral_IdDispositivo().isEmpty()){
	                        ProxySocialBox oProxy = new ProxySocialBox(activity);
	                        oProxy.IncluirDispositivo(regId);                    		
                    	}
                        return null;
                    }
                    @Override
                    protected void onPostExecute(Void result) {
                        mRegisterTask = null;
                    }
                };

                // The three null arguments are ignored by doInBackground.
                mRegisterTask.execute(null, null, null);
            }
        }
    }
    
    /**
     * Stores the mission id for the crop result, creates the empty output file, and shows the
     * picker. The returned URI is kept as the source for REQUEST_CAMERA, whose result is not read
     * for a location.
     */
    public void chamarNovaFoto(int pIdObjeto){
    	_idMissao = pIdObjeto;
		uriImagemSaida = ComumHelper.CriarArquivoVazio(oActivity);
		uriImagemEntrada = ComumHelper.ExibirSelecionarCriarImagem(oActivity);
    }
    
    /**
     * Fetches the count on a worker thread, then updates the drawer on the UI thread, since the
     * adapter must be changed there. The call's return value is not used; the drawer reads the
     * count from oInfoLocal.
     */
    private void atualizarMenuTotalNotificacoesMenuLateralServidor(){    
        new Thread(new Runnable(){
			@Override
			public void run() {
				try {
			    	ProxyMissao proxy = new ProxyMissao(oActivity);
			        proxy.ObterTotalNotificacoesNaoLidas();
			        oActivity.runOnUiThread(new Runnable(){
			
						@Override
						public void run() {
							atualizarMenuTotalNotificacoesMenuLateral();
						}
			        	
			        });
				} catch (Throwable e) {
					throw e;
				}	
			}
        }).start();
    }
    
    /**
     * Writes the stored count into the first missions entry only, then asks the adapter to redraw.
     * Nothing happens before mDrawerList is set.
     */
    public void atualizarMenuTotalNotificacoesMenuLateral(){
    	if (mDrawerList != null){
	        MenuLateralAdapter lista = (MenuLateralAdapter)mDrawerList.getAdapter();
	        for (int i = 0; i < lista.getCount(); i++){
	        	MenuLateral menuItem = lista.getItem(i);
	        	if (menuItem.getModulo() == EnumModulo.Desafios.getValue()){
	        		menuItem.setNotificacoes(oInfoLocal.obterDesafios_QuantidadeNotificacoes());
	        		break;
	        	}
	        }        
	        lista.notifyDataSetChanged();
    	}
    }
    
    /**
     * With no unread notifications, the plain missions icon is shown. Otherwise an action view
     * shows the icon and the count, capped at "+99" from 100 upward: 7 shows "7" and 150 shows
     * "+99". An action view takes clicks instead of onOptionsItemSelected, so the layout, the icon
     * and the label each get a listener calling acaoIconeMissoes. Without the menu item, nothing
     * happens.
     */
    public void setarIconeMissoes(){
    	if (menuRedeSocial != null){
	    	InfosAplicativoLocal oInfoMissao = new InfosAplicativoLocal(this);
	        if(oInfoMissao.obterDesafios_QuantidadeNotificacoes() <= 0){
	        	MenuItemCompat.setActionView(menuRedeSocial, null);
	        	menuRedeSocial.setIcon(EstilosApp.alterarCorImagem(this, R.drawable.missoes_mais, false));	            
	        }else{
	    		MenuItemCompat.setActionView(menuRedeSocial, R.layout.iconenotificacao);
	    		RelativeLayout notifCount          = (RelativeLayout) MenuItemCompat.getActionView(menuRedeSocial);
	    		ImageView imgIcone = (ImageView)notifCount.findViewById(R.id.iconenotificacao_imgIcone);
	    		imgIcone.setImageDrawable(EstilosApp.alterarCorImagem(this, R.drawable.missoes_mais, false));
	    		TextView lblTotal = (TextView)notifCount.findViewById(R.id.iconenotificacao_lblTotal);
	    		if (oInfoMissao.obterDesafios_QuantidadeNotificacoes() >= 100){
	    			lblTotal.setText("+99");
	    		}else {
	    			lblTotal.setText(String.valueOf(oInfoMissao.obterDesafios_QuantidadeNotificacoes()));
	    		}
	    		notifCount.setOnClickListener(new View.OnClickListener() {
	    			@Override
	    			public void onClick(View v) {  
	    				acaoIconeMissoes();
	    			}
	    		});
	    		imgIcone.setOnClickListener(new View.OnClickListener() {
		    			@Override
		    			public void onClick(View v) {  
		    				acaoIconeMissoes();
		    			}
		    		});
	    		lblTotal.setOnClickListener(new View.OnClickListener() {
	    			@Override
	    			public void onClick(View v) {  
	    				acaoIconeMissoes();
	    			}
	    		});
	        }
    	}
    }
    
	/**
	 * Makes the same login-or-menu choice as the missions branch of onOptionsItemSelected, and
	 * does nothing outside the missions module.
	 */
	private void acaoIconeMissoes(){
        if (menuSelecionado.getModulo() == EnumModulo.Desafios.getValue()){
        	int idUsuarioLogado = oInfoLocal.obterDesafios_IdUsuarioLogado();
	        if (idUsuarioLogado > 0){
	        	Intent oIntent = new Intent(this, MenuActivity.class);    
	        	oIntent.putExtra("menuExibido", menuSelecionado.getModulo());        	
	        	oIntent.putExtra("valorSelecionado", _valorMenuSelecionadoMissoes);
	        	oIntent.putExtra("removeBusca", true);
	        	startActivityForResult(oIntent, 600);
	        }else{
	    		Intent oIntent = new Intent(this, MissoesLoginActivity.class);      	
	    		startActivityForResult(oIntent, 601);
	    	}
        }
	}
	
    /**
     * Compares the installed versionName with the version shown on the store page (loja_aplicativos_url). It
     * runs on a worker thread because Jsoup.connect(...).get() does network I/O, which Android
     * refuses on the main thread.
     */
    private void verificarNovaVersao(){
    	new Thread(new Runnable(){
			@Override
			public void run() {
		    	try {
			    	PackageInfo info = getPackageManager().getPackageInfo(getPackageName(),PackageManager.GET_SIGNATURES);
			    	String curVersion = info.versionName;
			    	// The store URL base comes from resources, followed by this app's package name
			    	// and an English-language parameter.
			    	final String urlApp = getString(R.string.loja_aplicativos_url) + getPackageName() + "&hl=en";
			    	// If no element matches, first() returns null and ownText throws. That lands
			    	// in the catch below, as do a timeout after 30 seconds and an unparsable
			    	// version, so no dialog appears in any of those cases.
			    	String newVersion = Jsoup.connect(urlApp).timeout(30000).userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
			    	.referrer("http://www.google.com").get().select("div[itemprop=softwareVersion]").first().ownText();    	
			    	// The dialog appears only when the store version ranks higher by valueVersion,
			    	// and its confirm button opens the store page in a browser.
			    	if(valueVersion(curVersion) < valueVersion(newVersion)){
			    		// Dialogs must be built on the UI thread, while this code runs on the
			    		// worker thread.
			    		runOnUiThread(new Runnable(){
		
							@Override
							public void run() {
					    		ComumHelper.MontarAlertaConfirmacao(oActivity, getString(R.string.TIT_NovaVersao), getString(R.string.MSG_NovaVersao), 
					    		new DialogInterface.OnClickListener() {
			    			        @Override
			    			        public void onClick(DialogInterface dialog, int which) {
			            				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlApp));
			            				oActivity.startActivity(browserIntent);
			            			}});           		    			
							}
			    			
			    		});
			    	} 			    	
				} catch ( Exception e ) {
					e.printStackTrace();
			}
		}}).start();
    	
    }
    
    /**
     * Turns a dotted version into a number by splitting at the last dot and treating each part as
     * a base-100 digit. For example, "1.2.3" gives 100*(100*1+2)+3 = 10203. Parts must stay below
     * 100 to keep the order: "1.100" gives 200, the same as "2.0". Text that is not a number, such
     * as "1.2a", throws NumberFormatException, which the caller catches.
     */
    private long valueVersion( String string )
    {
    	string  = string.trim( );
    	long l;
    	if( string.contains( "." ) )
    	{
    		final int index = string.lastIndexOf( "." );
    		l =  100 * valueVersion( string.substring( 0, index ) ) + valueVersion( string.substring( index + 1 ) );
    	}
    	else
    	{
    		l = Long.valueOf( string );
    	}
    	return l;
	}
}
