/*
 * Shows the logged-in user's profile form (photo, name, surname, email) and sends edits through
 * ProxyUsuario. onCreateView binds the views and calls obterInformacoesUsuario, which starts the
 * notification refresh and then loads the user on a background thread. Only after that user
 * arrives does carregarEstilosTela style the form, wire the buttons and fill the fields. A newly
 * picked photo comes from the hosting activity through setarImagemUri, which stores the Uri that
 * alterarUsuario uploads before calling AtualizarUsuario. Each proxy call runs on its own Thread
 * and posts view changes back through runOnUiThread.
 */
package com.valsatro.blogonapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.valsatro.blogonapp.entity.UsuarioSocialBox;
import com.valsatro.blogonapp.proxy.ProxyMissao;
import com.valsatro.blogonapp.proxy.ProxyUsuario;
import com.valsatro.blogonapp.util.ComumHelper;
import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.blogonapp.util.ImagemHelper;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

public class MissoesAlterarUsuarioFragment extends Fragment{
	private Activity oActivity;
	/**
	 * Written by the loading thread. It is read only on the UI thread afterwards, in the posted
	 * Runnable and in carregarEstilosTela.
	 */
	private UsuarioSocialBox _usuario;
	private Bitmap _imagemPerfil;
	private Button btnImagemUsuario;
	private Button btnAlterar;
	private ProgressBar loadingItens;
	private ProgressBar loadingAlterar;
	private EditText txtEmail;
	private EditText txtNome;
	private EditText txtSobreNome;
	private InfosAplicativoLocal oInfo;
	/**
	 * Null until setarImagemUri is called. While it is null, alterarUsuario skips the upload and
	 * sends an empty image name.
	 */
	private Uri uriImagem;
	private View viewInfos;
	private View viewPrincipal;
	private ImageView imgUsuario;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.missoesalterarusuario, container, false);
		
		recuperarControles(rootView);
		obterInformacoesUsuario();

		return rootView;
	}
	
	private void recuperarControles(View rootView)
	{
		// The activity is stored in oActivity so the background Runnables use this reference for
		// the proxies and for runOnUiThread.
		oInfo = new InfosAplicativoLocal(getActivity());
		oActivity = getActivity();
		btnImagemUsuario = (Button) rootView.findViewById(R.id.missoesalterarusuario_btnImagemUsuario);
		btnAlterar = (Button) rootView.findViewById(R.id.missoesalterarusuario_btnAlterar);
		imgUsuario = (ImageView) rootView.findViewById(R.id.missoesalterarusuario_imgUsuario);
		txtEmail = (EditText) rootView.findViewById(R.id.missoesalterarusuario_txtEmail);
		txtNome = (EditText) rootView.findViewById(R.id.missoesalterarusuario_txtNome);
		txtSobreNome = (EditText) rootView.findViewById(R.id.missoesalterarusuario_txtSobreNome);
		
		viewPrincipal = rootView.findViewById(R.id.missoesalterarusuario_viewPrincipal);
		viewInfos = rootView.findViewById(R.id.missoesalterarusuario_viewInfos);
		loadingAlterar = (ProgressBar) rootView.findViewById(R.id.missoesalterarusuario_loadingAlterar);
		loadingItens = (ProgressBar) rootView.findViewById(R.id.missoesalterarusuario_loadingitens);
	}
	
	/**
	 * If no user with a positive id comes back, the spinner is hidden and the form stays hidden.
	 */
	private void obterInformacoesUsuario()
	{
		// The notification refresh runs on its own thread, independent of the user load that
		// follows.
		atualizarTotalNotificacoes();
		EstilosApp.estilizarLoading(getActivity(), loadingItens);
		loadingItens.setVisibility(View.VISIBLE);	
		viewInfos.setVisibility(View.INVISIBLE);	
		
		final Thread thread = new Thread(new Runnable() {			
			@Override
			public void run() {
				try {						
					ProxyUsuario proxy = new ProxyUsuario(oActivity);
					_usuario = proxy.ObterUsuario(oInfo.obterDesafios_IdUsuarioLogado());
										
					oActivity.runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							// The getActivity() check skips styling once the fragment is detached,
							// because carregarEstilosTela calls getResources and getString, which
							// need an attached activity.
							if(_usuario != null && _usuario.getId() > 0 && getActivity() != null)
							{
								carregarEstilosTela();
							}
							else
							{
								loadingItens.setVisibility(View.INVISIBLE);
							}
						}
					});	
				}
				catch (Throwable t) {
					throw t;	
				}				
			}
		});
		
		thread.start();		
	}
	
	
	private void carregarEstilosTela()
	{
		loadingItens.setVisibility(View.INVISIBLE);
		viewInfos.setVisibility(View.VISIBLE);		
		
		//View principal
		viewPrincipal.setBackgroundColor(getResources().getColor(R.color.CorBackgroundTela));
		
		//imagem usuário	
		GradientDrawable gdDefault = new GradientDrawable();
	    gdDefault.setColor(getResources().getColor(R.color.transparent));
	    // Radius and stroke are given in dp and converted to pixels. For example, at density 2.0,
	    // 6 dp gives a 12 px radius and 1 dp gives a 2 px stroke.
	    gdDefault.setCornerRadius((int)(6 * getResources().getDisplayMetrics().density));
	    gdDefault.setStroke((int)(1 * getResources().getDisplayMetrics().density), getResources().getColor(R.color.CorBordaLinha));    	    
		btnImagemUsuario.setBackgroundDrawable(gdDefault);		
		btnImagemUsuario.setText(getString(R.string.EscolhaFoto));
		EstilosApp.estilizarBotaoFont(getActivity(), btnImagemUsuario, false);
		btnImagemUsuario.setTextSize(16);
		// The colour comes from a locally stored string; Color.parseColor throws
		// IllegalArgumentException if that string cannot be parsed.
		btnImagemUsuario.setTextColor(Color.parseColor(oInfo.obterGeral_CorPrincipal()));
		btnImagemUsuario.setGravity(Gravity.CENTER);
		
		//Clique
		btnImagemUsuario.setOnClickListener(new View.OnClickListener() {
			// Asks the host to start picking a photo with code 0; the picked image returns through
			// setarImagemUri. The host must be a PrincipalActivity, or the cast throws
			// ClassCastException.
			@Override
			public void onClick(View v) {
				((PrincipalActivity)getActivity()).chamarNovaFoto(0);				
			}
		});
		
		EstilosApp.estilizarTextboxBorda(getActivity(), txtNome, getString(R.string.Nome), false);
		EstilosApp.estilizarTextboxBorda(getActivity(), txtSobreNome, getString(R.string.SobreNome), false);
		EstilosApp.estilizarTextboxBorda(getActivity(), txtEmail, getString(R.string.Email), false);
		EstilosApp.estilizarBotaoBorda(getActivity(), btnAlterar, getString(R.string.Alterar));
		
		btnAlterar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alterarUsuario();				
			}
		});
		
		//loading alterar
		EstilosApp.estilizarLoading(getActivity(), loadingAlterar);
		// The save spinner stays hidden until alterarUsuario starts a save.
		loadingAlterar.setVisibility(View.INVISIBLE);
		
		//Imagem usuário
		if(_usuario.getImagemPerfil().length() > 0)
		{				
			// The stored profile image is downloaded off the UI thread. If the download returns
			// null, nothing changes and the button keeps its "choose photo" text.
			final Thread thread = new Thread(new Runnable() {			
				@Override
				public void run() {								
					final Bitmap imagemFoto = ImagemHelper.efetuarDownloadImagem(_usuario.getImagemPerfil());
					if(imagemFoto != null)
					{
						oActivity.runOnUiThread(new Runnable() {		
							@Override
							public void run() {								
								imgUsuario.setImageBitmap(imagemFoto);
								imgUsuario.setVisibility(View.VISIBLE);
								btnImagemUsuario.setText("");
							}
						});
					}						
				}
			});		
			thread.start();		
		}
		else
		{
			// With no stored image, the ImageView stays invisible and the button label remains.
			imgUsuario.setVisibility(View.INVISIBLE);
		}
		
		txtNome.setText(_usuario.getNome());
		txtSobreNome.setText(_usuario.getSobreNome());
		txtEmail.setText(_usuario.getEmail());
	}
		
	private void alterarUsuario()
	{
		// The four checks short-circuit in order, so the first failure stops the rest. For
		// example, an empty name means the email format is never checked.
		if(ComumHelper.VerificarCampoObrigatorioSemBorda(getActivity(), txtNome, getString(R.string.MSG_NomeObrigatorio)) &&
		   ComumHelper.VerificarCampoObrigatorioSemBorda(getActivity(), txtSobreNome, getString(R.string.MSG_SobreNomeObrigatorio)) &&
		   ComumHelper.VerificarCampoObrigatorioSemBorda(getActivity(), txtEmail, getString(R.string.MSG_EmailObrigatorio)) &&
		   ComumHelper.VerificarEmailInvalido(getActivity(), txtEmail, getString(R.string.MSG_EmailInvalido)))
		{
			// Hiding the button blocks a second submit while saving. Every result branch shows it
			// again and hides the spinner.
			btnAlterar.setVisibility(View.INVISIBLE);
			loadingAlterar.setVisibility(View.VISIBLE);							
			
			final Thread thread = new Thread(new Runnable() {			
				@Override
				public void run() {
					try {		
						ProxyUsuario proxy = new ProxyUsuario(oActivity);
						String nomeImagem = "";
						
						//Se alterou imagem
						if(uriImagem != null)
						{
							// The upload runs before AtualizarUsuario so its returned name can be
							// sent with the update. Without a new photo, the empty name is sent
							// instead.
							nomeImagem = ImagemHelper.efetuarUploadImagem(uriImagem, oActivity, false);
						}
						
						final int retorno = proxy.AtualizarUsuario(txtEmail.getText().toString(), txtNome.getText().toString(), txtSobreNome.getText().toString(), nomeImagem);							
						oActivity.runOnUiThread(new Runnable() {						
							@Override
							public void run() {
								// A result of -1 only restores the button, and -2 shows the
								// email-taken toast. Any other value counts as success: it stores
								// the display name as name, a space, then surname (for example "A"
								// and "B" give "A B") and shows the success toast.
								if(retorno == -1)
								{
									btnAlterar.setVisibility(View.VISIBLE);
									loadingAlterar.setVisibility(View.INVISIBLE);						
								}
								else if(retorno == -2)
								{
									ComumHelper.ExibirMensagemRapida(oActivity, oActivity.getString(R.string.MSG_EmailJaExiste), Toast.LENGTH_LONG);
									btnAlterar.setVisibility(View.VISIBLE);
									loadingAlterar.setVisibility(View.INVISIBLE);	
								}
								else
								{
									//Alterou usuário
									oInfo.setarDesafios_NomeUsuarioLogado(txtNome.getText().toString() + " " + txtSobreNome.getText().toString());
									ComumHelper.ExibirMensagemRapida(oActivity, oActivity.getString(R.string.MSG_UsuarioAlterado_Sucesso), Toast.LENGTH_LONG);
									btnAlterar.setVisibility(View.VISIBLE);
									loadingAlterar.setVisibility(View.INVISIBLE);	
								}
							}
						});						
					} 
					catch (Throwable t) {
						throw t;
					}	
				}
			});
			
			thread.start();									
		}
	}
	
	/**
	 * Called by the host after a photo is picked, so it needs the views bound by onCreateView. It
	 * previews the local Uri at once, but the upload waits until alterarUsuario.
	 */
	public  void setarImagemUri(Uri pUriImagem)
	{
		uriImagem = pUriImagem;
		
		imgUsuario.setImageURI(pUriImagem);		
		imgUsuario.setVisibility(View.VISIBLE);
		btnImagemUsuario.setText("");
	}
			
	/**
	 * This runs only when the host's class is exactly PrincipalActivity; getClass().equals does
	 * not match a subclass. The fetched count is not used here, and the UI-thread step only asks
	 * PrincipalActivity to refresh its side-menu count and missions icon.
	 */
	public void atualizarTotalNotificacoes()
	{
		if(getActivity().getClass().equals(PrincipalActivity.class))
		{
			final Thread thread = new Thread(new Runnable() {			
				@Override
				public void run() {
					try {					
						ProxyMissao proxy = new ProxyMissao(oActivity);
						proxy.ObterTotalNotificacoesNaoLidas();
					
						oActivity.runOnUiThread(new Runnable() {						
							@Override
							public void run() {
								((PrincipalActivity)oActivity).atualizarMenuTotalNotificacoesMenuLateral();
								((PrincipalActivity)oActivity).setarIconeMissoes();
							}
						});
					} 
					catch (Throwable t) {
						throw t;
					}	
				}
			});
			
			thread.start();
		}
	}
}
