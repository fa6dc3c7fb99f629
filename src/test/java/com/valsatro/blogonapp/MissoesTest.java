/*
 * Drives the Missões module from the launcher against Servidor. It covers the mission list and
 * paging, sign-up and login, and taking part with a photo, filter and description. It also covers
 * the participation grid with likes, reports and deletion, and the account menu. Each test opens
 * the module with abrirMissoes, acts through taps, menu items, dialog items and activity results,
 * then checks both the views and the server's JSON. A screen opened for a result must finish and
 * be handed back with devolverResultado, innermost first, before its parent is checked. Server
 * state is read or changed only inside synchronized blocks on Servidor.dados().
 */
package com.valsatro.blogonapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valsatro.blogonapp.entity.MenuLateral;
import com.valsatro.blogonapp.entity.Missao;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import servidor.Servidor;

/** Missoes: as tarefas do modulo, a partir da entrada "Missões" do menu lateral, contra o servidor. */
@RunWith(RobolectricTestRunner.class)
public class MissoesTest extends TesteApp {

	// Lista de missoes

	@Test
	public void listaMostraMissoesDoServidorEAtualiza() throws Exception {
		// abrirMissoes returns only after the first page has loaded, so the adapter can be read at
		// once.
		PrincipalActivity principal = abrirMissoes();
		// The last adapter item is the untitled closing entry (see fimDaListaTrazAProximaPagina),
		// so 4 means the three seeded missions; adding one mission later gives 5.
		assertEquals(4, lista(principal).getAdapter().getCount());
		View celula = celula(principal, "Foto do seu treino");
		// celula builds the row anew. textos lists its texts in layout order: title, age,
		// description, action, participation count and the Ver todas link.
		assertEquals(Arrays.asList("Foto do seu treino", "há 3 dias", "Mostre como foi o seu treino de hoje.", "Participar",
				"3 participações", "Ver todas"), textos(celula));
		LinearLayout miniaturas = (LinearLayout) celula.findViewById(R.id.celulamissao_viewImagens);
		// The row has six thumbnail slots. With three participations, slot 2 must receive a
		// downloaded image, while slot 3 keeps the missao_semfoto resource.
		assertEquals(6, miniaturas.getChildCount());
		esperarImagem((ImageView) celula.findViewById(R.id.celulamissao_imgMissao));
		esperarImagem((ImageView) miniaturas.getChildAt(2));
		assertEquals(R.drawable.missao_semfoto, shadowOf(((ImageView) miniaturas.getChildAt(3)).getDrawable()).getCreatedFromResId());

		// Mission 150 (mission id 0) is stamped with the current time. After atualizar it reads
		// agora, has no count or Ver todas link, and shows Seja o primeiro a participar instead.
		incluirPublicacao(150, 1, 0);
		principal.onOptionsItemSelected(new RoboMenuItem(R.id.menu_principal_atualizar));
		esperarLista(principal);
		assertEquals(5, lista(principal).getAdapter().getCount());
		assertEquals(Arrays.asList("Missão 150", "agora", "Descrição 150", "Participar", "Seja o primeiro a participar"),
				textos(celula(principal, "Missão 150")));
	}

	@Test
	public void semMissoesMostraMensagemQueSomeQuandoElasVoltam() throws Exception {
		// Every seeded mission is marked Excluida before the module opens, so the first load
		// returns none and the empty-state view is shown.
		excluirMissoes(true);
		PrincipalActivity principal = abrirMissoes();
		View semResultados = principal.findViewById(R.id.missoes_viewSemResultados);
		assertEquals(View.VISIBLE, semResultados.getVisibility());
		assertTrue(textos(principal).contains("Nenhuma missão criada"));

		// Undoing the mark and using atualizar must hide the empty-state view and show the list
		// again with its 4 items.
		excluirMissoes(false);
		principal.onOptionsItemSelected(new RoboMenuItem(R.id.menu_principal_atualizar));
		esperarLista(principal);
		// isShown is false when the view or any ancestor is hidden, so either way of hiding the
		// message passes.
		assertFalse(semResultados.isShown());
		assertEquals(View.VISIBLE, lista(principal).getVisibility());
		assertEquals(4, lista(principal).getAdapter().getCount());
	}

	@Test
	public void fimDaListaTrazAProximaPagina() throws Exception {
		// Adds missions 150 to 161, aged 0 to 11 seconds, which the asserts below expect ahead of
		// the seeded ones.
		for (int i = 0; i < 12; i++)
			incluirPublicacao(150 + i, 1, 0);
		PrincipalActivity principal = abrirMissoes();
		ListView lista = lista(principal);
		// 11 is a first page of ten missions (150 to 159) plus the closing item.
		assertEquals(11, lista.getAdapter().getCount());
		// a ultima celula pede a pagina seguinte
		lista.getAdapter().getView(10, null, lista);
		// Traced from the asserts: positions 0 to 9 hold 150 to 159 and 10 is page 1's closing
		// item. Positions 11 to 15 hold 160, 161 and the three seeded missions, and 16 is the new
		// closing item, 17 in all.
		esperarQuantidade(lista, 17);
		List<String> titulos = new ArrayList<String>();
		for (int i = 0; i < lista.getAdapter().getCount(); i++)
			titulos.add(((Missao) lista.getAdapter().getItem(i)).getTitulo());
		assertEquals(Arrays.asList("Missão 158", "Missão 159", null, "Missão 160", "Missão 161", "Receita saudável",
				"Foto do seu treino", "Look do dia", null), titulos.subList(8, 17));
	}

	// Cadastro

