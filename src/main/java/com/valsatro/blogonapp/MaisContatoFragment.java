/*
 * Builds a vertical list of contact rows in code. A site row and an email row come first when
 * those values are stored, then one row for each side-menu entry whose module is YouTube,
 * Instagram, Facebook, Twitter or Blog. Every row is a white 45 dp line with its label, a tinted
 * arrow and a 1 dp bottom divider. Only the first row added gets a 15 dp top margin. Clicking a
 * row opens its URL in a browser, or starts an email chooser, or for Instagram looks the user up
 * on a worker thread and then opens the profile page.
 */
package com.valsatro.blogonapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsatro.blogonapp.entity.AcaoPrincipal;
import com.valsatro.blogonapp.entity.EnumModulo;
import com.valsatro.blogonapp.entity.MenuLateral;
import com.valsatro.blogonapp.entity.MenuLateralAdapter;
import com.valsatro.blogonapp.proxy.ProxyBlog;
import com.valsatro.blogonapp.proxy.ProxyInstagram;
import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

public class MaisContatoFragment extends Fragment  {
	
	private LinearLayout rootView;
	private ProgressBar loadingItens;
	
	InfosAplicativoLocal oInfoLocal;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) 
    {
    	rootView = (LinearLayout) inflater.inflate(R.layout.maiscontato, container, false);
    	
    	loadingItens = (ProgressBar)rootView.findViewById(R.id.notificacoes_loadingitens);
    	// The rows are built synchronously below, so the spinner is hidden from the start.
    	loadingItens.setVisibility(View.GONE);
    	
		oInfoLocal = new InfosAplicativoLocal(getActivity());
		
		// A 15 dp gap converted to pixels: density 2.0 gives 30 px. Each branch passes it to its
		// row and then zeroes it, so only the first row added gets the gap.
		int margemTopo = (int)(15 * getActivity().getResources().getDisplayMetrics().density);
		
		if(oInfoLocal.obterContatos_Site() != null && !oInfoLocal.obterContatos_Site().isEmpty())
		{
			CriarMenuItem("Site", oInfoLocal.obterContatos_Site(), "", margemTopo, false);
			margemTopo = 0;
		}
		
		if(oInfoLocal.obterContatos_Email() != null && !oInfoLocal.obterContatos_Email().isEmpty())
		{
			// The URL is empty here, so CriarMenuItem falls through to its mailto branch.
			CriarMenuItem("Email", "", oInfoLocal.obterContatos_Email(), margemTopo, false);
			margemTopo = 0;
		}
		
		// Entries whose module matches none of the branches below get no row.
		MenuLateralAdapter listaMenus = oInfoLocal.obterGeral_MenuLateral();
		if(listaMenus != null && listaMenus.getCount() > 0)
		{
			MenuLateral menuSelecionado;
			String urlMenu;
			boolean instagram;
			
			for(int i = 0; i < listaMenus.getCount(); i++)
			{
				menuSelecionado = listaMenus.getItem(i);
				instagram = false;
				
				if(menuSelecionado.getModulo() == EnumModulo.Youtube.getValue())
				{
					// The entry's value is appended as a YouTube channel id.
					urlMenu = "https://www.youtube.com/channel/" + menuSelecionado.getValor();
					CriarMenuItem(menuSelecionado.getTexto(), urlMenu, "", margemTopo, instagram);
					margemTopo = 0;
				}
				else if(menuSelecionado.getModulo() == EnumModulo.Instagram.getValue())
				{
					instagram = true;
					// The raw value is passed on as pUrl, but with the instagram flag set
					// CriarMenuItem uses it only as the lookup argument for ObterUsuario.
					urlMenu = menuSelecionado.getValor();
					CriarMenuItem(menuSelecionado.getTexto(), urlMenu, "", margemTopo, instagram);
					margemTopo = 0;
				}
				else if (menuSelecionado.getModulo() == EnumModulo.Facebook.getValue())
				{
					urlMenu = "http://www.facebook.com/" + menuSelecionado.getValor();
					CriarMenuItem(menuSelecionado.getTexto(), urlMenu, "", margemTopo, instagram);
					margemTopo = 0;
				}
				else if(menuSelecionado.getModulo() == EnumModulo.Twitter.getValue())
				{
					// Twitter's user intent URL takes the value as a numeric user id.
					urlMenu = "https://twitter.com/intent/user?user_id=" + menuSelecionado.getValor();
					CriarMenuItem(menuSelecionado.getTexto(), urlMenu, "", margemTopo, instagram);
					margemTopo = 0;
				}
				else if(menuSelecionado.getModulo() == EnumModulo.Blog.getValue())
				{
					// Blog rows ignore the entry's value and always open
					// ProxyBlog.BLOG_URL_PRINCIPAL.
					urlMenu = ProxyBlog.BLOG_URL_PRINCIPAL;
					CriarMenuItem(menuSelecionado.getTexto(), urlMenu, "", margemTopo, instagram);	
					margemTopo = 0;
				}
			}
		}
    	
        return rootView;
    }
    
    /**
     * Appends one row to rootView. The click action is chosen in this order: pInstagram first,
     * then a non-empty pUrl, else a mailto for pEmail.
     */
    private void CriarMenuItem(String pNome, final String pUrl, final String pEmail, int pMarginTop, final boolean pInstagram)
    {	
    	// Density-scaled sizes: at density 3.0, the 15 dp margin is 45 px and the 45 dp row height
    	// is 135 px.
    	int marginLeft = (int) (15 * getActivity().getResources().getDisplayMetrics().density);
    	int alturaLinha = (int)(45 * getActivity().getResources().getDisplayMetrics().density);
    	
    	RelativeLayout viewPrincipal = new RelativeLayout(getActivity());
    	viewPrincipal.setBackgroundColor(getActivity().getResources().getColor(R.color.CorBranco));
    	LinearLayout.LayoutParams layoutViewPrincipal = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	layoutViewPrincipal.setMargins(0, pMarginTop, 0, 0);
    	layoutViewPrincipal.height = alturaLinha;
    	viewPrincipal.setLayoutParams(layoutViewPrincipal);
    	
    	TextView lblTexto = new TextView(getActivity());
    	RelativeLayout.LayoutParams layoutTexto = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    	layoutTexto.setMargins(0, 0, 0, 0);
    	layoutTexto.height = alturaLinha;
    	layoutTexto.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
    	lblTexto.setLayoutParams(layoutTexto);
    	
    	EstilosApp.estilizarContato(getActivity(), lblTexto, pNome);
    	
    	if(pInstagram)
    	{
    		lblTexto.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// Kept for the worker, which may finish after the fragment is detached.
    				final Activity oActivity = getActivity();
    				new Thread(new Runnable() {
    		    	    public void run() {
    		    	    	try {
    		    	    		final AcaoPrincipal acaoPrincipal;
    		    	    		final ProxyInstagram proxy;
    		    	    		proxy = new ProxyInstagram(oActivity);
    		    	    		// Blocking lookup on the worker thread. The result may be null.
    		    	    		acaoPrincipal = proxy.ObterUsuario(pUrl);
    		    	    		
    		    	    		oActivity.runOnUiThread(new Runnable() {
    			    	    		    
	    		    	    			public void run() 
	    		    	     	    	{
    		    	    				// A failed lookup (no user or no name) or a fragment already
    		    	    				// detached opens nothing.
    		    	    				if(acaoPrincipal != null && acaoPrincipal.getNome() != null && isAdded())
    		    	    				{
    		    	    		    		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/" + acaoPrincipal.getNome().replace("@", "")));
    		        	    				startActivity(browserIntent);
    		    	    				}
	    		    	     	    	}
	    		    	    		});
    		    	    	} catch (final Throwable e) {
    		    	    		throw e;
    		    	    	}
    		    	    }
    		    	}).start();
    			}
    		});
    	}
    	else if(pUrl != null && !pUrl.isEmpty())
    	{
    		lblTexto.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pUrl));
    				startActivity(browserIntent);
    			}
    		});
    	}
    	else
    	{
	    	lblTexto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uri.fromParts builds the mailto URI from the address, and the chooser is
					// titled with R.string.Contato.
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
				    	    "mailto",pEmail, null));
					startActivity(Intent.createChooser(emailIntent, getActivity().getString(R.string.Contato)));
				}
			});
    	}
    	
    	viewPrincipal.addView(lblTexto);
    	
    	ImageView imgseta = new ImageView(getActivity());
    	imgseta.setImageDrawable(EstilosApp.alterarCorImagem(getActivity(), R.drawable.setinha));
    	RelativeLayout.LayoutParams layoutSeta = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    // The value named marginLeft is applied as the arrow's right margin, keeping it 15 dp in
	    // from the right edge.
	    layoutSeta.setMargins(0, 0, marginLeft, 0);
	    layoutSeta.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
	    layoutSeta.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
	    imgseta.setLayoutParams(layoutSeta);
	    viewPrincipal.addView(imgseta);
	    
	    
	    View viewLinha = new View(getActivity());
    	viewLinha.setBackgroundColor(getActivity().getResources().getColor(R.color.CorBordaLinha));
    	RelativeLayout.LayoutParams layoutLinha = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	layoutLinha.setMargins(0, 0, 0, 0);
    	// The divider is 1 dp high and pinned to the bottom of the 45 dp row.
    	layoutLinha.height = (int)(1 * getActivity().getResources().getDisplayMetrics().density);
    	layoutLinha.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
    	layoutLinha.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
    	viewLinha.setLayoutParams(layoutLinha);
	    viewPrincipal.addView(viewLinha);
	    
    	// Rows are added in call order, so the screen shows site, email, then the menu entries in
    	// adapter order.
    	rootView.addView(viewPrincipal);
    }
}
