/*
 * Builds the cells for a list of Missao items. Each position becomes a filled cell with an image
 * and like controls, an invisible placeholder, or, at the last position, a pagination cell that
 * asks the host activity for more items. getView stores convertView in _viewAnterior, and every
 * builder calls utilizarViewAnterior to choose between reusing that view and inflating a new one
 * into _oLayout. Because those two fields are shared, montarImagem and montarCurtir only work
 * after montarCelula has picked the layout in the same getView call. Tapping the image opens the
 * detail screen. Tapping a like control toggles the like, or opens login when nobody is logged in.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsatro.blogonapp.MissoesDetalheActivity;
import com.valsatro.blogonapp.MissoesLoginActivity;
import com.valsatro.blogonapp.MissoesParticipacoesActivity;
import com.valsatro.blogonapp.PrincipalActivity;
import com.valsatro.blogonapp.image.ImageFetcher;
import com.valsatro.blogonapp.image.RecyclingImageView;
import com.valsatro.blogonapp.proxy.ProxyMissao;
import com.valsatro.blogonapp.util.AppGoogleAnalytics;
import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

public class MissaoParticipacaoAdapter extends ArrayAdapter<Missao> {
	
	
	
	/**
	 * Must be set through the setter before any filled cell is built, because montarImagem
	 * dereferences it without a null check.
	 */
	private ImageFetcher mImageFetcherMissao;
	
	

	public ImageFetcher getmImageFetcherMissao() {
		return mImageFetcherMissao;
	}

	public void setmImageFetcherMissao(ImageFetcher mImageFetcherMissao) {
		this.mImageFetcherMissao = mImageFetcherMissao;
	}

	/**
	 * Holds the convertView of the getView call in progress, which every builder reads.
	 */
	View _viewAnterior;
	/**
	 * Holds the newly inflated cell when _viewAnterior cannot be reused. It is overwritten on each
	 * such inflate.
	 */
	View _oLayout;
	/**
	 * Page size shared by all instances. Pagination is requested only when the item count is an
	 * exact multiple of it.
	 */
	static int totalPaginas = 21;

	public MissaoParticipacaoAdapter(Context context) {
		super(context, 0);
	}
	
	/**
	 * Reuse happens only when the recycled view's class is exactly LinearLayout. The pagination
	 * cell is cast to RelativeLayout, so it never passes this test, and any other type also forces
	 * a fresh inflate.
	 */
	private boolean utilizarViewAnterior()
	{
		return
				_viewAnterior != null &&
				_viewAnterior.getClass().equals(LinearLayout.class);
	}

	/**
	 * Example: with 42 items, position 41 gives 42 % 21 == 0, so the next page is requested. With
	 * 30 items, position 29 gets an invisible cell. Any other position whose item has id 0 is also
	 * invisible. The last item itself is never drawn as a filled cell.
	 */
	public View getView(int position, View convertView, ViewGroup container) {
		Missao oObjeto = getItem(position);
		// Must be stored before any builder runs, because the builders read the field instead of
		// taking a parameter.
		_viewAnterior = convertView;

		// The last cell loads the next page when the current page is full
		return position == getCount() - 1 ?
				getCount() > 0 && 
				(getCount() % totalPaginas) == 0 ?
				EfetuarPaginacao() : montarCelulaVazia() :
				oObjeto.getId() == 0 ? montarCelulaVazia() :
						montarCelula(oObjeto, position);
	}
	/**
	 * The result of utilizarViewAnterior cannot change during this call, because only getView
	 * assigns _viewAnterior. The repeated checks therefore all pick the same view.
	 */
	public View montarCelula(Missao pObjeto, int pPosicao) {

		if (!utilizarViewAnterior()) {
			_oLayout = ((LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(
							R.layout.celulamissaoparticipacao, null);
		}

		// A recycled cell may have been hidden by montarCelulaVazia, so its visibility must be
		// restored.
		if (!utilizarViewAnterior()) {
			_oLayout.setVisibility(View.VISIBLE);
		}
		else {
			_viewAnterior.setVisibility(View.VISIBLE);
		}

		montarImagem(pObjeto);
		montarCurtir(pObjeto);
		return (!utilizarViewAnterior()) ? _oLayout : _viewAnterior;
	}
	/**
	 * Uses INVISIBLE rather than GONE, so the cell still takes up its space in the layout while
	 * showing nothing.
	 */
	public View montarCelulaVazia()
	{
	
		if (!utilizarViewAnterior())
		{
			_oLayout = ((LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.celulamissaoparticipacao, null);
			_oLayout.setVisibility(View.INVISIBLE);
		}
		
		if (!utilizarViewAnterior())
		{
			_oLayout.setVisibility(View.INVISIBLE);
		}
		else {
			_viewAnterior.setVisibility(View.INVISIBLE);
		}
		
		return (!utilizarViewAnterior()) ? _oLayout : _viewAnterior;

		
	}
	/**
	 * A freshly inflated cell gets its background, crop mode and square size from the fetcher. A
	 * reused cell keeps the settings it was given when first inflated.
	 */
	private void montarImagem(final Missao pObjeto)
	{
		
		RecyclingImageView imgicon;
		ImageView imgVideo;
		
		if (!utilizarViewAnterior())
		{
			 imgicon = (RecyclingImageView) _oLayout.findViewById(
					R.id.celulamissaoparticipacao_imgitem);
			 imgicon.setBackgroundColor(getContext().getResources().getColor(R.color.CorCelula));
			 imgicon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			 imgicon.setLayoutParams(new RelativeLayout.LayoutParams(mImageFetcherMissao.getImageSize(), mImageFetcherMissao.getImageSize()));
			 imgVideo = (ImageView) _oLayout.findViewById(
						R.id.celulamissaoparticipacao_imgvideo);
		}
		else {
			
			 imgicon = (RecyclingImageView) _viewAnterior.findViewById(
					R.id.celulamissaoparticipacao_imgitem);
			 imgVideo = (ImageView) _viewAnterior.findViewById(
						R.id.celulamissaoparticipacao_imgvideo);
			
		}
		
		
		// The video indicator is always hidden for these cells.
		imgVideo.setVisibility(View.INVISIBLE);
		
		mImageFetcherMissao.loadImage(pObjeto.getImagemPublicacao(), imgicon,null,
				mImageFetcherMissao.getImageSize());
		
		

		
	
		// The listener is replaced on every bind, so a recycled cell opens the mission it
		// currently shows.
		imgicon.setOnClickListener(new View.OnClickListener() {
			
			
			public void onClick(View v) {
				
				navegarDetalhe(pObjeto);
				
			}
		});
		
		

		
		
	}
	
	/**
	 * Sends the whole Missao object under "missao" with request code 601. The context must be an
	 * Activity, or the cast throws.
	 */
	private void navegarDetalhe(Missao pObjeto)
	{
		Intent oIntent = new Intent(getContext(),MissoesDetalheActivity.class);
		oIntent.putExtra("missao", pObjeto);
		((Activity)getContext()).startActivityForResult(oIntent, 601);	
		
		

	}
	
	/**
	 * Styles the like area from isCurtiu. Any of its three views triggers the same Curtir call.
	 */
	private void montarCurtir(final Missao pObjeto)
	{
		View viewCurtir;
		ImageView imgCurtir;
		TextView lblCurtir;
		
		if (!utilizarViewAnterior())
		{
			viewCurtir = _oLayout.findViewById(R.id.celulamissaoparticipacao_viewcurtir);
			imgCurtir = (ImageView) _oLayout.findViewById(R.id.celulamissaoparticipacao_imgcurtir);
			lblCurtir = (TextView) _oLayout.findViewById(R.id.celulamissaoparticipacao_lblcurtir);
		}
		else {
			viewCurtir = _viewAnterior.findViewById(R.id.celulamissaoparticipacao_viewcurtir);
			imgCurtir = (ImageView) _viewAnterior.findViewById(R.id.celulamissaoparticipacao_imgcurtir);
			lblCurtir = (TextView) _viewAnterior.findViewById(R.id.celulamissaoparticipacao_lblcurtir);
		}
		
		
		EstilosApp.estilizarCurtir(getContext(), viewCurtir, lblCurtir, imgCurtir, pObjeto.isCurtiu());
		
		// These final copies are needed because the anonymous listeners can only capture final
		// locals.
		final View viewCurtirFinal = viewCurtir;
		final ImageView imgCurtirFinal = imgCurtir;
		final TextView lblCurtirFinal = lblCurtir;
		
		viewCurtir.setOnClickListener(new View.OnClickListener() {
			
			
			public void onClick(View v) {
				
				Curtir(pObjeto,viewCurtirFinal,imgCurtirFinal,lblCurtirFinal );
				
			}
		});
		
		imgCurtir.setOnClickListener(new View.OnClickListener() {
			
			
			public void onClick(View v) {
				Curtir(pObjeto,viewCurtirFinal,imgCurtirFinal,lblCurtirFinal );
				
			}
		});
		
		lblCurtir.setOnClickListener(new View.OnClickListener() {
			
			
			public void onClick(View v) {
				
				Curtir(pObjeto,viewCurtirFinal,imgCurtirFinal,lblCurtirFinal );
				
			}
		});
		
		
	}
	
	/**
	 * A stored user id of 0 or less opens the login screen. Otherwise the like is toggled locally
	 * first, so the UI responds at once.
	 */
	private void Curtir(final Missao pObjeto,View viewCurtir, ImageView imgCurtir, TextView lblCurtir )
	{
		InfosAplicativoLocal oInfo = new InfosAplicativoLocal(getContext());
		
		int idUsuarioLogado = oInfo.obterDesafios_IdUsuarioLogado();
		
		if (idUsuarioLogado <= 0)
		{
			Intent oIntent = new Intent(getContext(), MissoesLoginActivity.class);
			((Activity)getContext()).startActivityForResult(oIntent, 601);	
		}
		else {
			
			AppGoogleAnalytics.registrarEventoTela((Activity)getContext(), "missoes_curtir", String.valueOf(pObjeto.getId()));
			
			pObjeto.setCurtiu(!pObjeto.isCurtiu());
			// Example: curtiu false with a total of 5 becomes true with 6. A second tap gives
			// false with 5.
			pObjeto.setTotalCurtir(pObjeto.getTotalCurtir() + (pObjeto.isCurtiu() ? 1 : -1));
			
			EstilosApp.estilizarCurtir(getContext(), viewCurtir, lblCurtir, imgCurtir, pObjeto.isCurtiu());
			
			// The server call runs on a new thread to keep network work off the UI thread. Its
			// result is not read here.
			new Thread(new Runnable() {
				
				
				public void run() {
					
					ProxyMissao proxy = new ProxyMissao((Activity)getContext());
					
					if (pObjeto.isCurtiu())
					{
						proxy.CurtirPublicacao(pObjeto.getId());
					}
					else {
						proxy.ExcluirCurtirPublicacao(pObjeto.getId());
					}
				}
			}).start();

			
		}
		
	}

	/**
	 * Only an exact PrincipalActivity or MissoesParticipacoesActivity context is asked to load the
	 * next page. Any other context just gets the pagination cell.
	 */
	private View EfetuarPaginacao() {
		if(getContext().getClass().equals(PrincipalActivity.class)) {
			((PrincipalActivity) getContext()).efetuarPaginacao();
		}
		else if(getContext().getClass().equals(MissoesParticipacoesActivity.class)) {
			((MissoesParticipacoesActivity) getContext()).efetuarPaginacao();
		}
		
		return (RelativeLayout) ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.celulapaginacaolista, null);
	}
}