	@Test
	public void cadastroComFotoRecortadaEntraNoApp() throws Exception {
		// The path runs main screen, then login, then sign-up. Each later devolverResultado
		// returns a finished screen's result to the screen that opened it.
		PrincipalActivity principal = abrirMissoes();
		MissoesLoginActivity login = abrirLogin(principal);
		MissoesCadastroActivity cadastro = abrirCadastro(login);

		cadastro.findViewById(R.id.missoescadastro_lblTermosUso2).performClick();
		// The terms link opens its own screen, whose WebView becomes visible once the page is in.
		// Only the start of the URL and that it contains us are checked.
		final MissoesTermosUsoActivity termos = seguirAte(cadastro, MissoesTermosUsoActivity.class);
		final WebView pagina = (WebView) termos.findViewById(R.id.termosuso_webview);
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return pagina.getVisibility() == View.VISIBLE;
			}
		});
		String endereco = shadowOf(pagina).getLastLoadedUrl();
		assertTrue(endereco, endereco.startsWith(Servidor.BASE + "/termos/") && endereco.contains("us"));

		cadastro.findViewById(R.id.missoescadastro_btnImagemUsuario).performClick();
		// true takes the gallery path of responderFoto; the profile image view must be visible
		// once the crop result is back.
		responderFoto(cadastro, true);
		assertEquals(View.VISIBLE, cadastro.findViewById(R.id.missoescadastro_imgUsuario).getVisibility());
		preencherCadastro(cadastro, "Carla", "Dias", "carla@example.com", "carla123");
		// Sign-up is sent from the action bar item, and the screen finishes only when the server
		// accepts it.
		cadastro.onOptionsItemSelected(new RoboMenuItem(R.id.menu_missoescadastrar_cadastrar));
		esperarFim(cadastro);
		// Results go back innermost first: sign-up to login, then login to the main screen, which
		// reloads its list.
		devolverResultado(login, cadastro);
		devolverResultado(principal, login);
		esperarLista(principal);

		JSONObject usuario = usuarioServidor("carla@example.com");
		// The server must keep the Login the test expects from the typed name and surname.
		assertEquals("carladias", usuario.getString("Login"));
		assertTrue(usuario.getString("Imagem").startsWith("perfil_"));
		// The photo is fetched over HTTP at 300x300, although escreverImagem wrote 400x300, so
		// what got uploaded is the crop's output.
		BufferedImage foto = ImageIO.read(new URL(Servidor.BASE + "/imagens/" + usuario.getString("Imagem")));
		assertEquals(Arrays.asList(300, 300), Arrays.asList(foto.getWidth(), foto.getHeight()));
		// The local store must hold the new user's server id, and the account menu's first row
		// shows name plus surname.
		assertEquals(usuario.getInt("Id"), new InfosAplicativoLocal(principal).obterDesafios_IdUsuarioLogado());
		assertEquals("Carla Dias", opcoesConta(principal).get(0));
	}

	@Test
	public void cadastroPedeCamposEAvisaEmailJaCadastrado() throws Exception {
		PrincipalActivity principal = abrirMissoes();
		MissoesCadastroActivity cadastro = abrirCadastro(abrirLogin(principal));
		// Each row holds name, surname, e-mail, password and the expected toast. A surname of a
		// single space counts as missing, and the fourth row's address is refused as invalid.
		String[][] casos = {
				{ "", "Souza", "a@example.com", "x", "Informe o nome" },
				{ "Ana", " ", "a@example.com", "x", "Informe o sobrenome" },
				{ "Ana", "Souza", "", "x", "Informe o e-mail" },
				{ "Ana", "Souza", "ana@exemplo", "x", "E-mail inválido" },
				{ "Ana", "Souza", "a@example.com", "", "Informe a senha" } };
		for (String[] caso : casos) {
			preencherCadastro(cadastro, caso[0], caso[1], caso[2], caso[3]);
			cadastro.onOptionsItemSelected(new RoboMenuItem(R.id.menu_missoescadastrar_cadastrar));
			// The toast is read right after the menu item with no wait, so each of these checks
			// must happen during onOptionsItemSelected itself.
			assertEquals(caso[4], ShadowToast.getTextOfLatestToast());
		}
		// The user count is taken before the duplicate attempt, to prove the refused sign-up adds
		// nobody.
		int usuarios = Servidor.dados().getJSONArray("usuarios").length();

		// This e-mail differs from a seeded user's only in letter case, and it must still count as
		// taken. The screen stays open and no local user id is stored (0).
		preencherCadastro(cadastro, "Ana", "Outra", "ANA@example.com", "senha1");
		cadastro.onOptionsItemSelected(new RoboMenuItem(R.id.menu_missoescadastrar_cadastrar));
		esperarToast("E-mail já cadastrado");
		assertFalse(cadastro.isFinishing());
		assertEquals(usuarios, Servidor.dados().getJSONArray("usuarios").length());
		assertEquals(0, new InfosAplicativoLocal(cadastro).obterDesafios_IdUsuarioLogado());
	}

	@Test
	public void cadastroEnviaSoAFotoDeUmRecorteConcluido() throws Exception {
		PrincipalActivity principal = abrirMissoes();
		MissoesCadastroActivity cadastro = abrirCadastro(abrirLogin(principal));
		View botaoFoto = cadastro.findViewById(R.id.missoescadastro_btnImagemUsuario);
		// The first photo takes the camera path and completes the crop.
		botaoFoto.performClick();
		responderFoto(cadastro, false);
		// uma segunda escolha cancelada na galeria mantem a foto recortada antes
		botaoFoto.performClick();
		// Item 1 of the photo dialog is the gallery. The pick is answered with RESULT_CANCELED and
		// no data, which must leave the earlier cropped photo in place.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(cadastro).receiveResult(proximaIntent(), Activity.RESULT_CANCELED, null);

		preencherCadastro(cadastro, "Davi", "Reis", "davi@example.com", "davi123");
		cadastro.onOptionsItemSelected(new RoboMenuItem(R.id.menu_missoescadastrar_cadastrar));
		esperarFim(cadastro);
		// A perfil_ image on the saved user shows the cancel did not drop the photo from the first
		// crop.
		String imagem = usuarioServidor("davi@example.com").getString("Imagem");
		assertTrue(imagem, imagem.startsWith("perfil_"));
	}

	// Login e senha

	@Test
	public void loginMostraAsMarcasDoUsuario() throws Exception {
		// Before login the mission offers Participar. After logging in as user 2 it shows
		// Participou, while Receita saudável still offers Participar.
		PrincipalActivity principal = abrirMissoes();
		assertTrue(textos(celula(principal, "Foto do seu treino")).contains("Participar"));
		entrar(principal, "ana@example.com", "ana123");
		assertEquals(2, new InfosAplicativoLocal(principal).obterDesafios_IdUsuarioLogado());
		assertTrue(textos(celula(principal, "Foto do seu treino")).contains("Participou"));
		assertTrue(textos(celula(principal, "Receita saudável")).contains("Participar"));
	}

	@Test
	public void loginPedeCamposAvisaSenhaErradaEAceitaOLogin() throws Exception {
		// Empty fields are refused at once with a toast. A wrong password needs the server, so
		// that toast is waited for, and the Entrar button must reappear with the screen still
		// open.
		PrincipalActivity principal = abrirMissoes();
		MissoesLoginActivity login = abrirLogin(principal);
		View entrar = login.findViewById(R.id.missoeslogin_btnEntrar);
		preencherLogin(login, "", "bruno123");
		entrar.performClick();
		assertEquals("Informe o e-mail", ShadowToast.getTextOfLatestToast());
		preencherLogin(login, "bruno@example.com", "");
		entrar.performClick();
		assertEquals("Informe a senha", ShadowToast.getTextOfLatestToast());
		preencherLogin(login, "bruno@example.com", "errada");
		entrar.performClick();
		esperarToast("E-mail ou senha incorretos");
		assertEquals(View.VISIBLE, entrar.getVisibility());
		assertFalse(login.isFinishing());

		// The e-mail field also takes the user's login name; this one signs in as user 3 and
		// stores the full name locally.
		preencherLogin(login, "brunolima", "bruno123");
		entrar.performClick();
		esperarFim(login);
		assertEquals(3, new InfosAplicativoLocal(login).obterDesafios_IdUsuarioLogado());
		assertEquals("Bruno Lima", new InfosAplicativoLocal(login).obterDesafios_NomeUsuarioLogado());
	}

	@Test
	public void esqueceuSenhaMostraARespostaDoServidor() throws Exception {
		// The link checks the e-mail field first; after that, the server's not-found or sent
		// message names the address typed.
		PrincipalActivity principal = abrirMissoes();
		MissoesLoginActivity login = abrirLogin(principal);
		View link = login.findViewById(R.id.missoeslogin_lblEsqueceuSenha2);
		link.performClick();
		assertEquals("Informe o e-mail", ShadowToast.getTextOfLatestToast());
		preencherLogin(login, "ninguem@example.com", "");
		link.performClick();
		esperarToast("E-mail ninguem@example.com não encontrado");
		preencherLogin(login, "bruno@example.com", "");
		link.performClick();
		esperarToast("Uma nova senha foi enviada para bruno@example.com");
	}

	// Participar

	@Test
	public void participarComFotoFiltroEDescricao() throws Exception {
		PrincipalActivity principal = abrirMissoes();
		// As user 2, Participar on a mission with no participation of theirs opens the photo
		// dialog. The camera path then leads to the filters screen.
		entrar(principal, "ana@example.com", "ana123");
		celula(principal, "Receita saudável").findViewById(R.id.celulamissao_lblParticipar).performClick();
		responderFoto(principal, false);

		MissoesParticiparFiltrosActivity filtros = seguirAte(principal, MissoesParticiparFiltrosActivity.class);
		// All six filter previews must be on screen. filtro5 is the one picked and later checked
		// in the uploaded file.
		for (int id : new int[] { R.id.filtro_filtro0, R.id.filtro_filtro1, R.id.filtro_filtro2, R.id.filtro_filtro3,
				R.id.filtro_filtro4, R.id.filtro_filtro5 })
			assertTrue(filtros.findViewById(id).isShown());
		filtros.findViewById(R.id.filtro_filtro5).performClick();
		filtros.onOptionsItemSelected(new RoboMenuItem(R.id.menu_filtro_proximo));
		MissoesParticiparInfosActivity infos = seguirAte(filtros, MissoesParticiparInfosActivity.class);
		View enviar = infos.findViewById(R.id.missoesparticiparinfos_btnEnviar);
		enviar.performClick();
		// An empty description is refused at once with a toast.
		assertEquals("Informe a descrição", ShadowToast.getTextOfLatestToast());
		((EditText) infos.findViewById(R.id.missoesparticiparinfos_txtDescricao)).setText("Bolo de cenoura");
		enviar.performClick();
		esperarFim(infos);
		assertEquals("Participação enviada", ShadowToast.getTextOfLatestToast());
		// Results go back infos, then filtros, then the main screen, which reloads the list with
		// the new count.
		devolverResultado(filtros, infos);
		devolverResultado(principal, filtros);
		esperarLista(principal);

		View celula = celula(principal, "Receita saudável");
		assertTrue(textos(celula).containsAll(Arrays.asList("Participou", "3 participações")));
		// ultimaPublicacao is the entry appended last, the participation just sent: user 2,
		// mission 102, with the typed description. Its image is now the first participation the
		// mission lists.
		JSONObject participacao = ultimaPublicacao();
		assertEquals(2, participacao.getInt("IdUsuario"));
		assertEquals(102, participacao.getInt("IdParticipandoPublicacao"));
		assertEquals("Bolo de cenoura", participacao.getString("Descricao"));
		assertEquals(Servidor.BASE + "/imagens/" + participacao.getString("Imagem"), missao(principal, "Receita saudável").getParticipacoes().get(0));
		// o filtro escolhido (tons de cinza) vai na foto enviada
		BufferedImage foto = ImageIO.read(new URL(Servidor.BASE + "/imagens/" + participacao.getString("Imagem")));
		int cor = foto.getRGB(foto.getWidth() / 2, foto.getHeight() / 2);
		// Unpacks red (cor >> 16 & 0xff), green (cor >> 8 & 0xff) and blue (cor & 0xff), and
		// requires red and green each within 3 of blue, i.e. a gray pixel. A gradient pixel such
		// as 0x00C896 (red 0, green 200, blue 150) would fail.
		assertTrue(Integer.toHexString(cor), Math.abs((cor >> 16 & 0xff) - (cor & 0xff)) < 4 && Math.abs((cor >> 8 & 0xff) - (cor & 0xff)) < 4);
	}

	@Test
	public void participarJaFeitoAvisaSemUsuarioPedeLoginERecusaDoServidorAvisa() throws Exception {
		PrincipalActivity principal = abrirMissoes();
		// With no user logged in, Participar opens the login; signing in there brings the user
		// back to the reloaded main list.
		celula(principal, "Foto do seu treino").findViewById(R.id.celulamissao_lblParticipar).performClick();
		entrar(principal, seguirAte(principal, MissoesLoginActivity.class), "ana@example.com", "ana123");
		// User 2 already took part in this mission, so the tap only shows a toast and starts
		// nothing.
		celula(principal, "Foto do seu treino").findViewById(R.id.celulamissao_lblParticipar).performClick();
		assertEquals("Você já participou desta missão", ShadowToast.getTextOfLatestToast());
		assertEquals(null, proximaIntent());

		celula(principal, "Receita saudável").findViewById(R.id.celulamissao_lblParticipar).performClick();
		responderFoto(principal, true);
		MissoesParticiparFiltrosActivity filtros = seguirAte(principal, MissoesParticiparFiltrosActivity.class);
		// Próximo is used without choosing a filter.
		filtros.onOptionsItemSelected(new RoboMenuItem(R.id.menu_filtro_proximo));
		MissoesParticiparInfosActivity infos = seguirAte(filtros, MissoesParticiparInfosActivity.class);
		// enquanto isso a usuaria participou por outro aparelho: o servidor recusa a segunda
		incluirPublicacao(150, 2, 102);
		((EditText) infos.findViewById(R.id.missoesparticiparinfos_txtDescricao)).setText("Suco de laranja");
		final View enviar = infos.findViewById(R.id.missoesparticiparinfos_btnEnviar);
		// The participation just added for user 2 in mission 102 makes the server refuse this one.
		// The toast shows, the button returns and the screen stays open. The count remains the two
		// seeded entries plus the added one (3).
		enviar.performClick();
		esperarToast("Não foi possível enviar a participação");
		assertEquals(View.VISIBLE, enviar.getVisibility());
		assertFalse(infos.isFinishing());
		assertEquals(3, participacoesVivas(102));
	}

	// Participacoes, curtidas e detalhe

	@Test
	public void participacoesDaMissaoNasTresOrdens() throws Exception {
		PrincipalActivity principal = abrirMissoes();
		// The grid shows the default order, then the order after Ultimas, then Escolhas, which
		// lists two of the three. The ids are read only after each reload ends.
		MissoesParticipacoesActivity tela = abrirParticipacoes(principal, "Foto do seu treino");
		GridView grade = grade(tela);
		assertEquals(Arrays.asList(201, 205, 202), ids(grade));
		// Also waits for the first cell's image to arrive before the order changes.
		esperarImagem((ImageView) grade.getAdapter().getView(0, null, grade).findViewById(R.id.celulamissaoparticipacao_imgitem));
		tela.findViewById(R.id.missoesparticipacoes_btnUltimas).performClick();
		esperarGrade(tela);
		assertEquals(Arrays.asList(205, 202, 201), ids(grade));
		tela.findViewById(R.id.missoesparticipacoes_btnEscolhas).performClick();
		esperarGrade(tela);
		assertEquals(Arrays.asList(205, 201), ids(grade));
	}

	@Test
	public void curtirNaGradeENoDetalhe() throws Exception {
		PrincipalActivity principal = abrirMissoes();
		// Logged in as user 3, where position 1 of the grid is participation 205.
		entrar(principal, "bruno@example.com", "bruno123");
		MissoesParticipacoesActivity tela = abrirParticipacoes(principal, "Foto do seu treino");
		GridView grade = grade(tela);
		TextView curtir = (TextView) grade.getAdapter().getView(1, null, grade).findViewById(R.id.celulamissaoparticipacao_lblcurtir);
		assertEquals("Curtir", curtir.getText().toString());
		// The label flips to Curtiu as soon as it is tapped. The server row shows up later,
		// together with an unread notification to user 1 for 205.
		curtir.performClick();
		assertEquals("Curtiu", curtir.getText().toString());
		esperarCurtida(3, 205, true);
		assertTrue(notificacaoPara(1, 205));
		// Two more taps remove the like and restore it, and each change must reach the server.
		curtir.performClick();
		esperarCurtida(3, 205, false);
		curtir.performClick();
		esperarCurtida(3, 205, true);

		// o detalhe aberto da grade traz a curtida com a contagem do servidor
		MissoesDetalheActivity detalhe = abrirDetalhe(tela, grade, 1);
		// Items 2 and 3 of the detail's texts are the like label and the count from the server.
		assertEquals(Arrays.asList("Curtiu", "2 curtiram"), textos(detalhe).subList(2, 4));
		TextView curtidas = (TextView) detalhe.findViewById(R.id.missoesdetalhe_lblcurtidas);
		// The label and the heart image both toggle the like, and the count changes on screen
		// without waiting, 2 to 1 to 2.
		detalhe.findViewById(R.id.missoesdetalhe_lblcurtir).performClick();
		assertEquals("1 curtiram", curtidas.getText().toString());
		esperarCurtida(3, 205, false);
		detalhe.findViewById(R.id.missoesdetalhe_imgcurtir).performClick();
		assertEquals("2 curtiram", curtidas.getText().toString());
		esperarCurtida(3, 205, true);
	}

	@Test
	public void semUsuarioCurtirPedeLoginEQualquerUmDenuncia() throws Exception {
		PrincipalActivity principal = abrirMissoes();
		MissoesParticipacoesActivity tela = abrirParticipacoes(principal, "Foto do seu treino");
		GridView grade = grade(tela);
		// Without a user, liking from the grid cell or from the detail opens the login instead,
		// and the detail count stays at 2.
		grade.getAdapter().getView(0, null, grade).findViewById(R.id.celulamissaoparticipacao_imgcurtir).performClick();
		assertEquals(MissoesLoginActivity.class.getName(), proximaIntent().getComponent().getClassName());

		MissoesDetalheActivity detalhe = abrirDetalhe(tela, grade, 0);
		detalhe.findViewById(R.id.missoesdetalhe_viewcurtir).performClick();
		assertEquals(MissoesLoginActivity.class.getName(), proximaIntent().getComponent().getClassName());
		assertEquals("2 curtiram", ((TextView) detalhe.findViewById(R.id.missoesdetalhe_lblcurtidas)).getText().toString());

		// A viewer who is not the author gets only report and cancel.
		assertEquals(Arrays.asList("Denunciar participação", "Cancelar"), opcoesDetalhe(detalhe));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The report must reach the server as its only entry, for publication 201.
		esperar(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				synchronized (Servidor.dados()) {
					JSONArray denuncias = Servidor.dados().getJSONArray("denuncias");
					return denuncias.length() == 1 && denuncias.getJSONObject(0).getInt("IdPublicacao") == 201;
				}
			}
		});
	}

	@Test
	public void detalheDoAutorCompartilhaEExclui() throws Exception {
		PrincipalActivity principal = abrirMissoes();
		// User 2 is the author of 201 at position 0, so the options add delete and share.
		entrar(principal, "ana@example.com", "ana123");
		MissoesParticipacoesActivity tela = abrirParticipacoes(principal, "Foto do seu treino");
		MissoesDetalheActivity detalhe = abrirDetalhe(tela, grade(tela), 0);
		esperarImagem((ImageView) detalhe.findViewById(R.id.missoesdetalhe_imgitem));
		assertEquals(Arrays.asList("Ana Souza", "há 10 horas", "Curtir", "2 curtiram", "Corrida no parque"), textos(detalhe).subList(0, 5));

		assertEquals(Arrays.asList("Denunciar participação", "Excluir participação", "Compartilhar", "Cancelar"), opcoesDetalhe(detalhe));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// Share starts a chooser that wraps an ACTION_SEND, with the description as text and an
		// image stream.
		Intent escolha = esperarIntent();
		assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
		Intent envio = (Intent) escolha.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		assertEquals("Corrida no parque", envio.getStringExtra(Intent.EXTRA_TEXT));
		assertNotNull(envio.getParcelableExtra(Intent.EXTRA_STREAM));

		// The options are opened again only to show the dialog; the returned list is not used.
		opcoesDetalhe(detalhe);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Delete asks for confirmation first, and the detail finishes only after the dialog's
		// positive button.
		assertFalse(detalhe.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		esperarFim(detalhe);
		// Once the detail's result is back, the grid reloads without 201. After atualizar, the
		// main list shows 2 participações.
		devolverResultado(tela, detalhe);
		esperarGrade(tela);
		assertEquals(Arrays.asList(205, 202), ids(grade(tela)));
		principal.onOptionsItemSelected(new RoboMenuItem(R.id.menu_principal_atualizar));
		esperarLista(principal);
		assertTrue(textos(celula(principal, "Foto do seu treino")).contains("2 participações"));
	}

	// Menu da conta

	@Test
	public void minhasParticipacoesDoUsuario() throws Exception {
		PrincipalActivity principal = abrirMissoes();
		entrar(principal, "ana@example.com", "ana123");
		// Minhas participações fills the main screen itself, so the grid is looked up through
		// principal.
		escolherOpcao(principal, abrirOpcoes(principal), "Minhas participações");
		esperarGrade(principal);
		GridView grade = grade(principal);
		assertEquals(Arrays.asList(201, 204), ids(grade));
		// The order buttons are hidden in this view.
		assertFalse(principal.findViewById(R.id.missoesparticipacoes_viewBotoes).isShown());
		// Liking one's own participation 204 is allowed and is stored for user 2.
		grade.getAdapter().getView(1, null, grade).findViewById(R.id.celulamissaoparticipacao_lblcurtir).performClick();
		esperarCurtida(2, 204, true);
		MissoesDetalheActivity detalhe = abrirDetalhe(principal, grade, 1);
		assertTrue(textos(detalhe).contains("Vestido florido"));
	}

	@Test
	public void notificacoesAbremODetalheEFicamLidas() throws Exception {
		final PrincipalActivity principal = abrirMissoes();
		entrar(principal, "ana@example.com", "ana123");
		// Waits for the 2 unread to reach the Missões menu entry. The bar badge then reads 2, and
		// the account menu shows the count in the Notificações row.
		esperarNotificacoes(principal, 2);
		assertEquals("2", selo(principal));
		assertEquals(Arrays.asList("Ana Souza", "Home", "Notificações (2)", "Minhas participações", "Editar perfil", "Sair"),
				opcoesConta(principal));
		escolherOpcao(principal, abrirOpcoes(principal), "Notificações (2)");
		// Opening the list must bring the menu count down to 0.
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return principal.findViewById(R.id.missoesnotificacoes_lstitens).isShown() && notificacoesMenuLateral(principal) == 0;
			}
		});
		ListView lista = (ListView) principal.findViewById(R.id.missoesnotificacoes_lstitens);
		// The list holds four notifications, and each row shows sender, message and a relative
		// time.
		assertEquals(4, lista.getAdapter().getCount());
		assertEquals(Arrays.asList("Equipe Teste", "Nova missão: Receita saudável", "1h"), textos(lista.getAdapter().getView(0, null, lista)));
		View linha = lista.getAdapter().getView(1, null, lista);
		assertEquals(Arrays.asList("Bruno Lima", "Bruno Lima curtiu sua participação", "4h"), textos(linha));
		esperarImagem((ImageView) linha.findViewById(R.id.celulanotificacao_imgUsuario));
		// The badge is gone, and the server has the first three notifications marked Lida.
		assertEquals(null, selo(principal));
		for (int i = 0; i < 3; i++)
			assertTrue(Servidor.dados().getJSONArray("notificacoes").getJSONObject(i).getBoolean("Lida"));

		// Tapping the publication image of a like notification opens its detail, which fills from
		// the server.
		linha.findViewById(R.id.celulanotificacao_imgPublicacao).performClick();
		final MissoesDetalheActivity detalhe = seguirAte(principal, MissoesDetalheActivity.class);
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return textos(detalhe).contains("Corrida no parque");
			}
		});
	}

	@Test
	public void celulasReaproveitadasNaoAbremAMissaoNemAPublicacaoAnteriores() throws Exception {
		// a Missao 150 (a mais nova), sem participacoes, na celula que mostrou uma missao com tres
		incluirPublicacao(150, 1, 0);
		// Mission 150 is the newest, at position 0, with no participations. Its row is built into
		// the view that showed Foto do seu treino with three.
		final PrincipalActivity principal = abrirMissoes();
		ListView lista = lista(principal);
		View celula = celula(principal, "Foto do seu treino");
		assertEquals("Seja o primeiro a participar", textos(lista.getAdapter().getView(0, celula, lista)).get(4));
		// Taps on the reused row's count and thumbnails must start nothing, since the mission now
		// bound has no participations.
		celula.findViewById(R.id.celulamissao_lblQuantidade).performClick();
		assertEquals(null, proximaIntent());
		celula.findViewById(R.id.celulamissao_viewImagens).performClick();
		assertEquals(null, proximaIntent());

		// a notificacao mais nova, de uma publicacao que ja nao existe (sem imagem), na linha de uma com imagem
		synchronized (Servidor.dados()) {
			// A notification already marked Lida, about publication 999, which no entry has. The
			// unread count stays 2, yet it still appears in the list.
			Servidor.dados().getJSONArray("notificacoes").put(new JSONObject().put("Id", 399).put("IdUsuario", 2).put("IdNotificacao", 1)
					.put("IdUsuarioAcao", 3).put("IdPublicacao", 999).put("MensagemNotificacao", "Bruno Lima curtiu sua foto").put("Lida", true));
		}
		entrar(principal, "ana@example.com", "ana123");
		esperarNotificacoes(principal, 2);
		escolherOpcao(principal, abrirOpcoes(principal), "Notificações (2)");
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return principal.findViewById(R.id.missoesnotificacoes_lstitens).isShown() && notificacoesMenuLateral(principal) == 0;
			}
		});
		ListView notificacoes = (ListView) principal.findViewById(R.id.missoesnotificacoes_lstitens);
		// Row 2 is built anew and its publication image loaded. The same view is then reused for
		// position 0, the added notification.
		View linha = notificacoes.getAdapter().getView(2, null, notificacoes);
		ImageView imagem = (ImageView) linha.findViewById(R.id.celulanotificacao_imgPublicacao);
		esperarImagem(imagem);
		assertTrue(textos(notificacoes.getAdapter().getView(0, linha, notificacoes)).contains("Bruno Lima curtiu sua foto"));
		// The reuse must clear the old image and leave the tap with nothing to open.
		assertEquals(null, imagem.getDrawable());
		imagem.performClick();
		assertEquals(null, proximaIntent());
	}

	@Test
	public void editarPerfilComNovaFotoEEmailJaUsado() throws Exception {
		final PrincipalActivity principal = abrirMissoes();
		entrar(principal, "bruno@example.com", "bruno123");
		// Editar perfil loads user 3's name, surname, e-mail and photo into the form.
		escolherOpcao(principal, abrirOpcoes(principal), "Editar perfil");
		esperarPerfil(principal);
		assertEquals("Bruno", texto(principal, R.id.missoesalterarusuario_txtNome));
		assertEquals("Lima", texto(principal, R.id.missoesalterarusuario_txtSobreNome));
		assertEquals("bruno@example.com", texto(principal, R.id.missoesalterarusuario_txtEmail));
		esperarImagem((ImageView) principal.findViewById(R.id.missoesalterarusuario_imgUsuario));

		EditText email = (EditText) principal.findViewById(R.id.missoesalterarusuario_txtEmail);
		View alterar = principal.findViewById(R.id.missoesalterarusuario_btnAlterar);
		// A seeded e-mail in other letter case is taken: a toast shows, the button returns, and
		// the local name is unchanged.
		email.setText("Ana@Example.com");
		alterar.performClick();
		esperarToast("E-mail já cadastrado");
		assertEquals(View.VISIBLE, alterar.getVisibility());
		assertEquals("Bruno Lima", new InfosAplicativoLocal(principal).obterDesafios_NomeUsuarioLogado());

		// With the e-mail restored, a new first name and a new camera photo are saved. The server
		// stores both, and the account menu shows the new full name.
		email.setText("bruno@example.com");
		((EditText) principal.findViewById(R.id.missoesalterarusuario_txtNome)).setText("Bruninho");
		principal.findViewById(R.id.missoesalterarusuario_btnImagemUsuario).performClick();
		responderFoto(principal, false);
		alterar.performClick();
		esperarToast("Dados alterados com sucesso");
		JSONObject usuario = usuarioServidor("bruno@example.com");
		assertEquals("Bruninho", usuario.getString("Nome"));
		assertTrue(usuario.getString("Imagem").startsWith("perfil_"));
		assertEquals("Bruninho Lima", opcoesConta(principal).get(0));
	}

	@Test
	public void detalheEPerfilQueNaoCarregamParamDeCarregar() throws Exception {
		final PrincipalActivity principal = abrirMissoes();
		entrar(principal, "ana@example.com", "ana123");
		escolherOpcao(principal, abrirOpcoes(principal), "Notificações (2)");
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return principal.findViewById(R.id.missoesnotificacoes_lstitens).isShown();
			}
		});
		ListView lista = (ListView) principal.findViewById(R.id.missoesnotificacoes_lstitens);
		// The row is built while replies are still valid. Once respostaInvalida is on, the detail
		// and the profile form must both stop their loading indicator and keep their content
		// hidden.
		View linha = lista.getAdapter().getView(1, null, lista);
		// o servidor passa a responder algo que nao e JSON, como numa falha da rede
		Servidor.respostaInvalida = true;
		linha.findViewById(R.id.celulanotificacao_imgPublicacao).performClick();
		MissoesDetalheActivity detalhe = seguirAte(principal, MissoesDetalheActivity.class);
		esperarCarregado(detalhe, R.id.missoesdetalhe_loadingitens);
		assertFalse(detalhe.findViewById(R.id.missoesdetalhe_viewgeral).isShown());
		// Opening the detail's options with nothing loaded must not throw.
		detalhe.onOptionsItemSelected(new RoboMenuItem(R.id.menu_missoesdetalhe_mais));

		escolherOpcao(principal, abrirOpcoes(principal), "Editar perfil");
		esperarCarregado(principal, R.id.missoesalterarusuario_loadingitens);
		assertFalse(principal.findViewById(R.id.missoesalterarusuario_viewInfos).isShown());
		Servidor.respostaInvalida = false;
		// With valid replies again, choosing Editar perfil anew must load user 2's data.
		escolherOpcao(principal, abrirOpcoes(principal), "Editar perfil");
		esperarPerfil(principal);
		assertEquals("Ana", texto(principal, R.id.missoesalterarusuario_txtNome));
	}

	@Test
	public void sairLimpaUsuarioEDispositivos() throws Exception {
		synchronized (Servidor.dados()) {
			// A device tied to user 2 is added, and logging out must reset the server's device
			// record to IdUsuario 0.
			Servidor.dados().getJSONArray("dispositivos").put(new JSONObject().put("Id", 900).put("Token", "tokenana").put("IdUsuario", 2));
		}
		PrincipalActivity principal = abrirMissoes();
		entrar(principal, "ana@example.com", "ana123");
		esperarNotificacoes(principal, 2);
		assertEquals("2", selo(principal));
		escolherOpcao(principal, abrirOpcoes(principal), "Sair");
		// After Sair the list reloads. The local id is 0, the name empty, and both the menu count
		// and the badge are cleared.
		esperarLista(principal);
		InfosAplicativoLocal infos = new InfosAplicativoLocal(principal);
		assertEquals(0, infos.obterDesafios_IdUsuarioLogado());
		assertEquals("", infos.obterDesafios_NomeUsuarioLogado());
		assertEquals(0, notificacoesMenuLateral(principal));
		assertEquals(null, selo(principal));
		esperar(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				synchronized (Servidor.dados()) {
					return Servidor.dados().getJSONArray("dispositivos").getJSONObject(0).getInt("IdUsuario") == 0;
				}
			}
		});
		// With no user, Participar and the bar item both open the login again.
		celula(principal, "Receita saudável").findViewById(R.id.celulamissao_lblParticipar).performClick();
		assertEquals(MissoesLoginActivity.class.getName(), proximaIntent().getComponent().getClassName());
		principal.onOptionsItemSelected(new RoboMenuItem(R.id.menu_principal_redesocial));
		assertEquals(MissoesLoginActivity.class.getName(), proximaIntent().getComponent().getClassName());
	}

	// Ajudantes

	/** Do launcher ao modulo Missoes, com a primeira pagina carregada. */
	private PrincipalActivity abrirMissoes() {
		// Start-up intents must be drained here, because later proximaIntent checks expect only
		// what the test's own taps start.
		PrincipalActivity principal = iniciarApp(PrincipalActivity.class);
		// descarta a tela de ajuda da primeira execucao
		while (proximaIntent() != null)
			;
		abrirModulo(principal, "Missões");
		esperarLista(principal);
		return principal;
	}

	private static void esperarLista(final PrincipalActivity principal) {
		// Pending fragment transactions run first so the module's views are attached. The
		// condition reads missoes_loadingitens with no null check and would throw if it were
		// missing.
		principal.getSupportFragmentManager().executePendingTransactions();
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return principal.findViewById(R.id.missoes_loadingitens).getVisibility() != View.VISIBLE;
			}
		});
	}

	private static ListView lista(Activity tela) {
		return (ListView) tela.findViewById(R.id.missoes_lstitens);
	}

	private static Missao missao(PrincipalActivity principal, String titulo) {
		ListView lista = lista(principal);
		// Searches every item, including the untitled closing one, which titulo.equals skips.
		// Fails the test when no mission has the title.
		for (int i = 0; i < lista.getAdapter().getCount(); i++)
			if (titulo.equals(((Missao) lista.getAdapter().getItem(i)).getTitulo()))
				return (Missao) lista.getAdapter().getItem(i);
		throw new AssertionError("missao ausente: " + titulo);
	}

	/** Celula da missao de titulo dado, montada pelo adapter como a lista a monta. */
	private static View celula(PrincipalActivity principal, String titulo) {
		ListView lista = lista(principal);
		// Stops before the last item, the closing entry, and builds a new view without a
		// convertView rather than using the row on screen; tests tap views built this way.
		for (int i = 0; i < lista.getAdapter().getCount() - 1; i++)
			if (titulo.equals(((Missao) lista.getAdapter().getItem(i)).getTitulo()))
				return lista.getAdapter().getView(i, null, lista);
		throw new AssertionError("missao ausente: " + titulo);
	}

	/**
	 * The count includes any closing item, e.g. 17 in fimDaListaTrazAProximaPagina.
	 */
	private static void esperarQuantidade(final AdapterView<?> lista, final int quantidade) {
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return lista.getAdapter().getCount() == quantidade;
			}
		});
	}

	/** Toca o item da barra das Missoes sem usuario e devolve o login aberto. */
	private static MissoesLoginActivity abrirLogin(PrincipalActivity principal) {
		// With no user logged in, this bar item opens the login, and seguirAte returns that
		// screen.
		principal.onOptionsItemSelected(new RoboMenuItem(R.id.menu_principal_redesocial));
		return seguirAte(principal, MissoesLoginActivity.class);
	}

	private static MissoesCadastroActivity abrirCadastro(MissoesLoginActivity login) {
		login.findViewById(R.id.missoeslogin_btnCadastrar).performClick();
		return seguirAte(login, MissoesCadastroActivity.class);
	}

	private static void entrar(PrincipalActivity principal, String email, String senha) {
		// Opens the login itself, then hands over to the four-argument version.
		entrar(principal, abrirLogin(principal), email, senha);
	}

	/** Entra pelo login que a principal abriu; o resultado volta a ela, que recarrega a lista. */
	private static void entrar(PrincipalActivity principal, MissoesLoginActivity login, String email, String senha) {
		// Order matters: the login must finish before its result goes to the main screen, and the
		// list reloads only after that.
		preencherLogin(login, email, senha);
		login.findViewById(R.id.missoeslogin_btnEntrar).performClick();
		esperarFim(login);
		devolverResultado(principal, login);
		esperarLista(principal);
	}

	/** Espera a contagem de nao lidas do servidor chegar a entrada "Missões" do menu lateral. */
	private static void esperarNotificacoes(final PrincipalActivity principal, final int total) {
		// The count is read from the menu adapter's entry, so it changes only when the app updates
		// that entry.
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return notificacoesMenuLateral(principal) == total;
			}
		});
	}

	/** Abre o menu da conta e devolve os textos das suas opcoes. */
	private static List<String> opcoesConta(PrincipalActivity principal) {
		// A row can add several texts, and the first row is the user's full name. The menu is
		// finished before the list is returned.
		MenuActivity opcoes = abrirOpcoes(principal);
		ListView lista = (ListView) opcoes.findViewById(R.id.menu_lstitens);
		List<String> textos = new ArrayList<String>();
		for (int i = 0; i < lista.getAdapter().getCount(); i++)
			textos.addAll(textos(lista.getAdapter().getView(i, null, lista)));
		opcoes.finish();
		return textos;
	}

	private static void preencherLogin(Activity login, String email, String senha) {
		((EditText) login.findViewById(R.id.missoeslogin_txtEmail)).setText(email);
		((EditText) login.findViewById(R.id.missoeslogin_txtSenha)).setText(senha);
	}

	private static void preencherCadastro(Activity cadastro, String nome, String sobreNome, String email, String senha) {
		((EditText) cadastro.findViewById(R.id.missoescadastro_txtNome)).setText(nome);
		((EditText) cadastro.findViewById(R.id.missoescadastro_txtSobreNome)).setText(sobreNome);
		((EditText) cadastro.findViewById(R.id.missoescadastro_txtEmail)).setText(email);
		((EditText) cadastro.findViewById(R.id.missoescadastro_txtSenha)).setText(senha);
	}

	/** Escolhe camera ou galeria no dialogo de foto, responde com uma imagem real e conclui o recorte. */
	private static void responderFoto(Activity tela, boolean galeria) throws Exception {
		// The photo dialog must be the latest AlertDialog, so callers tap the photo control first.
		// Item 0 is the camera and item 1 the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(galeria ? 1 : 0);
		Intent pedido = proximaIntent();
		if (galeria) {
			assertEquals(Intent.ACTION_PICK, pedido.getAction());
			// For the gallery, a real PNG in the cache dir is returned as a file Uri in the result
			// data.
			File arquivo = new File(tela.getCacheDir(), "galeria.png");
			escreverImagem(arquivo);
			shadowOf(tela).receiveResult(pedido, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(arquivo)));
		} else {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pedido.getAction());
			// The camera request carries no data Uri, only EXTRA_OUTPUT. The PNG is written to
			// that path and the result has no data, so the app must read the photo back from its
			// own path.
			assertEquals(null, pedido.getData());
			escreverImagem(new File(((Uri) pedido.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
			shadowOf(tela).receiveResult(pedido, Activity.RESULT_OK, null);
		}
		// The next intent is the crop. It is launched and its result handed back, so the caller
		// always sees a finished crop.
		Intent recorte = proximaIntent();
		devolverResultado(tela, abrir(recorte));
	}

	private static void escreverImagem(File arquivo) throws Exception {
		// Makes a 400x300 RGB image where each pixel is x * 0x100 + y, e.g. (1, 2) gives 0x000102,
		// so the image is a gradient rather than one flat color.
		BufferedImage imagem = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 400; x++)
			for (int y = 0; y < 300; y++)
				imagem.setRGB(x, y, x * 0x100 + y);
		// Creates any missing folders, such as the one named in EXTRA_OUTPUT, because
		// ImageIO.write does not create them.
		arquivo.getParentFile().mkdirs();
		ImageIO.write(imagem, "png", arquivo);
	}

	private static MissoesParticipacoesActivity abrirParticipacoes(PrincipalActivity principal, String titulo) {
		// Ver todas on the mission's row opens its participation screen, which is returned once
		// the first load ends.
		celula(principal, titulo).findViewById(R.id.celulamissao_lblVerTodas).performClick();
		MissoesParticipacoesActivity tela = seguirAte(principal, MissoesParticipacoesActivity.class);
		esperarGrade(tela);
		return tela;
	}

	private static GridView grade(Activity tela) {
		return (GridView) tela.findViewById(R.id.missoesparticipacoes_grditens);
	}

	private static void esperarGrade(final FragmentActivity tela) {
		// Same pattern as esperarLista: the transactions run first because the condition
		// dereferences the grid's loading view directly.
		tela.getSupportFragmentManager().executePendingTransactions();
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return tela.findViewById(R.id.missoesparticipacoes_loadingitens).getVisibility() != View.VISIBLE;
			}
		});
	}

	/** Ids das participacoes da grade, sem a celula final. */
	private static List<Integer> ids(GridView grade) {
		List<Integer> ids = new ArrayList<Integer>();
		// Skips the last item, which is not a participation, e.g. a 4-item grid gives 201, 205,
		// 202.
		for (int i = 0; i < grade.getAdapter().getCount() - 1; i++)
			ids.add(((Missao) grade.getAdapter().getItem(i)).getId());
		return ids;
	}

	private static MissoesDetalheActivity abrirDetalhe(Activity tela, GridView grade, int posicao) {
		// The detail opens from the image of a newly built cell.
		grade.getAdapter().getView(posicao, null, grade).findViewById(R.id.celulamissaoparticipacao_imgitem).performClick();
		return seguirAte(tela, MissoesDetalheActivity.class);
	}

	/** Abre as opcoes do detalhe e devolve os itens do dialogo. */
	private static List<String> opcoesDetalhe(MissoesDetalheActivity detalhe) {
		// Leaves the dialog open so callers can tap an item through
		// ShadowAlertDialog.getLatestAlertDialog. The items are read with String.valueOf from the
		// dialog's list adapter.
		detalhe.onOptionsItemSelected(new RoboMenuItem(R.id.menu_missoesdetalhe_mais));
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		List<String> itens = new ArrayList<String>();
		for (int i = 0; i < dialogo.getListView().getAdapter().getCount(); i++)
			itens.add(String.valueOf(dialogo.getListView().getAdapter().getItem(i)));
		return itens;
	}

	private static void esperarPerfil(final PrincipalActivity principal) {
		// Holds only once the form's info block is shown, i.e. the data has loaded; a failed load
		// is waited on with esperarCarregado instead.
		principal.getSupportFragmentManager().executePendingTransactions();
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return principal.findViewById(R.id.missoesalterarusuario_viewInfos).isShown();
			}
		});
	}

	/** Espera o indicador de carregamento da tela sumir. */
	private static void esperarCarregado(final FragmentActivity tela, final int idIndicador) {
		tela.getSupportFragmentManager().executePendingTransactions();
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				View indicador = tela.findViewById(idIndicador);
				// The null check covers an indicator that is not attached yet.
				return indicador != null && indicador.getVisibility() != View.VISIBLE;
			}
		});
	}

	private static String texto(Activity tela, int id) {
		return ((TextView) tela.findViewById(id)).getText().toString();
	}

	/** Contagem de notificacoes na entrada "Missões" do menu lateral. */
	private static int notificacoesMenuLateral(PrincipalActivity principal) {
		// Finds the entry titled Missões and reads its notification count; fails the test when the
		// entry is absent.
		ListView menu = (ListView) principal.findViewById(R.id.list_slidermenu);
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (((MenuLateral) menu.getAdapter().getItem(i)).getTexto().equals("Missões"))
				return ((MenuLateral) menu.getAdapter().getItem(i)).getNotificacoes();
		throw new AssertionError("sem a entrada Missões");
	}

	/** Numero no selo do item das Missoes na barra, ou null sem selo (a barra se refaz no quadro seguinte). */
	private static String selo(PrincipalActivity principal) {
		// Runs the main looper through 100 ms of simulated time so the bar is rebuilt. Returns
		// null when the badge view is missing or hidden.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		TextView total = (TextView) principal.getWindow().getDecorView().findViewById(R.id.iconenotificacao_lblTotal);
		return total == null || !total.isShown() ? null : total.getText().toString();
	}

	private static void esperarImagem(final ImageView imagem) {
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				// Holds as soon as any drawable is set on the view.
				return imagem.getDrawable() != null;
			}
		});
	}

	private static void esperarToast(final String texto) {
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast is compared, so the wait holds once that toast reads
				// texto.
				return texto.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static void esperarFim(final Activity tela) {
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return tela.isFinishing();
			}
		});
	}

	private static Intent esperarIntent() {
		// The one-element array carries the intent out of the anonymous Callable, which can only
		// capture final locals.
		final Intent[] proxima = new Intent[1];
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return (proxima[0] = proximaIntent()) != null;
			}
		});
		return proxima[0];
	}

	// Estado do servidor

	/** Missao (idMissao 0) ou participacao nova no servidor; a de id 150 tem idade zero, as seguintes um segundo a mais cada. */
	private static void incluirPublicacao(int id, int idUsuario, int idMissao) throws Exception {
		synchronized (Servidor.dados()) {
			// criado is now minus (id - 150) seconds, so id 150 has age 0 and id 161 is 11000 ms
			// older. Mission id 0 makes a mission; any other value makes a participation in that
			// mission.
			Servidor.dados().getJSONArray("publicacoes").put(new JSONObject().put("Id", id).put("IdUsuario", idUsuario)
					.put("IdParticipandoPublicacao", idMissao).put("Titulo", "Missão " + id).put("Descricao", "Descrição " + id)
					.put("Imagem", "missao101.png").put("criado", System.currentTimeMillis() - (id - 150) * 1000L));
		}
	}

	/** Marca (ou desmarca) as missoes da semente como excluidas. */
	private static void excluirMissoes(boolean excluida) throws Exception {
		synchronized (Servidor.dados()) {
			JSONArray publicacoes = Servidor.dados().getJSONArray("publicacoes");
			// Only entries with mission id 0, the missions, are marked; participations keep their
			// state.
			for (int i = 0; i < publicacoes.length(); i++)
				if (publicacoes.getJSONObject(i).getInt("IdParticipandoPublicacao") == 0)
					publicacoes.getJSONObject(i).put("Excluida", excluida);
		}
	}

	private static JSONObject usuarioServidor(String email) throws Exception {
		synchronized (Servidor.dados()) {
			JSONArray usuarios = Servidor.dados().getJSONArray("usuarios");
			// E-mails are matched ignoring case, and the AssertionError is thrown after the lock
			// is released.
			for (int i = 0; i < usuarios.length(); i++)
				if (usuarios.getJSONObject(i).getString("Email").equalsIgnoreCase(email))
					return usuarios.getJSONObject(i);
		}
		throw new AssertionError("usuario ausente: " + email);
	}

	private static JSONObject ultimaPublicacao() throws Exception {
		synchronized (Servidor.dados()) {
			JSONArray publicacoes = Servidor.dados().getJSONArray("publicacoes");
			// Takes the last element, the publication appended most recently; it throws when the
			// array is empty.
			return publicacoes.getJSONObject(publicacoes.length() - 1);
		}
	}

	private static int participacoesVivas(int idMissao) throws Exception {
		int total = 0;
		synchronized (Servidor.dados()) {
			JSONArray publicacoes = Servidor.dados().getJSONArray("publicacoes");
			// Counts every entry with that mission id; the Excluida flag is not read.
			for (int i = 0; i < publicacoes.length(); i++)
				if (publicacoes.getJSONObject(i).getInt("IdParticipandoPublicacao") == idMissao)
					total++;
		}
		return total;
	}

	private static void esperarCurtida(final int idUsuario, final int idPublicacao, final boolean curtiu) {
		esperar(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				synchronized (Servidor.dados()) {
					JSONArray curtidas = Servidor.dados().getJSONArray("curtidas");
					// A matching like row returns curtiu and no match returns !curtiu, so the wait
					// holds once the server state equals the expected one.
					for (int i = 0; i < curtidas.length(); i++)
						if (curtidas.getJSONObject(i).getInt("IdUsuario") == idUsuario && curtidas.getJSONObject(i).getInt("IdPublicacao") == idPublicacao)
							return curtiu;
					return !curtiu;
				}
			}
		});
	}

	private static boolean notificacaoPara(int idUsuario, int idPublicacao) throws Exception {
		synchronized (Servidor.dados()) {
			JSONArray notificacoes = Servidor.dados().getJSONArray("notificacoes");
			// Counts only unread notifications (Lida false) for that user and publication.
			for (int i = 0; i < notificacoes.length(); i++)
				if (notificacoes.getJSONObject(i).getInt("IdUsuario") == idUsuario && notificacoes.getJSONObject(i).getInt("IdPublicacao") == idPublicacao
						&& !notificacoes.getJSONObject(i).getBoolean("Lida"))
					return true;
		}
		return false;
	}
}
