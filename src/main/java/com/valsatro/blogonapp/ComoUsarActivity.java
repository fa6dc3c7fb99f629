/*
 * Runs a three-page usage tutorial in a ViewPager. getFragments builds the pages and keeps them in
 * fList, whose size gives the page total used by the page counter label. The scroll listener
 * tracks the current page and shows the "n/total" label with the next button until the last page,
 * where the start button replaces them. Both the start button and the back key record in
 * InfosAplicativoLocal that the tutorial was viewed, then close the activity.
 */
package com.valsatro.blogonapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class ComoUsarActivity extends FragmentActivity
{
    ComoUsarPagerAdapter pageAdapter;
    ViewPager pager;
    Timer  timer;
    List<Fragment> fList;
    
    //controles
    private Button btncomecar;
    private Button btnproximo;
    private TextView lblpaginas;
    
    //variaveis
    private InfosAplicativoLocal oInfo;
    /**
     * 1-based number of the page being shown; proximo passes it as a 0-based index, which is the
     * following page.
     */
    int paginaAtual = 0;
    
    @Override
    public void onBackPressed() 
    {
    	
        super.onBackPressed();
        
        // Back also records the tutorial as viewed, the same as the start button.
        oInfo.setarGeral_JaViuComoFuncionaPrincipal("sim");
        finish();
    }
    
    @Override
    protected void onStart() {
      super.onStart();
    }
    
    /**
     * Also stores the list in fList, which the scroll listener and estilizarControles use for the
     * page total.
     */
    private List<Fragment> getFragments(){
        fList = new ArrayList<Fragment>();
        fList.add(ComoUsarFragment.newInstance(R.drawable.comousar_1,getString(R.string.ComoUsar1_Titulo),getString(R.string.ComoUsar1_Mensagem)));
        fList.add(ComoUsarFragment.newInstance(R.drawable.comousar_2,getString(R.string.ComoUsar2_Titulo),getString(R.string.ComoUsar2_Mensagem)));
        fList.add(ComoUsarFragment.newInstance(R.drawable.comousar_3,getString(R.string.ComoUsar3_Titulo),getString(R.string.ComoUsar3_Mensagem)));
        return fList;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comousar);
        
        oInfo = new InfosAplicativoLocal(this);
        
        paginaAtual = 1;
        List<Fragment> fragments = getFragments();
        pageAdapter = new ComoUsarPagerAdapter(getSupportFragmentManager(), fragments);
        pager = (ViewPager)findViewById(R.id.viewpager);
        pager.setAdapter(pageAdapter);

        // The listener uses btncomecar, btnproximo and lblpaginas, which recuperarControles
        // assigns just below.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
            {
            	//indica qual página está
            	paginaAtual = position+1;
            	
            	// With three pages, positions 0 and 1 show "1/3" and "2/3"; position 2 gives
            	// paginaAtual 3, not below 3, so only the start button shows.
            	if(paginaAtual<fList.size())
            	{
            		btncomecar.setVisibility(View.GONE);
            		lblpaginas.setVisibility(View.VISIBLE);
            		btnproximo.setVisibility(View.VISIBLE);
            		
            		lblpaginas.setText(String.valueOf(paginaAtual) + "/" + String.valueOf(fList.size()));
            	}
            	else
            	{
            		btncomecar.setVisibility(View.VISIBLE);
            		lblpaginas.setVisibility(View.GONE);
            		btnproximo.setVisibility(View.GONE);
            	}
            	
            }

            @Override
            public void onPageSelected(int position) {
            }
         });

        recuperarControles();
        estilizarControles();
    }
    
    /**
     * Metodo que recupera os controles
     */
    private void recuperarControles()
    {
    	this.btncomecar = (Button) findViewById(R.id.comousar_btncomecar);
    	this.btnproximo = (Button) findViewById(R.id.comousar_btnproximo);
    	this.lblpaginas = (TextView) findViewById(R.id.comousar_lblpaginas);
    }
    
    /**
     * Metodo que estiliza os controles
     */
    private void estilizarControles()
    {
    	EstilosApp.estilizarBotaoNormal(this, btncomecar, getString(R.string.VamosComecar), R.color.CorBranco);
    	EstilosApp.estilizarBotaoBorda(this, btnproximo, getString(R.string.Avancar));
    	// Shows "1/3" at startup, before the listener has set the label.
    	EstilosApp.estilizarSubTituloComoFunciona(this, lblpaginas, "1/"+String.valueOf(fList.size()));
    }
    
    /**
     * Metodo chamado pelo botao comecar
     * @param view
     */
    public void comecar(View view)
    {
    	// Takes a View so it can serve as a button click handler; records the tutorial as viewed
    	// and closes the activity.
    	oInfo.setarGeral_JaViuComoFuncionaPrincipal("sim");
    	finish();
    }
    
    /**
     * Metodo chamado pelo botao proximo
     * @param view
     */
    public void proximo(View view)
    {
    	// On page 1 this calls setCurrentItem(1), the second page; on the last page the next
    	// button is hidden.
    	pager.setCurrentItem(paginaAtual);
    }
    
}
