/*
 * Shows the detail of one mission post: its square image, like control and count, author avatar,
 * name and elapsed time, the description with tappable web links, and an options dialog to report,
 * delete or share it. onCreate binds the views and builds two image fetchers, then either renders
 * a Missao passed in the intent or loads it by id on a worker thread and renders it on the UI
 * thread. Every rendering, like, menu and share method reads the shared _publicacao field, so each
 * of them needs it to be loaded first. Likes change the local state and labels first and then call
 * the server on a new thread, while the lifecycle callbacks pause, flush and close the fetchers'
 * caches.
 */
package com.valsatro.blogonapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsatro.blogonapp.entity.Missao;
import com.valsatro.blogonapp.image.ImageCache;
import com.valsatro.blogonapp.image.ImageFetcher;
import com.valsatro.blogonapp.image.RecyclingImageView;
import com.valsatro.blogonapp.proxy.ProxyMissao;
import com.valsatro.blogonapp.util.AppGoogleAnalytics;
import com.valsatro.blogonapp.util.ComumHelper;
import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.blogonapp.util.ImagemHelper;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

import java.util.ArrayList;

/**
 * Activity for a single post, driven by the intent extras it is started with.
 */
public class MissoesDetalheActivity extends BaseActivity {
	
	RecyclingImageView imgUsuario;
	View viewUsuario;
	TextView lblUsername;
	TextView lblData;
	
	RecyclingImageView imgItem;
	View viewImagem;
	ImageView imgVideo;
	
	ImageView imgCurtir;
	View viewCurtir;
	TextView lblCurtir;
	TextView lblCurtidas;
	View viewCurtidas;
	
	TextView lblDescricao;
	View viewDescricao;
	
	LinearLayout viewGeral;
	ProgressBar loadingItens;
	Activity _activity;
	private MenuItem menuMaisOpcoes;
	/**
	 * Disk cache folder name given to the one ImageCacheParams object that both fetchers register
	 * with.
	 */
	private static final String IMAGE_CACHE_DIR = "blogonappthumbs";
    /**
     * Sized to the display width and used for the large post image, while mImageFetcherUsuario is
     * sized to 30dp for the avatar.
     */
    private ImageFetcher mImageFetcherPublicacao;
    private ImageFetcher mImageFetcherUsuario;
	
	/**
	 * Null until it is set from the "missao" extra or by the worker thread in
	 * obterInformacoesMissao; that thread writes it and the UI thread then reads it.
	 */
	private Missao _publicacao; 
	
