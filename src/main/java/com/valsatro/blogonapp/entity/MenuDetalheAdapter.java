/*
 * Shows a pick-one list inside an activity. Each item with text becomes a cell, and the item whose
 * value matches _valorSelecionado, ignoring case, gets a bold style and a check icon. Tapping
 * either the label or the icon sends that value back through setResult and finishes the host
 * activity, which must therefore be the adapter's context.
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
import android.widget.TextView;

import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.febatistacraft.R;

public class MenuDetalheAdapter extends ArrayAdapter<MenuLateral> {

    private LinearLayout _oLayout;
    private String _valorSelecionado;

    public String getValorSelecionado() {
        return _valorSelecionado;
    }

    public void setValorSelecionado(String _valorSelecionado) {
        this._valorSelecionado = _valorSelecionado;
    }

    public MenuDetalheAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuLateral oObjeto = getItem(position);
        // Items with null or empty text still take a row, but they show an empty View.
        return (oObjeto.getTexto() != null && !oObjeto.getTexto().isEmpty()) ?  montarCelula(oObjeto) : new View(getContext());
    }

    /**
     * Inflates a new cell on every call, because convertView is ignored; _oLayout only holds the
     * latest cell.
     */
    public View montarCelula(final MenuLateral pObjeto){

        LayoutInflater vi = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _oLayout = (LinearLayout) vi.inflate(R.layout.celulamenudetalhe,
                null);

        View viewMenu = _oLayout.findViewById(R.id.celulamenudetalhe_viewitem);
        TextView lblDescricao = (TextView) _oLayout.findViewById(R.id.celulamenudetalhe_lbldescricao);
        ImageView imgSelecionado = (ImageView) _oLayout.findViewById(R.id.celulamenudetalhe_imgselecionado);

        _oLayout.setBackgroundColor(getContext().getResources().getColor(R.color.CorBranco));
        viewMenu.setBackgroundColor(getContext().getResources().getColor(R.color.CorBranco));

        // getValor must be non-null or this throws; a null _valorSelecionado simply matches
        // nothing.
        EstilosApp.estilizarMenuDetalheItem(getContext(), lblDescricao, pObjeto.getTexto(), pObjeto.getValor().equalsIgnoreCase(_valorSelecionado));

        if (pObjeto.getValor().equalsIgnoreCase(_valorSelecionado)){
            imgSelecionado.setVisibility(View.VISIBLE);
            imgSelecionado.setImageDrawable(EstilosApp.alterarCorImagem(getContext(), R.drawable.ok));
        }else{
            imgSelecionado.setVisibility(View.INVISIBLE);
        }

        lblDescricao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retornarValor(pObjeto);
            }
        });
        // The check icon repeats the label's listener, so both return the same value.
        imgSelecionado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retornarValor(pObjeto);
            }
        });

        return _oLayout;
    }

    //Retorna para principal o item selecionado
    private void retornarValor(MenuLateral pObjeto) {

        // The caller reads the chosen value from the "valorSelecionado" extra in its activity
        // result.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("valorSelecionado", pObjeto.getValor());
        ((Activity)getContext()).setResult(Activity.RESULT_OK, returnIntent);
        ((Activity)getContext()).finish();

    }


}
