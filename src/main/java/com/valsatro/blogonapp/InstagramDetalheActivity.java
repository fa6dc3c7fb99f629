/*
 * Shows one Instagram post passed in the "publicacao" intent extra: its image or inline video,
 * like count, username and caption. onCreate binds the views, builds an ImageFetcher sized to the
 * post's width, then fills each part in turn. The lifecycle methods pause, flush and close that
 * fetcher. Curtir toggles the like locally, keeps the liked ids as a comma-separated string in
 * local storage and sends the change on a background thread; without a stored token it opens the
 * login screen.
 */
package com.valsatro.blogonapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.valsatro.blogonapp.entity.InstagramPublicacao;
import com.valsatro.blogonapp.image.ImageCache;
import com.valsatro.blogonapp.image.ImageFetcher;
import com.valsatro.blogonapp.image.RecyclingImageView;
import com.valsatro.blogonapp.proxy.ProxyInstagram;
import com.valsatro.blogonapp.util.AppGoogleAnalytics;
import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

public class InstagramDetalheActivity extends BaseActivity
{
	LinearLayout viewGeral;
	View viewImagem;
	RecyclingImageView imgItem;
	ImageView imgVideo;
	View viewUsuario;
	TextView lblUsername;	
	View viewDescricao;
	TextView lblDescricao;
	View viewCurtir;
	ImageView imgCurtir;
	TextView lblCurtir;
	View viewCurtidas;
	TextView lblCurtidas;
	Activity _activity;
	private ImageFetcher mImageFetcherPublicacao;
	private InstagramPublicacao _publicacao;
	/**
	 * Cache folder name given to ImageCacheParams for this screen's images.
	 */
	private static final String IMAGE_CACHE_DIR="blogonappthumbs";
	
	@Override
	public void onStart() {
	   super.onStart();
	   AppGoogleAnalytics.registrarEntradaTela(this,"instagramdetalhe");
	  
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// The fetcher is null when the activity was started without the extra, since only that
		// branch creates it.
		if (mImageFetcherPublicacao !=null)
		{
			mImageFetcherPublicacao.setExitTasksEarly(false);
		}
	}
	
	@Override
    public void onPause() {
        super.onPause();
        if (mImageFetcherPublicacao !=null)
        {
	        // Releases paused workers so they can see the exit flag and stop, then writes cached
	        // images out.
	        mImageFetcherPublicacao.setPauseWork(false);
	        mImageFetcherPublicacao.setExitTasksEarly(true);
	        mImageFetcherPublicacao.flushCache();
        }
    }
	
