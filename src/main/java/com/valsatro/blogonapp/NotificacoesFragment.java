/*
 * Builds a list of notification switches for this device. onCreateView starts obterRestricoes,
 * which loads the device's turned-off notification codes from ProxySocialBox on a worker thread
 * and, once a list arrives, calls montarTela on the UI thread. montarTela picks the rows from the
 * modules in the stored side menu and from whether the blog URL is set, and CriarMenuItem appends
 * one row per notification type to rootView. Each switch starts on unless its code is in
 * listaRestricao, and toggling it adds or removes that restriction on the server from a new
 * thread.
 */
package com.valsatro.blogonapp;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.valsatro.blogonapp.entity.EnumModulo;
import com.valsatro.blogonapp.entity.EnumNotificacao;
import com.valsatro.blogonapp.entity.MenuLateral;
import com.valsatro.blogonapp.entity.MenuLateralAdapter;
import com.valsatro.blogonapp.proxy.ProxyBlog;
import com.valsatro.blogonapp.proxy.ProxySocialBox;
import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

import java.util.List;

public class NotificacoesFragment extends Fragment {

	private LinearLayout rootView;
	private ProgressBar loadingItens;
	/**
	 * Notification codes, as strings, that the device has turned off; set by the worker thread and
	 * read by CriarMenuItem, so rows are built only once it is non-null.
	 */
	private List<String> listaRestricao;
	/**
	 * Local app settings; montarTela reads the side menu from it.
	 */
	InfosAplicativoLocal oInfoLocal;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//Montando o rootView
		rootView = (LinearLayout)inflater.inflate(R.layout.maiscontato, container, false);
		
        //Objeto local
        oInfoLocal = new InfosAplicativoLocal(getActivity());
        
        //Obtendo os controles
        loadingItens = (ProgressBar) rootView.findViewById(R.id.notificacoes_loadingitens);
        
        //Estilizando os controles
        EstilosApp.estilizarLoading(getActivity(), loadingItens);
        
        //Obter Restricoes
        obterRestricoes();
        
