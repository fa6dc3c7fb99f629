/*
 * Fills a list with BlogLink rows, building each row from a new inflation of the partner-cell
 * layout. The label is styled with the link text, and the arrow image gets a recoloured drawable.
 * Tapping the label sends an ACTION_VIEW intent for the link's URL.
 */
package com.valsatro.blogonapp.entity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.febatistacraft.R;

public class BlogLinkAdapter extends ArrayAdapter<BlogLink> 
{

	/**
	 * Holds only the row built most recently; each call to montarCelula overwrites it.
	 */
	private LinearLayout _oLayout;
	
	public BlogLinkAdapter(Context context) 
	{
		// Resource id 0, since getView inflates its own layout instead of using ArrayAdapter's
		// default view.
		super(context, 0);
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
	    // Obtido a partir da posição
	    final BlogLink oObjeto = getItem(position);
	    // A célula é sempre montada de novo
	    return montarCelula(oObjeto);
    }

    public View montarCelula(final BlogLink pObjeto)
    {
    	//Obtemos o layout do item
		_oLayout = (LinearLayout)((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.maiscelulaparceiros, null);
    	
		//Obtemos os labels
    	TextView lblParceiro = (TextView) _oLayout.findViewById(R.id.maiscelulaparceiro_lblparceiro);
    	
    	ImageView imgSeta = (ImageView) _oLayout.findViewById(R.id.maiscelulaparceiro_imgseta);
    	imgSeta.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), R.drawable.setinha));
    	
		//estilos
		EstilosApp.estilizarCurtidas(getContext(), lblParceiro, pObjeto.getTexto());

		//evento no touch
		lblParceiro.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The link's URL is parsed as is and opened by whatever app handles viewing that
				// URI.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pObjeto.getUrl()));
				getContext().startActivity(browserIntent);
			}
		});
		
		return _oLayout;
    	
    }
    
}
