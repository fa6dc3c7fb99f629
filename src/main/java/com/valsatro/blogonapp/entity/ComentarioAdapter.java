package com.valsatro.blogonapp.entity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.valsatro.blogonapp.ComentarioActivity;
import com.valsatro.blogonapp.image.ImageFetcher;
import com.valsatro.blogonapp.image.RecyclingImageView;
import com.valsatro.blogonapp.social.SocialHelper;
import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

import java.util.Arrays;

/**
 * Adapter for the comment list. It is built with resource 0, so getView always builds its own
 * cells. Any cell setup reads the convertView that getView stores in _viewAnterior.
 */
public class ComentarioAdapter  extends ArrayAdapter<Comentario> {
	////////////////////////
	// PROPRIEDADES E OBJETOS
	
	// LAYOUT PRINCIPAL
	private ScrollView _oLayout;
	
	// VIEW ANTERIOR - PERFORMANCE
	View _viewAnterior;

	// Total de objetos carregados por vez - Paginacao
	static int totalPaginas = 21;
	
	// Instância para a classe de cache de imagem
	private ImageFetcher mImageFetcherUsuario; 
	private ImageFetcher mImageFetcherBlog; 
	private int larguraImagemGeral;

	//Propriedade que define se o comentário é uma resposta para outro comentário - grande diferença na montagem do layout.
	private boolean resposta;
	
	//Propriedade que define se o comentário é do youtube - junto com resposta, oculta os botões de ação
	private boolean youtube;
	
	
	
	public boolean isResposta() {
		return resposta;
	}

	public void setResposta(boolean resposta) {
		this.resposta = resposta;
	}

	public boolean isYoutube() {
		return youtube;
	}

	public void setYoutube(boolean youtube) {
		this.youtube = youtube;
	}
	
	
	//////////////////////////////////
	////ROTINAS PARA VIEW.HOLDER 
	private boolean utilizarViewAnterior(){
		// A convertView is reused only if its class is exactly ScrollView, the root of a comment
		// cell. The loading row (a RelativeLayout) and blank rows (plain View) are inflated or
		// created fresh instead.
		boolean reutilizar = false;
		if(_viewAnterior != null){
			if(_viewAnterior.getClass().equals(ScrollView.class)){
				reutilizar = true;
			}
		}
		return reutilizar;
	}
	
	
	//Instanciar as propriedades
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


	// CONSTRUTOR
	public ComentarioAdapter(Context context) {
		super(context, 0);
	}
	
	// GETVIEW
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		Comentario oObjeto = getItem(position);
		// This must be set before montarCelula runs, because every montar* method decides between
		// the new layout and the recycled one from _viewAnterior.
		_viewAnterior = convertView;

