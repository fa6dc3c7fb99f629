/*
 * Renders VitrinePublicacao items as cells and triggers loading of the next page. getView stores
 * the recycled view in _viewAnterior, then either fills a cell through montarCelula or, at the
 * last position, may return a paging or blank view. montarCelula reuses the recycled view when it
 * is a LinearLayout, otherwise inflates a new layout into _oLayout; montarImagem and
 * montarInformacoes repeat the same test to pick which view to search, so they only work when
 * called from montarCelula within the same getView call. setmImageFetcherInsta must be called
 * before any item with a thumbnail is shown.
 */
package com.valsatro.blogonapp.entity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsatro.blogonapp.PrincipalActivity;
import com.valsatro.blogonapp.VitrineDetalheActivity;
import com.valsatro.blogonapp.image.ImageFetcher;
import com.valsatro.blogonapp.image.RecyclingImageView;
import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.febatistacraft.R;

public class VitrinePublicacaoAdapter extends ArrayAdapter<VitrinePublicacao>{

    /**
     * The convertView of the current getView call, shared with every helper for that call.
     */
    View _viewAnterior;
	/**
	 * Page size used by getView's modulo test on the last position; it must not be 0, since it is
	 * a divisor there.
	 */
	private int totalPaginas;
	
	private ImageFetcher mImageFetcherInsta;
	
	public ImageFetcher getmImageFetcherInsta() {
		return mImageFetcherInsta;
	}
	public void setmImageFetcherInsta(ImageFetcher mImageFetcherInsta) {
		this.mImageFetcherInsta = mImageFetcherInsta;
	}
	
	private int larguraImagemInsta;
	
	public int getLarguraImagemInsta() {
		return larguraImagemInsta;
	}
	public void setLarguraImagemInsta(int larguraImagemInsta) {
		this.larguraImagemInsta = larguraImagemInsta;
	}
	
	public VitrinePublicacaoAdapter(Context context, int pTotalPaginas) {
		super(context, 0);
		
		totalPaginas = pTotalPaginas;
	}
	
	/**
	 * True only when the recycled view's exact class is LinearLayout; a subclass or any other view
	 * class makes the cell be inflated anew.
	 */
	private boolean utilizarViewAnterior()
	{
		return _viewAnterior != null && _viewAnterior.getClass().equals(LinearLayout.class);
	}
	
	@Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        final VitrinePublicacao oObjeto = getItem(position);
        
        _viewAnterior = convertView;
        
