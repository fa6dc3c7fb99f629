/*
 * Builds list cells for notifications. A filled cell shows the sender photo, the publication
 * thumbnail, the name, an abbreviated time and the message. Blank items get an empty View, and the
 * last position gets either a pagination cell or an empty View. getView stores convertView in
 * _viewAnterior, and montarCelula either reuses it or inflates a new ScrollView into _oLayout.
 * montarCelula also caches that cell's child views in fields, which montarInformacoes then fills,
 * so the two must run in that order within one getView call. Both image fetchers must be set
 * before a filled cell is built.
 */
package com.valsatro.blogonapp.entity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valsatro.blogonapp.MissoesDetalheActivity;
import com.valsatro.blogonapp.PrincipalActivity;
import com.valsatro.blogonapp.image.ImageFetcher;
import com.valsatro.blogonapp.image.RecyclingImageView;
import com.valsatro.blogonapp.util.ComumHelper;
import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

public class NotificacaoUsuarioAdapter extends ArrayAdapter<NotificacaoUsuario> {

	/**
	 * Page size shared by all instances. Pagination is requested only when the item count is a
	 * multiple of it.
	 */
	static int totalPaginas = 21;
	private ScrollView _oLayout;
	private View _viewAnterior;
	
	/**
	 * Child views of the cell being built, overwritten on every montarCelula call. They are only
	 * valid until the next bind.
	 */
	private RecyclingImageView imgPublicacao;
	private RecyclingImageView imgUsuario;
	private TextView lblData;
	private TextView lblDescricao;
	private TextView lblUsuarioNome;
	private View viewGeral;
	private View viewUsuario;
	private InfosAplicativoLocal oInfo;

	private ImageFetcher mImageFetcherUsuario;
	private ImageFetcher mImageFetcherPublicacao;

	/**
	 * Only a view whose class is exactly ScrollView is reused. Empty plain Views and the
	 * pagination cell never qualify, so they cause a fresh inflate.
	 */
	private boolean utilizarViewAnterior() {
		return _viewAnterior != null
				&& _viewAnterior.getClass().equals(ScrollView.class);
	}
	
	

	public ImageFetcher getmImageFetcherUsuario() {
		return mImageFetcherUsuario;
	}



	public void setmImageFetcherUsuario(ImageFetcher mImageFetcherUsuario) {
		this.mImageFetcherUsuario = mImageFetcherUsuario;
	}



	public ImageFetcher getmImageFetcherPublicacao() {
		return mImageFetcherPublicacao;
	}



	public void setmImageFetcherPublicacao(ImageFetcher mImageFetcherPublicacao) {
		this.mImageFetcherPublicacao = mImageFetcherPublicacao;
	}



	public NotificacaoUsuarioAdapter(Context context) {
		super(context, 0);
	}

	/**
	 * Example: with 41 items, position 40 gives 41 % 21 != 0, so an empty View is returned. With
	 * 42 items, position 41 triggers pagination. Items with id 0 elsewhere also get an empty View.
	 */
	public View getView(int position, View convertView, ViewGroup container) {
		NotificacaoUsuario oObjeto = getItem(position);

		oInfo = new InfosAplicativoLocal(getContext());
		
		// Must be set before montarCelula, which reads the field to decide whether to reuse the
		// view.
		_viewAnterior = convertView;

		// The last cell loads the next page when the current page is full
		return position == getCount() - 1 ? getCount() > 0
				&& (getCount() % totalPaginas) == 0 ? EfetuarPaginacao()
				: new View(getContext()) : oObjeto.getId() == 0 ? new View(
				getContext()) : montarCelula(oObjeto);
	}

