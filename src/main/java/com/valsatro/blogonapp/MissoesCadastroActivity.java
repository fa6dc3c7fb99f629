/*
 * Runs a sign-up screen where the user enters name, surname, email and password, can pick and crop
 * a profile photo, and registers through ProxyUsuario. onCreate binds the views and then styles
 * them and wires their clicks. The cadastrar menu item validates the fields, swaps itself for a
 * progress spinner and runs the registration on a background thread. After a successful
 * registration the cropped photo is uploaded and attached to the profile. The UI thread then
 * either restores the menu item, shows an email-exists message, or returns RESULT_OK and finishes.
 * Photo selection goes from camera or gallery results to a square crop, whose Uri is kept in a
 * field that the registration thread reads.
 */
package com.valsatro.blogonapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soundcloud.android.crop.Crop;
import com.valsatro.blogonapp.entity.RetornoLoginCadastro;
import com.valsatro.blogonapp.proxy.ProxyUsuario;
import com.valsatro.blogonapp.util.AppGoogleAnalytics;
import com.valsatro.blogonapp.util.ComumHelper;
import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.blogonapp.util.ImagemHelper;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

public class MissoesCadastroActivity extends BaseActivity
{

	private View viewPrincipal;

	private Activity									oActivity;
	private InfosAplicativoLocal			oInfo;
	private Button										btnImagemUsuario;
	private ImageView									imgUsuario;
	private TextView									lblTermosUso1;
	private TextView									lblTermosUso2;
	private EditText									txtEmail;
	private EditText									txtSenha;
	private EditText									txtNome;
	private EditText									txtSobreNome;
	private Bitmap										_imagemPerfil;

	/**
	 * uriImagemSaida is created before picking and serves as the crop destination;
	 * uriImagemRecortada is set only when a crop succeeds, and while it is null no photo is
	 * uploaded.
	 */
	private Uri												uriImagemEntrada;
	private Uri												uriImagemSaida;
	private Uri												uriImagemRecortada;

