/*
 * Shows the detail screen for one showcase item that arrives in the launching Intent under
 * "publicacao". onCreate binds the views and builds an image fetcher sized to 70% of the screen
 * width, then reads the extra. It then reloads the item by its title URL on a background thread.
 * Back on the UI thread, the first result replaces the held item and the image strip, page
 * markers, buttons and text are built from it. The buttons open the item's page in a browser,
 * toggle a locally stored like, or share text with a downloaded thumbnail. The fetcher follows the
 * lifecycle: it resumes work in onResume, stops and flushes in onPause, and closes in onDestroy.
 */
package com.valsatro.blogonapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valsatro.blogonapp.entity.BlogPublicacaoDescricao;
import com.valsatro.blogonapp.entity.VitrinePublicacao;
import com.valsatro.blogonapp.entity.VitrinePublicacaoAdapter;
import com.valsatro.blogonapp.image.ImageCache;
import com.valsatro.blogonapp.image.ImageFetcher;
import com.valsatro.blogonapp.image.RecyclingImageView;
import com.valsatro.blogonapp.proxy.ProxyVitrine;
import com.valsatro.blogonapp.util.AppGoogleAnalytics;
import com.valsatro.blogonapp.util.ComumHelper;
import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.blogonapp.util.ImagemHelper;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.blogonapp.util.ScrollImagem;
import com.valsatro.febatistacraft.R;

public class VitrineDetalheActivity extends BaseActivity {

	
	//ImageFetcher
	private static final String IMAGE_CACHE_DIR = "blogonappthumbs";
	
	/**
	 * One-based index of the image whose page marker gets the main color; it is set to 1 in
	 * RecuperarControles and not changed elsewhere in this class.
	 */
	private int paginaAtualImagem;
	/**
	 * Seventy percent of the screen width in pixels, written by obterLarguraImagemPublicacao and
	 * passed to the image scroller as the page width.
	 */
	private int larguraImagem;
	
	//Botoes
	private ImageView imgAbrirSite;
	private ImageView imgCompartilhar;
	private ImageView imgCurtir; 
	private TextView lblAbrirSite;
	
	//Etiquetas
	private TextView lblDescricao;
	private TextView lblPrecoAtual;
	private TextView lblPrecoInicial;
	private TextView lblTitulo;
	private ScrollView scrollerConteudo;
	private ScrollImagem scrollerImagens;
	private View viewAbrirSite;
	private View viewBotoes;
	private View viewCompartilhar;
	private View viewCurtir;
	private View viewDescricao;
	private View viewGeral;
	private LinearLayout viewImagens;
	private ProgressBar loadingItens;
	private LinearLayout viewPaginacao;
	
	//objetos
	private Activity oActivity;
	/**
	 * Created in RecuperarControles, so the lifecycle methods check it for null before using it.
	 */
	private ImageFetcher mImageFetcherPublicacao;
	/**
	 * Starts as the item from the Intent extra and is replaced on the UI thread by the reloaded
	 * item; every button handler reads the current value.
	 */
	private VitrinePublicacao _publicacao;
	/**
	 * Thumbnail taken from the extra item before it is replaced; sharing downloads it, and liking
	 * puts it back on the reloaded item.
	 */
	private BlogPublicacaoDescricao _imagemMiniatura;
	private InfosAplicativoLocal oInfo;
	
	@Override
	public void onStart() {
		
		super.onStart();
		// Logs a screen view each time the activity becomes visible, not just on creation.
		AppGoogleAnalytics.registrarEntradaTela(this, "vitrinedetalhe");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if ( mImageFetcherPublicacao!= null)
		{
	        mImageFetcherPublicacao.setExitTasksEarly(false);
        }
        
		
	}

