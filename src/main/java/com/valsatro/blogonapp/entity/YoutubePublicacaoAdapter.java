/*
 * Builds the list rows for YouTube posts in an Android ArrayAdapter: getView picks a subscribe
 * cell, a paging cell, an empty placeholder or a post cell for each position, and montarCelula
 * fills a post cell by calling the montar* helpers in a fixed order. Those helpers share two
 * fields: _viewAnterior, the convertView of the current getView call, and _oLayout, the last
 * freshly inflated layout. utilizarViewAnterior decides which of the two each helper fills, so a
 * recycled row only has its item texts reset while a fresh one is also styled. Taps start other
 * activities, open the video, share it, or toggle a like that is saved locally and sent to
 * ProxyYoutube on a background thread. The display flags are plain setters read at bind time, so
 * they affect rows bound after they change.
 */
package com.valsatro.blogonapp.entity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valsatro.blogonapp.ComentarioActivity;
import com.valsatro.blogonapp.PrincipalActivity;
import com.valsatro.blogonapp.VideoSambaActivity;
import com.valsatro.blogonapp.YoutubeDetalheActivity;
import com.valsatro.blogonapp.YoutubeLoginActivity;
import com.valsatro.blogonapp.image.ImageFetcher;
import com.valsatro.blogonapp.image.RecyclingImageView;
import com.valsatro.blogonapp.proxy.ProxyYoutube;
import com.valsatro.blogonapp.util.AppGoogleAnalytics;
import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.blogonapp.util.ImagemHelper;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

/**
 * An ArrayAdapter whose rows are built entirely in code; items are added through the inherited
 * ArrayAdapter methods, and the setters below only assign fields without refreshing the list.
 */
public class YoutubePublicacaoAdapter extends ArrayAdapter<YoutubePublicacao> {
	/**
	 * When true, post cells show the description block, and getView never swaps position 0 for the
	 * subscribe cell.
	 */
	private boolean exibeDescricao = false;
	/**
	 * When true, the channel strip is shown and the date label is made invisible. When false, the
	 * strip is gone and the date is visible.
	 */
	private boolean exibeInfoTimeLine = false;
	/**
	 * Makes the share group invisible and is forwarded to the detail screen as an extra, so that
	 * screen can apply the same choice.
	 */
	private boolean escondeFavoritosCompartilhar = false;
	/**
	 * Turns on the paging test that getView runs for the last position.
	 */
	private boolean efetuarPaginar = false;
	/**
	 * Page size used by getView's paging test. It is static, so every instance of this adapter
	 * shares the same value.
	 */
	static int totalPaginas = 6;
	/**
	 * Read once in the constructor from local storage. It decides whether position 0 may become
	 * the subscribe cell and shifts the paging test by one item.
	 */
	private boolean jaFezAcaoPrincipal = false;
	/**
	 * Channel id used as the key for the stored subscribe flag and passed to every ProxyYoutube
	 * created here.
	 */
	private String idCanal = "";
	/**
	 * Last layout inflated by montarCelula. It is replaced whenever the row being bound is not a
	 * recyclable ScrollView.
	 */
	private ScrollView _oLayout;
	 
	/**
	 * Thumbnail loader for the YouTube variant. montarVideoYoutube calls it without a null check,
	 * so it must be set before the first post cell is bound in that mode.
	 */
	private ImageFetcher mImageFetcherBlog;
	/**
	 * Width in pixels of the video area. Both players and the overlay use it, with a height of 55%
	 * of this value.
	 */
	private int larguraImagemYoutube;

	/**
	 * WebView created by the most recent Samba bind; each bind overwrites it.
	 */
	private WebView videoWeb;
	
	/**
	 * convertView of the getView call in progress. It is assigned at the start of getView, and
	 * every montar* helper reads it, so the public montarCelula acts on whatever row the latest
	 * getView received.
	 */
	View _viewAnterior;
	
	
	public boolean isExibeInfoTimeLine() {
		return exibeInfoTimeLine;
	}

	public void setExibeInfoTimeLine(boolean exibeInfoTimeLine) {
		this.exibeInfoTimeLine = exibeInfoTimeLine;
	}


	public boolean isEfetuarPaginar() {
		return efetuarPaginar;
	}
	

	public boolean isEscondeFavoritosCompartilhar() {
		return escondeFavoritosCompartilhar;
	}

	public void setEscondeFavoritosCompartilhar(boolean escondeFavoritosCompartilhar) {
		this.escondeFavoritosCompartilhar = escondeFavoritosCompartilhar;
	}

	public void setEfetuarPaginar(boolean efetuarPaginar) {
		this.efetuarPaginar = efetuarPaginar;
	}

	public boolean isExibeDescricao() {
		return exibeDescricao;
	}

	public void setExibeDescricao(boolean exibeDescricao) {
		this.exibeDescricao = exibeDescricao;
	}
	
	/**
	 * True only when Android hands back a row whose class is exactly ScrollView, the root of the
	 * post layout. A recycled paging cell (RelativeLayout), subscribe cell (LinearLayout) or empty
	 * placeholder View fails the test and forces a fresh inflate.
	 */
	private boolean utilizarViewAnterior(){
		return _viewAnterior!=null && _viewAnterior.getClass() == ScrollView.class;
	}
	
	
	public int getLarguraImagemYoutube() {
		return larguraImagemYoutube;
	}

	public void setLarguraImagemYoutube(int larguraImagemYoutube) {
		this.larguraImagemYoutube = larguraImagemYoutube;
	}
	


