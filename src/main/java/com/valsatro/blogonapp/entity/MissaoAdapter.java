/*
 * Turns a list of Missao items into list rows. Each normal row shows a title, the elapsed time, a
 * main image, a description, a participate button, participation thumbnails padded to at least
 * six, and a participation count. The last row either starts loading another page or stays blank.
 * getView picks the row kind and records the recycled view in _viewAnterior. montarCelula then
 * either inflates a new celulamissao layout or reuses that view, and stores its child views in
 * fields that the montar* helpers fill in a fixed order. Because those fields are shared, rows are
 * bound one at a time, and each helper relies on montarCelula having set them first.
 */
package com.valsatro.blogonapp.entity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsatro.blogonapp.MissoesLoginActivity;
import com.valsatro.blogonapp.MissoesParticipacoesActivity;
import com.valsatro.blogonapp.PrincipalActivity;
import com.valsatro.blogonapp.image.ImageFetcher;
import com.valsatro.blogonapp.image.RecyclingImageView;
import com.valsatro.blogonapp.util.ComumHelper;
import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

import java.util.ArrayList;

public class MissaoAdapter extends ArrayAdapter<Missao>{
	/**
	 * Field initializers run after super(context, 0), so getContext() already returns the
	 * adapter's context here; this object later supplies the logged-in user id.
	 */
	private InfosAplicativoLocal oInfo = new InfosAplicativoLocal(getContext());
	/**
	 * When the item count is a nonzero multiple of this value, the last row triggers paging; being
	 * static, it is shared by every adapter instance.
	 */
	static int totalPaginas = 11;
	
	/**
	 * _oLayout holds the most recently inflated row, and _viewAnterior holds the convertView
	 * passed to the current getView call.
	 */
	private View _oLayout;
	private View _viewAnterior;
	
	/**
	 * Child views of the row being bound right now; each montarCelula call overwrites them, so
	 * they are valid only until the next row is bound.
	 */
	private RecyclingImageView imgMissao;
	private ImageView imgParticipar;
	private ImageView imgQuantidade;
	private ImageView imgSetaVerTodas;
	private TextView lblParticipar;
	private TextView lblQuantidade;
	private TextView lblTempo;
	private TextView lblVerTodas;
	private TextView lbldescricao;
	private TextView lbltitulo;
	private View viewImagem;
	private LinearLayout viewImagens;
	private View viewParticiparBotao;
	private View viewQuantidade;
	private View viewdescricao;
	private View viewgeral;
	private View viewtitulo;
	
	/**
	 * When true, the timeline header is shown and the elapsed-time label hidden; it is read on
	 * every bind, so only rows bound after a change reflect it.
	 */
	private boolean exibeInfoTimeLine;
	
	public boolean isExibeInfoTimeLine() {
		return exibeInfoTimeLine;
	}

	public void setExibeInfoTimeLine(boolean exibeInfoTimeLine) {
		this.exibeInfoTimeLine = exibeInfoTimeLine;
	}

	/**
	 * Must be set before the first mission row is bound, because montarImagemPrincipal uses it
	 * with no null check.
	 */
	private ImageFetcher mImageFetcherImagemGrande;
	public ImageFetcher getmImageFetcherImagemGrande() {
		return mImageFetcherImagemGrande;
	}

	public void setmImageFetcherImagemGrande(ImageFetcher mImageFetcherImagemGrande) {
		this.mImageFetcherImagemGrande = mImageFetcherImagemGrande;
	}

	public ImageFetcher getmImageFetcherImagemPequena() {
		return mImageFetcherImagemPequena;
	}

	public void setmImageFetcherImagemPequena(ImageFetcher mImageFetcherImagemPequena) {
		this.mImageFetcherImagemPequena = mImageFetcherImagemPequena;
	}

	/**
	 * Same precondition as the large fetcher, since montarImagens uses it for every thumbnail.
	 */
	private ImageFetcher mImageFetcherImagemPequena;
	