        // Every position but the last, and a single-item list, gets a cell. For the last position:
        // if (count-1) is a multiple of totalPaginas it becomes the paging view; otherwise a blank
        // View when totalPaginas < 10000, else a normal cell. Example with totalPaginas 20: 21
        // items puts position 20 on the paging view (20 % 20 == 0); 15 items leaves position 14
        // blank.
        return position != (getCount()-1)
        		 ? montarCelula(oObjeto, position)
        		 : (getCount()-1) == 0
        		 	? montarCelula(oObjeto, position)
        		 	: getCount() > 0 && (getCount()-1)%totalPaginas == 0 
		        		? EfetuarPaginacao() 
		        		: totalPaginas < 10000 
		        			? new View(getContext())
		        			: montarCelula(oObjeto, position);
    }

    View _oLayout;
	
    /**
     * Fills either the recycled view or a newly inflated one; the result has to be the same view
     * the helpers wrote into, which the final test picks.
     */
    public View montarCelula(final VitrinePublicacao pObjeto, int pPosicao){
    	
    	Log.d("Grid","Primeiro");
    	
    	if (!utilizarViewAnterior()){
    		
			// Inflated with no parent, so the root's layout parameters from the XML are not
			// applied here.
			_oLayout = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.vitrinecelulapublicacao, null);
		}
    	
    	Log.d("Grid","Segundo");
    	
    	montarImagem(pObjeto);
    	
    	montarInformacoes(pObjeto);
    	
		return !utilizarViewAnterior()
				 ? _oLayout
				 : _viewAnterior;
	}
	
	private void montarImagem(final VitrinePublicacao pObjeto){
    	
    	RecyclingImageView imgItem = null;
    	
    	if(!utilizarViewAnterior()){
    		
			imgItem = (RecyclingImageView)_oLayout.findViewById(R.id.vitrinecelulapublicacao_imgitem);
			imgItem.setBackgroundColor(getContext().getResources().getColor(R.color.CorCelula));
			
			imgItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Only a freshly inflated cell is resized, to width Largura*Reducao by height
			// Altura*Reducao, truncated to int: 640x480 with Reducao 0.5 gives 320x240. A recycled
			// cell keeps the size from its previous item.
			if(pObjeto.getImagemMiniatura() != null)
				imgItem.setLayoutParams(new RelativeLayout.LayoutParams( (int)(pObjeto.getImagemMiniatura().getLargura() * pObjeto.getImagemMiniatura().getReducao()), (int)(pObjeto.getImagemMiniatura().getAltura() * pObjeto.getImagemMiniatura().getReducao())));
		}
    	else{
    		
			imgItem = (RecyclingImageView)_viewAnterior.findViewById(R.id.vitrinecelulapublicacao_imgitem);
		}
    	
    	if(pObjeto.getImagemMiniatura() != null)
    	{
    		imgItem.setVisibility(View.VISIBLE);
    		// The thumbnail's Largura is passed as the fetcher's last argument.
    		mImageFetcherInsta.loadImage(pObjeto.getImagemMiniatura().getUrl(), imgItem, null, pObjeto.getImagemMiniatura().getLargura());
    	}
    	else
    	{
    		// INVISIBLE keeps the image's space in the layout, unlike GONE.
    		imgItem.setVisibility(View.INVISIBLE);
    	}
    	
    	//Evento
    	imgItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//Acessar a página de detalhes.
				navegarDetalhe(pObjeto);
			}
		});
	}
	
	/**
	 * Works only because VitrinePublicacao is Serializable; the whole object, lists included, goes
	 * into the "publicacao" extra.
	 */
	private void navegarDetalhe(VitrinePublicacao pObjeto) {
		
		Intent oIntent = new Intent(getContext(), VitrineDetalheActivity.class);
    	
    	//Passando os parametros para a proxima tela.
    	oIntent.putExtra("publicacao", pObjeto);
    	
    	getContext().startActivity(oIntent); 
	}
	
	private void montarInformacoes(final VitrinePublicacao pObjeto){
    	
    	TextView lblTitulo = null;
    	TextView lblPrecoInicial = null;
    	TextView lblPrecoAtual = null;
    	
    	if(!utilizarViewAnterior()){
    		 
    		lblTitulo = (TextView)_oLayout.findViewById(R.id.vitrinecelulapublicacao_lblTitulo);
        	lblPrecoInicial = (TextView)_oLayout.findViewById(R.id.vitrinecelulapublicacao_lblPrecoInicial);
        	lblPrecoAtual = (TextView)_oLayout.findViewById(R.id.vitrinecelulapublicacao_lblPrecoAtual);
		}
    	else{
    		
    		lblTitulo = (TextView)_viewAnterior.findViewById(R.id.vitrinecelulapublicacao_lblTitulo);
        	lblPrecoInicial = (TextView)_viewAnterior.findViewById(R.id.vitrinecelulapublicacao_lblPrecoInicial);
        	lblPrecoAtual = (TextView)_viewAnterior.findViewById(R.id.vitrinecelulapublicacao_lblPrecoAtual);
		}
    	
    	//Titulo
        if(pObjeto.getTitulo() != null){
        	 
        	lblTitulo.setVisibility(View.VISIBLE);
        	EstilosApp.estilizarVitrineTituloMiniatura(getContext(), lblTitulo, pObjeto.getTitulo().getTexto());
        }
        
        //PrecoInicial
        if(pObjeto.getValorInicial() != null && !pObjeto.getValorInicial().isEmpty()){
        	
        	lblPrecoInicial.setVisibility(View.VISIBLE);
        	EstilosApp.estilizarVitrinePrecoInicial(getContext(), lblPrecoInicial, pObjeto.getValorInicial());
        }
        else{
        	
        	// GONE removes the initial price from the layout, while an empty current price below
        	// only clears its text and keeps the space.
        	lblPrecoInicial.setVisibility(View.GONE);
        }
        
        //PrecoAtual
        if(pObjeto.getValorAtual() != null && !pObjeto.getValorAtual().isEmpty())
            EstilosApp.estilizarVitrinePreco(getContext(), lblPrecoAtual, pObjeto.getValorAtual());
        else
            lblPrecoAtual.setText("");
        
        //Evento
        lblTitulo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//Acessar a página de detalhes.
				navegarDetalhe(pObjeto);
			}
		});
        
        lblPrecoInicial.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//Acessar a página de detalhes.
				navegarDetalhe(pObjeto);
			}
		});
        
        lblPrecoAtual.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//Acessar a página de detalhes.
				navegarDetalhe(pObjeto);
			}
		});
	}
	
	/**
	 * Asks the host for the next page only when the context's exact class is PrincipalActivity; in
	 * every case it returns a newly inflated paging cell for the last position.
	 */
	private View EfetuarPaginacao(){
		
		if(getContext().getClass().equals(PrincipalActivity.class)){
			
			((PrincipalActivity)getContext()).efetuarPaginacao();
		}
		
		//Retorna o objeto de paginacao
		return (RelativeLayout) ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.celulapaginacaolista, null);
	}
}
