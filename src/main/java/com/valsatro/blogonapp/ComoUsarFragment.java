/*
 * Builds one tutorial page: newInstance stores an image resource id, title and subtitle in the
 * fragment's arguments, and onCreateView reads them back to fill and style the page layout.
 * Keeping them in arguments instead of fields lets Android restore them when it recreates the
 * fragment.
 */
package com.valsatro.blogonapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.febatistacraft.R;

public class ComoUsarFragment extends Fragment 
{
    public static final String IMAGEM = "IMAGEM";
    public static final String TITULO = "TITULO";
    public static final String SUBTITULO = "SUBTITULO";

    public static final ComoUsarFragment newInstance(int pImagem, String pTitulo, String pSubTitulo)
    {
    	ComoUsarFragment f = new ComoUsarFragment();
        // The 1 is only an initial capacity; the Bundle grows to hold all three values.
        Bundle bdl = new Bundle(1);
        bdl.putInt(IMAGEM, pImagem);
		bdl.putString(TITULO, pTitulo);
		bdl.putString(SUBTITULO, pSubTitulo);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
    {
    	int imagem = getArguments().getInt(IMAGEM);
    	String titulo = getArguments().getString(TITULO);
    	String subtitulo = getArguments().getString(SUBTITULO);
    	
        View v = inflater.inflate(R.layout.comousarimagem, container, false);
        
        //imagem
        ImageView imgExplicacao = (ImageView) v.findViewById(R.id.comousar_imgexplicacao);
        // An id of 0 or less hides the image but keeps its space, so the title and subtitle do not
        // move.
        if(imagem>0)
        {
        	imgExplicacao.setVisibility(View.VISIBLE);
        	imgExplicacao.setImageResource(imagem);
        }
        else
        {
        	imgExplicacao.setVisibility(View.INVISIBLE);
        }
        
        //titulo
        TextView lblTitulo = (TextView) v.findViewById(R.id.comousar_lbltitulo);
        EstilosApp.estilizarTituloComoFunciona(getActivity(), lblTitulo, titulo);
        
        //descricao
        TextView lblSubTitulo = (TextView) v.findViewById(R.id.comousar_lblsubtitulo);
        EstilosApp.estilizarSubTituloComoFunciona(getActivity(), lblSubTitulo, subtitulo);
        
        return v;
    }
}