	/**
	 * The resource id is 0 because getView inflates every row itself.
	 */
	public MissaoAdapter(Context context) {
		super(context, 0);
	}


	
	/**
	 * A recycled row is reused only if its class is exactly LinearLayout; the plain View
	 * placeholders and the RelativeLayout paging row fail this check, so they lead to a fresh
	 * inflate.
	 */
	private boolean utilizarViewAnterior(){
		return _viewAnterior != null && _viewAnterior.getClass().equals(LinearLayout.class);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Missao oObjeto = getItem(position);
		
		// Stored before anything else so that utilizarViewAnterior and every helper see the same
		// recycled view during this bind.
		_viewAnterior = convertView;
		
		// The last position never shows its mission: with 11 items, position 10 gives 11 % 11 == 0
		// and returns the paging row; with 12 items, position 11 gives a remainder of 1 and
		// returns a blank View. Other positions with id 0 are also blank.
		return position==getCount()-1 ?				
				(getCount() > 0 && getCount() % totalPaginas == 0 ? 
				EfetuarPaginacao() 		
		: new View(getContext()) 
		) 	 : oObjeto.getId()==0 ? new View(getContext())  : montarCelula(oObjeto, position);
	}
	
	public View montarCelula(final Missao pObjeto, int pPosicao)
	{
		Log.d("Grid", "Primeiro");
		
		// A fresh layout is inflated whenever the recycled view cannot be reused, including when
		// convertView is null.
		if(!utilizarViewAnterior()){
			_oLayout = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
					inflate(R.layout.celulamissao, null);
			


			imgMissao = (RecyclingImageView)_oLayout.findViewById(R.id.celulamissao_imgMissao);
			imgParticipar = (ImageView)_oLayout.findViewById(R.id.celulamissao_imgParticipar);
			imgQuantidade = (ImageView)_oLayout.findViewById(R.id.celulamissao_imgQuantidade);
			imgSetaVerTodas = (ImageView)_oLayout.findViewById(R.id.celulamissao_imgSetaVerTodas);
			lblParticipar = (TextView)_oLayout.findViewById(R.id.celulamissao_lblParticipar);
			lblQuantidade = (TextView)_oLayout.findViewById(R.id.celulamissao_lblQuantidade);
			lblTempo = (TextView)_oLayout.findViewById(R.id.celulamissao_lblTempo);
			lblVerTodas = (TextView)_oLayout.findViewById(R.id.celulamissao_lblVerTodas);
			lbldescricao = (TextView)_oLayout.findViewById(R.id.celulamissao_lbldescricao);
			lbltitulo = (TextView)_oLayout.findViewById(R.id.celulamissao_lbltitulo);
			viewImagem = _oLayout.findViewById(R.id.celulamissao_viewImagem);
			viewImagens = (LinearLayout)_oLayout.findViewById(R.id.celulamissao_viewImagens);
			viewParticiparBotao = _oLayout.findViewById(R.id.celulamissao_viewParticiparBotao);
			viewQuantidade = _oLayout.findViewById(R.id.celulamissao_viewQuantidade);
			viewdescricao = _oLayout.findViewById(R.id.celulamissao_viewdescricao);
			viewgeral = _oLayout.findViewById(R.id.celulamissao_viewgeral);
			viewtitulo = _oLayout.findViewById(R.id.celulamissao_viewtitulo);

		}
		else
		{

			// The children are looked up again in the reused row because the fields may still
			// point at whichever row was bound last.
			imgMissao = (RecyclingImageView)_viewAnterior.findViewById(R.id.celulamissao_imgMissao);
			imgParticipar = (ImageView)_viewAnterior.findViewById(R.id.celulamissao_imgParticipar);
			imgQuantidade = (ImageView)_viewAnterior.findViewById(R.id.celulamissao_imgQuantidade);
			imgSetaVerTodas = (ImageView)_viewAnterior.findViewById(R.id.celulamissao_imgSetaVerTodas);
			lblParticipar = (TextView)_viewAnterior.findViewById(R.id.celulamissao_lblParticipar);
			lblQuantidade = (TextView)_viewAnterior.findViewById(R.id.celulamissao_lblQuantidade);
			lblTempo = (TextView)_viewAnterior.findViewById(R.id.celulamissao_lblTempo);
			lblVerTodas = (TextView)_viewAnterior.findViewById(R.id.celulamissao_lblVerTodas);
			lbldescricao = (TextView)_viewAnterior.findViewById(R.id.celulamissao_lbldescricao);
			lbltitulo = (TextView)_viewAnterior.findViewById(R.id.celulamissao_lbltitulo);
			viewImagem = _viewAnterior.findViewById(R.id.celulamissao_viewImagem);
			viewImagens = (LinearLayout)_viewAnterior.findViewById(R.id.celulamissao_viewImagens);
			viewParticiparBotao = _viewAnterior.findViewById(R.id.celulamissao_viewParticiparBotao);
			viewQuantidade = _viewAnterior.findViewById(R.id.celulamissao_viewQuantidade);
			viewdescricao = _viewAnterior.findViewById(R.id.celulamissao_viewdescricao);
			viewgeral = _viewAnterior.findViewById(R.id.celulamissao_viewgeral);
			viewtitulo = _viewAnterior.findViewById(R.id.celulamissao_viewtitulo);
		}
		
		
		
		//Exibir Info TimeLine
		montarInfoTimeline(pObjeto);
		
		//Mostrar Titulo
		montarTitulo(pObjeto);
		
		//Mostrar Imagem Principal
		montarImagemPrincipal(pObjeto);
		
		//Mostrar descricao
		montarDescricao(pObjeto);
		
		//Montar Participar
		montarParticipar(pObjeto);
		
		
		//Montar imagens
		montarImagens(pObjeto);
		
		//Montar quantidades
		montarQuantidades(pObjeto);
		
		// _viewAnterior does not change during the bind, so this check takes the same branch as
		// the one at the start.
		return !utilizarViewAnterior() ? _oLayout : _viewAnterior;
	}
	