	@Override
	public void onPause() {
		super.onPause();
		if ( mImageFetcherPublicacao!= null)
		{
			// Pending loads are unpaused and told to stop early, and the cache is flushed, while
			// the screen is not in the foreground.
			mImageFetcherPublicacao.setPauseWork(false);
	        mImageFetcherPublicacao.setExitTasksEarly(true);
	        mImageFetcherPublicacao.flushCache();
        }
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if ( mImageFetcherPublicacao!= null)
		{
			mImageFetcherPublicacao.closeCache();
        }
		
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The layout must be set first, because RecuperarControles looks up every view in it.
        setContentView(R.layout.vitrinedetalhe);	
                
        //Recuperar Controles
        RecuperarControles();        
        
        //Recuperar Extras
        RecuperarExtras();
        
        //Consumir publicacao
        obterInformacoesProduto();
        
    }
    
    /**
     * Binds every view, creates the local settings store and the image fetcher, and resets the
     * page marker to the first image.
     */
    private void RecuperarControles() {
    	
    	//INSTANCIAR 
    	oInfo = new InfosAplicativoLocal(this);        
    	oActivity = this;
		
    	//Elementos visuais	
    	imgAbrirSite= (ImageView) findViewById(R.id.vitrinedetalhe_imgAbrirSite);
		imgCompartilhar = (ImageView) findViewById(R.id.vitrinedetalhe_imgCompartilhar);
		imgCurtir = (ImageView) findViewById(R.id.vitrinedetalhe_imgCurtir); 		
		lblAbrirSite = (TextView) findViewById(R.id.vitrinedetalhe_lblAbrirSite);
		lblDescricao = (TextView) findViewById(R.id.vitrinedetalhe_lblDescricao);
		lblPrecoAtual = (TextView) findViewById(R.id.vitrinedetalhe_lblPrecoAtual);
		lblPrecoInicial = (TextView) findViewById(R.id.vitrinedetalhe_lblPrecoInicial);
		lblTitulo = (TextView) findViewById(R.id.vitrinedetalhe_lblTitulo);
		scrollerConteudo = (ScrollView) findViewById(R.id.vitrinedetalhe_scrollerConteudo);
		scrollerImagens = (ScrollImagem) findViewById(R.id.vitrinedetalhe_scrollerImagens);
		viewAbrirSite = findViewById(R.id.vitrinedetalhe_viewAbrirSite);
		viewBotoes = findViewById(R.id.vitrinedetalhe_viewBotoes);
		viewCompartilhar = findViewById(R.id.vitrinedetalhe_viewCompartilhar);
		viewCurtir = findViewById(R.id.vitrinedetalhe_viewCurtir);
		viewDescricao = findViewById(R.id.vitrinedetalhe_viewDescricao);
		viewGeral = findViewById(R.id.vitrinedetalhe_viewgeral);		
		viewImagens = (LinearLayout) findViewById(R.id.vitrinedetalhe_viewImagens);	
		viewPaginacao = (LinearLayout) findViewById(R.id.vitrinedetalhe_viewPaginacao);	
		loadingItens = (ProgressBar) findViewById(R.id.vitrinedetalhe_loadingitens);
		
	    //Parametros para o cache da imagem
	    ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
	    cacheParams.memoryCacheEnabled = false;
	
	    //Definir percentual de memoria alocado para as imagens
	    cacheParams.setMemCacheSizePercent(0.80f);
	
	    //Instanciar o responsavel por fazer o fetch da imagem
	    mImageFetcherPublicacao = new ImageFetcher(this, obterLarguraImagemPublicacao());
	    // The fetcher decodes images to the width from obterLarguraImagemPublicacao, so the cache
	    // must be attached before montarImagens queues any load.
	    mImageFetcherPublicacao.addImageCache(getSupportFragmentManager(), cacheParams);
    
	    //Estilizar Loading
	    EstilosApp.estilizarLoading(oActivity, loadingItens);
	    paginaAtualImagem=1;
    }
    
