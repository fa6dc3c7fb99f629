/*
 * Hosts NotificacoesFragment in a full-screen FrameLayout built in code, which replaces the
 * inflated layout as the content view.
 */
package com.valsatro.blogonapp;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valsatro.febatistacraft.R;

public class NotificacoesActivity extends BaseActivity {

	//Variaveis Fragments
	private NotificacoesFragment notificacoesFragment;
	/**
	 * Fixed id given to the code-built frame so the fragment transaction can name it as the
	 * container.
	 */
	private static final int CONTENT_VIEW_ID = 10101010;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notificacoesactivity);
		
        //Cria o Frame principal
        FrameLayout frame = new FrameLayout(this);
        frame.setId(CONTENT_VIEW_ID);
        setContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Display disp = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        disp.getSize(point); 
        
        //Cria o fragment       
        if (savedInstanceState == null) {
            //adiciona o fragment no frame principal
            notificacoesFragment = new NotificacoesFragment();
            // Done only on a fresh start: after recreation the support FragmentManager restores
            // the fragment into the frame itself, so adding it again would stack a second copy.
            FragmentManager fragmentManager = getSupportFragmentManager(); 
        	FragmentTransaction ft = fragmentManager.beginTransaction();
        	ft.add(CONTENT_VIEW_ID, notificacoesFragment).commit();
        }
	}
}