	/**
	 * Kept from the tap on the cadastrar item so the UI-thread callback can turn its spinner back
	 * into the normal item.
	 */
	private MenuItem									refreshMenuItem;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.missoescadastro);
		// Must run before carregarEstilosTela, which dereferences every field assigned here.
		recuperarControles();
		carregarEstilosTela();
	}

	private void recuperarControles()
	{
		oInfo = new InfosAplicativoLocal(this);
		// Stored so the anonymous listeners and Runnables can reach the Activity, since inside
		// them this refers to the inner object.
		oActivity = this;
		btnImagemUsuario = (Button) findViewById(R.id.missoescadastro_btnImagemUsuario);
		imgUsuario = (ImageView) findViewById(R.id.missoescadastro_imgUsuario);
		lblTermosUso1 = (TextView) findViewById(R.id.missoescadastro_lblTermosUso1);
		lblTermosUso2 = (TextView) findViewById(R.id.missoescadastro_lblTermosUso2);
		txtEmail = (EditText) findViewById(R.id.missoescadastro_txtEmail);
		txtSenha = (EditText) findViewById(R.id.missoescadastro_txtSenha);
		txtNome = (EditText) findViewById(R.id.missoescadastro_txtNome);
		txtSobreNome = (EditText) findViewById(R.id.missoescadastro_txtSobreNome);
		viewPrincipal = findViewById(R.id.missoescadastro_viewPrincipal);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.missoes_cadastro, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean retorno = true;

		// Consumes the cadastrar item by returning true; every other item is delegated to
		// BaseActivity.
		if (item.getItemId() == R.id.menu_missoescadastrar_cadastrar)
		{
			refreshMenuItem = item;
			cadastrarUsuario();
		}
		else
		{
			retorno = super.onOptionsItemSelected(item);
		}
		return retorno;
	}

	private void carregarEstilosTela()
	{
		// background principal
		viewPrincipal.setBackgroundColor(getResources().getColor(R.color.CorBackgroundTela));

		new InfosAplicativoLocal(this);

		// botao de imagem
		GradientDrawable gdDefault = new GradientDrawable();
		gdDefault.setColor(getResources().getColor(R.color.transparent));
		// Sizes are given in dp and converted to pixels by screen density, e.g. density 2.0 gives
		// a 12 px radius and a 2 px stroke; the int cast truncates fractions.
		gdDefault.setCornerRadius((int) (6 * getResources().getDisplayMetrics().density));
		gdDefault.setStroke((int) (1 * getResources().getDisplayMetrics().density),
				getResources().getColor(R.color.CorBordaLinha));
		btnImagemUsuario.setBackgroundDrawable(gdDefault);
		btnImagemUsuario.setText(getString(R.string.EscolhaFoto));
		EstilosApp.estilizarBotaoFont(this, btnImagemUsuario, false);
		btnImagemUsuario.setTextSize(16);
		btnImagemUsuario.setTextColor(Color.parseColor(oInfo.obterGeral_CorPrincipal()));
		btnImagemUsuario.setGravity(Gravity.CENTER);
		btnImagemUsuario.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selecionarImagem();
			}
		});

		// textoboxes
		EstilosApp.estilizarTextboxBorda(this, txtNome, getString(R.string.Nome), false);
		EstilosApp.estilizarTextboxBorda(this, txtSobreNome, getString(R.string.SobreNome), false);
		EstilosApp.estilizarTextboxBorda(this, txtEmail, getString(R.string.Email), false);
		EstilosApp.estilizarTextboxBorda(this, txtSenha, getString(R.string.Senha), false);

		// labels
		EstilosApp.estilizarTextoFont(this, lblTermosUso1, false);
		// The trailing space separates this text from the second label's text; both labels open
		// the same terms screen.
		lblTermosUso1.setText(getString(R.string.PoliticasPrivacidade1) + " ");
		lblTermosUso1.setTextColor(getResources().getColor(R.color.CorTextoNormal));
		lblTermosUso1.setGravity(Gravity.LEFT);
		lblTermosUso1.setTextSize(13);

		EstilosApp.estilizarTextoFont(this, lblTermosUso2, false);
		lblTermosUso2.setText(getString(R.string.PoliticasPrivacidade2));
		lblTermosUso2.setTextColor(Color.parseColor(oInfo.obterGeral_CorPrincipal()));
		lblTermosUso2.setGravity(Gravity.LEFT);
		lblTermosUso2.setTextSize(14);

		// clicks labels
		lblTermosUso1.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				exibirTermosCondicoes();
			}
		});

		lblTermosUso2.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				exibirTermosCondicoes();
			}
		});
	}

	public void exibirTermosCondicoes()
	{
		Intent oIntent = new Intent(this, MissoesTermosUsoActivity.class);
		startActivity(oIntent);
	}

	/**
	 * The checks are chained with &&, so they stop at the first failing field in the order name,
	 * surname, email present, email format, password, and nothing is sent unless all pass.
	 */
	private void cadastrarUsuario()
	{

		// verifica dados
		if (ComumHelper.VerificarCampoObrigatorioSemBorda(this, txtNome,
				getString(R.string.MSG_NomeObrigatorio))
				&& ComumHelper.VerificarCampoObrigatorioSemBorda(this, txtSobreNome,
						getString(R.string.MSG_SobreNomeObrigatorio))
				&& ComumHelper.VerificarCampoObrigatorioSemBorda(this, txtEmail,
						getString(R.string.MSG_EmailObrigatorio))
				&& ComumHelper.VerificarEmailInvalido(this, txtEmail,
						getString(R.string.MSG_EmailInvalido))
				&& ComumHelper.VerificarCampoObrigatorioSemBorda(this, txtSenha,
						getString(R.string.MSG_SenhaObrigatorio)))
		{
			// Replaces the item with a spinner while the request runs.
			if (refreshMenuItem != null)
			{
				refreshMenuItem.setActionView(R.layout.action_progressbar);
				refreshMenuItem.expandActionView();
			}

			// The network call runs off the main thread, since Android rejects network access on
			// the UI thread.
			Thread thread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						ProxyUsuario proxy = new ProxyUsuario(oActivity);

						// The first argument joins the lowercased name and surname with no
						// separator, e.g. "Ana" and "Silva" give "anasilva"; the fifth argument is
						// passed as an empty string.
						final RetornoLoginCadastro retorno = proxy.CadastrarUsuario(
								txtNome.getText().toString().toLowerCase()
										+ txtSobreNome.getText().toString().toLowerCase(),
								txtEmail.getText().toString(), txtNome.getText().toString(),
								txtSobreNome.getText().toString(), "", txtSenha.getText().toString());

						// atualiza foto
						if (retorno != null && retorno.getCodigoRetorno() >= 0)
						{
							// Reached only when the return code is zero or above; the upload
							// returns an image name, which is then linked to the new user's
							// profile.
							if (uriImagemRecortada != null)
							{
								String nomeImagem = ImagemHelper.efetuarUploadImagem(uriImagemRecortada,
										oActivity, false);
								proxy.IncluirFotoPerfilUsuario(nomeImagem);
							}
						}

						// Views, toasts and finish must be handled on the UI thread, so the
						// outcome is posted there.
						runOnUiThread(new Runnable()
						{

							@Override
							public void run()
							{
								// A null result or code -1 only restores the menu item, with no
								// message shown.
								if (retorno == null || retorno.getCodigoRetorno() == -1)
								{
									refreshMenuItem.collapseActionView();
									refreshMenuItem.setActionView(null);
								}
								else
								{
									if (retorno.getCodigoRetorno() == -2)
									{
										ComumHelper.ExibirMensagemRapida(oActivity,
												getString(R.string.MSG_EmailJaExiste),
												Toast.LENGTH_LONG);
										refreshMenuItem.collapseActionView();
										refreshMenuItem.setActionView(null);
									}
									else
									{
										// Any code other than -1 or -2 is treated as success,
										// including negative codes below -2, for which no photo
										// was uploaded.
										AppGoogleAnalytics.registrarEventoTela(oActivity,
												"missoes_cadastrar", "0");

										Intent returnIntent = new Intent();
										// The empty Intent with RESULT_OK tells the calling screen
										// that registration completed.
										setResult(RESULT_OK, returnIntent);
										finish();
									}
								}
							}
						});
					}
					catch (Throwable e)
					{
						throw e;
					}
				}
			});

			thread.start();
		}
	}

	public void selecionarImagem()
	{
		// The empty output file is created first so the crop step has a destination; the returned
		// input Uri is the crop source for the camera path.
		uriImagemSaida = ComumHelper.CriarArquivoVazio(oActivity);
		uriImagemEntrada = ComumHelper.ExibirSelecionarCriarImagem(oActivity);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
			// foto tirada pela camera
			case ComumHelper.REQUEST_CAMERA:
				if (resultCode == RESULT_OK)
				{
					// The crop edge is read from a string resource and parsed, so a non-numeric
					// value throws NumberFormatException.
					int size = Integer.valueOf(getString(R.string.size_pictrue_user));
					Crop.of(uriImagemEntrada, uriImagemSaida).asSquare()
							.withCropSize(size, size).start(oActivity);
				}
				break;
			// imagem escolhida na galeria
			case ComumHelper.REQUEST_GALERIA:
				if (resultCode == RESULT_OK)
				{
					// For a gallery pick the chosen image's Uri replaces the one prepared in
					// selecionarImagem.
					uriImagemEntrada = data.getData();
					int size = Integer.valueOf(getString(R.string.size_pictrue_user));
					Crop.of(uriImagemEntrada, uriImagemSaida).asSquare()
							.withCropSize(size, size).start(oActivity);
				}
				break;
			case Crop.REQUEST_CROP:
				if (resultCode == RESULT_OK)
				{
					// Set only on a successful crop, so a cancelled crop keeps any earlier photo
					// or leaves none.
					uriImagemRecortada = uriImagemSaida;
					imgUsuario.setImageURI(uriImagemSaida);
					imgUsuario.setVisibility(View.VISIBLE);
					// The prompt text is cleared so it no longer shows once the cropped image is
					// visible.
					btnImagemUsuario.setText("");
				}
				break;
		}
	}
}
