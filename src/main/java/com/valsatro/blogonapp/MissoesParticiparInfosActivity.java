/*
 * Lets the user send a participation in a mission: the launching Intent carries the picked image
 * as a Uri and the mission id, and the user types a description. The image upload starts in the
 * background as soon as the screen opens. The send step reuses the stored file name, or uploads
 * the image itself when no name is stored yet. Each network call runs on a plain thread and hands
 * its outcome to the UI thread. Success sets RESULT_OK and closes the screen; failure brings the
 * button back.
 */
package com.valsatro.blogonapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.valsatro.blogonapp.entity.Missao;
import com.valsatro.blogonapp.proxy.ProxyMissao;
import com.valsatro.blogonapp.util.AppGoogleAnalytics;
import com.valsatro.blogonapp.util.ComumHelper;
import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.blogonapp.util.ImagemHelper;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

public class MissoesParticiparInfosActivity extends BaseActivity {
	
	private EditText txtDescricao;
	private Button btnEnviar;
	private ImageView imgMissao;
	private ProgressBar loadingEnviar;
	/**
	 * Image picked before this screen opened; it is shown in imgMissao and uploaded by
	 * uploadImagem or, when needed, by enviarParticipacao.
	 */
	private Uri uriImagem;
	/**
	 * Mission the participation is sent for; stays 0 when the Intent has no IdMissao extra.
	 */
	private int idMissao;
	private Activity oActivity;
	private InfosAplicativoLocal oInfo;
	/**
	 * Server name returned by the image upload, written from background threads; null or empty
	 * means no upload has produced a name yet.
	 */
	private String nomeFotoParticipacao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.missoesparticiparinfos);
		
		//Obtendo os controles
		recuperarControles();
		
		//Recuperando os dados
		if (getIntent().getExtras().containsKey("UriImagem")){
			// The upload starts before the user presses send, so the name may be ready by then;
			// recuperarControles has already run, which matters because the upload thread reads
			// oActivity.
			uriImagem = (Uri) getIntent().getExtras().get("UriImagem");
			uploadImagem();
		}
		if (getIntent().getExtras().containsKey("IdMissao"))
			idMissao = getIntent().getIntExtra("IdMissao", 0);
		
		//Estilizando os controles
		estilizarControles();
	}
	
	private void uploadImagem(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try
				{
					// A null Uri leaves the name unset, which sends enviarParticipacao down its
					// own upload path.
					if (uriImagem != null)
						nomeFotoParticipacao = ImagemHelper.efetuarUploadImagem(uriImagem, oActivity, true);
				}
				finally
				{}
			}
		}).start();
	}
	
	/**
	 * Instancia os controles da tela
	 */
	private void recuperarControles(){
		oInfo = new InfosAplicativoLocal(this);
		oActivity = this;
		txtDescricao = (EditText) findViewById(R.id.missoesparticiparinfos_txtDescricao);
		btnEnviar = (Button) findViewById(R.id.missoesparticiparinfos_btnEnviar);
		loadingEnviar = (ProgressBar) findViewById(R.id.missoesparticiparinfos_loadingEnviar);
		imgMissao = (ImageView) findViewById(R.id.missoesparticiparinfos_imgMissao);
	}
	
	private void estilizarControles(){
		//Atribui a Imagem
		imgMissao.setImageURI(uriImagem);

		//Configura o botao enviar
		EstilosApp.estilizarBotaoBorda(this, btnEnviar, getString(R.string.Enviar));
		btnEnviar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enviarParticipacao();
			}
		});
		
		//Configura os campos do texto
		EstilosApp.estilizarTextboxBorda(this, txtDescricao, getString(R.string.Missao_Info_Descricao), false);
		txtDescricao.setGravity(Gravity.TOP | Gravity.LEFT);
		
		//Esconde o loading
		EstilosApp.estilizarLoading(this, loadingEnviar);
		// The spinner stays hidden until a send starts; enviarParticipacao swaps it with the
		// button.
		loadingEnviar.setVisibility(View.INVISIBLE);
	}
	
	private void enviarParticipacao(){
		// Nothing is sent unless the helper's required-field check on the description passes.
		if (ComumHelper.VerificarCampoObrigatorioSemBorda(this, txtDescricao, getString(R.string.Missao_Info_Descricao_Obrigatorio))){
			
			//Exibindo loading e escondendo para nao ficar clicando varias vezes
			loadingEnviar.setVisibility(View.VISIBLE);
			// Hiding the button while the request runs keeps a second tap from starting another
			// send thread; every failure branch below shows it again.
			btnEnviar.setVisibility(View.INVISIBLE);
			
			//Chama o servico de enviar
			new Thread(new Runnable() {
				@Override
				public void run() {
					try
					{
						ProxyMissao proxy = new ProxyMissao(oActivity);
						
						//Upload da imagem, caso nao tenha sido feito
						if (nomeFotoParticipacao == null || nomeFotoParticipacao.isEmpty())
							nomeFotoParticipacao = ImagemHelper.efetuarUploadImagem(uriImagem, oActivity, true);				

						//Se upload OK
						if (nomeFotoParticipacao != null && !nomeFotoParticipacao.isEmpty()){
							
							// Blocking server call on the worker thread with the description, the
							// uploaded image name and the mission id; the result is final so the
							// UI runnable can read it.
							final Missao retorno = proxy.ParticiparPublicacao(txtDescricao.getText().toString(), nomeFotoParticipacao, idMissao);
							
							// Back on the UI thread, the send counts as done only for a non-null
							// result whose id is not 0; anything else shows the error and restores
							// the button.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									//Se a participacao foi registrada
									if (retorno != null && retorno.getId() != 0){
										AppGoogleAnalytics.registrarEventoTela(oActivity, "missoes_participar", String.valueOf(idMissao));
										ComumHelper.ExibirMensagemRapida(oActivity, getString(R.string.Missao_Info_Participacao_Sucesso_Mensagem), Toast.LENGTH_LONG);
										
										//Encerrando a activity
										Intent returnIntent = new Intent();
										setResult(RESULT_OK, returnIntent);
										finish();
									}
									else{
										ComumHelper.ExibirMensagemRapida(oActivity, getString(R.string.Missao_Info_Participacao_Erro), Toast.LENGTH_LONG);
										loadingEnviar.setVisibility(View.INVISIBLE);
										btnEnviar.setVisibility(View.VISIBLE);
									}
								}
							});
						}
						else
						{
							// Reached when no image name could be obtained, so nothing goes to
							// ProxyMissao and the same error path as a rejected send runs.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ComumHelper.ExibirMensagemRapida(oActivity, getString(R.string.Missao_Info_Participacao_Erro), Toast.LENGTH_LONG);
									loadingEnviar.setVisibility(View.INVISIBLE);
									btnEnviar.setVisibility(View.VISIBLE);
								}
							});
						}
					}
					finally
					{}
				}
			}).start();
		}
	}
}