	@Override
	public void onResume() {
	    // Lets image tasks run again after onPause told them to exit early.
	    super.onResume();
	    if(mImageFetcherPublicacao != null)
	    	mImageFetcherPublicacao.setExitTasksEarly(false);
	    if(mImageFetcherUsuario != null)
	    	mImageFetcherUsuario.setExitTasksEarly(false);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    if(mImageFetcherPublicacao != null){
	    	// Work is unpaused before tasks are asked to exit early, and the cache is then flushed
	    	// so loaded images are kept for the next visit.
	    	mImageFetcherPublicacao.setPauseWork(false);
	    	mImageFetcherPublicacao.setExitTasksEarly(true);
	    	mImageFetcherPublicacao.flushCache();
	    }
	    if(mImageFetcherUsuario != null){
	    	mImageFetcherUsuario.setPauseWork(false);
	    	mImageFetcherUsuario.setExitTasksEarly(true);
	    	mImageFetcherUsuario.flushCache();
	    }
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // The caches are closed only on destroy; onPause has already flushed them.
	    if(mImageFetcherPublicacao != null)
	    	mImageFetcherPublicacao.closeCache();
	    if(mImageFetcherUsuario != null)
	    	mImageFetcherUsuario.closeCache();
	}
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.missoesdetalhe);
        
        recuperarControles();
    	
        // Requires the intent to carry extras, because getExtras() is used without a null check. A
        // full Missao takes priority over an id, and with neither key nothing is loaded.
        if (getIntent().getExtras().containsKey("missao")) {
        	_publicacao = (Missao) getIntent().getExtras().get("missao");
        	montarPublicacao();
        }
        else if (getIntent().getExtras().containsKey("idmissao")) {
        	int idMissao =  getIntent().getExtras().getInt("idmissao");
        	obterInformacoesMissao(idMissao);
        }
    }
    
    private void recuperarControles()
    {
    	_activity = this;
    	
    	// Recuperar imagem curtir
    	imgCurtir = (ImageView) findViewById(R.id.missoesdetalhe_imgcurtir);
    	
		// Recuperar imagem item
		imgItem = (RecyclingImageView) findViewById(R.id.missoesdetalhe_imgitem);
		 
    	// Recuperar imagem usuario
		imgUsuario = (RecyclingImageView) findViewById(R.id.missoesdetalhe_imgUsuario);
    	
        // Recupear lbls
    	lblCurtir = (TextView) findViewById(R.id.missoesdetalhe_lblcurtir);
    	lblCurtidas = (TextView) findViewById(R.id.missoesdetalhe_lblcurtidas);
		lblDescricao = (TextView) findViewById(R.id.missoesdetalhe_lbldescricao);
        lblUsername = (TextView) findViewById(R.id.missoesdetalhe_lblusername);
        lblData = (TextView) findViewById(R.id.missoesdetalhe_lblData);
        
        // Recuperar Views
        viewCurtidas = findViewById(R.id.missoesdetalhe_viewcurtidas);
    	viewCurtir = findViewById(R.id.missoesdetalhe_viewcurtir);
    	viewDescricao = findViewById(R.id.missoesdetalhe_viewdescricao);
        viewGeral = (LinearLayout) findViewById(R.id.missoesdetalhe_viewgeral);
    	viewImagem = findViewById(R.id.missoesdetalhe_viewimagem);
        viewUsuario = findViewById(R.id.missoesdetalhe_viewusuario);
        
        // Recuperar os loadings
        loadingItens = (ProgressBar) findViewById(R.id.missoesdetalhe_loadingitens);
        
        // Criar cache de imagens
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
        // The memory cache is switched off, so both fetchers work through the disk cache folder
        // above.
        cacheParams.memoryCacheEnabled = false;
        cacheParams.setMemCacheSizePercent(0.8f); // Set memory cache to 80% of app memory
        // Display width in pixels is used as both sides of the post image, so it is square; a
        // 1080px wide screen gives 1080x1080.
        int larguraImagem = obterLarguraImagemPublicacao();
        mImageFetcherPublicacao = new ImageFetcher(this, larguraImagem);
        mImageFetcherPublicacao.addImageCache(getSupportFragmentManager(), cacheParams);
        // Converts 30dp to pixels with the screen density, e.g. a density of 3.0 gives 90px.
        int largura30dp = (int) (30 * getResources().getDisplayMetrics().density);
        mImageFetcherUsuario = new ImageFetcher(this, largura30dp);
        mImageFetcherUsuario.addImageCache(getSupportFragmentManager(), cacheParams);
    }
    
    private void obterInformacoesMissao(final int idMissao)
    {
    	// Shows the spinner and hides the content with INVISIBLE, which keeps its layout space,
    	// until the load on the worker thread finishes.
    	EstilosApp.estilizarLoading(this, loadingItens);
    	loadingItens.setVisibility(View.VISIBLE);
    	viewGeral.setVisibility(View.INVISIBLE);
    	
    	final Runnable r = new Runnable() {
		    public void run() {
				try {
					// Obter a publicacao
					ProxyMissao  proxy = new ProxyMissao(_activity);
					_publicacao = proxy.ObterPublicacao(idMissao);
					// The post is fetched off the UI thread, but the views may only be touched
					// back on it.
					runOnUiThread(new Runnable() {
					     public void run() {
							// A null result or an id of zero or less counts as not loaded. The
							// spinner is then hidden and the post stays hidden.
							if (_publicacao != null && _publicacao.getId() > 0)
								montarPublicacao();
							else
								loadingItens.setVisibility(View.INVISIBLE);
							
						}
					}); 
				} catch (Throwable e) {
					throw e;
				}		    	
		    }
		};
		
		new Thread(r).start();
    }
    
    private void montarPublicacao()
    {
    	// Swaps the spinner for the content, then fills each section. All four fill methods
    	// dereference _publicacao, so it must be non-null here.
    	loadingItens.setVisibility(View.INVISIBLE);
    	viewGeral.setVisibility(View.VISIBLE);
    	preencherValoresImagem();
    	preencherValoresCurtir();
    	preencherValoresUsuario();
    	preencherValoresDescricao();    	
    }
    
    private int obterLarguraImagemPublicacao()
    {
    	Display display = getWindowManager().getDefaultDisplay(); 
    	Point size = new Point();
    	display.getSize(size); 
    	return size.x;
    }
    
    private void preencherValoresImagem()
    {
    	imgItem.setBackgroundColor(getResources().getColor(R.color.CorCelula));
		imgItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Width and height both come from the fetcher's size, giving the square set up in
		// recuperarControles.
		imgItem.setLayoutParams(new RelativeLayout.LayoutParams(mImageFetcherPublicacao.getImageSize(), mImageFetcherPublicacao.getImageSize()));
    	mImageFetcherPublicacao.loadImage(_publicacao.getImagemPublicacao(), imgItem, null, mImageFetcherPublicacao.getImageSize());    	
    }
    
    private void preencherValoresCurtir()
    {
    	EstilosApp.estilizarCurtir(this, viewCurtir, lblCurtir, imgCurtir, _publicacao.isCurtiu());
    	// The Curtiram format string gets the total like count, e.g. 5 for five likes.
    	EstilosApp.estilizarCurtidas(this, lblCurtidas, String.format(getString(R.string.Curtiram), _publicacao.getTotalCurtir()));
    	
    	// The container, icon and label each toggle the like, so a tap anywhere on the control
    	// counts.
    	viewCurtir.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			Curtir();
    		}
    	});
    	imgCurtir.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			Curtir();
    		}
    	});
    	lblCurtir.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			Curtir();
    		}
    	});
    }
    
    private void Curtir()
    {
		InfosAplicativoLocal oInfo = new InfosAplicativoLocal(this);
		int idUsuarioLogado = oInfo.obterDesafios_IdUsuarioLogado();
    	// An id of zero or less means no one is logged in, so the login screen is opened with
    	// request code 601 and nothing is toggled.
    	if (idUsuarioLogado <= 0){
    		Intent oIntent = new Intent(this, MissoesLoginActivity.class);
        	startActivityForResult(oIntent, 601);
    	}
    	else{
        	AppGoogleAnalytics.registrarEventoTela(this, "missoes_curtir", String.valueOf(_publicacao.getId()));
    		// Flips the liked state and moves the count by one before the server answers, e.g. 4
    		// likes and not liked becomes liked with 5, and a second tap gives 4 again.
    		_publicacao.setCurtiu(!_publicacao.isCurtiu());
    		if (_publicacao.isCurtiu())
    			_publicacao.setTotalCurtir(_publicacao.getTotalCurtir() + 1);
    		else
    			_publicacao.setTotalCurtir(_publicacao.getTotalCurtir() - 1);
        	EstilosApp.estilizarCurtir(this, viewCurtir, lblCurtir, imgCurtir, _publicacao.isCurtiu());
        	EstilosApp.estilizarCurtidas(this, lblCurtidas, String.format(getString(R.string.Curtiram), _publicacao.getTotalCurtir()));
    		
    		// Efetuar a chamada no web-service
	        final Runnable r = new Runnable() {
			    public void run() {
	    			// Efetuar a curtida no servidor
					ProxyMissao  proxy = new ProxyMissao(_activity);
					// The liked state is read when the thread runs, which picks whether the server
					// adds or removes the like.
					if (_publicacao.isCurtiu())
						proxy.CurtirPublicacao(_publicacao.getId());
					else
						proxy.ExcluirCurtirPublicacao(_publicacao.getId());
			    }
	        };
	        new Thread(r).start();    		
    	}
    }
    
    private void preencherValoresUsuario()
    {
    	// The avatar is loaded only for a non-null, non-empty URL; otherwise the placeholder
    	// drawable is shown.
    	if (_publicacao.getImagemPerfil() != null && !_publicacao.getImagemPerfil().isEmpty()) {
		    imgUsuario.setBackgroundColor(getResources().getColor(R.color.CorCelula));
		    imgUsuario.setScaleType(ImageView.ScaleType.CENTER_CROP);
		    imgUsuario.setLayoutParams(new RelativeLayout.LayoutParams(mImageFetcherUsuario.getImageSize(), mImageFetcherUsuario.getImageSize()));
        	mImageFetcherUsuario.loadImage(_publicacao.getImagemPerfil(), imgUsuario, null, mImageFetcherUsuario.getImageSize());
	    }
	    else
	    	imgUsuario.setImageResource(R.drawable.missao_semfoto_perfil);

    	// Full name is first name, a space, then surname.
    	EstilosApp.estilizarUsername(this, lblUsername, _publicacao.getNome() + " " + _publicacao.getSobreNome());
    	// The elapsed-time text is built from the post's weeks, days, hours and minutes, then set
    	// to 14sp and right-aligned.
    	EstilosApp.estilizarTextoClaro(this, lblData, ComumHelper.MontarStringTempo(this, _publicacao.getSemanas(), _publicacao.getDias(), _publicacao.getHoras(), _publicacao.getMinutos()));
    	lblData.setTextSize(14f);
    	lblData.setGravity(Gravity.RIGHT);
    }
    
    private void preencherValoresDescricao()
    {
    	EstilosApp.estilizarDescricao(this, lblDescricao);
    	lblDescricao.setLinksClickable(true);
    	// The link mask has to be set before setText, because links are detected when the text is
    	// set; the movement method is what makes them respond to taps.
    	lblDescricao.setAutoLinkMask(Linkify.WEB_URLS);
    	lblDescricao.setMovementMethod(LinkMovementMethod.getInstance());
		lblDescricao.setText(_publicacao.getDescricao());
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.missoes_detalhe, menu);
        menuMaisOpcoes = menu.findItem(R.id.menu_missoesdetalhe_mais);
        // The menu icon uses the share drawable recoloured by EstilosApp.
        menuMaisOpcoes.setIcon(EstilosApp.alterarCorImagem(this, R.drawable.compartilhar, false));
        return true;
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        
        // Only the more-options item is handled here; every other item goes to the base class.
        if (item.getItemId() == R.id.menu_missoesdetalhe_mais)
        	ExibirMaisOpcoes();
        else
        	result = super.onOptionsItemSelected(item);
        
    	return result;
	}
    
    public void ExibirMaisOpcoes() {
    	// Does nothing until a post is loaded, because the options and their actions need its ids.
    	if (_publicacao == null)
    		return;
		// Montar a lista de opcoes (o autor da publicacao ve mais opcoes)
    	final ArrayList<String> itens = new ArrayList<String>();
        InfosAplicativoLocal oInfo = new InfosAplicativoLocal(this);
        final int idUsuarioLogado = oInfo.obterDesafios_IdUsuarioLogado();
    	// The author gets report, delete, share and cancel, and anyone else gets report and
    	// cancel. So position 1 is delete only for the author, which is why positions 1 and 2
    	// check authorship again below.
    	if (idUsuarioLogado == _publicacao.getIdUsuario()) {
    		itens.add(getString(R.string.DenunciarParticipacao));
    		itens.add(getString(R.string.ExcluirParticipacao));
    		itens.add(getString(R.string.Compartilhar));
    		itens.add(getString(R.string.Cancelar));
    	}
    	else
    	{
    		itens.add(getString(R.string.DenunciarParticipacao));
    		itens.add(getString(R.string.Cancelar));
    	}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, itens);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.EscolhaOpcao));
		// Item 0 starts out checked, and any tap runs its action and then dismisses the dialog.
		builder.setSingleChoiceItems(adapter, 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, final int position) {
				if (position == 0) {
					// The report is sent on a new thread and the user gets no feedback.
					final Runnable r = new Runnable() {
						 public void run() {
							// Denunciar a publicacao
							ProxyMissao  proxy = new ProxyMissao(_activity);
							proxy.DenunciarPublicacao(_publicacao.getId());
						 }
					};
					new Thread(r).start();
				} else if (position == 1) {
					if (idUsuarioLogado == _publicacao.getIdUsuario())
						ComumHelper.MontarAlertaConfirmacao(_activity, getString(R.string.ExcluirParticipacao), getString(R.string.ExcluirParticipacaoPergunta), new DialogInterface.OnClickListener() {
					             public void onClick(DialogInterface dialog, int which) {
					     	        final Runnable r = new Runnable() {
					     			     public void run() {
					     			    	try {
						     	    			// Excluir a publicacao
						     					ProxyMissao  proxy = new ProxyMissao(_activity);
						     					proxy.ExcluirPublicacao(_publicacao.getId());
						     					runOnUiThread(new Runnable() {
						         					public void run() {
						     	    					Intent returnIntent = new Intent();
						     	    					setResult(RESULT_OK, returnIntent);
						     					        finish();
						         					}
						     					});
					     					} catch (Throwable e) {
					    						throw e;
					    					}	
					     			    }
					     			};
					     			new Thread(r).start();								         
					             }
					         });
				} else if (position == 2) {
					if (idUsuarioLogado == _publicacao.getIdUsuario())
						Compartilhar();
				}
				dialogInterface.dismiss();
			}
		});
		AlertDialog oAlerta = builder.create();
		oAlerta.show();
	}
    
    private void Compartilhar()
    {
    	// The post image is downloaded off the UI thread, and the share intent is built back on
    	// it.
    	final Runnable r = new Runnable() {
		    public void run() {
				final Bitmap imagemPublicacao = ImagemHelper.efetuarDownloadImagem(_publicacao.getImagemPublicacao());
					 
				runOnUiThread(new Runnable() {
	   				public void run() {
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
						shareIntent.setType("image/*");
				        // The image is attached as a stream only if the download returned a
				        // bitmap. The description is always sent as text, and the chooser has an
				        // empty title.
				        if (imagemPublicacao != null)
				        	shareIntent.putExtra(Intent.EXTRA_STREAM, ImagemHelper.ConverterBitmapEmUri(_activity, imagemPublicacao));
				        shareIntent.putExtra(Intent.EXTRA_TEXT, _publicacao.getDescricao());
					    startActivity(Intent.createChooser(shareIntent, ""));
	   				}
				});
		    }
		};
		new Thread(r).start();
    }
}