		// Paging happens only on the last row, when the count is a non-zero multiple of
		// totalPaginas (21). With 21 or 42 items the last row becomes the loading row instead of
		// that item's comment. With 30 items it is drawn normally.
		if (position == (getCount() - 1)) {
			//Efetua a paginacao se a quantidade total dos objetos for superior a solicitada.
			if (getCount() > 0 && getCount() % totalPaginas == 0) {
				return EfetuarPaginacao();
			} else {
				//Caso chegou ao fim dos objetos e as demais linhas devem estar vazias.
				if(oObjeto.getId() != null && !oObjeto.getId().toString().isEmpty()){
					return montarCelula(oObjeto);
				}else{
					return new View(getContext());
				}
			}
		} else {
			// Items with a null or empty id become an empty View, not a cell.
			if(oObjeto.getId() != null && !oObjeto.getId().toString().isEmpty()){
				return montarCelula(oObjeto);
			}else{
				return new View(getContext());
			}
		}
	}
	
	//Montar célula baseada na XML.
	public View montarCelula(Comentario pObjeto) {

		//PERFORMANCE - reutiliza a view anterior quando possível.
		if(!utilizarViewAnterior()){
			// A fresh cell is inflated without a parent. Styling is applied only to fresh cells,
			// while recycled cells only get new text and data.
			_oLayout = (ScrollView) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.comentariocelulapublicacao, null);		
		}
		 
		//Método utilizados para montar os objetos da célula
		montarCabecalho(pObjeto);
		montarDescricao(pObjeto);
		montarVideoImagem(pObjeto);
		montarAcoes(pObjeto);
		montarResposta(pObjeto); 
		 
		// _viewAnterior is not changed by the steps above, so this gives the same answer as the
		// first check.
		if(!utilizarViewAnterior()){
			return _oLayout;
		}else{
			return _viewAnterior;
		}
	}

	/**
	 * Fills the author row. The Estilos calls set style and text on a fresh cell; a recycled cell
	 * already carries the style, so only the text is replaced.
	 */
	private void montarCabecalho(final Comentario pObjeto){
		 View viewLayout; 
		 RecyclingImageView imgUsuario; 
		 TextView lblNome; 
		 TextView lblData;
		
		if(!utilizarViewAnterior()){			
			 viewLayout = _oLayout.findViewById(R.id.comentariocelulapublicacao_viewusuario); 
			 imgUsuario = (RecyclingImageView) _oLayout.findViewById(R.id.comentariocelulapublicacao_imgusuario); 
			 lblNome = (TextView)_oLayout.findViewById(R.id.comentariocelulapublicacao_lblnomeusuario); 
			 lblData = (TextView)_oLayout.findViewById(R.id.comentariocelulapublicacao_lbltempo);
			 
			 EstilosApp.estilizarUsername(getContext(), lblNome, pObjeto.getUsuarioNome());
			 EstilosApp.estilizarTextoClaro(getContext(), lblData, pObjeto.getDataPublicacao()); 
		}else{			
			 viewLayout = _viewAnterior.findViewById(R.id.comentariocelulapublicacao_viewusuario); 
			 imgUsuario = (RecyclingImageView) _viewAnterior.findViewById(R.id.comentariocelulapublicacao_imgusuario); 
			 lblNome = (TextView)_viewAnterior.findViewById(R.id.comentariocelulapublicacao_lblnomeusuario);
			 lblData = (TextView)_viewAnterior.findViewById(R.id.comentariocelulapublicacao_lbltempo);
			 
			 lblNome.setText(pObjeto.getUsuarioNome());
			 lblData.setText(pObjeto.getDataPublicacao());
		}
		
		//Imagem do usuario.
		if(pObjeto.getUsuarioFotoPerfil() != null && !pObjeto.getUsuarioFotoPerfil().isEmpty()){
			imgUsuario.setVisibility(View.VISIBLE);			
			// 35 dp in pixels, for example 70 px at density 2.0. The same size goes to the layout
			// and to the image fetcher.
			int larguraImagemUsuario = (int) (35 * getContext().getResources().getDisplayMetrics().density);
			imgUsuario.getLayoutParams().width = larguraImagemUsuario;
			imgUsuario.getLayoutParams().height = larguraImagemUsuario;
			getmImageFetcherUsuario().loadImage(pObjeto.getUsuarioFotoPerfil(), imgUsuario, null, larguraImagemUsuario); 
		}else{
			imgUsuario.setVisibility(View.GONE);
		}
	}

	/**
	 * Link handling is set only on fresh cells. Recycled cells were set up by this same code and
	 * keep it.
	 */
	private void montarDescricao(final Comentario pObjeto){
		 View viewLayout; 
		 TextView lblLabel; 

		if(!utilizarViewAnterior()){
			 viewLayout = _oLayout.findViewById(R.id.comentariocelulapublicacao_viewdescricao); 
			 lblLabel = (TextView) _oLayout.findViewById(R.id.comentariocelulapublicacao_lbldescricao);
			 EstilosApp.estilizarDescricao(getContext(), lblLabel);
			 //Habilita a url.
			 lblLabel.setLinksClickable(true);
			 lblLabel.setAutoLinkMask(Linkify.WEB_URLS);
			 lblLabel.setMovementMethod(LinkMovementMethod.getInstance());
			 
		}else{
			 viewLayout = _viewAnterior.findViewById(R.id.comentariocelulapublicacao_viewdescricao);
			 lblLabel = (TextView)_viewAnterior.findViewById(R.id.comentariocelulapublicacao_lbldescricao);
		}
			
		lblLabel.setText(pObjeto.getMensagem());
		
		// The text is always set, but the whole block is hidden when the message is null or empty.
		if(pObjeto.getMensagem() != null && !pObjeto.getMensagem().isEmpty()){
			viewLayout.setVisibility(View.VISIBLE);
		}else{
			viewLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Carrega vídeos ou fotos de cada comentário.
	 * @param pObjeto
	 */
	private void montarVideoImagem(final Comentario pObjeto){
		 LinearLayout layoutPrincipal;
		 WebView viewIframe;
		
		if(!utilizarViewAnterior()){
			layoutPrincipal = (LinearLayout)_oLayout.findViewById(R.id.comentariocelulapublicacao_viewimagemvideo); 
		}else{
			layoutPrincipal = (LinearLayout)_viewAnterior.findViewById(R.id.comentariocelulapublicacao_viewimagemvideo);
			// A recycled cell still holds the previous comment's WebView. It must be removed or
			// the media would stack up.
			layoutPrincipal.removeAllViews();
		}
			
		//Se for um post do tipo foto então carregar a imagem.
		if(pObjeto.getTipoPost() == TipoPostFacebook.photo){
			layoutPrincipal.setVisibility(View.VISIBLE);
			//Carregar a imagem
			viewIframe = new WebView(getContext());
			// set zoom to different ratio
			viewIframe.setInitialScale((int)(pObjeto.getReducao() * 100.0));
			//Definir os parâmetros do layout como se fosse uma ImagemView.
			LinearLayout.LayoutParams layoutIframe = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
			layoutIframe.setMargins(0, 0, 0, 0);	  		
			// getReducao scales both the zoom (as a percentage, 0.5 → 50) and the size. For
			// example, 800 × 600 at 0.5 gives a 400 × 300 px view, which replaces the
			// MATCH_PARENT/WRAP_CONTENT set above.
			layoutIframe.width = (int)(pObjeto.getLargura() * pObjeto.getReducao());
			layoutIframe.height = (int)(pObjeto.getAltura() * pObjeto.getReducao());
			viewIframe.setLayoutParams(layoutIframe); 
			
			//Configurar o navegador
			viewIframe.getSettings().setJavaScriptEnabled(true);
			// With a WebViewClient set, page loads stay inside this view.
			viewIframe.setWebViewClient(new WebViewClient());
			viewIframe.setWebChromeClient(new WebChromeClient());
			//Carregar a url
			viewIframe.loadUrl(pObjeto.getImagem());
			
			layoutPrincipal.addView(viewIframe);
		}else{ 
			layoutPrincipal.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Montar o texto da resposta.
	 * @param pObjeto
	 */
	private void montarResposta(final Comentario pObjeto) {

		// Definir o texto da reposta
		String textoTotalRespostas = "";
		// The singular text is used only for exactly 1. Any other count, 0 included, uses the
		// plural format with the number.
		if (pObjeto.getTotalRespostas() == 1) {
			textoTotalRespostas = getContext().getString(R.string.VerResposta);
		} else {
			textoTotalRespostas = String.format(getContext().getString(R.string.VerRespostas), pObjeto.getTotalRespostas());
		}

		View viewLayout;
		TextView lblTexto;
		ImageView imgImagem;

		if (!utilizarViewAnterior()) {
			viewLayout = _oLayout.findViewById(R.id.comentariocelulapublicacao_viewrepostas);
			lblTexto = (TextView)_oLayout.findViewById(R.id.comentariocelulapublicacao_lblrespostas);
			imgImagem = (ImageView) _oLayout.findViewById(R.id.comentariocelulapublicacao_imgseta);
			
			EstilosApp.estilizarBotoesComentario(getContext(), lblTexto, textoTotalRespostas);
		} else {
			viewLayout = _viewAnterior.findViewById(R.id.comentariocelulapublicacao_viewrepostas);
			lblTexto = (TextView)_viewAnterior.findViewById(R.id.comentariocelulapublicacao_lblrespostas);
			imgImagem = (ImageView) _viewAnterior.findViewById(R.id.comentariocelulapublicacao_imgseta);

			lblTexto.setText(textoTotalRespostas);
		}
		
		//Seta 
		imgImagem.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), R.drawable.setinha));

		// Exibe ou oculta o botão de resposta.
		if (pObjeto.getTotalRespostas() == 0) {
			// With no replies the row is hidden and no listeners are attached.
			viewLayout.setVisibility(View.GONE);
		} else {
			viewLayout.setVisibility(View.VISIBLE);
			viewLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					//Navega até as respostas
					NavegarResposta(pObjeto);
				}
			});
			lblTexto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					//Navega até as respostas
					NavegarResposta(pObjeto);
				}
			});
		}
	}

	/**
	 * Montar os botões de ação (curtir e responder)
	 * @param pObjeto
	 */
	private void montarAcoes(final Comentario pObjeto) {

		// Definir o texto do botão curtir e a imagem conforme o objeto (se curtiu a publicação).
		int imagemCurtir = 0;
		String like = "";
		// The icon and label follow the liked state as it stands now. Curtir updates them later
		// without rebuilding the cell.
		if (pObjeto.isCurtiu()) {
			imagemCurtir = R.drawable.like_on;
			like = getContext().getString(R.string.Curtiu);
		} else {
			imagemCurtir = R.drawable.like_off;
			like = getContext().getString(R.string.Curtir);
		}

		View viewLayoutAcoes;
		View viewLayoutCurtir;
		TextView lblCurtir;
		ImageView imgImagemCurtir;
		TextView lblCurtirQuantidade;
		TextView lblResponder;

		if (!utilizarViewAnterior()) {

			viewLayoutAcoes = _oLayout.findViewById(R.id.comentariocelulapublicacao_viewacoes);
			viewLayoutCurtir = _oLayout.findViewById(R.id.comentariocelulapublicacao_viewcurtir);
			lblCurtir = (TextView)_oLayout.findViewById(R.id.comentariocelulapublicacao_lblcurtir);
			imgImagemCurtir = (ImageView) _oLayout.findViewById(R.id.comentariocelulapublicacao_imgcurtir);
			lblCurtirQuantidade = (TextView)_oLayout.findViewById(R.id.comentariocelulapublicacao_lbltotalcurtir);
			lblResponder = (TextView)_oLayout.findViewById(R.id.comentariocelulapublicacao_lblresponder);

			imgImagemCurtir.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), imagemCurtir));
			EstilosApp.estilizarBotoesComentario(getContext(), lblCurtir, like);
			EstilosApp.estilizarBotoesComentario(getContext(), lblCurtirQuantidade, " - " + String.valueOf(pObjeto.getTotalCurtir()));
			EstilosApp.estilizarBotoesComentario(getContext(), lblResponder, getContext().getString(R.string.Responder));

		} else {

			viewLayoutAcoes = _viewAnterior.findViewById(R.id.comentariocelulapublicacao_viewacoes);
			viewLayoutCurtir = _viewAnterior.findViewById(R.id.comentariocelulapublicacao_viewcurtir);
			lblCurtir = (TextView)_viewAnterior.findViewById(R.id.comentariocelulapublicacao_lblcurtir);
			imgImagemCurtir = (ImageView) _viewAnterior.findViewById(R.id.comentariocelulapublicacao_imgcurtir);
			lblCurtirQuantidade = (TextView)_viewAnterior.findViewById(R.id.comentariocelulapublicacao_lbltotalcurtir);
			lblResponder = (TextView)_viewAnterior.findViewById(R.id.comentariocelulapublicacao_lblresponder);

			imgImagemCurtir.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), imagemCurtir));
			lblCurtir.setText(like);
			lblCurtirQuantidade.setText(" - " + String.valueOf(pObjeto.getTotalCurtir()));
			lblResponder.setText(getContext().getString(R.string.Responder));
		}
	
		// Caso seja uma resposta, ocultar o botão responder
		if(resposta){
			//Utiliza INVISIBLE para ter o espaçamento em branco.
			lblResponder.setVisibility(View.INVISIBLE);
		}else{
			lblResponder.setVisibility(View.VISIBLE);
		}
		
		//Ocultar as telas de ações conforme as regras.
		if(youtube && resposta){
			// A reply to a YouTube comment shows no action row at all.
			viewLayoutAcoes.setVisibility(View.GONE);
		}else{ 
			//Seta a visibilidade através do algoritmo abaixo.
			viewLayoutAcoes.setVisibility(View.VISIBLE);
			
			// Final copies so the anonymous listeners below can capture them.
			final TextView lblCurtirFinal = lblCurtir;
			final ImageView imgImagemCurtirFinal = imgImagemCurtir;
			final TextView lblCurtirQuantidadeFinal = lblCurtirQuantidade;
			
			//Oculta o botão curtir para comentários do youtube.
			if(youtube){
				//Utiliza INVISIBLE para ter o espaçamento em branco.
				viewLayoutCurtir.setVisibility(View.INVISIBLE);
			}else{
				viewLayoutCurtir.setVisibility(View.VISIBLE);
			}
			
			//Evento ao clicar em curtir
			viewLayoutCurtir.setClickable(true);
			// The area, the icon and the label each get the same handler, so a tap on any of them
			// likes. The order matters: Curtir flips isCurtiu first, so enviarFacebook sends POST
			// for a new like and DELETE for an unlike. Swapping the two calls would reverse that.
			viewLayoutCurtir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Curtir(pObjeto, imgImagemCurtirFinal, lblCurtirFinal, lblCurtirQuantidadeFinal);
					
					//Compartilhar no Facebook
					CompartilharFacebook(pObjeto);
				}
			});
			
			//Evento ao clicar em curtir
			imgImagemCurtir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Curtir(pObjeto, imgImagemCurtirFinal, lblCurtirFinal, lblCurtirQuantidadeFinal);
					
					//Compartilhar no Facebook
					CompartilharFacebook(pObjeto);
				}
			});
			
			//Evento ao clicar em curtir
			lblCurtir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Curtir(pObjeto, imgImagemCurtirFinal, lblCurtirFinal, lblCurtirQuantidadeFinal);
					
					//Compartilhar no Facebook
					CompartilharFacebook(pObjeto);
				}
			});
			
			//Evento ao clicar em responder
			lblResponder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					//Navega até o comentario para responder
					NavegarResposta(pObjeto);
				}
			});
		}
	}

	
	
	
	
	/**
	 * Asks for the next page only when the context's class is exactly ComentarioActivity, then
	 * returns the loading row in place of the last item.
	 */
	private View EfetuarPaginacao() {
		//Solicita a próxima página ao Activity.
		if(getContext().getClass().equals(ComentarioActivity.class)){
			((ComentarioActivity)getContext()).efetuarPaginacao();
		}
		
		return (RelativeLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.celulapaginacaolista, null);
	}
	
	/**
	 * Envia o curtir do comentário ao facebook, solicitando as permissões se necessário.
	 */
	private void CompartilharFacebook(final Comentario pObjeto){
		//Limpar a sessão do facebook caso o login tenha falhado.
		if(Session.getActiveSession() != null && Session.getActiveSession().getState() == SessionState.CLOSED_LOGIN_FAILED){
			// A session left in CLOSED_LOGIN_FAILED is cleared so a new login can start.
			Session.getActiveSession().closeAndClearTokenInformation();
		}
		
		// The context is cast to Activity below, so this adapter must be built with an Activity.
		// Without an open session, read access ("email") is requested first, then publish access
		// ("publish_actions").
		if(Session.getActiveSession() != null && Session.getActiveSession().isOpened()){
			enviarFacebook(pObjeto); 			
		}else{ 
			//Se não possuir publicar, então, solicitar a permissão.  
			final SocialHelper oSocialHelper = new SocialHelper((Activity)getContext(), null, "");
			//Abre a sessão para leitura 
			oSocialHelper.openActiveSessionLeitura((Activity)getContext(), true, new Session.StatusCallback() {
						@Override
						public void call(Session session, SessionState state, Exception exception) {
							if(exception != null){
								Log.d("Facebook - Exceção", exception.getMessage());
							}
							
							// Publish access is requested only after the read session opens.
							// Exceptions are only logged.
							if(session.isOpened()){
								//Realiza o login de permissão para postar no face.
								oSocialHelper.openActiveSessionEscrita((Activity)getContext(), true, new Session.StatusCallback() {
									// Runs whatever the outcome of the publish request is.
									// enviarFacebook checks the session again and sends nothing if
									// it is not open.
									@Override
									public void call(Session session, SessionState state, Exception exception) { 										 
										//Compartilha a mensagem
										enviarFacebook(pObjeto); 
									}
								}, Arrays.asList("publish_actions"));
							}
						}
					}, Arrays.asList("email"));		
		}
	}
	
	/**
	 * Mirrors the comment's current liked state to Facebook: POST when liked, DELETE when not.
	 * Does nothing without an open session.
	 */
	public void enviarFacebook(Comentario pObjeto) {
		//publicar a ação
		if(Session.getActiveSession() != null && Session.getActiveSession().isOpened()){
			//Definir se é um post ou um delete
			HttpMethod tipoPost = HttpMethod.POST;
			
			if(!pObjeto.isCurtiu()){
				tipoPost = HttpMethod.DELETE;
			}
			
			// For id 42 the path is "/42/likes". The response is ignored, so local state is not
			// rolled back on failure.
			Request action = new Request(Session.getActiveSession(), "/" + pObjeto.getId() + "/likes", null, tipoPost, new com.facebook.Request.Callback() {
				//Retorno após publicar
				@Override
				public void onCompleted(Response response) {
				}
			});
			//Executar a publicação.
			action.executeAsync();
		}
	}
	
	
	/**
	 * Evento ao curtir o post. Altera o botão de curtir e salva as informações localmente.
	 * @param pObjeto
	 * @param pImagem
	 * @param lblCurtir
	 * @param lblCurtirQuantidade
	 */
	private void Curtir(final Comentario pObjeto, ImageView pImagem, TextView lblCurtir, TextView lblCurtirQuantidade){
		// The state is flipped first; everything below, and the later Facebook call, use the new
		// value.
		pObjeto.setCurtiu(!pObjeto.isCurtiu());
		
		InfosAplicativoLocal oInfo = new InfosAplicativoLocal(getContext());  

		int imagemCurtir = 0;
		String like = "";
		// Liked ids are stored locally as one comma-separated string.
		String likes = oInfo.obterFacebook_Likes();
		
		if (pObjeto.isCurtiu()) {
			// The counter changes by exactly 1 each way and is shown as " - N".
			pObjeto.setTotalCurtir(pObjeto.getTotalCurtir() + 1);
			
			imagemCurtir = R.drawable.like_on;
			like = getContext().getString(R.string.Curtiu);
			
			//Inserir o ID na lista de likes salva localmente
			pImagem.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), imagemCurtir));
			lblCurtir.setText(like);
			lblCurtirQuantidade.setText(" - " + String.valueOf(pObjeto.getTotalCurtir()));
			
			// The id is appended at the end, for example "7,9" becomes "7,9,12". A missing or
			// empty list becomes just the id.
			if(likes != null && !likes.isEmpty()){
				likes = likes + "," + pObjeto.getId();
			}else{
				likes = pObjeto.getId();
			}
			
		} else {
			pObjeto.setTotalCurtir(pObjeto.getTotalCurtir() - 1);
			
			imagemCurtir = R.drawable.like_off;
			like = getContext().getString(R.string.Curtir);
			 
			//Remover o ID da lista de likes salva localmente
			pImagem.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), imagemCurtir));
			lblCurtir.setText(like);
			lblCurtirQuantidade.setText(" - " + String.valueOf(pObjeto.getTotalCurtir()));
			
			if(likes != null && !likes.isEmpty()){
				// The list is rebuilt without every entry equal to this id, keeping order:
				// "7,9,12" without 9 gives "7,12".
				String[] favoritosArray = likes.split(",");
				
				likes = "";
				
				if(favoritosArray != null && favoritosArray.length > 1 ){
					for (int i = 0; i < favoritosArray.length; i++) {
						if(!favoritosArray[i].equals(pObjeto.getId())){
							if(likes != null && !likes.isEmpty()){
								likes = likes + "," + favoritosArray[i];
							}else{
								likes = favoritosArray[i];
							}
						}
					}
				}
			}	 
		}
		
		//Salvar na base local de dados
		oInfo.setarFacebook_Likes(likes); 
	}
	
	//Navega até as respostas com uma nova activity
	private void NavegarResposta(Comentario pObjeto) {
		// Opens the replies screen. resposta is always true there, so its cells hide the reply
		// button; the youtube flag is passed along unchanged.
		Intent oIntent = new Intent(getContext(), ComentarioActivity.class);
		oIntent.putExtra("youtube", this.youtube);
		oIntent.putExtra("resposta", true);
		oIntent.putExtra("idObjeto", pObjeto.getId());
		getContext().startActivity(oIntent);
    }
}