	public ImageFetcher getmImageFetcherBlog() {
		return mImageFetcherBlog;
	}

	public void setmImageFetcherBlog(ImageFetcher mImageFetcherBlog) {
		this.mImageFetcherBlog = mImageFetcherBlog;
	}

	/**
	 * Passes 0 as the layout resource because getView builds every row itself. The subscribe flag
	 * is read only here and stays fixed for this instance.
	 */
	public YoutubePublicacaoAdapter(Context context, String pIdCanal) {
		super(context, 0);
		this.idCanal = pIdCanal;
		
		 InfosAplicativoLocal oInfo = new InfosAplicativoLocal(getContext());
		
		jaFezAcaoPrincipal = oInfo.verificarEfetuouAcaoPrincipal(this.idCanal);
	}
	

	/**
	 * Retorna a view de acordo com a linha
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		YoutubePublicacao oObjeto = getItem(position);
		// Stored before any branch so that montarCelula and its helpers can tell whether to fill
		// this row or a new layout.
		_viewAnterior = convertView;
				
		// Paging replaces the last item's cell when the item count is a multiple of the page size.
		// Without a subscription, position 0 holds an extra item, so the test uses count - 1.
		// Example with totalPaginas 6: subscribed with 12 items, 12 % 6 == 0, so position 11
		// becomes the paging cell; not subscribed with 13 items, (13 - 1) % 6 == 0, so position 12
		// does. A single-item list never pages.
		if (efetuarPaginar && position == getCount() - 1){
			if (getCount() > 1){
				if((jaFezAcaoPrincipal && getCount() % totalPaginas == 0) || (!jaFezAcaoPrincipal && (getCount() - 1) % totalPaginas == 0))
					return EfetuarPaginacao();// View de paginação
			}
			// A last item that is not paged still needs a non-empty title to become a post cell;
			// otherwise an empty View stands in for it.
			if (oObjeto.getTitulo() != null && !oObjeto.getTitulo().toString().isEmpty())
				return montarCelula(oObjeto);
			else
				return new View(getContext());
			
		}
		else if (!exibeDescricao && !jaFezAcaoPrincipal && position == 0 && oObjeto.getAcaoPrincipal()!= null){
			// Position 0 becomes the subscribe cell only when descriptions are hidden, the channel
			// was not subscribed at construction, and the item carries an AcaoPrincipal. In any
			// other case it falls through to a normal post cell.
			return montarCelulaAcaoPrincipal(oObjeto.getAcaoPrincipal());
		}
		else{
			// Items with a null or empty title render as an empty placeholder View of no content.
			if (oObjeto.getTitulo() != null && !oObjeto.getTitulo().toString().isEmpty())
				return montarCelula(oObjeto);
			else
				return new View(getContext());
		}
	}

	/*
	 * Obtem a célula da publicação
	 * 
	 * @param pObjeto - Objeto da publicação a ser montado a célula
	 * 
	 * @return View célula da publicação montada
	 */
	public View montarCelula(YoutubePublicacao pObjeto) {

        // Inflates a new layout unless the passed row can be reused. When reuse applies and
        // _oLayout already exists, nothing is inflated and the helpers below fill _viewAnterior
        // instead.
        if (_oLayout == null || !utilizarViewAnterior()){
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
 
            _oLayout = (ScrollView) inflater.inflate(R.layout.youtubecelulapublicacao, null);
        }
         
        InfosAplicativoLocal oInfo = new InfosAplicativoLocal(getContext());
        
		montarInfoTimeline(pObjeto);
		
		montarTitulo(pObjeto);

		montarInfosYoutube(pObjeto);
		
		
		// A non-empty Samba publisher id selects the embedded WebView player. A null or empty id
		// falls back to the thumbnail that opens the YouTube app.
		if(oInfo.obterSambaAds_IdPublisher()!=null && !oInfo.obterSambaAds_IdPublisher().isEmpty())
			montarVideoSamba(pObjeto);
		else
			montarVideoYoutube(pObjeto);
		

		montarDescricao(pObjeto);
	
		montarAcoes(pObjeto);
		
	 

		// Returns whichever view the helpers filled, matching the same utilizarViewAnterior test
		// they used.
		return !utilizarViewAnterior()? _oLayout : _viewAnterior;
	}
	
