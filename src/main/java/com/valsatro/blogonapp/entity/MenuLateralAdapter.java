/*
 * Draws the side menu, inflating a fresh row for each item with its text, a tinted icon and a
 * notification badge. Selection comes from each item's own flag, not from _valorSelecionado. A tap
 * on the label or the row area goes to retornarValor. That method opens a browser for three module
 * codes and otherwise asks PrincipalActivity to select the item's position.
 */
package com.valsatro.blogonapp.entity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsatro.blogonapp.PrincipalActivity;
import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.febatistacraft.R;

public class MenuLateralAdapter extends ArrayAdapter<MenuLateral> {

    private LinearLayout _oLayout;
    private String _valorSelecionado;

    public String getValorSelecionado() {
        return _valorSelecionado;
    }

    public void setValorSelecionado(String _valorSelecionado) {
        this._valorSelecionado = _valorSelecionado;
    }

    public MenuLateralAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuLateral oObjeto = getItem(position);
        // convertView is ignored, so every call inflates a new row.
        return montarCelula(oObjeto);
    }

    public View montarCelula(final MenuLateral pObjeto){

        LayoutInflater vi = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _oLayout = (LinearLayout) vi.inflate(R.layout.celulamenu,
                null);

        View viewMenu = _oLayout.findViewById(R.id.celulamenu_viewitem);
        TextView lblMenu = (TextView) _oLayout.findViewById(R.id.celulamenu_lblitem);
        ImageView imgMenu = (ImageView) _oLayout.findViewById(R.id.celulamenu_imgmenu);
        TextView lblNotificacao = (TextView) _oLayout.findViewById(R.id.celulamenu_lblnotificacao);

        // These views are made non-focusable so they do not take focus away from the list row.
        viewMenu.setFocusable(false);
        lblMenu.setFocusable(false);
        imgMenu.setFocusable(false);

        _oLayout.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
        viewMenu.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));

        EstilosApp.estilizarMenuLateral(getContext(), lblMenu, pObjeto.getTexto(), pObjeto.isSelecionado());

        // The badge always gets the count's text, "0" included; only the visibility below hides
        // it, and INVISIBLE keeps its space.
        EstilosApp.estilizarMenuLateral(getContext(), lblNotificacao, String.valueOf(pObjeto.getNotificacoes()), pObjeto.isSelecionado());

        if (pObjeto.getNotificacoes() > 0){
            lblNotificacao.setVisibility(View.VISIBLE);
        }else{
            lblNotificacao.setVisibility(View.INVISIBLE);
        }

        Drawable imagemIcone = null;
        // Selected items use the one-argument tint overload; the others pass false.
        if (pObjeto.isSelecionado()){
            imagemIcone = EstilosApp.alterarCorImagem(getContext(), pObjeto.getImagem());
        }else{
            imagemIcone = EstilosApp.alterarCorImagem(getContext(), pObjeto.getImagem(), false);
        }

        // mutate() keeps tint changes on this icon from spreading to other drawables that share
        // the same resource state.
        imgMenu.setImageDrawable(imagemIcone.mutate());

        // The icon has no listener of its own; only the label and the row area react to taps.
        lblMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retornarValor(pObjeto);
            }
        });

        viewMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retornarValor(pObjeto);
            }
        });

        return _oLayout;
    }

    //Retorna para principal o item selecionado
    private void retornarValor(MenuLateral pObjeto) {

        // The checks run in order, and the first matching module wins. The browser cases need an
        // Activity context, and the store case builds its URL from getPackageName().
        if (pObjeto.getModulo() == EnumModulo.PoweredBy.getValue()){
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.poweredby.example"));
            ((Activity)getContext()).startActivity(browserIntent);
        }else if(pObjeto.getModulo() == EnumModulo.AvaliarAplicativo.getValue()){
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getContext().getPackageName()));
            ((Activity)getContext()).startActivity(browserIntent);
        }else if(pObjeto.getModulo() == EnumModulo.Anuncie.getValue()){
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.poweredby.example/anuncie.html"));
            ((Activity)getContext()).startActivity(browserIntent);
        }else if (getContext().getClass().equals(PrincipalActivity.class)) {
            ((PrincipalActivity)getContext()).selecionarMenu(getPosition(pObjeto));
        }
    }




}
