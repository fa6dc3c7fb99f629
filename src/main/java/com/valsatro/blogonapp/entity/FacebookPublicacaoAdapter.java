/*
 * Turns a list of Facebook posts into list rows, and for each position picks one of four rows: a
 * "loading" row that triggers the next page, a page-like call-to-action row, a full post row, or
 * an empty View. A post row is filled by calling montarInfoTimeline, montarCabecalho,
 * montarDescricao, montarVideoImagem, montarLink and montarAcoes in turn. Each of them writes
 * either into a freshly inflated layout kept in _oLayout or into the recycled convertView that
 * getView stored in _viewAnterior, so they must run only right after getView has set that field.
 * Liking a post flips its state, keeps a comma-separated list of liked ids in local storage and
 * then sends a POST or DELETE to the post's likes edge through the Facebook session.
 */
package com.valsatro.blogonapp.entity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.valsatro.blogonapp.ComentarioActivity;
import com.valsatro.blogonapp.PrincipalActivity;
import com.valsatro.blogonapp.VideoSambaActivity;
import com.valsatro.blogonapp.image.ImageFetcher;
import com.valsatro.blogonapp.social.SocialHelper;
import com.valsatro.blogonapp.util.AppGoogleAnalytics;
import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class FacebookPublicacaoAdapter extends ArrayAdapter<FacebookPublicacao> {
	
	/**
	 * Layout inflated when no reusable row exists; it is kept across calls, so a later bind
	 * without a usable convertView overwrites this same instance's contents.
	 */
	private ScrollView _oLayout;
	/**
	 * The convertView of the current getView call, shared by all montar* helpers through
	 * utilizarViewAnterior; it is overwritten on every bind.
	 */
	View _viewAnterior;
	
	private ImageFetcher mImageFetcherBlog;
	private ImageFetcher mImageFetcherUsuario;
	
	/**
	 * Width in pixels of the YouTube and SambaAds video boxes, whose height is always 0.55 of it,
	 * e.g. 720 gives a 396 px tall box.
	 */
	private int larguraImagemGeral;
	
	/**
	 * Page id used as the key for the "already liked the page" flag and to build the facebook.com
	 * page address.
	 */
	private String idPaginaFacebook;
	/**
	 * Read once in the constructor, so liking the page from the action row does not change how
	 * getView lays out rows until a new adapter is created.
	 */
	private boolean jaFezAcaoPrincipal;
	
	/**
	 * When true, the "published by" timeline strip is shown and the user header is hidden;
	 * montarInfoTimeline and montarCabecalho apply these two states as opposites.
	 */
	private boolean exibeInfoTimeLine;
	
	/**
	 * Page size used by getView's modulo test to decide whether the last row should request more
	 * items.
	 */
	static int totalPaginas = 6;
	
	public boolean isExibeInfoTimeLine() {
		return exibeInfoTimeLine;
	}

	public void setExibeInfoTimeLine(boolean exibeInfoTimeLine) {
		this.exibeInfoTimeLine = exibeInfoTimeLine;
	}
	
	/**
	 * A convertView is only reused when its runtime class is exactly ScrollView, the root of the
	 * post layout; the pagination RelativeLayout, the action LinearLayout and the blank View fail
	 * this test, so a fresh post row is inflated instead.
	 */
	private boolean utilizarViewAnterior(){
		return _viewAnterior!=null &&_viewAnterior.getClass().equals(ScrollView.class);
	}

	public ImageFetcher getmImageFetcherUsuario() {
		return mImageFetcherUsuario;
	}

	public void setmImageFetcherUsuario(ImageFetcher mImageFetcherUsuario) {
		this.mImageFetcherUsuario = mImageFetcherUsuario;
	}
	
	public ImageFetcher getmImageFetcherBlog() {
		return mImageFetcherBlog;
	}

	public void setmImageFetcherBlog(ImageFetcher mImageFetcherBlog) {
		this.mImageFetcherBlog = mImageFetcherBlog;
	}

	public int getLarguraImagemGeral() {
		return larguraImagemGeral;
	}

	public void setLarguraImagemGeral(int larguraImagemGeral) {
		this.larguraImagemGeral = larguraImagemGeral;
	}

	/**
	 * Passing 0 as the resource is fine because getView never uses the ArrayAdapter default
	 * inflation.
	 */
	public FacebookPublicacaoAdapter(Context context, String pIdPaginaFacebook) {
		super(context, 0);
		
		idPaginaFacebook = pIdPaginaFacebook;
		InfosAplicativoLocal oInfo = new InfosAplicativoLocal(getContext());
		// Whether the user already liked the page decides if position 0 holds the call-to-action
		// item, which shifts the paging arithmetic in getView.
		jaFezAcaoPrincipal = oInfo.verificarEfetuouAcaoPrincipal(idPaginaFacebook);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The item is fetched before the branch so every case below can inspect it.
		FacebookPublicacao oObjeto = this.getItem(position);
		_viewAnterior = convertView;
		
		// The last row becomes the loading row when the item count lines up with the page size:
		// with the page already liked, count 12 gives 12 % 6 == 0; without it the extra action
		// item is subtracted, so count 7 gives (7 - 1) % 6 == 0. In that case the last item is
		// replaced by the loading row. Otherwise position 0 shows the action row if the page is
		// not yet liked, items with a non-empty id become post rows, and anything else gets an
		// empty View.
		return (position == getCount() - 1 ) && getCount() > 0 && ((jaFezAcaoPrincipal && (getCount() % totalPaginas)==0) || (!jaFezAcaoPrincipal && ((getCount()-1) % totalPaginas)==0))  ? EfetuarPaginacao() 
			: (!jaFezAcaoPrincipal && position == 0 && oObjeto.getAcaoPrincipal() != null) ? montarCelulaAcaoPrincipal(oObjeto.getAcaoPrincipal())
				: (oObjeto.getId() != null && !oObjeto.getId().toString().isEmpty())
				? montarCelula(oObjeto) 
				: new View(getContext()); 
	}
	
	public View montarCelula(FacebookPublicacao pObjeto) {
		
		// Inflate only when there is nothing reusable; if a reusable ScrollView exists, the
		// content is written into it and _oLayout is left untouched.
		if (_oLayout == null || !utilizarViewAnterior()) {
		    
			LayoutInflater oInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			_oLayout = (ScrollView) oInflater.inflate(R.layout.facebookcelulapublicacao, null);
	    }
		
		// The helpers fill independent parts of the same row and all choose their target with
		// utilizarViewAnterior, so they can run in any order among themselves, but all of them
		// need the _viewAnterior set by getView.
		montarInfoTimeline(pObjeto);
		montarCabecalho(pObjeto);
		montarDescricao(pObjeto);
		montarVideoImagem(pObjeto);
		montarLink(pObjeto);
		montarAcoes(pObjeto);
		
		// Returns the object the helpers actually wrote into: the recycled row when it qualified,
		// otherwise _oLayout.
		return !utilizarViewAnterior() ? _oLayout : _viewAnterior;
	}
	
	private void montarInfoTimeline(FacebookPublicacao pObjeto){
		TextView lblTimelinePublicadoEmInfo;
		TextView lblTimelinePublicadoEmValor;
		ImageView imgTimelineRedeSocial;
		View viewTimelineInfo;
		
		// A freshly inflated row gets full styling plus the user name; a recycled row already
		// carries the styling from its first bind, so only the name text changes.
		if (!utilizarViewAnterior()){
			
			viewTimelineInfo = _oLayout.findViewById(R.id.facebookcelulapublicacao_viewTimelineInfo);
			lblTimelinePublicadoEmInfo = (TextView) _oLayout.findViewById(R.id.facebookcelulapublicacao_lblTimelinePublicadoEmInfo);
			lblTimelinePublicadoEmValor = (TextView) _oLayout.findViewById(R.id.facebookcelulapublicacao_lblTimelinePublicadoEmValor);
			imgTimelineRedeSocial = (ImageView) _oLayout.findViewById(R.id.facebookcelulapublicacao_imgTimelineRedeSocial);
			
			EstilosApp.estilizarTimelineInfo(getContext(), lblTimelinePublicadoEmInfo, getContext().getString(R.string.PublicadoEm));
            EstilosApp.estilizarTimelineInfoValor(getContext(), lblTimelinePublicadoEmValor, pObjeto.getUsuarioNome());
            imgTimelineRedeSocial.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), R.drawable.tl_unica_facebook));
            
		}else{
			
			viewTimelineInfo = _viewAnterior.findViewById(R.id.facebookcelulapublicacao_viewTimelineInfo);
			lblTimelinePublicadoEmInfo = (TextView) _viewAnterior.findViewById(R.id.facebookcelulapublicacao_lblTimelinePublicadoEmInfo);
			lblTimelinePublicadoEmValor = (TextView) _viewAnterior.findViewById(R.id.facebookcelulapublicacao_lblTimelinePublicadoEmValor);
			imgTimelineRedeSocial = (ImageView) _viewAnterior.findViewById(R.id.facebookcelulapublicacao_imgTimelineRedeSocial);
			
			lblTimelinePublicadoEmValor.setText(pObjeto.getUsuarioNome());
		}
		
		// Visibility is set on both paths because a recycled row may still hold the state from the
		// post it showed before.
		if (exibeInfoTimeLine){
			viewTimelineInfo.setVisibility(View.VISIBLE);
		}else{
			viewTimelineInfo.setVisibility(View.GONE);
		}
	}
	
	private void montarCabecalho(FacebookPublicacao pObjeto){
		TextView lblData;
		View viewUsuario;
		
		if (!utilizarViewAnterior()){
			
			viewUsuario = _oLayout.findViewById(R.id.facebookcelulapublicacao_viewusuario);
			lblData = (TextView) _oLayout.findViewById(R.id.facebookcelulapublicacao_lbltempo);
			
            // Styling and text size are applied only on first inflation; the recycled branch just
            // replaces the date text.
            EstilosApp.estilizarTextoClaro(getContext(), lblData, pObjeto.getDataPublicacao());
            lblData.setTextSize(14);
            
		}else{
			
			viewUsuario = _viewAnterior.findViewById(R.id.facebookcelulapublicacao_viewusuario);
			lblData = (TextView) _viewAnterior.findViewById(R.id.facebookcelulapublicacao_lbltempo);
			
            lblData.setText(pObjeto.getDataPublicacao());
		}
		
		// The user header is the inverse of the timeline strip, so exactly one of the two is
		// visible.
		if (!exibeInfoTimeLine){
			viewUsuario.setVisibility(View.VISIBLE);
		}else{
			viewUsuario.setVisibility(View.GONE);
		}
	}
	
	private void montarDescricao(FacebookPublicacao pObjeto){
		TextView lblDescricao;
		View viewDescricao;
		if (!utilizarViewAnterior()){
			
			viewDescricao = _oLayout.findViewById(R.id.facebookcelulapublicacao_viewdescricao);
			lblDescricao = (TextView) _oLayout.findViewById(R.id.facebookcelulapublicacao_lbldescricao);
			
            // Link detection is configured once per inflated row; the auto-link mask is applied
            // when setText runs, so it has to be in place before the message is set below, and
            // recycled rows keep the mask from their first bind.
            EstilosApp.estilizarDescricao(getContext(), lblDescricao);
            lblDescricao.setLinksClickable(true);
            lblDescricao.setAutoLinkMask(Linkify.WEB_URLS);
            lblDescricao.setMovementMethod(LinkMovementMethod.getInstance());
            
        }else{
        	
        	viewDescricao = _viewAnterior.findViewById(R.id.facebookcelulapublicacao_viewdescricao);
        	lblDescricao = (TextView) _viewAnterior.findViewById(R.id.facebookcelulapublicacao_lbldescricao);
        }
		
		// A null message is passed to setText as well; the visibility check below then hides the
		// whole block.
		lblDescricao.setText(pObjeto.getMensagem());
		
		//Mensagem
		if (pObjeto.getMensagem() != null && !pObjeto.getMensagem().isEmpty()){
			viewDescricao.setVisibility(View.VISIBLE);
		}else{
			viewDescricao.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Media views are built fresh for every bind instead of coming from the layout, which is why a
	 * recycled container is emptied first.
	 */
	private void montarVideoImagem(final FacebookPublicacao pObjeto){
		
		final LinearLayout viewDescricao;
		if (!utilizarViewAnterior()){
			viewDescricao = (LinearLayout) _oLayout.findViewById(R.id.facebookcelulapublicacao_viewimagemvideo);
		}else{
			viewDescricao = (LinearLayout) _viewAnterior.findViewById(R.id.facebookcelulapublicacao_viewimagemvideo);
			// Without clearing, a recycled row would stack the previous post's WebView or video
			// under the new one.
			viewDescricao.removeAllViews();
		}
		
		// Photos, links and non-YouTube videos are rendered as a WebView loading getImagem();
		// YouTube videos take the else-if branch, and other post types get no media at all.
		if (pObjeto.getTipoPost() == TipoPostFacebook.photo || pObjeto.getTipoPost() == TipoPostFacebook.link || (pObjeto.getTipoPost() == TipoPostFacebook.video && pObjeto.getTipoVideo() == TipoVideoFacebook.outros)) {
			final WebView viewIframe = new WebView(getContext());
			
			viewIframe.getSettings().setLoadWithOverviewMode(true);
			viewIframe.getSettings().setUseWideViewPort(true);
			viewIframe.setVerticalScrollBarEnabled(false);
			viewIframe.setHorizontalScrollBarEnabled(false);
			// The reduction factor becomes a percentage scale, e.g. 0.8 gives an initial scale of
			// 80.
			viewIframe.setInitialScale((int)(pObjeto.getReducao() * 100));
			LinearLayout.LayoutParams layoutIframe = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutIframe.setMargins(0, 0, 0, 0);
			
			// The box is the source size times the same factor, e.g. 500 x 300 at 0.8 gives 400 x
			// 240.
			layoutIframe.width = (int) (pObjeto.getLargura() * pObjeto.getReducao());
			layoutIframe.height =(int) (pObjeto.getAltura() * pObjeto.getReducao());
			viewIframe.setLayoutParams(layoutIframe);
			
			viewIframe.getSettings().setJavaScriptEnabled(true);
			viewIframe.setWebViewClient(new WebViewClient());
			viewIframe.setWebChromeClient(new WebChromeClient());
			viewIframe.loadUrl(pObjeto.getImagem());
			
			
			// Videos get a RelativeLayout wrapper so the play icon can be centred over the
			// WebView; photos and links add the WebView directly.
			if (pObjeto.getTipoPost() == TipoPostFacebook.video) {
				
				RelativeLayout viewVideo = new RelativeLayout(getContext());
                LinearLayout.LayoutParams layoutVideo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutVideo.setMargins(0, 0, 0, 0);
                viewVideo.setLayoutParams(layoutVideo);
                
                // Adiciona a Imagem de Play
                final ImageView imgPlay = new ImageView(getContext());
                imgPlay.setImageResource(R.drawable.play_branco);
                RelativeLayout.LayoutParams layoutPlay = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutPlay.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
                imgPlay.setLayoutParams(layoutPlay);
                
                // The WebView would otherwise consume taps, so touches are read here to tell a tap
                // from a drag: DOWN records the position, MOVE beyond SCROLL_THRESHOLD on either
                // axis cancels the tap, and UP (or CANCEL) with the tap still pending starts
                // playback. Returning true consumes every event, so the WebView itself does not
                // scroll.
                viewIframe.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN:
                                mDownX = event.getX();
                                mDownY = event.getY();
                                isOnClick = true;
                                break;
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP:
                                if (isOnClick) {
                                	playVideo(pObjeto, viewDescricao, viewIframe, imgPlay);
                                }
                                break;
                            case MotionEvent.ACTION_MOVE:
                                if (isOnClick && (Math.abs(mDownX - event.getX()) > SCROLL_THRESHOLD || Math.abs(mDownY - event.getY()) > SCROLL_THRESHOLD)) {
                                    isOnClick = false;
                                }
                                break;
                        }
                        return true;
                    }
                });
                
                viewVideo.addView(viewIframe);
                // Added after the WebView so the RelativeLayout draws the icon on top.
                viewVideo.addView(imgPlay);
                
				viewDescricao.addView(viewVideo);
			} else{
				
				viewDescricao.addView(viewIframe);
			}
		} else if (pObjeto.getTipoPost() == TipoPostFacebook.video && pObjeto.getTipoVideo() == TipoVideoFacebook.youtube) {
			
            // A YouTube post with an empty video id adds nothing to the media container.
            if (pObjeto.getVideo() != null && !pObjeto.getVideo().isEmpty()) {
            	
            	final InfosAplicativoLocal oInfo = new InfosAplicativoLocal(getContext());
				// A configured SambaAds publisher id routes playback through that player;
				// otherwise the native YouTube thumbnail is used.
				if (oInfo.obterSambaAds_IdPublisher() != null && !oInfo.obterSambaAds_IdPublisher().isEmpty()) {
					 final RelativeLayout viewVideoSamba = new RelativeLayout(getContext());
					 LinearLayout.LayoutParams layoutVideo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							 LinearLayout.LayoutParams.WRAP_CONTENT);
					 layoutVideo.setMargins(0, 0, 0, 0);
					 layoutVideo.width = larguraImagemGeral;
					 layoutVideo.height = (int) (larguraImagemGeral * 0.55);
					 viewVideoSamba.setLayoutParams(layoutVideo);
					 
					 final WebView videoWeb = new WebView(getContext());
					 videoWeb.setVerticalScrollBarEnabled(false);
					 videoWeb.setHorizontalScrollBarEnabled(false);
					 videoWeb.setLayoutParams(new RelativeLayout.LayoutParams(larguraImagemGeral, (int) (larguraImagemGeral * 0.55)));
					 
					 WebSettings webSettings = videoWeb.getSettings();
					 webSettings.setJavaScriptEnabled(true);
					 
					 // Builds the player address from the publisher id and the post's video id,
					 // with fixed skin, theme and autostart parameters.
					 final String urlVideo = "https://player.sambaads.com/iframe/" + oInfo.obterSambaAds_IdPublisher() + "?m=" + pObjeto.getVideo() 
							+ "&sk=blue&tm=light&autoStart=true";
					 videoWeb.loadUrl(urlVideo);
					 
					 viewVideoSamba.addView(videoWeb);
					 
					 //Como o WebView trava o evento de click, adiciona uma view por cima dele para poder ser clicado
					 final LinearLayout clickView = new LinearLayout(getContext());
					 clickView.setLayoutParams(new RelativeLayout.LayoutParams(larguraImagemGeral, (int) (larguraImagemGeral * 0.55)));
					 // The overlay is transparent so the embedded player stays visible beneath it.
					 clickView.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
					 clickView.setOnClickListener(new View.OnClickListener() {
						 @Override
						 public void onClick(View v) {
							 Intent oIntent = new Intent(getContext(), VideoSambaActivity.class);
							 // The same URL that was loaded inline is handed to the full-screen
							 // activity, which reads it from the "urlVideo" extra.
							 oIntent.putExtra("urlVideo", urlVideo);
							 ((Activity) getContext()).startActivity(oIntent);
						 }
					 });
					 					 
					 viewVideoSamba.addView(clickView);
					 viewDescricao.addView(viewVideoSamba);
				} else {
					// Without SambaAds, a YouTube thumbnail with a play icon is shown at the same
					// 0.55 aspect box.
					RelativeLayout viewVideo = new RelativeLayout(getContext());
					LinearLayout.LayoutParams layoutVideo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutVideo.setMargins(0, 0, 0, 0);
					layoutVideo.width = larguraImagemGeral;
					layoutVideo.height = (int) (larguraImagemGeral * 0.55);
					viewVideo.setLayoutParams(layoutVideo);
					
					// Adiciona a Imagem de Play
					ImageView imgPlay = new ImageView(getContext());
		            imgPlay.setImageResource(R.drawable.play_branco);
					RelativeLayout.LayoutParams layoutPlay = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					layoutPlay.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
					imgPlay.setLayoutParams(layoutPlay);
					
					YouTubeThumbnailView thumbnail = new YouTubeThumbnailView(getContext());
					RelativeLayout.LayoutParams layoutYoutube = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
					thumbnail.setLayoutParams(layoutYoutube);
					
					ThumbnailListener thumbnailListener = new ThumbnailListener();
					
					// The video id rides on the view's tag so ThumbnailListener can read it back
					// once the loader is ready.
					thumbnail.setTag(pObjeto.getVideo());
					thumbnail.initialize(oInfo.obterYoutube_ApiKey(), thumbnailListener);
					thumbnail.setOnClickListener(new View.OnClickListener() {
						
			     		@Override
			     		public void onClick(View v) {
			     			AppGoogleAnalytics.registrarEventoTela((Activity) getContext(), "youtube_playvideo", pObjeto.getVideo());
		        			// Opens the video through the vnd.youtube scheme, which is handled by
		        			// the YouTube app.
		        			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + pObjeto.getVideo()));        			
		        			((Activity) getContext()).startActivity(intent);
			     		}
		            });
					
					viewVideo.addView(thumbnail);
					viewVideo.addView(imgPlay);
					
		            viewDescricao.addView(viewVideo);
				}
            }
        }
	}
	
	/**
	 * Tap-detection state shared by the touch listeners of every video row in this adapter, not
	 * kept per row.
	 */
	private boolean isOnClick;
	private float mDownX;
	private float mDownY;
	/**
	 * Movement in pixels beyond which a touch counts as a drag instead of a tap.
	 */
	private final float SCROLL_THRESHOLD = 10;
	/**
	 * Replaces the WebView preview with a native VideoView playing getVideo(); nothing happens
	 * when the post has no video URL.
	 */
	private void playVideo(final FacebookPublicacao pObjeto, final LinearLayout viewGeral, final WebView pImagem, final ImageView pPlay) {

		if (pObjeto.getVideo() != null && !pObjeto.getVideo().isEmpty()) {
			
		    //Video
        	VideoView videoView = new VideoView(getContext());
        	LinearLayout.LayoutParams layoutVideo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutVideo.setMargins(0, 0, 0, 0);
            // Sized with the same largura/altura times reducao formula as the WebView it replaces,
            // so the row height does not jump.
            layoutVideo.width = (int) (pObjeto.getLargura() *pObjeto.getReducao());
            layoutVideo.height = (int) (pObjeto.getAltura() *pObjeto.getReducao());
            videoView.setLayoutParams(layoutVideo);
            
        	MediaController mc = new MediaController(getContext());
            mc.setAnchorView(videoView);
            mc.setMediaPlayer(videoView);
            Uri video = Uri.parse(pObjeto.getVideo());
            videoView.setMediaController(mc);
            videoView.setVideoURI(video);
            videoView.requestFocus();
            videoView.start();
            
            // Inserted at index 0 so the player sits above anything else already in the container.
            viewGeral.addView(videoView,0);
            // The preview and play icon are hidden instead of removed; the empty RelativeLayout
            // wrapper stays in the container.
            pImagem.setVisibility(View.GONE);
            pPlay.setVisibility(View.GONE);
		}
	}
	
	private void montarLink(final FacebookPublicacao pObjeto){
		
		View viewLink;
		ImageView imgSeta;
		
		if (!utilizarViewAnterior()){
			
			viewLink = _oLayout.findViewById(R.id.facebookcelulapublicacao_viewlink);
			imgSeta = (ImageView) _oLayout.findViewById(R.id.facebookcelulapublicacao_imgseta);
			
		}else{
			
			viewLink = _viewAnterior.findViewById(R.id.facebookcelulapublicacao_viewlink);
			imgSeta = (ImageView) _viewAnterior.findViewById(R.id.facebookcelulapublicacao_imgseta);
		}
		
		// The arrow is recoloured on every bind, recycled or not.
		imgSeta.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), R.drawable.setinha));
		
		// The link block shows for link posts, and for photo posts only when they carry a
		// non-empty link title; every other case hides it.
		if (pObjeto.getTipoPost() != TipoPostFacebook.link && (pObjeto.getTipoPost() != TipoPostFacebook.photo || pObjeto.getLinkTitulo() ==null || pObjeto.getLinkTitulo().isEmpty())){
			viewLink.setVisibility(View.GONE);
		}else{
			viewLink.setVisibility(View.VISIBLE);
			
			//recupera o HOST
			String host = "";
			// On a malformed link the host stays an empty string and the URL label is simply
			// blank.
			try {
				URL url = new URL(pObjeto.getLink());
				host = url.getHost();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			
			TextView lblLinkTitulo;
			TextView lblLinkUrl;
			
			if (!utilizarViewAnterior()){
				
				lblLinkTitulo = (TextView) _oLayout.findViewById(R.id.facebookcelulapublicacao_lbllinktitulo);
				lblLinkUrl = (TextView) _oLayout.findViewById(R.id.facebookcelulapublicacao_lbllinkurl);
				
                // Unlike the other helpers, both branches restyle the title and host, so recycled
                // rows get the same full styling.
                EstilosApp.estilizarLinkTitulo(getContext(), lblLinkTitulo, pObjeto.getLinkTitulo());
                EstilosApp.estilizarLinkUrl(getContext(), lblLinkUrl, host);
                
			}else{
				
				lblLinkTitulo = (TextView) _viewAnterior.findViewById(R.id.facebookcelulapublicacao_lbllinktitulo);
				lblLinkUrl = (TextView) _viewAnterior.findViewById(R.id.facebookcelulapublicacao_lbllinkurl);
				
                EstilosApp.estilizarLinkTitulo(getContext(), lblLinkTitulo, pObjeto.getLinkTitulo());
                EstilosApp.estilizarLinkUrl(getContext(), lblLinkUrl, host);
			}
			
			// Container, title and host all open the same link, giving one large tap target; the
			// listeners are rebound on each bind so a recycled row opens the current post's link.
			viewLink.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pObjeto.getLink()));
                    getContext().startActivity(browserIntent);
                }
            });
			
			lblLinkTitulo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pObjeto.getLink()));
                    getContext().startActivity(browserIntent);
                }
            });
			
			lblLinkUrl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pObjeto.getLink()));
                    getContext().startActivity(browserIntent);
                }
            });
		}
	}
	
	private void montarAcoes(final FacebookPublicacao pObjeto){
		
		final TextView lblCurtir;
		final ImageView imgCurtir;
		final TextView lblCurtirQuantidade;
		
		final ImageView imgComentar;
		final TextView lblComentar;
		final TextView lblComentarQuantidade;
		View viewFacebook;
		View viewComentar;
		int imagemCurtir;
		String like;
		
		// The like icon and label are picked from the post's current like state before the row is
		// filled.
		if(pObjeto.isCurtiu()){
    		imagemCurtir = R.drawable.like_on;
    		like = getContext().getString(R.string.Curtiu);
    	}else{
    		imagemCurtir = R.drawable.like_off;
    		like = getContext().getString(R.string.Curtir);
    	}
		
		if (!utilizarViewAnterior()){
			
			viewFacebook = _oLayout.findViewById(R.id.facebookcelulapublicacao_viewacoescurtir);
			
			lblCurtir = (TextView) _oLayout.findViewById(R.id.facebookcelulapublicacao_lblcurtir);
			imgCurtir = (ImageView) _oLayout.findViewById(R.id.facebookcelulapublicacao_imgcurtir);
			lblCurtirQuantidade = (TextView) _oLayout.findViewById(R.id.facebookcelulapublicacao_lbltotalcurtir);
			
			viewComentar = _oLayout.findViewById(R.id.facebookcelulapublicacao_viewacoescomentar);
			
			lblComentar = (TextView) _oLayout.findViewById(R.id.facebookcelulapublicacao_lblcomentar);
			imgComentar = (ImageView) _oLayout.findViewById(R.id.facebookcelulapublicacao_imgcomentar);
			lblComentarQuantidade = (TextView) _oLayout.findViewById(R.id.facebookcelulapublicacao_lbltotalcomentar);
            
	    	imgCurtir.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), imagemCurtir));
			EstilosApp.estilizarCompartilhar(getContext(), lblCurtir, like);
			// The like and comment totals are formatted into localized templates from resources.
			EstilosApp.estilizarTotal(getContext(), lblCurtirQuantidade, String.format(getContext().getString(R.string.Curtiram), pObjeto.getTotalCurtir()));
	    	
			imgComentar.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), R.drawable.comentario));
			EstilosApp.estilizarCompartilhar(getContext(), lblComentar, getContext().getString(R.string.Comentar));
			EstilosApp.estilizarTotal(getContext(), lblComentarQuantidade, String.format(getContext().getString(R.string.ComentariosQuantidade), pObjeto.getTotalComentario()));
        
		}else{
			
			viewFacebook = _viewAnterior.findViewById(R.id.facebookcelulapublicacao_viewacoescurtir);
			
			lblCurtir = (TextView) _viewAnterior.findViewById(R.id.facebookcelulapublicacao_lblcurtir);
			imgCurtir = (ImageView) _viewAnterior.findViewById(R.id.facebookcelulapublicacao_imgcurtir);
			lblCurtirQuantidade = (TextView) _viewAnterior.findViewById(R.id.facebookcelulapublicacao_lbltotalcurtir);
			
			viewComentar = _viewAnterior.findViewById(R.id.facebookcelulapublicacao_viewacoescomentar);
			
			lblComentar = (TextView) _viewAnterior.findViewById(R.id.facebookcelulapublicacao_lblcomentar);
			imgComentar = (ImageView) _viewAnterior.findViewById(R.id.facebookcelulapublicacao_imgcomentar);
			lblComentarQuantidade = (TextView) _viewAnterior.findViewById(R.id.facebookcelulapublicacao_lbltotalcomentar);
            
	    	imgCurtir.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), imagemCurtir));
			// Recycled rows already carry the styling, so only texts and icons change.
			lblCurtir.setText(like);
			lblCurtirQuantidade.setText(String.format(getContext().getString(R.string.Curtiram), pObjeto.getTotalCurtir()));
	    	
			imgComentar.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), R.drawable.comentario));
			lblComentar.setText(getContext().getString(R.string.Comentar));
			lblComentarQuantidade.setText(String.format(getContext().getString(R.string.ComentariosQuantidade), pObjeto.getTotalComentario()));
		}
		
		//__________________ _____________________
		//CURTIR

		viewFacebook.setClickable(true);
		// Curtir must run before CompartilharFacebook: it flips isCurtiu first, so enviarFacebook
		// sends POST for a new like and DELETE for a removed one.
		viewFacebook.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Curtir(pObjeto, imgCurtir,lblCurtir, lblCurtirQuantidade);
				CompartilharFacebook(pObjeto);
			}
		});
		
		imgCurtir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	
            	Curtir(pObjeto, imgCurtir,lblCurtir, lblCurtirQuantidade);
            	CompartilharFacebook(pObjeto);
            }
        });
		
		lblCurtir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	
            	Curtir(pObjeto, imgCurtir,lblCurtir, lblCurtirQuantidade);
            	CompartilharFacebook(pObjeto);
            }
        });
		
		//__________________ _____________________
		//COMENTAR
		
		viewComentar.setClickable(true);
		// Every part of the comment area, including the count, opens the comments screen for this
		// post.
		viewComentar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				NavegarComentario(pObjeto);
			}
		});
		
		imgComentar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	
            	NavegarComentario(pObjeto);
            }
        });
		
		lblComentar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	
            	NavegarComentario(pObjeto);
            }
        });
		
		lblComentarQuantidade.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	
            	NavegarComentario(pObjeto);
            }
        });
	}
	
	/**
	 * Reached whenever getView binds the last row under the paging rule, so the host activity is
	 * asked to paginate each time that row is bound.
	 */
	private View EfetuarPaginacao() {

		// Only an exact PrincipalActivity context is asked to paginate; in any other context the
		// loading row is still returned but nothing is requested.
		if (getContext().getClass().equals(PrincipalActivity.class)) {

			((PrincipalActivity) getContext()).efetuarPaginacao();
		}

		return (RelativeLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.celulapaginacaolista, null);
	}
	
	/**
	 * Makes sure a Facebook session can publish before sending the like.
	 */
	private void CompartilharFacebook(final FacebookPublicacao pObjeto){
		
		// A session left in CLOSED_LOGIN_FAILED is cleared so the login below starts from scratch.
		if (Session.getActiveSession() != null && Session.getActiveSession().getState() == SessionState.CLOSED_LOGIN_FAILED) {
	        Session.getActiveSession().closeAndClearTokenInformation();
	    }
		
		if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
			
			enviarFacebook(pObjeto);
		} else {
			
			// Two-step login: a read session with the email permission first, then, once open, a
			// publish session with publish_actions whose callback sends the like.
			final SocialHelper oSocialHelper = new SocialHelper((Activity)getContext(), null, "");
			
			oSocialHelper.openActiveSessionLeitura((Activity)getContext(), true, new Session.StatusCallback() {
			      
			    @Override
			    public void call(Session session, SessionState state, Exception exception) {
			    	
			    	if(exception != null){
			    		Log.d("Facebook - Exceção", exception.getMessage());
			    	}
			    	
			    	if (session.isOpened()) {
	            		
	            		oSocialHelper.openActiveSessionEscrita((Activity)getContext(), true, new Session.StatusCallback() {
						      
						    @Override
						    public void call(Session session, SessionState state, Exception exception) {
						    	
						    	// Called without checking the state; enviarFacebook itself returns
						    	// early when the session is not open.
						    	enviarFacebook(pObjeto);
						    }
	            		}, Arrays.asList("publish_actions"));
	            	}
			    }
			}, Arrays.asList("email"));
		}
	}
	
	/**
	 * Mirrors the local like state on the server and, on first use, caches the logged-in user's
	 * id.
	 */
	public void enviarFacebook(FacebookPublicacao pObjeto) {
		
		if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
			//----------------------------------------
			
			HttpMethod tipoPost = HttpMethod.POST;
			
			// isCurtiu has already been flipped by Curtir, so false here means the user just
			// removed a like.
			if (!pObjeto.isCurtiu()) {
				tipoPost = HttpMethod.DELETE;
			}
			
			// The callback is empty, so the outcome of the request is ignored and the local state
			// is not rolled back on failure.
			Request like = new Request(Session.getActiveSession(), "/" + pObjeto.getId()+"/likes", null, tipoPost, new Request.Callback() {
    			@Override
    			public void onCompleted(Response response) {
    			}
    		});
			
			like.executeAsync();	
			
			//----------------------------------------
			//recupero o usuário
			
			final InfosAplicativoLocal oInfo = new InfosAplicativoLocal(getContext());
        	// The user id is fetched from the Graph API only while no id has been stored yet;
        	// afterwards this block is skipped.
        	String idUsuarioFacebook = oInfo.obterGeral_IdUsuarioLogadoFacebook();
        	
        	/* make the API call */
			if (idUsuarioFacebook == null || idUsuarioFacebook.isEmpty()){
				
				Request requestMe = Request.newMeRequest(Session.getActiveSession(),new Request.GraphUserCallback() {
				  
					@Override
					public void onCompleted(GraphUser user, Response response) {
						
						if (user != null) {
							
							// Stored only when the me request returns a user.
							oInfo.setarGeral_IdUsuarioLogadoFacebook(user.getId());
				        }
				    }
				});
				  
				Request.executeBatchAsync(requestMe);
			}
		}
	}
	
	/**
	 * Flips the like state, updates the counter and labels in place, and rewrites the stored
	 * comma-separated list of liked post ids.
	 */
	private void Curtir(final FacebookPublicacao pObjeto,  ImageView pImagem, TextView lblCurtir, TextView lblCurtirQuantidade) {
		
		AppGoogleAnalytics.registrarEventoTela((Activity) getContext(), "facebook_curtir", pObjeto.getId());
		
		//Atualiza objeto
    	pObjeto.setCurtiu(!pObjeto.isCurtiu());
    	
    	//Armazena os dados no Preferences (Banco de dados local)
    	InfosAplicativoLocal oInfo = new InfosAplicativoLocal(getContext());
    	// Stored format is comma-separated post ids, e.g. "a,b,c".
    	String likes = oInfo.obterFacebook_Likes();
    	
    	if (pObjeto.isCurtiu()){
    		
    		// The total is adjusted locally by one in either direction without waiting for the
    		// server.
    		pObjeto.setTotalCurtir(pObjeto.getTotalCurtir() + 1);
    		
    		pImagem.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), R.drawable.like_on));
			lblCurtir.setText(getContext().getString(R.string.Curtiu));
			lblCurtirQuantidade.setText(String.format(getContext().getString(R.string.Curtiram), pObjeto.getTotalCurtir()));
    		
    		if (likes != null && !likes.isEmpty()) {
        		// Appends to the list, e.g. "a,b" plus c gives "a,b,c"; the first like stores the
        		// bare id.
        		likes += "," + pObjeto.getId();
        	}else{
        		likes = pObjeto.getId();
        	}
    	}else{
    		
    		pObjeto.setTotalCurtir(pObjeto.getTotalCurtir() - 1);
    		
    		pImagem.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), R.drawable.like_off));
			lblCurtir.setText(getContext().getString(R.string.Curtir));
			lblCurtirQuantidade.setText(String.format(getContext().getString(R.string.Curtiram), pObjeto.getTotalCurtir()));
    		
			if (likes != null && !likes.isEmpty()) {
    			
    			// Unliking rebuilds the list without every entry equal to this id, e.g. removing b
    			// from "a,b,c" gives "a,c". With a single stored entry the loop is skipped and the
    			// list becomes an empty string.
    			String[] favoritosArray = likes.split(",");
    			likes = "";
    			
    			if (favoritosArray != null && favoritosArray.length > 1) {
    				
    				for (int i = 0; i < favoritosArray.length; i++) {
        				
        				if (!favoritosArray[i].equals(pObjeto.getId())) {
        					
        					if (likes != null && !likes.isEmpty()) {
        						
                        		likes += "," + favoritosArray[i];
                        	}else{
                        		
                        		likes = favoritosArray[i];
                        	}
        				}
        			}
				}
			}
    	}
		
		//Atualiza o acumulativo de postagens que o usuário curtiu
    	oInfo.setarFacebook_Likes(likes);
	}
	
	private void NavegarComentario(FacebookPublicacao pObjeto){
		
		//Incluindo dados na intent da próxima activity
    	Intent oIntent = new Intent(getContext(), ComentarioActivity.class);
		// The flags tell ComentarioActivity that the comments belong to a Facebook post and are
		// not replies; idObjeto carries the post id.
		oIntent.putExtra("youtube", false);
		oIntent.putExtra("resposta", false);
		oIntent.putExtra("idObjeto", pObjeto.getId());
		getContext().startActivity(oIntent);
	}
	
	/**
	 * Receives the YouTube thumbnail callbacks; the video id comes from each view's tag, so one
	 * listener type serves every row.
	 */
	private final class ThumbnailListener implements YouTubeThumbnailView.OnInitializedListener,  YouTubeThumbnailLoader.OnThumbnailLoadedListener {

	    @Override
	    public void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader) {
	        // Registers itself for load events, then requests the thumbnail of the id stored on
	        // the view by montarVideoImagem.
	        loader.setOnThumbnailLoadedListener(this);
	        String videoId = (String) view.getTag();
	        loader.setVideo(videoId);
	    }

	    @Override
	    public void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult loader) {
	    }

		@Override
		public void onThumbnailError(YouTubeThumbnailView view, YouTubeThumbnailLoader.ErrorReason errorReason) {
		}

		@Override
		public void onThumbnailLoaded(YouTubeThumbnailView view, String videoId) {
		}
	}
	
	/**
	 * Builds the page-like call-to-action row; it is inflated anew each time and never recycled by
	 * montarCelula.
	 */
	public View montarCelulaAcaoPrincipal(AcaoPrincipal pObjeto){
		
		InfosAplicativoLocal oInfo = new InfosAplicativoLocal(getContext());
		LinearLayout acaoPrincialView = (LinearLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.celulaacaoprincipal, null);
		
		TextView lblNome = (TextView) acaoPrincialView.findViewById(R.id.celulaacaoprincipal_lblnome);
		TextView lblQuantidade = (TextView) acaoPrincialView.findViewById(R.id.celulaacaoprincipal_lblquantidade);
		final Button btnAcao = (Button) acaoPrincialView.findViewById(R.id.celulaacaoprincipal_btnacao);
		
		EstilosApp.estilizarTextoAcaoPrincipalNome(getContext(), lblNome, pObjeto.getNome());
		EstilosApp.estilizarTextoAcaoPrincipalQuantidade(getContext(), lblQuantidade, pObjeto.getQuantidade());
		
		// The button state is read from storage now, not from jaFezAcaoPrincipal, so it reflects a
		// like made since the adapter was created.
		if (oInfo.verificarEfetuouAcaoPrincipal(idPaginaFacebook)){
			EstilosApp.estilizarBotaoBordaPreenchido(getContext(), btnAcao, getContext().getString(R.string.Curtiu));
		}else{
			EstilosApp.estilizarBotaoBorda(getContext(), btnAcao, getContext().getString(R.string.Curtir));
		}
		
		btnAcao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	
            	AppGoogleAnalytics.registrarEventoTela((Activity) getContext(), "facebook_curtir_pagina", "");
            	
            	//Registra o Curtir no SharedPreferences (para não deixar a opção de curtir novamente cada vez que a activity é recarregada)
            	InfosAplicativoLocal oInfo = new InfosAplicativoLocal(getContext());
				// Records the page id before leaving, so later screens show the action as done
				// without asking the server.
				oInfo.IncluirAcaoPrincipal(idPaginaFacebook);
				
				EstilosApp.estilizarBotaoBordaPreenchido(getContext(), btnAcao, getContext().getString(R.string.Curtiu));
            	
                // The like itself happens on the Facebook page opened in the browser; the app only
                // records that the button was pressed.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/" + idPaginaFacebook));
                getContext().startActivity(browserIntent);
            }
        });
		
		return acaoPrincialView;
	}
}