	private void montarInfoTimeline(Missao pObjeto)
	{
		View viewTimelineInfo = null;

		// Styling and the tinted icon are applied only on fresh inflation; a reused row keeps its
		// earlier styling and only gets its value text reset. These views are looked up locally
		// rather than kept in fields.
		if(!utilizarViewAnterior()){
			viewTimelineInfo = _oLayout.findViewById(R.id.celulamissao_viewTimelineInfo);
			TextView lblTimelinePublicadoEmInfo = (TextView)_oLayout.findViewById(R.id.celulamissao_lblTimelinePublicadoEmInfo);
			TextView lblTimelinePublicadoEmValor = (TextView)_oLayout.findViewById(R.id.celulamissao_lblTimelinePublicadoEmValor);
			ImageView imgTimelineRedeSocial = (ImageView)_oLayout.findViewById(R.id.celulamissao_imgTimelineRedeSocial);
			EstilosApp.estilizarTimelineInfo(getContext(), lblTimelinePublicadoEmInfo, getContext().getString(R.string.PublicadoEm));
			EstilosApp.estilizarTimelineInfoValor(getContext(), lblTimelinePublicadoEmValor, getContext().getString(R.string.Missoes));
			imgTimelineRedeSocial.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), R.drawable.tl_unica_missoes));
		}
		else{
			viewTimelineInfo =  _viewAnterior.findViewById(R.id.celulamissao_viewTimelineInfo);
			TextView lblTimelinePublicadoEmInfo = (TextView)_viewAnterior.findViewById(R.id.celulamissao_lblTimelinePublicadoEmInfo);
			TextView lblTimelinePublicadoEmValor = (TextView)_viewAnterior.findViewById(R.id.celulamissao_lblTimelinePublicadoEmValor);
			ImageView imgTimelineRedeSocial = (ImageView)_viewAnterior.findViewById(R.id.celulamissao_imgTimelineRedeSocial);
			lblTimelinePublicadoEmValor.setText(getContext().getString(R.string.Missoes));
		}

		
		
		
		if (exibeInfoTimeLine)
		{
			viewTimelineInfo.setVisibility(View.VISIBLE);

		}else
		{
			viewTimelineInfo.setVisibility(View.GONE);

		}
		
	}
	
	private void montarTitulo(Missao pObjeto)
	{
		// Fresh rows get full styling together with their text, while reused rows only get new
		// text, relying on the styling applied when they were inflated.
		if(!utilizarViewAnterior()){
			EstilosApp.estilizarTitulo(getContext(), lbltitulo, pObjeto.getTitulo());
			EstilosApp.estilizarTextoClaro(getContext(), lblTempo, ComumHelper.MontarStringTempo(getContext(), pObjeto.getSemanas(), pObjeto.getDias(), pObjeto.getHoras(), pObjeto.getMinutos()));
			// The single-float setTextSize overload is in scaled pixels (sp).
			lblTempo.setTextSize(14);
		}else{
			lbltitulo.setText(pObjeto.getTitulo());
			lblTempo.setText(ComumHelper.MontarStringTempo(getContext(), pObjeto.getSemanas(), pObjeto.getDias(), pObjeto.getHoras(), pObjeto.getMinutos()));
		}
		

		// The elapsed-time label and the timeline header are shown in opposite cases, so exactly
		// one of them is visible.
		if (!exibeInfoTimeLine)
		{
			lblTempo.setVisibility(View.VISIBLE);

		}else
		{
			lblTempo.setVisibility(View.GONE);

		}
	}
	
	private void montarDescricao(Missao pObjeto)
	{
		//descrição
		if(!utilizarViewAnterior()){
			EstilosApp.estilizarDescricao(getContext(), lbldescricao);
			// para permitir abrir links
			lbldescricao.setLinksClickable(true);
			lbldescricao.setAutoLinkMask(Linkify.WEB_URLS);
			lbldescricao.setMovementMethod(LinkMovementMethod.getInstance());
		}
		
		lbldescricao.setText(pObjeto.getDescricao());
		
		// The text is still set when empty, but a null or empty description hides its whole
		// container.
		if(pObjeto.getDescricao()==null || pObjeto.getDescricao().isEmpty())
		{
			viewdescricao.setVisibility(View.GONE);
		}
		else
		{
			viewdescricao.setVisibility(View.VISIBLE);
		}
	}
	
	private void montarImagemPrincipal(Missao pObjeto)
	{
		//Imagem
		imgMissao.setBackgroundColor(getContext().getResources().getColor(R.color.CorCelula));
		imgMissao.setScaleType(ScaleType.CENTER_CROP);	
		// These layout params replace any from the layout file with a square whose side is the
		// fetcher's image size.
		imgMissao.setLayoutParams(new RelativeLayout.LayoutParams(mImageFetcherImagemGrande.getImageSize(),
				mImageFetcherImagemGrande.getImageSize()));
		
		// The URL may differ on each bind, so the load is issued again every time a row is bound,
		// including on reused rows.
		mImageFetcherImagemGrande.loadImage(pObjeto.getImagemPublicacao(), imgMissao, null, mImageFetcherImagemGrande.getImageSize());
	}
	
	private void montarParticipar(final Missao pObjeto)
	{
		// Participar
		EstilosApp.estilizarParticipar(getContext(), viewParticiparBotao, imgParticipar, lblParticipar, pObjeto.isParticipou());
		// The container, icon and label all open the same participate options, so a tap on any
		// part of the button behaves the same.
		viewParticiparBotao.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				ExibirOpcoesParticipar(pObjeto);
			}
		});
		imgParticipar.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				ExibirOpcoesParticipar(pObjeto);
			}
		});
		lblParticipar.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				ExibirOpcoesParticipar(pObjeto);
			}
		});
	}
	
	private void montarImagens(final Missao pObjeto)
	{
		
		// This changes the Missao itself: a null list is replaced, then blanks are added until six
		// entries exist. For example, two URLs get four blanks. Longer lists are left alone and
		// all of them are drawn, and because the padding stays on the object, later binds add
		// nothing.
		if(pObjeto.getParticipacoes() == null){
			pObjeto.setParticipacoes(new ArrayList<String>());
		}
		while(pObjeto.getParticipacoes().size() < 6){
			pObjeto.getParticipacoes().add("");
		}
		
		// célula reaproveitada ainda traz as imagens anteriores
		viewImagens.removeAllViews();
		
		//carrega imagens das participações
		for(int i = 0; i < pObjeto.getParticipacoes().size(); i++){
			// One thumbnail is built per entry, and each is added to viewImagens after the old
			// ones are removed, so the row shows exactly this mission's entries.
			ImageView imgParticipacaoItem = new ImageView(getContext());
			LinearLayout.LayoutParams layoutTexto = 
					new LinearLayout.LayoutParams(
							mImageFetcherImagemPequena.getImageSize(), 
							mImageFetcherImagemPequena.getImageSize());
			if(i < 5){
				// A right margin of 5 dp is converted to pixels, so density 2.0 gives 10 px; only
				// indices 0 to 4 get it, leaving no gap after the sixth thumbnail.
				layoutTexto.setMargins(0, 0, (int)(5 * getContext().getResources().getDisplayMetrics().density), 0);
			}
			else{
				layoutTexto.setMargins(0, 0, 0, 0);
			}
			imgParticipacaoItem.setLayoutParams(layoutTexto);
			
			final String imagemParticipacao = pObjeto.getParticipacoes().get(i);
			
			imgParticipacaoItem.setBackgroundColor(getContext().getResources().getColor(R.color.CorCelula));
			// Blank or null entries show the placeholder drawable and get no click listener, so
			// only real images lead to the participations screen.
			if(imagemParticipacao == null || imagemParticipacao.isEmpty()){
				//deixa uma imagem sem imagem
				imgParticipacaoItem.setScaleType(ScaleType.FIT_CENTER);
				imgParticipacaoItem.setImageResource(R.drawable.missao_semfoto);
			}
			else{
				imgParticipacaoItem.setScaleType(ScaleType.CENTER_CROP);	
				mImageFetcherImagemPequena.loadImage(imagemParticipacao, imgParticipacaoItem, null, mImageFetcherImagemPequena.getImageSize());
				
				
				imgParticipacaoItem.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						navegarParticipacoes(pObjeto);
					}
				});
				
			}
			viewImagens.addView(imgParticipacaoItem);
		}
		
		// A reused cell may hold this listener from an earlier mission, so a mission without
		// participations clears it.
		if(pObjeto.getTotalInteracoesPrincipais() > 0){
			viewImagens.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					navegarParticipacoes(pObjeto);
				}
			});
		}
		else{
			viewImagens.setOnClickListener(null);
		}
		
	}
	
	private void montarQuantidades(final Missao pObjeto)
	{
		//quantidade participacao

		imgQuantidade.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), R.drawable.participar, true));
		imgSetaVerTodas.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), R.drawable.setinha, true));
		
		//quantidades que participaram
		if(pObjeto.getTotalInteracoesPrincipais() <= 0){
			lblVerTodas.setVisibility(View.INVISIBLE);
			imgSetaVerTodas.setVisibility(View.INVISIBLE);
			EstilosApp.estilizarDescricaoColorido(getContext(), lblQuantidade, getContext()
					.getString(R.string.PrimeiroParticipar));
			// A reused cell may still hold the listeners of an earlier mission.
			viewQuantidade.setOnClickListener(null);
			imgQuantidade.setOnClickListener(null);
			lblQuantidade.setOnClickListener(null);
		}else{
			lblVerTodas.setVisibility(View.VISIBLE);
			imgSetaVerTodas.setVisibility(View.VISIBLE);

			// The count picks singular or plural wording: 1 uses ParticipacaoQuantidade, while 3
			// gives "3 " followed by the Participacoes string.
			if(pObjeto.getTotalInteracoesPrincipais() == 1){
				EstilosApp.estilizarDescricaoColorido(getContext(), lblQuantidade, String.valueOf(pObjeto.getTotalInteracoesPrincipais()) +
						" " + getContext()
						.getString(R.string.ParticipacaoQuantidade));
			}
			else{
				EstilosApp.estilizarDescricaoColorido(getContext(), lblQuantidade, String.valueOf(pObjeto.getTotalInteracoesPrincipais()) +
						" " + getContext()
						.getString(R.string.Participacoes));
			}

			EstilosApp.estilizarDescricaoColorido(getContext(), lblVerTodas, getContext().getString(R.string.VerTodas));
			// Every part of the count area leads to the same screen, and navegarParticipacoes
			// checks the count again.
			viewQuantidade.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					navegarParticipacoes(pObjeto);
				}
			});
			
			imgQuantidade.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					navegarParticipacoes(pObjeto);
				}
			});
			lblQuantidade.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					navegarParticipacoes(pObjeto);
				}
			});
			
			imgSetaVerTodas.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					navegarParticipacoes(pObjeto);
				}
			});
			lblVerTodas.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					navegarParticipacoes(pObjeto);
				}
			});
		}
	}
	
	private void navegarParticipacoes(Missao pObjeto){
		// Navigation happens only when there is at least one participation.
		if(pObjeto.getTotalInteracoesPrincipais() > 0){
			Intent oIntent = new Intent(getContext(), MissoesParticipacoesActivity.class);
			// The Missao travels as an Intent extra, so it must be a type that Intent.putExtra
			// accepts, such as a Serializable or Parcelable one.
			oIntent.putExtra("missao", pObjeto);
			getContext().startActivity(oIntent);
		}
	}
	
	private void ExibirOpcoesParticipar(Missao pObjeto)
	{
		
		int idUsuarioLogado = oInfo.obterDesafios_IdUsuarioLogado();
		// A positive stored id counts as logged in; otherwise the login screen opens for a result,
		// which requires the adapter's context to be an Activity.
		if (idUsuarioLogado > 0)
		{

			// Only missions the user has not yet joined start the photo flow, which requires the
			// context to be a PrincipalActivity; missions already joined only show a long toast.
			if(!pObjeto.isParticipou()){
				((PrincipalActivity)getContext()).chamarNovaFoto(pObjeto.getId());
			}
			else{
				ComumHelper.ExibirMensagemRapida(getContext(), getContext().getString(R.string.ParticipouMissaoMensagem), Toast.LENGTH_LONG);
			}
			
		}
		else
		{
			Intent oIntent = new Intent(getContext(), MissoesLoginActivity.class);
			((Activity)getContext()).startActivityForResult(oIntent, 601);
		}

	}
	
	/**
	 * The class check is for exact equality, so a subclass of PrincipalActivity does not trigger
	 * paging; the paging row is inflated anew on every call, even when a recycled one is offered.
	 */
	private View EfetuarPaginacao()
	{
		//Chamar método paginação
		if (getContext().getClass().equals(PrincipalActivity.class))
		{
			((PrincipalActivity)getContext()).efetuarPaginacao();
		}
		return (RelativeLayout)((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
				inflate(R.layout.celulapaginacaolista, null);
	}
}