	@Override
    public void onDestroy() {
		super.onDestroy();
		if (mImageFetcherPublicacao !=null)
		{
			// Closes the cache when the activity is destroyed.
			mImageFetcherPublicacao.closeCache();
		}	
    }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instagramdetalhe);
		// Without the extra nothing is bound or loaded and the screen stays empty.
		if(getIntent().hasExtra("publicacao"))
		{
			_publicacao=(InstagramPublicacao) getIntent().getExtras().get("publicacao");
			ActionBar actionBar = getActionBar();
			// A non-empty video URL makes the title "Video"; null or "" gives "Foto".
			if (_publicacao.getVideo()!=null && ! _publicacao.getVideo().isEmpty())
			{
			  actionBar.setTitle(getString(R.string.Video));
			}
			else
			{
				actionBar.setTitle(getString(R.string.Foto));
			}	
			_activity=this;
			imgCurtir=(ImageView) findViewById(R.id.instagramdetalhe_imgcurtir);
			imgItem=(RecyclingImageView) findViewById(R.id.instagramdetalhe_imgitem);
			imgVideo=(ImageView) findViewById(R.id.instagramdetalhe_imgvideo);
			lblCurtir=(TextView) findViewById(R.id.instagramdetalhe_lblcurtir);
			lblCurtidas=(TextView) findViewById(R.id.instagramdetalhe_lblcurtidas);
			lblDescricao=(TextView) findViewById(R.id.instagramdetalhe_lbldescricao);			
			lblUsername=(TextView) findViewById(R.id.instagramdetalhe_lblusername);
			viewCurtidas=findViewById(R.id.instagramdetalhe_viewcurtidas);
			viewCurtir=findViewById(R.id.instagramdetalhe_viewcurtir);
			viewDescricao=findViewById(R.id.instagramdetalhe_viewdescricao);
			viewGeral=(LinearLayout) findViewById(R.id.instagramdetalhe_viewgeral);
			viewImagem=findViewById(R.id.instagramdetalhe_viewimagem);
			viewUsuario=findViewById(R.id.instagramdetalhe_viewusuario);
			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
	        // The params flag switches off the memory cache.
	        cacheParams.memoryCacheEnabled = false; 
	        cacheParams.setMemCacheSizePercent(0.8f); 
	        // Uses the post's own width as the target image size.
	        mImageFetcherPublicacao = new ImageFetcher(this,(int)_publicacao.getLargura());
            mImageFetcherPublicacao.addImageCache(getSupportFragmentManager(),cacheParams);           
	       
			// The fetcher must exist before this call, which loads the image through it.
			preencherValoresImagem();
			preencherValoresCurtir();
			preencherValoresUsuario();
			preencherValoresDescricao();
			
		}	
		
	}
	
	/*
	 * Preencher imagem
	 */
	private void preencherValoresImagem()
	{
		// Width and height come from the post and are cut to int, e.g. 640.9 becomes 640.
		int larguraImagem=(int) _publicacao.getLargura();	
		imgItem.setBackgroundColor(getResources().getColor(R.color.CorCelula));
		imgItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The image is given the post's exact size; the RelativeLayout params match the view's
		// parent layout type.
		imgItem.setLayoutParams(new RelativeLayout.LayoutParams((int)_publicacao.getLargura(), (int)_publicacao.getAltura()));	
		imgItem.setOnClickListener(new View.OnClickListener()
		{
             @Override
            public void onClick(View v)
             {
            	 playVideo();
            }
        });	

		Log.d("Url_Grande", _publicacao.getImagemGrande());
		mImageFetcherPublicacao.loadImage(_publicacao.getImagemGrande(), imgItem,null,larguraImagem);
		// Only video posts show the play overlay; tapping the image also calls playVideo, which
		// does nothing for photos.
		if (_publicacao.getVideo()!=null && ! _publicacao.getVideo().isEmpty())
		{
          imgVideo.setVisibility(View.VISIBLE);
          imgVideo.setOnClickListener(new View.OnClickListener()
		  {
             @Override
             public void onClick(View v)
             {
            	 playVideo();
             }
          });	
		}
		else
		{
			imgVideo.setVisibility(View.INVISIBLE);
		}
		
		
	}
	
	/**
	* play video
	*/
	@SuppressWarnings("deprecation")
	private void playVideo()
	{
		if (_publicacao.getVideo()!=null && ! _publicacao.getVideo().isEmpty())
		{
			
    		VideoView videoView = new VideoView(this);		    		
    		// The fill/wrap sizes are overwritten just below with the post's width and height.
    		LinearLayout.LayoutParams layoutVideo=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    		
    		layoutVideo.setMargins(0,0,0,0);
    		layoutVideo.width=(int)_publicacao.getLargura();
    		layoutVideo.height=(int) _publicacao.getAltura();
    		videoView.setLayoutParams(layoutVideo);
    		MediaController mc = new MediaController(this); 
    		// Anchoring the controller to the video view places the playback controls over it.
    		mc.setAnchorView(videoView);
    		mc.setMediaPlayer(videoView);
    		Uri video = Uri.parse(_publicacao.getVideo());
    		videoView.setMediaController(mc);
    		videoView.setVideoURI(video);
    		
    		videoView.requestFocus();
    		videoView.start();
    		// Puts the video at the top of viewGeral and hides the image block with GONE, so it
    		// takes no space.
    		viewGeral.addView(videoView,0);
    		viewImagem.setVisibility(View.GONE);
    		
		}
	}
	
	/**
	* preencher curtir
	*/
	private void preencherValoresCurtir()
	{
		// The like button is hidden; the like count is still shown.
		viewCurtir.setVisibility(View.INVISIBLE);
		// The count is formatted into the localized "Curtiram" text.
		EstilosApp.estilizarCurtidas(this,lblCurtidas, String.format(getString(R.string.Curtiram), _publicacao.getCurtidas()));	
	}
	
	/**
	* Curtir
	*/
	private void Curtir()
	{
		InfosAplicativoLocal oInfo=new InfosAplicativoLocal(this);
		String accessToken=oInfo.obterInstagram_TokenUsuario();
		
		// A null or empty token opens InstagramLoginActivity instead of liking.
		if (accessToken!=null && !accessToken.isEmpty())
		{
			AppGoogleAnalytics.registrarEventoTela(this,"instagram_curtir",_publicacao.getId());
			// The flag is flipped first; the count and list updates below follow the new state.
			_publicacao.setCurtiu(!_publicacao.isCurtiu());
			EstilosApp.estilizarCurtir(this,viewCurtir, lblCurtir, imgCurtir, _publicacao.isCurtiu());
			String likes=oInfo.obterInstagram_Likes();
			if (_publicacao.isCurtiu())
			{
				_publicacao.setCurtidas(_publicacao.getCurtidas()+1);
				if (likes != null && !likes.isEmpty())
				{
				   // Liking appends the id, e.g. "a,b" becomes "a,b,c"; an empty list becomes just
				   // "c".
				   likes=likes + "," + _publicacao.getId();	
				}
				else
				{
				   likes =_publicacao.getId();	
				}
			}	
			else
			{
				_publicacao.setCurtidas(_publicacao.getCurtidas()-1);
				if (likes != null && !likes.isEmpty())
				{
					String[] ListaPublicacoes=null;
					
				    // The list is rebuilt without this id, e.g. removing "b" from "a,b,c" gives
				    // "a,c"; with a single entry the loop is skipped and the list is saved empty.
				    ListaPublicacoes= likes.split(",");
		    		String novoFavoritos="";
		    		if  (ListaPublicacoes != null && ListaPublicacoes.length > 1)
		    		{
		    			for (int i=0;i < ListaPublicacoes.length;i++)
		    			{
		    				if(!ListaPublicacoes[i].equals(_publicacao.getId()))
		    				{
		    					if(novoFavoritos!= null && !novoFavoritos.isEmpty())
				    			{
				    				novoFavoritos=novoFavoritos + "," + ListaPublicacoes[i];
				    			}
				    			else
				    			{
				    				novoFavoritos=ListaPublicacoes[i];
				    			}
		    				}
		    				
		    			}
		    		}
		    		likes=novoFavoritos;
				    
				}
			}
			
			// The updated list is saved to local storage before the network call starts.
			oInfo.setarInstagram_Likes(likes);
			
			 Thread trd=new Thread(new Runnable() 
			 	{	    	
					@Override
					public void run() 
					{
						ProxyInstagram proxy=new ProxyInstagram(_activity);
				    	// Passes the negation of the new flag, which is the state before the
				    	// toggle.
				    	proxy.CurtirPublicacao(_publicacao.getId(), !_publicacao.isCurtiu());
					}	
			 	});
			 trd.start();
			
		}
		else
		{
			Intent oIntent =new Intent(this,InstagramLoginActivity.class);
			startActivity(oIntent);
		}
	}
	
	
	/**
	* preencher usuario
	*/
	private void preencherValoresUsuario()
	{
		// The username is shown with an "@" prefix.
		EstilosApp.estilizarUsername(this,lblUsername, "@" + _publicacao.getUsuarioUsername());	
	}
	
	/**
	* preencher descricao
	*/
	private void preencherValoresDescricao()
	{
		EstilosApp.estilizarDescricao(this, lblDescricao);
		lblDescricao.setLinksClickable(true);
        // Web URLs in the caption become tappable links; the mask is set before setText so it
        // applies to the text.
        lblDescricao.setAutoLinkMask(Linkify.WEB_URLS); 
        lblDescricao.setMovementMethod(LinkMovementMethod.getInstance());  
		lblDescricao.setText(_publicacao.getLegenda());
		
	}

	
	
}