        return rootView;
	}
	
	/**
	 * Ler as restricoes do dispositivo
	 */
	private void obterRestricoes(){
		loadingItens.setVisibility(View.VISIBLE);
		// The activity is kept here, because getActivity returns null once the user has left.
		final Activity oActivity = getActivity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				ProxySocialBox proxy = new ProxySocialBox(oActivity);
				// Blocking call made off the UI thread; the field is written before the post back
				// to the UI thread reads it.
				listaRestricao = proxy.ObterRestricaoNotificacaoPorDispositivo();
				oActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A null list starts another request, and this repeats until a list
						// arrives. The spinner stays visible meanwhile. Nothing is done once the
						// fragment has left the screen.
						if (!isAdded())
							return;
						if (listaRestricao != null)
							montarTela();
						else
							obterRestricoes();
					}
				});
			}
		}).start();
	}
	
	/**
	 * Cria a list de itens
	 */
	private void montarTela() {

		//Constante
		final int padrao = (int) (15 * getActivity().getResources().getDisplayMetrics().density);
		
		//Primeiro menu
		int marginSuperior = padrao;
				
		// One flag per module found among the side menu items; each item sets at most one, and
		// other modules are ignored.
		boolean possuiFacebook = false;
		boolean possuiInstagram = false;
		boolean possuiYoutube = false;
		boolean possuiMissoes = false;
		
		// A missing or empty side menu leaves all four flags false, so only the Blog row can
		// appear.
		MenuLateralAdapter listaMenus = oInfoLocal.obterGeral_MenuLateral();
		if (listaMenus != null && listaMenus.getCount() > 0){
			
			for (int i = 0; i < listaMenus.getCount(); i++){
				MenuLateral menuSelecionado = listaMenus.getItem(i);
				if (menuSelecionado.getModulo() == EnumModulo.Youtube.getValue())
					possuiYoutube = true;
				else if (menuSelecionado.getModulo() == EnumModulo.Instagram.getValue())
					possuiInstagram = true;
				else if (menuSelecionado.getModulo() == EnumModulo.Facebook.getValue())
					possuiFacebook = true;
				else if (menuSelecionado.getModulo() == EnumModulo.Desafios.getValue())
					possuiMissoes = true;
			}
		}
		
		// Rows go in a fixed order: Youtube, Instagram, Facebook, missions, Blog. Only the first
		// row added keeps the 15 dp top margin, because each branch zeroes marginSuperior after
		// adding. With only Instagram and Facebook on a density 2.0 screen, Instagram gets a 30 px
		// margin and Facebook 0.
		if (possuiYoutube){
			CriarMenuItem("Youtube", marginSuperior, String.valueOf(EnumNotificacao.Youtube.getValue()));
			marginSuperior = 0;
		}
		
		if (possuiInstagram){
			CriarMenuItem("Instagram", marginSuperior, String.valueOf(EnumNotificacao.Instagram.getValue()));
			marginSuperior = 0;
		}

		if (possuiFacebook){
			CriarMenuItem("Facebook", marginSuperior, String.valueOf(EnumNotificacao.Facebook.getValue()));
			marginSuperior = 0;
		}
		
		// Missions adds two rows, one for new missions and one for likes, each with its own
		// notification code.
		if (possuiMissoes){
			CriarMenuItem(getActivity().getString(R.string.MissoesNotificacaoNovo), marginSuperior, String.valueOf(EnumNotificacao.Missoes_NovaMissao.getValue()));
			marginSuperior = 0;
			CriarMenuItem(getActivity().getString(R.string.MissoesNotificacaoLike), marginSuperior, String.valueOf(EnumNotificacao.Missoes_Curtiu.getValue()));
		}
		
		// The Blog row depends on the proxy's main blog URL, not on the side menu; if it is the
		// only row, it gets the top margin.
		if (ProxyBlog.BLOG_URL_PRINCIPAL != null && ProxyBlog.BLOG_URL_PRINCIPAL.length() > 0)
			CriarMenuItem("Blog", marginSuperior, String.valueOf(EnumNotificacao.Blog.getValue()));

		//Parando o loading
		loadingItens.setVisibility(View.GONE);
	}
	
	private void CriarMenuItem(String pNome, final int pMarginTop, final String pNotificacao){
		
		// Dp sizes turned into pixels: at density 2.0, padrao is 30 px and the row height altura
		// is 90 px.
		final int padrao = (int) (15 * getActivity().getResources().getDisplayMetrics().density);
		final int altura = (int) (45 * getActivity().getResources().getDisplayMetrics().density);
		
		//View Principal
		final RelativeLayout viewPrincipal = new RelativeLayout(getActivity());
		viewPrincipal.setBackgroundColor(getActivity().getResources().getColor(R.color.CorBranco));
		
		//Setando os layouts
    	LinearLayout.LayoutParams layoutViewPrincipal = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Only the top margin varies, so the gap appears above the first row alone.
		layoutViewPrincipal.setMargins(0, pMarginTop, 0, 0);
		layoutViewPrincipal.height = altura;
		viewPrincipal.setLayoutParams(layoutViewPrincipal);
		
		//Texto
    	final TextView lblTexto = new TextView(getActivity());
    	RelativeLayout.LayoutParams layoutTexto = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    	layoutTexto.setMargins(0, 0, 0, 0);
    	layoutTexto.height = altura;
    	layoutTexto.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
    	lblTexto.setLayoutParams(layoutTexto);
    	EstilosApp.estilizarContato(getActivity(), lblTexto, pNome);
    	viewPrincipal.addView(lblTexto);
		
    	//Switch de Notificacao
		final Switch swtPrincipal = new Switch(getActivity());
    	RelativeLayout.LayoutParams layoutSwitch = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	layoutSwitch.setMargins(0, 0, padrao, 0);
    	layoutSwitch.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
    	layoutSwitch.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
    	swtPrincipal.setLayoutParams(layoutSwitch);
    	// The initial state is set before the listener is attached, so showing the saved state
    	// sends no request; a code found in listaRestricao shows the switch off.
    	swtPrincipal.setChecked(!listaRestricao.contains(pNotificacao));
    	
    	//Evento de Click
    	swtPrincipal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Turning the switch on removes the restriction for this type, and turning it off
				// adds one. Each call runs on its own thread, with the activity kept here.
				final Activity oActivity = getActivity();
				if (isChecked){
					new Thread(new Runnable() {
						@Override
						public void run() {
							ProxySocialBox proxy = new ProxySocialBox(oActivity);
							// pNotificacao holds the enum value as a decimal string, so
							// Integer.valueOf gives back the int code passed to the proxy.
							proxy.ExcluirRestricaoNotificacao(Integer.valueOf(pNotificacao));
						}
					}).start();					
				}else{
					new Thread(new Runnable() {
						@Override
						public void run() {
							ProxySocialBox proxy = new ProxySocialBox(oActivity);
							proxy.IncluirRestricaoNotificacao(Integer.valueOf(pNotificacao));
						}
					}).start();
				}
			}
		});
    	
    	viewPrincipal.addView(swtPrincipal);
		
    	//Linha (view)
		View viewLinha = new View(getActivity());
		viewLinha.setBackgroundColor(getActivity().getResources().getColor(R.color.CorBordaLinha));
		RelativeLayout.LayoutParams layoutLinha = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutLinha.setMargins(0, 0, 0, 0);
		// A 1 dp divider pinned to the bottom of the row; at density 2.0 it is 2 px tall.
		layoutLinha.height = (int) (1 * getActivity().getResources().getDisplayMetrics().density);
		layoutLinha.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		layoutLinha.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
    	viewLinha.setLayoutParams(layoutLinha);
    	viewPrincipal.addView(viewLinha);
    	
    	//Adicionar os itens no Layout Principal
    	rootView.addView(viewPrincipal);
	}
}