	/**
	 * Monta o objeto que exibe que informações da publicação de uma timeline
	 * única
	 * 
	 * @param pObjeto
	 *            Objeto que contem as informações da publicação
	 * */
	private void montarInfoTimeline(YoutubePublicacao pObjeto) {

		View viewTimelineInfo;
	 
		 
		// Only a fresh layout gets its labels and network icon styled. A recycled ScrollView kept
		// that styling from its first bind, so only the channel name is reset.
		if (!utilizarViewAnterior()) {
			viewTimelineInfo = _oLayout
					.findViewById(R.id.youtubecelulapublicacao_viewTimelineInfo);

			TextView lblTimelinePublicadoEmInfo = (TextView) _oLayout
					.findViewById(R.id.youtubecelulapublicacao_lblTimelinePublicadoEmInfo);

			TextView lblTimelinePublicadoEmValor = (TextView) _oLayout
					.findViewById(R.id.youtubecelulapublicacao_lblTimelinePublicadoEmValor);

			ImageView imgTimelineRedeSocial = (ImageView) _oLayout
					.findViewById(R.id.youtubecelulapublicacao_imgTimelineRedeSocial);

			EstilosApp.estilizarTimelineInfo(getContext(),
					lblTimelinePublicadoEmInfo,
					getContext().getString(R.string.PublicadoEm));

			EstilosApp.estilizarTimelineInfoValor(getContext(),
					lblTimelinePublicadoEmValor, pObjeto.getCanal());

			imgTimelineRedeSocial.setImageDrawable(EstilosApp.alterarCorImagem(
					getContext(), R.drawable.tl_unica_youtube));
		} 
		
		else {

			viewTimelineInfo = _viewAnterior
					.findViewById(R.id.youtubecelulapublicacao_viewTimelineInfo);

			TextView lblTimelinePublicadoEmInfo = (TextView) _viewAnterior
					.findViewById(R.id.youtubecelulapublicacao_lblTimelinePublicadoEmInfo);

			TextView lblTimelinePublicadoEmValor = (TextView) _viewAnterior
					.findViewById(R.id.youtubecelulapublicacao_lblTimelinePublicadoEmValor);

			ImageView imgTimelineRedeSocial = (ImageView) _viewAnterior
					.findViewById(R.id.youtubecelulapublicacao_imgTimelineRedeSocial);
		 

			lblTimelinePublicadoEmValor.setText(pObjeto.getCanal());
		  
		}

		// Visibility is applied on both paths, so a recycled row follows the current flag.
		if (exibeInfoTimeLine)
			viewTimelineInfo.setVisibility(View.VISIBLE);
		else
			viewTimelineInfo.setVisibility(View.GONE);

	}
	
	 
	