	public View montarCelula(final NotificacaoUsuario pObjeto) {

		// A fresh inflate and a reuse both end with the same cached child fields, so
		// montarInformacoes need not know which path ran.
		if (!utilizarViewAnterior()) {
			_oLayout = (ScrollView) ((LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.celulanotificacao, null);
			
			imgPublicacao = (RecyclingImageView) _oLayout.findViewById(R.id.celulanotificacao_imgPublicacao);
			imgUsuario = (RecyclingImageView) _oLayout.findViewById(R.id.celulanotificacao_imgUsuario);
			lblData = (TextView) _oLayout.findViewById(R.id.celulanotificacao_lblData);
			lblDescricao = (TextView) _oLayout.findViewById(R.id.celulanotificacao_lblDescricao);
			lblUsuarioNome = (TextView) _oLayout.findViewById(R.id.celulanotificacao_lblUsuarioNome);
			viewGeral = _oLayout.findViewById(R.id.celulanotificacao_viewGeral);
			viewUsuario = _oLayout.findViewById(R.id.celulanotificacao_viewUsuario);

		} else {
			imgPublicacao = (RecyclingImageView) _viewAnterior.findViewById(R.id.celulanotificacao_imgPublicacao);
			imgUsuario = (RecyclingImageView) _viewAnterior.findViewById(R.id.celulanotificacao_imgUsuario);
			lblData = (TextView) _viewAnterior.findViewById(R.id.celulanotificacao_lblData);
			lblDescricao = (TextView) _viewAnterior.findViewById(R.id.celulanotificacao_lblDescricao);
			lblUsuarioNome = (TextView) _viewAnterior.findViewById(R.id.celulanotificacao_lblUsuarioNome);
			viewGeral = _viewAnterior.findViewById(R.id.celulanotificacao_viewGeral);
			viewUsuario = _viewAnterior.findViewById(R.id.celulanotificacao_viewUsuario);
		}

		montarInformacoes(pObjeto);

		return (!utilizarViewAnterior()) ? _oLayout : _viewAnterior;
	}
	
	private void montarInformacoes(final NotificacaoUsuario pObjeto)
	{
		
		// Without a profile image URL, a placeholder drawable is shown. Otherwise the existing
		// layout params are resized to the fetcher's square size, which requires the view's params
		// to be RelativeLayout params.
		if (pObjeto.getImagemPerfil() != null && !pObjeto.getImagemPerfil().isEmpty())
		{
			imgUsuario.setScaleType(ImageView.ScaleType.CENTER_CROP);
			RelativeLayout.LayoutParams oLayoutUsuario = (RelativeLayout.LayoutParams) imgUsuario.getLayoutParams(); 
			oLayoutUsuario.width = mImageFetcherUsuario.getImageSize();
			oLayoutUsuario.height = mImageFetcherUsuario.getImageSize();
			imgUsuario.setLayoutParams(oLayoutUsuario);
			mImageFetcherUsuario.loadImage(pObjeto.getImagemPerfil(), imgUsuario, null, mImageFetcherUsuario.getImageSize());
		}
		else {
			imgUsuario.setImageResource(R.drawable.missao_semfoto_perfil);
		}
		
		
		if (pObjeto.getImagemPublicacao() != null && !pObjeto.getImagemPublicacao().isEmpty())
		{
			imgPublicacao.setScaleType(ImageView.ScaleType.CENTER_CROP);
			RelativeLayout.LayoutParams oLayoutPublicacao = (RelativeLayout.LayoutParams) imgPublicacao.getLayoutParams(); 
			oLayoutPublicacao.width = mImageFetcherPublicacao.getImageSize();
			oLayoutPublicacao.height = mImageFetcherPublicacao.getImageSize();
			imgPublicacao.setLayoutParams(oLayoutPublicacao);			
			
			mImageFetcherPublicacao.loadImage(pObjeto.getImagemPublicacao(), imgPublicacao, null, mImageFetcherPublicacao.getImageSize());
			
			// Set on every bind, so a recycled cell opens the publication it currently shows.
			imgPublicacao.setOnClickListener(new View.OnClickListener() {
				
				
				public void onClick(View v) {
					
					navegarDetalhe(pObjeto);
					
				}
			});		
			
		}
		else {
			// A reused cell must not keep the previous item's image and click. The empty URL
			// clears the image and drops a load still pending for it.
			mImageFetcherPublicacao.loadImage(pObjeto.getImagemPublicacao(), imgPublicacao, null, mImageFetcherPublicacao.getImageSize());
			imgPublicacao.setOnClickListener(null);
		}
		
		// The first name and surname are joined with a single space.
		EstilosApp.estilizarUsername(getContext(), lblUsuarioNome, pObjeto.getNome() + " " + pObjeto.getSobreNome());
		// Seconds are not passed, so the time shown is built from days, hours and minutes only.
		EstilosApp.estilizarTextoClaro(
					getContext(),
					lblData,
					ComumHelper.MontarStringTempoAbreviado(
							getContext(),
							pObjeto.getDias(),
							pObjeto.getHoras(),
							pObjeto.getMinutos()));
		

		// Set after styling, so this size replaces any size the styler may apply.
		lblData.setTextSize(14);
		
		EstilosApp.estilizarTextoNormal(getContext(), lblDescricao, pObjeto.getMensagemNotificacao());
		
	}
	
	
	/**
	 * Unlike the mission adapter, only the publication id is sent, under "idmissao", with request
	 * code 601. The context must be an Activity.
	 */
	private void navegarDetalhe(NotificacaoUsuario pObjeto)

	{	
		
		Intent oIntent = new Intent(getContext(),MissoesDetalheActivity.class);
		oIntent.putExtra("idmissao", pObjeto.getIdPublicacao());
		((Activity)getContext()).startActivityForResult(oIntent, 601);	
		
			

	}	

	/**
	 * Only an exact PrincipalActivity context is asked to load more. Any other context just gets a
	 * new pagination cell.
	 */
	private View EfetuarPaginacao() {
		if (getContext().getClass().equals(PrincipalActivity.class)) {
			((PrincipalActivity) getContext()).efetuarPaginacao();
		} 

		return (RelativeLayout) ((LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.celulapaginacaolista, null);
	}
}
