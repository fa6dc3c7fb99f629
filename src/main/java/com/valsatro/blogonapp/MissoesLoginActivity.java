/*
 * Runs a login screen: it checks that the email and password fields are filled, calls
 * ProxyUsuario.EfetuarLogin on a background thread, and on success returns RESULT_OK to its caller
 * and closes. Tapping either forgot-password label sends a reset request for the typed email and
 * reports the outcome in a toast. The register button opens MissoesCadastroActivity with request
 * code 601, and an OK result from it is passed on as this activity's own OK result. onCreate must
 * call recuperarControles before carregarEstilosTela and incluirLogo, because it assigns oInfo and
 * all the views they use.
 */
package com.valsatro.blogonapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valsatro.blogonapp.entity.RetornoLoginCadastro;
import com.valsatro.blogonapp.proxy.ProxyUsuario;
import com.valsatro.blogonapp.util.ComumHelper;
import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

public class MissoesLoginActivity  extends Activity {

	private Activity oActivity;
	/**
	 * Supplies the color strings given to Color.parseColor for the second label and the action
	 * bar; a string that parseColor cannot read throws IllegalArgumentException.
	 */
	private InfosAplicativoLocal oInfo;			
	
	private EditText txtEmail;
	private EditText txtSenha;	
	private View viewEntrar;
	private View viewEsqueceuSenha;
	private Button btnEntrar;
	private Button btnCadastrar;
	private TextView lblEsqueceuSenha1;
	private TextView lblEsqueceuSenha2;
	private ProgressBar loadingEntrar;
	private View viewPrincipal;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.missoeslogin);
        
        this.recuperarControles();
        this.carregarEstilosTela();
        this.incluirLogo();
	}
	
	private void recuperarControles()
    {
    	oInfo = new InfosAplicativoLocal(this);
    	oActivity = this;
    	    	
    	btnCadastrar = (Button)findViewById(R.id.missoeslogin_btnCadastrar);
    	btnEntrar = (Button)findViewById(R.id.missoeslogin_btnEntrar);
    	lblEsqueceuSenha1 = (TextView)findViewById(R.id.missoeslogin_lblEsqueceuSenha1);
    	lblEsqueceuSenha2 = (TextView)findViewById(R.id.missoeslogin_lblEsqueceuSenha2);
    	loadingEntrar = (ProgressBar)findViewById(R.id.missoeslogin_loadingEntrar);
    	txtEmail = (EditText)findViewById(R.id.missoeslogin_txtEmail);
    	txtSenha = (EditText)findViewById(R.id.missoeslogin_txtSenha);    	
    	viewEntrar = findViewById(R.id.missoeslogin_viewEntrar);
    	viewEsqueceuSenha = findViewById(R.id.missoeslogin_viewEsqueceuSenha);    	
    	viewPrincipal = findViewById(R.id.missoeslogin_viewPrincipal);
    }
	
	private void carregarEstilosTela()
	{
		viewPrincipal.setBackgroundColor(getResources().getColor(R.color.CorBackgroundTela));
		
		EstilosApp.estilizarTextboxBorda(this, txtEmail, getString(R.string.Email), false);
		EstilosApp.estilizarTextboxBorda(this, txtSenha, getString(R.string.Senha), false);		
		
		EstilosApp.estilizarBotaoBorda(this, btnEntrar, getString(R.string.Entrar));
		btnEntrar.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		    	  entrar();
		      }
		});
		
		EstilosApp.estilizarLoading(this, loadingEntrar);
		loadingEntrar.setVisibility(View.INVISIBLE);
		
		EstilosApp.estilizarTextoFont(this, lblEsqueceuSenha1, false);
		// Adds a trailing space after the first part of the forgot-password text.
		lblEsqueceuSenha1.setText(getString(R.string.EsqueceuSenha1) + " ");		
		lblEsqueceuSenha1.setTextColor(getResources().getColor(R.color.CorTextoNormal));
		lblEsqueceuSenha1.setGravity(Gravity.LEFT);
		lblEsqueceuSenha1.setTextSize(14);
		
		EstilosApp.estilizarTextoFont(this, lblEsqueceuSenha2, false);
		lblEsqueceuSenha2.setText(getString(R.string.EsqueceuSenha2));
		lblEsqueceuSenha2.setTextColor(Color.parseColor(oInfo.obterGeral_CorPrincipal()));
		lblEsqueceuSenha2.setGravity(Gravity.LEFT);
		lblEsqueceuSenha2.setTextSize(14);
		
		// Both labels share the same handler, so either one starts a reset.
		lblEsqueceuSenha1.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		    	  redefinirSenha();
		      }
		});
		
		lblEsqueceuSenha2.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		    	  redefinirSenha();
		      }
		});
		
		EstilosApp.estilizarBotaoBorda(this, btnCadastrar, getString(R.string.CadastrarLogin));
		btnCadastrar.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		    	  cadastrar();
		      }
		});
	
		viewPrincipal.requestFocus();
	}
	
	/**
	 * The && short-circuits, so the password field is checked only after the email passes.
	 */
	public void entrar()
	{
		// Validando campos obrigatórios...
		if (ComumHelper.VerificarCampoObrigatorioSemBorda(this, 
				txtEmail, getString(R.string.MSG_EmailObrigatorio)) &&
				ComumHelper.VerificarCampoObrigatorioSemBorda(this, 
						txtSenha, getString(R.string.MSG_SenhaObrigatorio)))
		{
			// Swaps the button for the spinner so a second tap cannot start another login while
			// one is running.
			loadingEntrar.setVisibility(View.VISIBLE);
			btnEntrar.setVisibility(View.INVISIBLE);    	
	        
	        new Thread(new Runnable() {
	            @Override
	            public void run() {
	            	try {    
	            		ProxyUsuario proxy = new ProxyUsuario(oActivity);
	            		
	            		// The field text is read on the background thread, just before the
	            		// request.
	            		final RetornoLoginCadastro retorno = proxy.EfetuarLogin(txtEmail.getText().toString(), txtSenha.getText().toString());
	                    
	                    runOnUiThread(new Runnable() {
	                        @Override
	                        public void run() {            	
	                            // A null result or a negative code counts as failure, e.g. -1
	                            // shows MSG_SenhaErrada and brings the button back, while 0 or any
	                            // positive code finishes with RESULT_OK.
	                            if (retorno == null || retorno.getCodigoRetorno() < 0)
	                            {
	                            	ComumHelper.ExibirMensagemRapida(oActivity, 
	            						getString(R.string.MSG_SenhaErrada), Toast.LENGTH_LONG);
	            			    	            		
	            					loadingEntrar.setVisibility(View.INVISIBLE);
	            					btnEntrar.setVisibility(View.VISIBLE);
	                            }	                        
	                            else
	                            {
	                            	// The returned intent carries no extras; the caller gets only
	                            	// the result code.
	                            	Intent returnIntent = new Intent();
	                            	setResult(Activity.RESULT_OK,returnIntent);    
	                            	
	                            	finish();
	                            }
	                        }                        
	                    });
	                }
	                finally { }
	            }
	        }).start();
		}
	}
	
	/**
	 * Only the email is required, and no spinner or button change is shown while the request runs.
	 */
	public void redefinirSenha()
	{
		if (ComumHelper.VerificarCampoObrigatorioSemBorda(this, 
				txtEmail, getString(R.string.MSG_EmailObrigatorio)))
		{
	        new Thread(new Runnable() {
	            @Override
	            public void run() {
	            	try {    
	            		ProxyUsuario proxy = new ProxyUsuario(oActivity);
	            		
	            		final int retorno = proxy.RedefinirSenha(txtEmail.getText().toString());
	                    
	                    runOnUiThread(new Runnable() {
	                        @Override
	                        public void run() {            	
	                            // Only a return of 1 shows MSG_EmailNaoEncontato; every other
	                            // value, including 0, shows MSG_SenhaReiniciada, with the typed
	                            // email filled into the format string.
	                            if (retorno == 1)
	                            {
	                            	ComumHelper.ExibirMensagemRapida(oActivity, 
	                            		String.format(getString(R.string.MSG_EmailNaoEncontato), txtEmail.getText()), Toast.LENGTH_LONG);
	                            }	                        
	                            else
	                            {
	                            	ComumHelper.ExibirMensagemRapida(oActivity, 
	                                		String.format(getString(R.string.MSG_SenhaReiniciada), txtEmail.getText()), Toast.LENGTH_LONG);
	                            }
	                        }                        
	                    });
	                }
	                finally { }
	            }
	        }).start();
		}
	}
	
	public void cadastrar()
	{
		Intent oIntent = new Intent(this, MissoesCadastroActivity.class);
		// The request code 601 is the one onActivityResult matches to pass a successful
		// registration through.
		startActivityForResult(oIntent, 601);
	}
	
	public void exibirTermosCondicoes()
	{
		// Started without a request code, so no result comes back from it.
		Intent oIntent = new Intent(this, MissoesTermosUsoActivity.class);
		startActivity(oIntent);
	}
	
    private void incluirLogo()
    {
    	ActionBar mActionBar = this.getActionBar();

        mActionBar.setIcon(null);    
        // The title is turned off again below, so only the home-as-up mark and the custom view
        // show.
        mActionBar.setDisplayOptions(
            			ActionBar.DISPLAY_SHOW_HOME | 
            			ActionBar.DISPLAY_HOME_AS_UP | 
            			ActionBar.DISPLAY_SHOW_TITLE);
        
        mActionBar.setDisplayHomeAsUpEnabled(true);				

        mActionBar.setDisplayShowTitleEnabled(false);            

        mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(oInfo.obterGeral_CorBarraSuperior())));
        
        LayoutInflater mInflater = LayoutInflater.from(this);

        View mCustomView = mInflater.inflate(R.layout.barrasuperiormissoes, null);
        mCustomView.setBackgroundColor(getResources().getColor(R.color.transparent));
        
        // Tapping anywhere on the custom bar closes the screen without setting a result.
        mCustomView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        switch (requestCode) {
        	case 601:
        		
        		// Any result other than RESULT_OK leaves the login screen open, and other request
        		// codes fall through the switch with nothing done.
        		if (resultCode == RESULT_OK) {
        			Intent returnIntent = new Intent();
        			setResult(Activity.RESULT_OK,returnIntent); 
	            	 
	            	 finish();
        		}
        		
        		break;        		
	   }
	}
}