	private void montarTitulo(final YoutubePublicacao pObjeto) {
		View viewTitulo;
		 
		TextView lblTitulo;
		ImageView imgSeta;

		if (!utilizarViewAnterior()) {
			viewTitulo = _oLayout.findViewById(R.id.youtubecelulapublicacao_viewtitulo);

			lblTitulo = (TextView) _oLayout.findViewById(R.id.youtubecelulapublicacao_lbltitulo);
			imgSeta = (ImageView) _oLayout.findViewById(R.id.youtubecelulapublicacao_imgseta);

			EstilosApp.estilizarTitulo(getContext(), lblTitulo, pObjeto.getTitulo());

		} else {
			viewTitulo = _viewAnterior.findViewById(R.id.youtubecelulapublicacao_viewtitulo);

			lblTitulo = (TextView) _viewAnterior.findViewById(R.id.youtubecelulapublicacao_lbltitulo);
			imgSeta = (ImageView) _viewAnterior.findViewById(R.id.youtubecelulapublicacao_imgseta);

			lblTitulo.setText(pObjeto.getTitulo());
		}

		// The arrow icon is recoloured on both paths.
		imgSeta.setImageDrawable(EstilosApp.alterarCorImagem(getContext(),R.drawable.setinha));

		 
 		// Both the title strip and the title label open the detail screen. Listeners are set again
 		// on every bind, so a recycled row points at its current item rather than the one it first
 		// showed.
 		viewTitulo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NavegarDetalhe(pObjeto);
			}
		});
		
 		lblTitulo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NavegarDetalhe(pObjeto);
			}
		});
	}
	
	 
	
	private void montarInfosYoutube(YoutubePublicacao pObjeto) {
			View viewInfosYoutube; 
 
			TextView lblTotalVisualizacoes;
			TextView lblDataPublicacao;
			TextView lblTempoVideo;
			
		if (!utilizarViewAnterior()) {

			viewInfosYoutube = _oLayout.findViewById(R.id.youtubecelulapublicacao_viewinfosyoutube);

			lblTotalVisualizacoes = (TextView) _oLayout.findViewById(R.id.youtubecelulapublicacao_lbltotalvisualizacoes);

			lblDataPublicacao = (TextView) _oLayout.findViewById(R.id.youtubecelulapublicacao_lbldatapublicacao);

			lblTempoVideo = (TextView) _oLayout.findViewById(R.id.youtubecelulapublicacao_lbltempovideo);
 
			
			// R.string.Vsualizacoes is used as a format string and filled with the item's view
			// count.
			EstilosApp.estilizarTextoNormal(getContext(), lblTotalVisualizacoes, String.format(
					  getContext().getString(R.string.Vsualizacoes),  pObjeto.getQuantidadeVisualizacoes()));
			
			EstilosApp.estilizarTextoClaro(getContext(), lblDataPublicacao, pObjeto.getDataPublicacao());
			
			EstilosApp.estilizarTextoTempoVideo(getContext(), lblTempoVideo, pObjeto.getTempoDoVideo());
		} else {
			 
			viewInfosYoutube = _viewAnterior.findViewById(R.id.youtubecelulapublicacao_viewinfosyoutube);

			lblTotalVisualizacoes = (TextView) _viewAnterior.findViewById(R.id.youtubecelulapublicacao_lbltotalvisualizacoes);

			lblDataPublicacao = (TextView) _viewAnterior.findViewById(R.id.youtubecelulapublicacao_lbldatapublicacao);

			lblTempoVideo = (TextView) _viewAnterior.findViewById(R.id.youtubecelulapublicacao_lbltempovideo);
			
			lblTotalVisualizacoes.setText(String.format(
					  getContext().getString(R.string.Vsualizacoes),  pObjeto.getQuantidadeVisualizacoes()));
			
			lblDataPublicacao.setText(pObjeto.getDataPublicacao());
			
			lblTempoVideo.setText(pObjeto.getTempoDoVideo());
		}

		// The date hides while the channel strip is shown. INVISIBLE rather than GONE keeps its
		// space, so the view count and duration labels do not shift.
		if (!exibeInfoTimeLine)
			lblDataPublicacao.setVisibility(View.VISIBLE);
		else
			lblDataPublicacao.setVisibility(View.INVISIBLE);
			 
 
	}
	
	 
	private void montarDescricao(YoutubePublicacao pObjeto) {
			View viewDescricao;
			TextView lblDescricao;
 
		if (!utilizarViewAnterior()) {
 

			viewDescricao = _oLayout
					.findViewById(R.id.youtubecelulapublicacao_viewdescricao);

			lblDescricao = (TextView) _oLayout
					.findViewById(R.id.youtubecelulapublicacao_lbldescricao);

			// Link handling is set up once, on a fresh inflate. The auto-link mask is in place
			// before the setText below, so web URLs in the description become tappable; a recycled
			// row keeps these settings.
			EstilosApp.estilizarDescricao(getContext(), lblDescricao);

			lblDescricao.setLinksClickable(true);
			lblDescricao.setAutoLinkMask(Linkify.WEB_URLS);
			lblDescricao.setMovementMethod(LinkMovementMethod.getInstance());

		} else {
			viewDescricao = _viewAnterior
					.findViewById(R.id.youtubecelulapublicacao_viewdescricao);

			lblDescricao = (TextView) _viewAnterior
					.findViewById(R.id.youtubecelulapublicacao_lbldescricao);
	 
		}
				
		// Set on both paths after any link setup.
		lblDescricao.setText(pObjeto.getDescricao());
	 

		// Hidden descriptions use GONE, so the block takes no space.
		if (exibeDescricao)
			viewDescricao.setVisibility(View.VISIBLE);
		else
			viewDescricao.setVisibility(View.GONE);
			 
	}
	
	/*
	 * Monta a célula da publicação quando conteiver vídeo do YOUTUBE
	 * 
	 * @param pObjeto - Objeto da publicação montada a célula
	 */
	private void montarVideoYoutube(final YoutubePublicacao pObjeto) {
		
		RelativeLayout viewVideoYoutube;
		RelativeLayout viewVideoSamba ;
		RecyclingImageView imageView ;
		
		if (!utilizarViewAnterior()) {
			
			viewVideoYoutube = (RelativeLayout) _oLayout
					.findViewById(R.id.youtubecelulapublicacao_viewvideoyoutube);

			viewVideoSamba = (RelativeLayout) _oLayout
					.findViewById(R.id.youtubecelulapublicacao_viewvideosamba);

			imageView = (RecyclingImageView) _oLayout
					.findViewById(R.id.youtubecelulapublicacao_imgvideo);

			// The cell colour fills the area while the thumbnail loads, and CENTER_CROP fills the
			// box without distortion.
			imageView.setBackgroundColor(getContext().getResources().getColor(R.color.CorCelula));
			imageView.setScaleType(ScaleType.CENTER_CROP);
			
		 

			// Size is fixed only on a fresh inflate; a recycled row keeps its first size. Example:
			// width 720 gives 720 x 396, since 720 * 0.55 = 396 after the int cast.
			RelativeLayout.LayoutParams imageLP = new RelativeLayout.LayoutParams(
					 larguraImagemYoutube,
					 (int) (larguraImagemYoutube * 0.55));

			imageView.setLayoutParams(imageLP);

			ImageView imgPlay = (ImageView) _oLayout.findViewById(R.id.youtubecelulapublicacao_imgplay);
			
		} else {

			viewVideoYoutube = (RelativeLayout) _viewAnterior
					.findViewById(R.id.youtubecelulapublicacao_viewvideoyoutube);

			viewVideoSamba = (RelativeLayout) _viewAnterior
					.findViewById(R.id.youtubecelulapublicacao_viewvideosamba);

			imageView = (RecyclingImageView) _viewAnterior
					.findViewById(R.id.youtubecelulapublicacao_imgvideo);

			ImageView imgPlay = (ImageView) _viewAnterior.findViewById(R.id.youtubecelulapublicacao_imgplay);
		}

		// The post layout holds both players, so the Samba container must be hidden here.
		viewVideoSamba.setVisibility(View.GONE);
		viewVideoYoutube.setVisibility(View.VISIBLE);

		// Thumbnail is requested at the video area width.
		mImageFetcherBlog.loadImage(pObjeto.getImagem(), imageView, null,
				larguraImagemYoutube);

		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppGoogleAnalytics.registrarEventoTela((Activity) getContext(), "youtube_playvideo", pObjeto.getId());
				
				// The vnd.youtube scheme with the video id lets Android hand the video to whatever
				// app registers that scheme. The event is logged first; if no app handles the
				// scheme, startActivity throws ActivityNotFoundException.
				Intent oIntent  = new Intent(Intent.ACTION_VIEW, Uri
						.parse("vnd.youtube://" + pObjeto.getId()));

				((Activity) getContext()).startActivity(oIntent);
				
				
			}
		});
		
		


	}
	
	
	/*
	 * Monta a célula da publicação quando conteiver vídeo do SAMBA
	 * 
	 * @param pObjeto - Objeto da publicação montada a célula
	 */
	private void montarVideoSamba(final YoutubePublicacao pObjeto) {
		
		final InfosAplicativoLocal oInfo = new InfosAplicativoLocal(getContext());
		
		RelativeLayout viewVideoYoutube;
		final RelativeLayout viewVideoSamba;

		
		if (!utilizarViewAnterior()) {

			viewVideoYoutube = (RelativeLayout) _oLayout
					.findViewById(R.id.youtubecelulapublicacao_viewvideoyoutube);

			viewVideoSamba = (RelativeLayout) _oLayout
					.findViewById(R.id.youtubecelulapublicacao_viewvideosamba);
			  
		} else {

			viewVideoYoutube = (RelativeLayout) _viewAnterior
					.findViewById(R.id.youtubecelulapublicacao_viewvideoyoutube);

			viewVideoSamba = (RelativeLayout) _viewAnterior
					.findViewById(R.id.youtubecelulapublicacao_viewvideosamba);
			
			// Clears the WebView and click overlay left by the previous bind, so they do not
			// stack, and destroys that WebView, which would keep its resources. A fresh inflate
			// has nothing to clear.
			View videoAnterior = viewVideoSamba.getChildAt(0);
			viewVideoSamba.removeAllViews();
			if (videoAnterior instanceof WebView)
				((WebView) videoAnterior).destroy();
		}
		
		// The post layout holds both players, so the YouTube thumbnail container must be hidden
		// here.
		viewVideoSamba.setVisibility(View.VISIBLE);
		viewVideoYoutube.setVisibility(View.GONE);
		
		// A new WebView is built for every bind, whether or not the row was recycled.
		videoWeb = new WebView(getContext());

		
		videoWeb.setVerticalScrollBarEnabled(false);
		videoWeb.setHorizontalScrollBarEnabled(false);

		// Same 55% height rule as the thumbnail. Example: width 600 gives 600 x 330.
		videoWeb.setLayoutParams(new RelativeLayout.LayoutParams(larguraImagemYoutube,
				 (int) (larguraImagemYoutube * 0.55)));


		// JavaScript is switched on before the player page loads.
		videoWeb.getSettings().setJavaScriptEnabled(true);

		// The URL is built from the stored publisher id and the item id, and is reused by the tap
		// handler below.
		final String urlVideo = "https://player.sambaads.com/iframe/" +
				oInfo.obterSambaAds_IdPublisher()+ "?m="+
				pObjeto.getId() + "&sk=blue&tm=light&autoStart=true";
		
		videoWeb.loadUrl(urlVideo);

		viewVideoSamba.addView(videoWeb);

		// Transparent overlay with the same size as the player. It is added after the WebView, so
		// it sits above it in the RelativeLayout and takes the taps instead of the embedded
		// player.
		LinearLayout clickView = new LinearLayout(getContext());

		clickView.setLayoutParams(new RelativeLayout.LayoutParams(larguraImagemYoutube,
				(int) (larguraImagemYoutube * 0.55)));

		clickView.setBackgroundColor(getContext().getResources().getColor(
				R.color.transparent));

 
		clickView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// A tap opens VideoSambaActivity with the same URL as an extra.
				Intent oIntent = new Intent(getContext(), VideoSambaActivity.class);
				oIntent.putExtra("urlVideo", urlVideo);
				 
				((Activity) getContext()).startActivity(oIntent);
				
			}
		});

		viewVideoSamba.addView(clickView);
	}
	
	
	
	/*
	 * Monta o layout com as ações
	 * 
	 * @param pObjeto - Objeto da publicação montado o layout de ações
	 * 
	 */
	private void montarAcoes(final YoutubePublicacao pObjeto) {
		// Label text starts as Curtir and switches to Curtiu when the item is already liked.
		String textoBotaoCurtir = getContext().getString(R.string.Curtir);
		
		final ImageView imgCurtirFinal ;
		final TextView lblCurtirFinal ;
		final TextView lblCurtirQuantidadeFinal ;
		
		if(pObjeto.isCurtiu())
			textoBotaoCurtir = getContext().getString(R.string.Curtiu);
		
		View viewCurtir;
		TextView lblCurtir;
		TextView lblCurtirTotal;
		ImageView imgCurtir;
		
		View viewComentar;
		TextView lblComentar;
		TextView lblComentarTotal;
		ImageView imgComentar;

		View viewCompartilhar;
		TextView lblCompartilhar;
		ImageView imgCompartilhar;

		// A fresh layout gets its labels and icons styled along with their texts. A recycled row
		// only has the like label and the two totals reset, since the other texts do not depend on
		// the item.
		if (!utilizarViewAnterior()) {
			
			viewCurtir = _oLayout.findViewById(R.id.youtubecelulapublicacao_viewacoescurtir);
			lblCurtir  = (TextView) _oLayout.findViewById(R.id.youtubecelulapublicacao_lblacoescurtir);
			lblCurtirTotal = (TextView) _oLayout.findViewById(R.id.youtubecelulapublicacao_lblacoestotalcurtir);
			imgCurtir = (ImageView)  _oLayout.findViewById(R.id.youtubecelulapublicacao_imgacoescurtir);
			
			
			viewComentar = _oLayout.findViewById(R.id.youtubecelulapublicacao_viewacoescomentar);
			lblComentar = (TextView) _oLayout.findViewById(R.id.youtubecelulapublicacao_lblacoescomentar);
			lblComentarTotal = (TextView) _oLayout.findViewById(R.id.youtubecelulapublicacao_lblacoestotalcomentar);
			imgComentar = (ImageView)  _oLayout.findViewById(R.id.youtubecelulapublicacao_imgacoescomentar);
			
			viewCompartilhar =  _oLayout.findViewById(R.id.youtubecelulapublicacao_viewacoescompartilhar);
			lblCompartilhar = (TextView) _oLayout.findViewById(R.id.youtubecelulapublicacao_lblacoescompartilhar);
			imgCompartilhar = (ImageView)  _oLayout.findViewById(R.id.youtubecelulapublicacao_imgacoescompartilhar);
			 
			EstilosApp.estilizarCompartilhar(getContext(), lblCurtir , textoBotaoCurtir);
			
			// R.string.Curtiram and R.string.ComentariosQuantidade are format strings filled with
			// the item's like and comment totals.
			EstilosApp.estilizarTotal(getContext(), lblCurtirTotal, String.format(
					getContext().getString(R.string.Curtiram), pObjeto.getTotalCurtidas()));
			
			EstilosApp.estilizarCompartilhar(getContext(), lblComentar , getContext().getString(R.string.Comentar));
			
			EstilosApp.estilizarTotal(getContext(), lblComentarTotal, String.format(
					getContext().getString(R.string.ComentariosQuantidade), pObjeto.getTotalComentarios()));
			imgComentar.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), R.drawable.comentario));
			
			
			EstilosApp.estilizarCompartilhar(getContext(), lblCompartilhar , getContext().getString(R.string.Compartilhar));
			imgCompartilhar.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), R.drawable.share));
			
			
		} else {
			viewCurtir = _viewAnterior.findViewById(R.id.youtubecelulapublicacao_viewacoescurtir);
			lblCurtir  = (TextView) _viewAnterior.findViewById(R.id.youtubecelulapublicacao_lblacoescurtir);
			lblCurtirTotal = (TextView) _viewAnterior.findViewById(R.id.youtubecelulapublicacao_lblacoestotalcurtir);
			imgCurtir = (ImageView)  _viewAnterior.findViewById(R.id.youtubecelulapublicacao_imgacoescurtir);
			
			
			viewComentar = _viewAnterior.findViewById(R.id.youtubecelulapublicacao_viewacoescomentar);
			lblComentar = (TextView) _viewAnterior.findViewById(R.id.youtubecelulapublicacao_lblacoescomentar);
			lblComentarTotal = (TextView) _viewAnterior.findViewById(R.id.youtubecelulapublicacao_lblacoestotalcomentar);
			imgComentar = (ImageView)  _viewAnterior.findViewById(R.id.youtubecelulapublicacao_imgacoescomentar);
			
			viewCompartilhar =  _viewAnterior.findViewById(R.id.youtubecelulapublicacao_viewacoescompartilhar);
			lblCompartilhar = (TextView) _viewAnterior.findViewById(R.id.youtubecelulapublicacao_lblacoescompartilhar);
			imgCompartilhar = (ImageView)  _viewAnterior.findViewById(R.id.youtubecelulapublicacao_imgacoescompartilhar);
			
			lblCurtir.setText(textoBotaoCurtir);
			lblCurtirTotal.setText( String.format(getContext().getString(R.string.Curtiram), pObjeto.getTotalCurtidas()));
			lblComentarTotal.setText( String.format(getContext().getString(R.string.ComentariosQuantidade), pObjeto.getTotalComentarios()));
		}

		
		
		// The like icon follows isCurtiu on both paths, so a recycled row never keeps the previous
		// item's state.
		if(pObjeto.isCurtiu())
			imgCurtir.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), R.drawable.like_on));
		else 
			imgCurtir.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), R.drawable.like_off));
	 
		// These final copies are what the three like listeners capture, so Curtir updates the same
		// icon and labels that this bind filled.
		imgCurtirFinal = imgCurtir;
		lblCurtirFinal = lblCurtir;
		lblCurtirQuantidadeFinal = lblCurtirTotal;
		
		
		
	viewCurtir.setClickable(true);		
	// The group, icon and label all call Curtir, so a tap on any of them toggles the like once.
	viewCurtir.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Curtir( pObjeto,  imgCurtirFinal,  lblCurtirFinal,  lblCurtirQuantidadeFinal);
		}
	});
	
	imgCurtir.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Curtir( pObjeto,  imgCurtirFinal,  lblCurtirFinal,  lblCurtirQuantidadeFinal);
		}
	});
	
	
	lblCurtir.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Curtir( pObjeto,  imgCurtirFinal,  lblCurtirFinal,  lblCurtirQuantidadeFinal);
		}
	});
	
 


		viewComentar.setClickable(true);
		// The group, icon, label and comment total all open the comments screen for this item.
		viewComentar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NavegarComentario(pObjeto);
			}
		});
		
		imgComentar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NavegarComentario(pObjeto);
			}
		});
		
		
		lblComentar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NavegarComentario(pObjeto);
			}
		});

		lblComentarTotal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NavegarComentario(pObjeto);
			}
		});



		viewCompartilhar.setClickable(true);
		// The group, icon and label all start the same share.
		viewCompartilhar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Compartilhar(pObjeto);
			}
		});
		
		imgCompartilhar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Compartilhar(pObjeto);
			}
		});
		
		lblCompartilhar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Compartilhar(pObjeto);
			}
		});

	  
	// INVISIBLE rather than GONE keeps the share group's space in the actions row.
	if (escondeFavoritosCompartilhar)
		viewCompartilhar.setVisibility(View.INVISIBLE);
	else
		viewCompartilhar.setVisibility(View.VISIBLE);
		 
	}
	
	private View EfetuarPaginacao() {
		// Asks the host for the next page only when the context's class is exactly
		// PrincipalActivity; a subclass or any other host gets the paging cell without a load
		// request. getView calls this each time the last row is bound on a page boundary.
		if (getContext().getClass().equals(PrincipalActivity.class))
			((PrincipalActivity) getContext()).efetuarPaginacao();

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// The paging cell is always inflated fresh, and its RelativeLayout root never passes
		// utilizarViewAnterior.
		return (RelativeLayout) inflater.inflate(
				R.layout.celulapaginacaolista, null);
	}
	
	private void Compartilhar(final YoutubePublicacao pObjeto){
		
		// The image is downloaded on a worker thread, and the intent is built back on the UI
		// thread, where startActivity must run.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap imagemBlog = ImagemHelper.efetuarDownloadImagem(pObjeto
						.getImagem());
				
				((Activity) getContext()).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
						shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
						shareIntent.setType("text/plain");

						// The image is attached as a stream only if the download returned a
						// bitmap; otherwise the text alone is shared.
						if (imagemBlog != null)
							shareIntent.putExtra(Intent.EXTRA_STREAM, ImagemHelper
									.ConverterBitmapEmUri((Activity) getContext(), imagemBlog));

						// The text is the title, then " - ", then the R.string.youtube_url_video
						// prefix followed by the video id.
						shareIntent.putExtra(Intent.EXTRA_TEXT, pObjeto.getTitulo() + " - " + getContext().getString(R.string.youtube_url_video) + pObjeto.getId());

						((Activity) getContext()).startActivity(Intent.createChooser(shareIntent,""));
						
					}
				});
				
			}
		}).start();
	 
	}
	/**
	 * Efetua o redirecionamento para a página de detalhe da publicação
	 * 
	 * @param pObjeto
	 *            Objeto com a informação da resposta
	 * */
	private void NavegarDetalhe(YoutubePublicacao pObjeto) {

		Intent oIntent = new Intent(getContext(), YoutubeDetalheActivity.class);
		// The whole item goes in as an extra, so YoutubePublicacao must be Serializable or
		// Parcelable for this call to compile.
		oIntent.putExtra("video", pObjeto);
		oIntent.putExtra("escondeFavoritosCompartilhar", escondeFavoritosCompartilhar);

		getContext().startActivity(oIntent);
	}

	/**
	 * Favorita a publicação atual
	 * 
	 * @param pObjeto
	 *            Objeto da publicação que deseja favorita/desfavoritar
	 * 
	 * @param pImagem
	 *            Imagem que deseja redefinir a cor da imagem
	 * */
	private void Favoritar(YoutubePublicacao pObjeto, ImageView pImagem) {
		// Toggles the flag first, then rewrites the stored comma-separated id list to match the
		// new state.
		pObjeto.setFavorito(!pObjeto.isFavorito());

		InfosAplicativoLocal oInfo = new InfosAplicativoLocal(getContext());

		String favoritos = oInfo.obterYoutube_Favoritos();

		if (pObjeto.isFavorito()) {
			// Adding appends to the list, or starts it when the stored value is null or empty.
			// Example: "a" plus id b gives "a,b".
			if (favoritos != null && favoritos.isEmpty() == false)
				favoritos = favoritos + "," + pObjeto.getId();
			else
				favoritos = pObjeto.getId();

			pImagem.setImageDrawable(EstilosApp.alterarCorImagem(getContext(),R.drawable.favorite_on));
		} else {
			if (favoritos != null && favoritos.isEmpty() == false) {
				// Removal splits the list and rebuilds it from the entries that differ from this
				// id. Example: "a,b,c" with id b gives "a,c".
				String[] favoritosArray = favoritos.split(",");

				favoritos = "";

				if (favoritosArray != null && favoritosArray.length > 1) {
					for (int i = 0; i < favoritosArray.length; i++) {
						if (favoritosArray[i].equals(pObjeto.getId()) == false) {
							if (favoritos != null && favoritos.isEmpty() == false)
								favoritos = favoritos + "," + favoritosArray[i];
							else
								favoritos = favoritosArray[i];
						}
					}
				}

			}

			pImagem.setImageDrawable(EstilosApp.alterarCorImagem(getContext(),
					R.drawable.favorite_off));
		}

		// Saved in both directions, including when the list ends up empty.
		oInfo.setarYoutube_Favoritos(favoritos);
	}
	
	
	 
	private void Curtir(final YoutubePublicacao pObjeto, ImageView pImagem,
			TextView lblCurtir, TextView lblCurtirQuantidade) {

		final InfosAplicativoLocal oInfo = new InfosAplicativoLocal(getContext());
		 
		
		String accessToken = oInfo.obterYoutube_TokenUsuario();
		
		// Without a stored user token, nothing is changed and the login screen opens instead.
		if (accessToken != null && accessToken.isEmpty() == false){
			
			AppGoogleAnalytics.registrarEventoTela((Activity) getContext(), "youtube_curtir", pObjeto.getId());
			
			String likes = oInfo.obterYoutube_Likes();
	
			// The item, icon, labels and stored list are updated right away. The server call
			// afterwards runs on its own thread, and its result is not read here.
			pObjeto.setCurtiu(!pObjeto.isCurtiu());
	
			if (pObjeto.isCurtiu()) {
				// Example: a total of 10 shows 11 after liking, and 10 again after unliking.
				pObjeto.setTotalCurtidas(pObjeto.getTotalCurtidas() + 1);
				pImagem.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), R.drawable.like_on));
				
				lblCurtir.setText(getContext().getString(R.string.Curtiu));
				lblCurtirQuantidade.setText( String.format(getContext().getString(R.string.Curtiram), pObjeto.getTotalCurtidas()));
				
				// Same append rule as favourites: "x" plus id y gives "x,y".
				if (likes != null && likes.isEmpty() == false)
					likes = likes + "," + pObjeto.getId();
				else
					likes = pObjeto.getId();
	
				// The network request runs off the UI thread, and a new ProxyYoutube is created
				// for it with the channel id.
				new Thread(new Runnable() {
					@Override
					public void run() {
						ProxyYoutube proxy = new ProxyYoutube(getContext(), idCanal);
						proxy.EfetuarLikeVideo(pObjeto.getId());
					}
				}).start();
			}
			else{
				pObjeto.setTotalCurtidas(pObjeto.getTotalCurtidas() - 1);
				pImagem.setImageDrawable(EstilosApp.alterarCorImagem(getContext(),R.drawable.like_off));
				
				lblCurtir.setText(getContext().getString(R.string.Curtir));
				
				lblCurtirQuantidade.setText( String.format(getContext().getString(R.string.Curtiram), pObjeto.getTotalCurtidas()));
				
				if (likes != null && likes.isEmpty() == false) {
					// Removal rebuilds the list without this id. Example: "x,y,z" unliking y gives
					// "x,z".
					String[] likesArray = likes.split(",");
	
					likes = "";
	
					if (likesArray != null && likesArray.length > 1) {
						for (int i = 0; i < likesArray.length; i++) {
							if (likesArray[i].equals(pObjeto.getId()) == false) {
								if (likes != null && likes.isEmpty() == false)
									likes = likes + "," + likesArray[i];
								else
									likes = likesArray[i];
							}
						}
					}
	
				}
	
				new Thread(new Runnable() {
					@Override
					public void run() {
						ProxyYoutube proxy = new ProxyYoutube(getContext(), idCanal);
						proxy.ExcluirLikeVideo(pObjeto.getId());
					}
				}).start();
			}
	
			// Saved for both like and unlike.
			oInfo.setarYoutube_Likes(likes);
			
			
		}
		else{
			  Intent oIntent = new Intent(getContext(), YoutubeLoginActivity.class);
		      
		         
		      ((Activity) getContext()).startActivity(oIntent);
		}
		 
	}
	

	
	/**
	 * Efetua o redirecionamento para a página de comentário
	 * 
	 * @param pObjeto
	 *            Objeto com a informação da publicação
	 * */
	private void NavegarComentario(YoutubePublicacao pObjeto) {
		// Only the id is passed, together with the youtube=true and resposta=false extras, unlike
		// the detail screen, which gets the whole item.
		Intent oIntent = new Intent(getContext(), ComentarioActivity.class);

		oIntent.putExtra("youtube", true);

		oIntent.putExtra("resposta", false);
		oIntent.putExtra("idObjeto", pObjeto.getId());

		getContext().startActivity(oIntent);
	}
	
	
	
	/*
	 * Obtem a célula da pubicação de uma ação para se inscrever em um canal
	 */
	public View montarCelulaAcaoPrincipal(final AcaoPrincipal pObjeto) {
	 
		 final InfosAplicativoLocal oInfo = new InfosAplicativoLocal(getContext());
		
		// Always inflated fresh; this cell never reuses convertView.
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout acaoPrincialView = (LinearLayout) inflater.inflate(
				R.layout.celulaacaoprincipal, null);

		
		TextView lblNome = (TextView) acaoPrincialView.findViewById(R.id.celulaacaoprincipal_lblnome);
		
		TextView lblQuantidade = (TextView) acaoPrincialView.findViewById(R.id.celulaacaoprincipal_lblquantidade);
		
		final Button btnAcao = (Button) acaoPrincialView.findViewById(R.id.celulaacaoprincipal_btnacao);
		
		
		EstilosApp.estilizarTextoAcaoPrincipalNome(getContext(), lblNome , pObjeto.getNome());

		EstilosApp.estilizarTextoAcaoPrincipalQuantidade(getContext(), lblQuantidade
				 , pObjeto.getQuantidade());
		
		// Button state is read from storage when the cell is bound, not from jaFezAcaoPrincipal,
		// so it reflects a subscription stored after construction.
		if(oInfo.verificarEfetuouAcaoPrincipal(this.idCanal))
			EstilosApp.estilizarBotaoBordaPreenchido(getContext(), btnAcao  , getContext().getString(R.string.Inscrito));
		else
			EstilosApp.estilizarBotaoBorda(getContext(), btnAcao  , getContext().getString(R.string.Inscrever));
		
		btnAcao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The token is read when the button is tapped, so logging in after the cell was
				// drawn is honoured.
				String accessToken = oInfo.obterYoutube_TokenUsuario();
				
				if (accessToken != null && accessToken.isEmpty() == false){
					
					AppGoogleAnalytics.registrarEventoTela((Activity) getContext(), "youtube_inscrever_canal", "");
					
					 InfosAplicativoLocal oInfo = new InfosAplicativoLocal(getContext());
					
					// Stored locally and restyled as subscribed before the network request starts,
					// so the button shows Inscrito at once, whatever the request returns.
					oInfo.IncluirAcaoPrincipal(idCanal);
					
					EstilosApp.estilizarBotaoBordaPreenchido(getContext(), btnAcao  , getContext().getString(R.string.Inscrito));
					
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The subscription request runs on its own thread with the adapter's
							// channel id.
							ProxyYoutube proxy = new ProxyYoutube(getContext(), idCanal);
							proxy.InscreverCanal();
						}
					}).start();
				}
				else{
					
					  // Without a token, the button is left unchanged and the login screen opens.
					  Intent oIntent = new Intent(getContext(), YoutubeLoginActivity.class);
				      
				         
				      ((Activity) getContext()).startActivity(oIntent);
				
				}
				
			}
		});
		

		return acaoPrincialView;
	}
	
	
}
