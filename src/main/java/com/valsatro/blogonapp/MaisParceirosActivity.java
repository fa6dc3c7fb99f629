/*
 * Shows the partner blog list. onCreate starts a worker thread that calls
 * ProxyBlog.ObterBlogParceiros, and the result is handed back on the UI thread, where a non-empty
 * list becomes the ListView's adapter and the spinner is hidden in every case.
 */
package com.valsatro.blogonapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.valsatro.blogonapp.entity.BlogLinkAdapter;
import com.valsatro.blogonapp.proxy.ProxyBlog;
import com.valsatro.febatistacraft.R;

public class MaisParceirosActivity extends BaseActivity {

	private ProgressBar loadingItens;
	private ListView lstItens;
	private Activity oActivity;
	
	@Override
    public void onStart() 
	{
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.maisparceiros);
        
        lstItens = (ListView)findViewById(R.id.maisparceiros_lstitens);
        loadingItens = (ProgressBar)findViewById(R.id.maisparceiros_loadingitens);
        
        // oActivity is kept for the worker thread, which passes it to the ProxyBlog constructor.
        oActivity = this;
        carregarLista();
	}
    
    private void carregarLista()
	{
    	loadingItens.setVisibility(View.VISIBLE);
		// The list stays invisible until a non-empty result arrives, so a null or empty result
		// leaves a blank screen.
		lstItens.setVisibility(View.INVISIBLE);
		
		new Thread(new Runnable() {
    	    public void run() 
    	    {
    	    	try 
    	    	{
    	    		final ProxyBlog proxy;
    	    		BlogLinkAdapter lista; 
    	    		proxy = new ProxyBlog(oActivity, 0);
    	    		
					// Blocking network call, kept off the UI thread. The result may be null.
					lista = proxy.ObterBlogParceiros();
					
		    		runOnUiThread(new Runnable() 
					{   
		    	    	public void run() 
		    	    	{
		    	    		// The list is shown only when it has at least one partner. Otherwise it
		    	    		// stays invisible and only the spinner is hidden.
		    	    		if(lista != null && lista.getCount() > 0)
		    				{
		    					lstItens.setAdapter(lista);
		    					lstItens.setVisibility(View.VISIBLE);
		    				}	
		    				loadingItens.setVisibility(View.INVISIBLE);
		    	    	}
					});	    			
    	    	} 
    	    	catch (final Throwable e) {
    	    		throw e;
    	    	}
    	    }
    	}).start();
	}
}