    private int obterLarguraImagemPublicacao() {    	
    	WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);
		
	    
		// For a screen 1080 px wide this gives (int)(756.0) = 756. The background load calls this
		// method too and rewrites the field with the same value.
		larguraImagem = (int)(size.x*0.7);
		return larguraImagem;
	}
	
    
    private void RecuperarExtras() {
    	
    	if (getIntent().getExtras()!= null)
    	{
    		if (getIntent().getExtras().containsKey("publicacao"))
        	{
    			// The item is read from the extras under the key "publicacao", and its thumbnail
    			// is kept now because _publicacao is overwritten once the reload finishes.
    			_publicacao  = (VitrinePublicacao) getIntent().getExtras().get("publicacao");    	
    			
    			_imagemMiniatura = _publicacao.getImagemMiniatura();
        	}     
    	}
    	

	}
    
    /**
     * Hides the content and buttons behind the loading spinner, then fetches the item by its title
     * URL off the UI thread. A null or empty result stops the spinner and shows the error message.
     */
    private void obterInformacoesProduto()
    {
    	//Mostrar o loading
    	EstilosApp.estilizarLoading(this, loadingItens);
    	loadingItens.setVisibility(View.VISIBLE);
    	scrollerConteudo.setVisibility(View.INVISIBLE);  
    	viewBotoes.setVisibility(View.INVISIBLE);  
    	
    	//Buscar os detalhes da publicacao em segundo plano
		Thread thread = new Thread(new Runnable()
		{			
			@Override
			public void run() {
				try {
										
					ProxyVitrine proxy = new ProxyVitrine(oActivity, obterLarguraImagemPublicacao());
					// Asks the proxy for the item again, using the title URL of the item passed
					// in.
					final VitrinePublicacaoAdapter  listaPublicacao = proxy.ObterPublicacoes(_publicacao.getTitulo().getUrl(),true);
					
					//Atualizar tela
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							//Verificar se a publicacao nao foi capturada
							if( listaPublicacao!=null && listaPublicacao.getCount()>0)
				    		{
				    			//Registrar evento no GA
								_publicacao = listaPublicacao.getItem(0);
				    			// _publicacao now holds the first reloaded result, so the event
				    			// and montarPublicacao use its title and data rather than those of
				    			// the extra.
				    			AppGoogleAnalytics.registrarEventoTela(oActivity, "vitrinedetalhe", _publicacao.getTitulo().getTexto()); 
								
				    			montarPublicacao();
				    		}
				    		else
				    		{
				    			// On failure only the spinner is hidden; the content and buttons
				    			// stay invisible and a long toast shows the error text.
				    			loadingItens.setVisibility(View.INVISIBLE);
				    			ComumHelper.ExibirMensagemRapida(oActivity, getString(R.string.Msg_Erro), Toast.LENGTH_LONG);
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
	 * Reveals the content and builds it from _publicacao. Images are added before the paginator,
	 * and buttons before the text.
	 */
	private void montarPublicacao()
	{
		// Montar imagens
		loadingItens.setVisibility(View.INVISIBLE);
		scrollerConteudo.setVisibility(View.VISIBLE);  
    	viewBotoes.setVisibility(View.VISIBLE);  
		montarImagens();
		montarPaginador();
		
		//Montar botoes
		preencherBotoes();
		
		//montar infos
		preencherInformacoes();
	}

	
	/**
	 * Each action is wired to its container, its icon and (for the site button) its label, so a
	 * tap on any of them runs the same method.
	 */
	private void preencherBotoes() {		
		
		//Estilizar botoes
		EstilosApp.estilizarAbrirSite(this, viewAbrirSite, lblAbrirSite, imgAbrirSite);
		// The like icon's initial state comes from the reloaded item's isCurtiu flag.
		EstilosApp.estilizarCurtirSemTexto(this, viewCurtir, imgCurtir, _publicacao.isCurtiu());
		EstilosApp.estilizarCompartilharSemTexto(this, viewCompartilhar, imgCompartilhar);
		
		//eventos dos botoes
		viewAbrirSite.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				AbrirSite();
			}
		});
		imgAbrirSite.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				AbrirSite();
			}
		});		
		lblAbrirSite.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				AbrirSite();
			}
		});		
		viewCurtir.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Curtir();
			}
		});		
		imgCurtir.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Curtir();
			}
		});
		viewCompartilhar.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Compartilhar();
			}
		});		
		imgCompartilhar.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Compartilhar();
			}
		});
	}
	
	private void AbrirSite() {
		
		//Analytics
		AppGoogleAnalytics.registrarEventoTela(oActivity, "vitrine_clicou_site", _publicacao.getTitulo().getTexto());
		// A second event records the current price for the same click.
		AppGoogleAnalytics.registrarEventoTela(oActivity, "vitrine_clicou_site_valor", _publicacao.getValorAtual());
		
		//Abrir pagina no aplicativo do browser
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ProxyVitrine.VITRINE_URL_PRINCIPAL + "/" + _publicacao.getTitulo().getUrl()));
		startActivity(browserIntent);
	}
	
	
	/**
	 * Toggles the like. Removal is keyed by the title URL, while adding stores the whole item. The
	 * flag is flipped only after the store is updated, and then the icon is restyled.
	 */
	private void Curtir() {
		
		// A new store instance is used here rather than the oInfo field.
		InfosAplicativoLocal oInfo = new InfosAplicativoLocal(this);
		
		if(_publicacao.isCurtiu())
		{
			//Remover o post da lista de curtidas
			oInfo.RemoverVitrine_Likes(_publicacao.getTitulo().getUrl());
		}
		else
		{
			//Adicionar o post na lista de curtidas
			AppGoogleAnalytics.registrarEventoTela(oActivity, "vitrine_curtiu", _publicacao.getTitulo().getTexto()); 
			// The thumbnail from the extra is put back on the reloaded item, so the stored like
			// carries it.
			_publicacao.setImagemMiniatura(_imagemMiniatura);
			oInfo.AdicionarVitrine_Likes(_publicacao);
		}
		
		//Inverter o estado do like
		_publicacao.setCurtiu(!_publicacao.isCurtiu());		
		
		//Estilizar botao curtir
		EstilosApp.estilizarCurtirSemTexto(this, viewCurtir, imgCurtir, _publicacao.isCurtiu());
	}
	
	/**
	 * Downloads the thumbnail on a worker thread, then builds the share Intent and opens the
	 * chooser on the UI thread.
	 */
	private void Compartilhar() {
		
		//Analytics
		AppGoogleAnalytics.registrarEventoTela(oActivity, "vitrine_compartilhou", _publicacao.getTitulo().getTexto());
				
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				final Bitmap imagemProduto = ImagemHelper.efetuarDownloadImagem(_imagemMiniatura.getUrl());  
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
						shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					    shareIntent.setType("image/*");
					    if (imagemProduto != null) {
					    	shareIntent.putExtra(Intent.EXTRA_STREAM, ImagemHelper.ConverterBitmapEmUri(oActivity, imagemProduto));
					    }
					    // The text is "title - VITRINE_URL_PRINCIPAL/title URL", the same address
					    // AbrirSite opens.
					    shareIntent.putExtra(Intent.EXTRA_TEXT,_publicacao.getTitulo().getTexto() + " - " + ProxyVitrine.VITRINE_URL_PRINCIPAL + "/" + _publicacao.getTitulo().getUrl());
					    startActivity(Intent.createChooser(shareIntent, ""));
					}
				});
			}
		});
		thread.start();
		
	}
	
	/**
	 * Adds one view per image to the horizontal strip. A null image list adds nothing.
	 */
	private void montarImagens()
	{
		
		if(this._publicacao.getImagens()!=null)
		{
		
			//Configurar o layout de imagens
			 scrollerImagens.setBackgroundColor(getResources().getColor(R.color.CorBackgroundTela));
			
			for (int i = 0; i < this._publicacao.getImagens().size(); i++) {
			    final BlogPublicacaoDescricao imagemItem = this._publicacao.getImagens().get(i);
		
			    //Adicionar imagens no layout
			    RecyclingImageView imgItem = new RecyclingImageView(oActivity);
			    imgItem.setBackgroundColor(getResources().getColor(R.color.transparent));
				imgItem.setScaleType(ImageView.ScaleType.CENTER_CROP); 
				// Both sides are scaled by the item's reducao. For example, 800x600 with reducao
				// 0.5 gives a view of 400x300 px, and 400 is also the size handed to the fetcher.
				LinearLayout.LayoutParams layoutImagem = new LinearLayout.LayoutParams((int)(imagemItem.getLargura()*imagemItem.getReducao()),(int)(imagemItem.getAltura()*imagemItem.getReducao()));
				// A right margin of 5 dp separates the images; at density 2 that is 10 px.
				layoutImagem.setMargins(0, 0, (int) (5 * getResources().getDisplayMetrics().density), 0);
				imgItem.setLayoutParams(layoutImagem);				
				mImageFetcherPublicacao.loadImage(imagemItem.getUrl(), imgItem, null, (int)(imagemItem.getLargura()*imagemItem.getReducao()));		
				viewImagens.addView(imgItem);
			}
		}
	}
	
	/**
	 * Draws one 6 dp round marker per image, highlighting the one at paginaAtualImagem. A null
	 * image list draws none.
	 */
	private void montarPaginador()
	{
		
		if(this._publicacao.getImagens()!=null)
		{
		
			// The scroller gets the marker container, the image count and larguraImagem before the
			// markers are rebuilt.
			scrollerImagens.setarControles(viewPaginacao, this._publicacao.getImagens().size(), larguraImagem);
			
			//limpar marcadores
			viewPaginacao.removeAllViews();
			
			for (int i = 0; i < this._publicacao.getImagens().size(); i++) {
	
				LinearLayout marcaPaginacao = new LinearLayout(oActivity);    
	        	LinearLayout.LayoutParams marcaPaginacaoLayout = new LinearLayout.LayoutParams((int)(6 * getResources().getDisplayMetrics().density),(int)(6 * getResources().getDisplayMetrics().density));
	        	marcaPaginacaoLayout.setMargins(0, 0, (int) (5 * getResources().getDisplayMetrics().density), 0);
	        	marcaPaginacao.setLayoutParams(marcaPaginacaoLayout);
	        	
	    		//Definir efeitos Os efeitos dos graficos
	    		GradientDrawable gdDefault = new GradientDrawable();
	    		// Markers are 1-based against paginaAtualImagem, so with the default of 1 the
	    		// marker at i = 0 takes the main color.
	    		if(paginaAtualImagem==i+1)
	    		{
	    			// Color.parseColor needs a "#RRGGBB" or "#AARRGGBB" string and throws
	    			// IllegalArgumentException on anything else, so the stored main color must be
	    			// in that form.
	    			gdDefault.setColor(Color.parseColor(oInfo.obterGeral_CorPrincipal()));
	    		}
	    		else
	    		{
	    			gdDefault.setColor(this.getResources().getColor(R.color.CorTextoClaro));
	    		}
	    		
	    		// A radius far larger than half of the 6 dp side turns each square marker into a
	    		// circle.
	    		gdDefault.setCornerRadius(1000.0f);
	    		marcaPaginacao.setBackgroundDrawable(gdDefault);
	    		
	    		viewPaginacao.addView(marcaPaginacao);
			}
		}
	}
	
	private void preencherInformacoes()
	{
		EstilosApp.estilizarVitrineTitulo(this, lblTitulo, this._publicacao.getTitulo().getTexto());
		
		// The initial price is shown only when it is non-null and non-empty; INVISIBLE keeps its
		// space in the layout so the other labels do not move.
		if(_publicacao.getValorInicial() != null && !_publicacao.getValorInicial().isEmpty())
		{
			lblPrecoInicial.setVisibility(View.VISIBLE);
			EstilosApp.estilizarVitrinePrecoInicial(this, lblPrecoInicial, this._publicacao.getValorInicial());
		}
		else
		{
			lblPrecoInicial.setVisibility(View.INVISIBLE);
		}
		
		
		EstilosApp.estilizarVitrinePreco(this, lblPrecoAtual, this._publicacao.getValorAtual());
		EstilosApp.estilizarDescricao(this, lblDescricao);
		lblDescricao.setGravity(Gravity.CENTER);	
		lblDescricao.setLinksClickable(true);
		// The web-URL mask is set before setText because auto-linking is applied when the text is
		// set, and LinkMovementMethod makes the resulting links tappable.
		lblDescricao.setAutoLinkMask(Linkify.WEB_URLS);
		lblDescricao.setMovementMethod(LinkMovementMethod.getInstance());
		lblDescricao.setText(_publicacao.montarStringDescricao());
	}

}
