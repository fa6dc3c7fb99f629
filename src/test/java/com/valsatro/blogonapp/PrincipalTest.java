/*
 * Robolectric tests drive the app from its launcher intent through the loading screen into the
 * main screen and each side-drawer entry, with the Servidor test server supplying configuration
 * and data. A test changes the server's shared JSON while holding its lock, starts the app, then
 * uses the private helpers to open the drawer, tap entries by label, read the action-bar items and
 * inspect the intents the app fires. Helpers that read an intent drain the pending ones first, so
 * the intent read afterwards belongs to the action just taken. Stored settings are read through a
 * new InfosAplicativoLocal on each call, so assertions see what the app persisted.
 */
package com.valsatro.blogonapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ActionMenuView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.valsatro.blogonapp.entity.BlogLink;
import com.valsatro.blogonapp.entity.BlogPublicacaoDescricao;
import com.valsatro.blogonapp.entity.MenuLateral;
import com.valsatro.blogonapp.entity.VitrinePublicacao;
import com.valsatro.blogonapp.proxy.EnderecoBlogTeste;
import com.valsatro.blogonapp.proxy.ProxyBlog;
import com.valsatro.blogonapp.proxy.ProxyVitrine;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import servidor.Servidor;

/** Inicio, tela principal e as tarefas do menu lateral, a partir do launcher e contra o servidor. */
@RunWith(RobolectricTestRunner.class)
public class PrincipalTest extends TesteApp {

	// Job 1
	@Test
	public void launcherCarregaNaPrimeiraVezDepoisSoComCargaAntigaOuOutraVersao() {
		// With nothing stored yet, the launcher must forward to the loading activity, and
		// following it must end on the main screen.
		Intent destino = destinoDoLauncher();
		assertEquals(ProcessarAplicativoActivity.class.getName(), destino.getComponent().getClassName());
		seguirAte(abrir(destino), PrincipalActivity.class);

		// After one completed load the launcher skips loading and goes straight to the main
		// screen.
		assertEquals(PrincipalActivity.class.getName(), destinoDoLauncher().getComponent().getClassName());

		InfosAplicativoLocal info = info();
		// The two timestamps bracket the staleness limit: data 47 hours old still routes to the
		// main screen, 49 hours forces a reload, so the cutoff lies between them.
		info.setarGeral_DataUltimaAtualizacaoAplicativo(horasAtras(47));
		assertEquals(PrincipalActivity.class.getName(), destinoDoLauncher().getComponent().getClassName());
		info.setarGeral_DataUltimaAtualizacaoAplicativo(horasAtras(49));
		assertEquals(ProcessarAplicativoActivity.class.getName(), destinoDoLauncher().getComponent().getClassName());

		// A fresh timestamp alone is not enough: a stored version other than the "1.0" saved by a
		// load also routes back to loading.
		info.setarGeral_DataUltimaAtualizacaoAplicativo(horasAtras(1));
		info.setarGeral_VersaoAndroid("0.9");
		assertEquals(ProcessarAplicativoActivity.class.getName(), destinoDoLauncher().getComponent().getClassName());
	}

	// Job 2
	@Test
	public void cargaMostraCarregandoGuardaConfiguracaoEAbreTelaPrincipal() {
		// Declared outside the lock so the same activity can be followed after the server is
		// released.
		ProcessarAplicativoActivity carga;
		// o servidor responde sob a trava dos dados: enquanto a temos, a carga segue em andamento
		synchronized (Servidor.dados()) {
			carga = abrir(destinoDoLauncher());
			// While the lock is held the load cannot finish, so the screen must be in its loading
			// state: spinner shown, retry button INVISIBLE rather than GONE.
			assertTrue(textos(carga).containsAll(Arrays.asList("Carregando", "Aguarde, preparando o aplicativo")));
			assertEquals(View.VISIBLE, carga.findViewById(R.id.processaraplicativo_loadingitens).getVisibility());
			assertEquals(View.INVISIBLE, carga.findViewById(R.id.processaraplicativo_btntentarnovamente).getVisibility());
		}
		// Releasing the lock lets the load complete; the loading activity finishes itself after
		// starting the main screen.
		seguirAte(carga, PrincipalActivity.class);
		assertTrue(carga.isFinishing());

		InfosAplicativoLocal info = info();
		// These values come from the server's configuration, proving the load persisted them
		// locally.
		assertEquals("#C2185B", info.obterGeral_CorBarraSuperior());
		assertEquals("contato@example.com", info.obterContatos_Email());
		assertEquals("1.0", info.obterGeral_VersaoAndroid());
		// A non-empty update date marks a successful load; the failure test below expects it to
		// stay empty.
		assertFalse(info.obterGeral_DataUltimaAtualizacaoAplicativo().isEmpty());
	}

	@Test
	public void cargaSemServidorOuComRespostaInvalidaOfereceTentarNovamente() {
		// With the server stopped the load cannot succeed, so the activity must stay on the
		// loading screen.
		Servidor.parar();
		final ProcessarAplicativoActivity carga = seguirAte(abrir(destinoDoLauncher()), ProcessarAplicativoActivity.class);
		final Button tentar = (Button) carga.findViewById(R.id.processaraplicativo_btntentarnovamente);
		// On failure the retry button becomes visible and the spinner goes GONE, unlike the
		// INVISIBLE button during loading.
		esperarVisivel(tentar);
		assertTrue(textos(carga).containsAll(Arrays.asList("Não foi possível carregar",
				"Verifique a conexão e toque para tentar novamente")));
		assertEquals(View.GONE, carga.findViewById(R.id.processaraplicativo_loadingitens).getVisibility());

		Servidor.iniciar();
		// The server is back but replies with an unusable body, so this attempt must also fail.
		Servidor.respostaInvalida = true;
		// The click switches back to the loading state at once, before the failing reply arrives.
		tentar.performClick();
		assertTrue(textos(carga).contains("Carregando"));
		assertEquals(View.INVISIBLE, tentar.getVisibility());
		esperarVisivel(tentar);
		assertTrue(textos(carga).contains("Não foi possível carregar"));
		// A reply that cannot be used must not record an update date.
		assertTrue(info().obterGeral_DataUltimaAtualizacaoAplicativo().isEmpty());

		// With valid replies restored the third attempt reaches the main screen with the full
		// default menu of 14 entries.
		Servidor.respostaInvalida = false;
		tentar.performClick();
		PrincipalActivity principal = seguirAte(carga, PrincipalActivity.class);
		assertEquals(14, menu(principal).getAdapter().getCount());
	}

	@Test
	public void semTimelineUnicaMissoesVemDepoisDosModulosEOPrimeiroAbre() throws Exception {
		// Edits to the server data are made under its lock so the server never sees a half-changed
		// document.
		synchronized (Servidor.dados()) {
			// modulo Geral, configuracao 53 (ExibeTimelineUnica)
			JSONArray geral = Servidor.dados().getJSONObject("aplicacao").getJSONArray("Modulos").getJSONObject(0).getJSONArray("ModuloConfiguracoes");
			for (int i = 0; i < geral.length(); i++)
				if (geral.getJSONObject(i).getInt("IdModuloConfiguracao") == 53)
					geral.getJSONObject(i).put("Valor", "nao");
		}
		PrincipalActivity principal = iniciarApp(PrincipalActivity.class);
		// With the unified timeline turned off, the social modules lead the drawer, Missões
		// follows them, and the first entry, Youtube, opens by default.
		assertEquals(Arrays.asList("Youtube", "Instagram", "Facebook", "Twitter", "Site", "Missões", "Contato"),
				entradas(principal).subList(0, 7));
		assertTrue(fragmento(principal) instanceof YoutubeFragment);
	}

	// Job 3
	@Test
	public void telaPrincipalMostraMenuBarraEAcoesDoModulo() throws Exception {
		PrincipalActivity principal = iniciarApp(PrincipalActivity.class);
		ListView menu = menu(principal);
		// The drawer background is a fixed color, not the configured bar color checked below.
		assertEquals(Color.parseColor("#37474F"), ((ColorDrawable) menu.getBackground()).getColor());
		// Each row is rendered fresh and its icon must come from the image resource of the
		// adapter's item at the same position.
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			ImageView icone = (ImageView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.celulamenu_imgmenu);
			assertEquals(((MenuLateral) menu.getAdapter().getItem(i)).getImagem(), shadowOf(icone.getDrawable()).getCreatedFromResId());
		}
		View barra = principal.getWindow().getDecorView();
		// The action bar container is found by the platform's own id, and its background is read
		// through reflection from the mBackground field.
		Object fundo = ReflectionHelpers.getField(barra.findViewById(principal.getResources().getIdentifier("action_bar_container", "id", "android")), "mBackground");
		// The bar takes the color stored from the server configuration during loading.
		assertEquals(Color.parseColor("#C2185B"), ((ColorDrawable) fundo).getColor());
		ImageView logo = (ImageView) barra.findViewById(R.id.barrasuperior_imglogo);
		assertTrue(logo.isShown());
		assertEquals(R.drawable.logo, shadowOf(logo.getDrawable()).getCreatedFromResId());

		// Inicio: atualizar e o sino das notificacoes
		assertTrue(fragmento(principal) instanceof TimelineUnicaFragment);
		assertEquals(Arrays.asList("Atualizar", "Opções"), acoes(principal));
		// The bell item opens the notifications screen as a separate activity.
		principal.onOptionsItemSelected(new RoboMenuItem(R.id.menu_principal_redesocial));
		final NotificacoesActivity notificacoes = seguirAte(principal, NotificacoesActivity.class);
		// The switches are filled in after an asynchronous query, so the test polls until all five
		// exist.
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return vistas(notificacoes.getWindow().getDecorView(), Switch.class).size() == 5;
			}
		});
		assertTrue(textos(notificacoes).containsAll(Arrays.asList("Youtube", "Instagram", "Facebook",
				"Novas missões", "Curtidas nas minhas participações")));

		// The action set follows the open module: a web page offers only refresh, while Youtube
		// brings the options item back.
		tocarMenu(principal, "Site");
		assertTrue(fragmento(principal) instanceof WebFragment);
		assertEquals(Arrays.asList("Atualizar"), acoes(principal));
		tocarMenu(principal, "Youtube");
		assertTrue(fragmento(principal) instanceof YoutubeFragment);
		assertEquals(Arrays.asList("Atualizar", "Opções"), acoes(principal));
	}

	@Test
	public void iconeDaBarraFicaBrancoComOMesmoIconeNaCorPrincipalNoMenu() {
		PrincipalActivity principal = iniciarApp(PrincipalActivity.class);
		tocarMenu(principal, "Instagram");
		// a entrada marcada do menu pinta o icone do Instagram na cor principal; o da barra segue branco
		ListView menu = menu(principal);
		// Every row is rendered first so the highlighted Instagram row has applied its tint before
		// the bar icon's filter is read.
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			menu.getAdapter().getView(i, null, menu);
		TextView acao = (TextView) principal.findViewById(R.id.menu_principal_redesocial);
		// The bar icon is the left compound drawable of the action view and must carry a white
		// SRC_ATOP filter.
		assertEquals(new PorterDuffColorFilter(principal.getResources().getColor(R.color.CorBranco), PorterDuff.Mode.SRC_ATOP),
				acao.getCompoundDrawables()[0].getColorFilter());
	}

	@Test
	public void listaDeDesejosLeProdutoSemPreco() {
		// o detalhe de um produto sem preco guarda os precos vazios, os ultimos campos da entrada
		VitrinePublicacao produto = new VitrinePublicacao();
		// Thumbnail and title are set explicitly so every field of the stored entry has a value.
		produto.setImagemMiniatura(new BlogPublicacaoDescricao());
		produto.setTitulo(new BlogLink());
		produto.getTitulo().setTexto("Brinde");
		produto.getTitulo().setUrl("/produto/brinde");
		// Empty price strings are the case under test; reading the wish list back must still yield
		// the product's title.
		produto.setValorInicial("");
		produto.setValorAtual("");
		info().AdicionarVitrine_Likes(produto);
		assertEquals("Brinde", info().obterVitrine_Likes().getItem(0).getTitulo().getTexto());
	}

	@Test
	public void emblemaDeMissoesMostraNaoLidasEMais99ApartirDe100() throws Exception {
		// Both the unread badge and the options list need a logged-in Missões user.
		entrarComoEquipe();
		// The seeded data already holds one unread notification for user 1, so 98 more make 99,
		// shown as is on the badge.
		acrescentarNaoLidas(98);
		final PrincipalActivity principal = iniciarApp(PrincipalActivity.class);
		tocarMenu(principal, "Missões");
		// The count arrives asynchronously, so the test polls the bar until the badge shows it.
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return acoes(principal).equals(Arrays.asList("Atualizar", "99"));
			}
		});

		// One more makes 100; after refresh the bar caps the badge text at "+99".
		acrescentarNaoLidas(1);
		principal.onOptionsItemSelected(new RoboMenuItem(R.id.menu_principal_atualizar));
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return acoes(principal).equals(Arrays.asList("Atualizar", "+99"));
			}
		});
		ListView menu = menu(principal);
		// The drawer row keeps the full count of 100 instead of the capped text.
		assertEquals(Arrays.asList("Missões", "100"), textos(menu.getAdapter().getView(1, null, menu)));
	}

	@Test
	public void extraSemEntradaAbreAPrimeiraERecriadaMantemOModuloEAtualiza() {
		PrincipalActivity inicial = iniciarApp(PrincipalActivity.class);
		// An entry extra matching no entry falls back to the first entry, the unified timeline.
		assertTrue(fragmento(abrir(new Intent(inicial, PrincipalActivity.class).putExtra("valorMenuSelecionado", "nenhum"))) instanceof TimelineUnicaFragment);
		// An unknown module id falls back the same way.
		assertTrue(fragmento(abrir(new Intent(inicial, PrincipalActivity.class).putExtra("valorMenuSelecionadoModulo", 999))) instanceof TimelineUnicaFragment);

		// Girar a tela recria a activity: o modulo aberto volta carregado e o atualizar funciona
		ActivityController<PrincipalActivity> controle = Robolectric.buildActivity(PrincipalActivity.class, inicial.getIntent()).setup();
		tocarMenu(controle.get(), "Youtube");
		// Recreating the activity mirrors a rotation; the module chosen before it must come back
		// loaded.
		controle.recreate();
		final PrincipalActivity recriada = controle.get();
		assertTrue(fragmento(recriada) instanceof YoutubeFragment);
		// The list reappearing after a refresh on the new instance shows the module still loads
		// data after recreation.
		esperarVisivel(recriada.findViewById(R.id.youtube_lstitens));
		recriada.onOptionsItemSelected(new RoboMenuItem(R.id.menu_principal_atualizar));
		esperarVisivel(recriada.findViewById(R.id.youtube_lstitens));
	}

	// Job 4
	@Test
	public void passoAPassoAbreSobreAPrimeiraTelaTemTresPaginasENaoVolta() {
		PrincipalActivity principal = iniciarApp(PrincipalActivity.class);
		// The first visit to the main screen opens the walkthrough on top of it.
		ComoUsarActivity comoUsar = seguirAte(principal, ComoUsarActivity.class);
		// The pager scrolls with an animation, so the clock is advanced frame by frame before page
		// text is read.
		animar(comoUsar.findViewById(R.id.viewpager));
		assertTrue(textos(comoUsar).containsAll(Arrays.asList("Bem-vindo", "1/3", "Avançar")));
		comoUsar.findViewById(R.id.comousar_btnproximo).performClick();
		animar(comoUsar.findViewById(R.id.viewpager));
		assertTrue(textos(comoUsar).containsAll(Arrays.asList("Participe", "2/3", "Avançar")));
		comoUsar.findViewById(R.id.comousar_btnproximo).performClick();
		animar(comoUsar.findViewById(R.id.viewpager));
		// On the last page the next button gives way to the start button.
		assertTrue(textos(comoUsar).contains("Vamos começar"));
		assertFalse(textos(comoUsar).contains("Avançar"));
		comoUsar.findViewById(R.id.comousar_btncomecar).performClick();
		assertTrue(comoUsar.isFinishing());

		// Once finished, opening the app again must start no walkthrough.
		abrir(destinoDoLauncher());
		assertEquals(null, proximaIntent());

		// Voltar tambem o encerra de vez
		info().setarGeral_JaViuComoFuncionaPrincipal("");
		comoUsar = seguirAte(abrir(destinoDoLauncher()), ComoUsarActivity.class);
		// Back also finishes it and records the flag as "sim", so it will not reappear.
		comoUsar.onBackPressed();
		assertTrue(comoUsar.isFinishing());
		assertEquals("sim", info().obterGeral_JaViuComoFuncionaPrincipal());
	}

	// Job 5
	@Test
	public void opcoesDeMissoesMarcamAAtualEDevolvemAEscolha() {
		entrarComoEquipe();
		PrincipalActivity principal = iniciarApp(PrincipalActivity.class);
		tocarMenu(principal, "Missões");
		// abrirOpcoes is expected to open the module's options activity from the main screen.
		MenuActivity opcoes = abrirOpcoes(principal);
		// The Missões options hide the search bar.
		assertEquals(View.GONE, opcoes.findViewById(R.id.menu_viewbuscar).getVisibility());
		// The user's name heads the list, and the notifications row carries the one seeded unread
		// item.
		assertEquals(Arrays.asList("Equipe Teste", "Home", "Notificações (1)", "Minhas participações", "Editar perfil", "Sair"),
				opcoesDaLista(opcoes));
		// Before any choice the home option is the marked one.
		assertEquals("Home", opcaoMarcada(opcoes));

		// The choice returns to the main screen and swaps in its fragment; reopening the options
		// must mark that choice.
		escolherOpcao(principal, opcoes, "Minhas participações");
		assertTrue(fragmento(principal) instanceof MissoesParticipacoesFragment);
		assertEquals("Minhas participações", opcaoMarcada(abrirOpcoes(principal)));
	}

	@Test
	public void buscaVaziaPedeTextoEEscolhaSemBuscaTiraABuscaDaTela() {
		// These fields are static and shared by every test, so they are saved and restored in
		// finally.
		String[] anteriores = { ProxyVitrine.VITRINE_NOME, ProxyVitrine.VITRINE_URL_PRINCIPAL, ProxyVitrine.VITRINE_URL_PUBLICACOES };
		ProxyVitrine.VITRINE_NOME = "Loja";
		// Pointing the store at the test server makes a "Loja" entry appear in the drawer.
		ProxyVitrine.VITRINE_URL_PRINCIPAL = ProxyVitrine.VITRINE_URL_PUBLICACOES = "http://127.0.0.1:8085/loja/";
		try {
			PrincipalActivity principal = iniciarApp(PrincipalActivity.class);
			tocarMenu(principal, "Loja");
			MenuActivity opcoes = abrirOpcoes(principal);
			assertEquals("Home", opcaoMarcada(opcoes));
			// An empty search sets an error on the text field and keeps the options open.
			opcoes.findViewById(R.id.menu_btnbuscar).performClick();
			assertEquals("Digite o que deseja buscar", ((EditText) opcoes.findViewById(R.id.menu_txtbuscar)).getError().toString());
			assertFalse(opcoes.isFinishing());

			// A category chosen without a search must leave no "buscar" extra on the main screen's
			// intent.
			escolherOpcao(principal, opcoes, "Acessórios");
			assertFalse(principal.getIntent().hasExtra("buscar"));
			assertEquals("Acessórios", opcaoMarcada(abrirOpcoes(principal)));
		} finally {
			ProxyVitrine.VITRINE_NOME = anteriores[0];
			ProxyVitrine.VITRINE_URL_PRINCIPAL = anteriores[1];
			ProxyVitrine.VITRINE_URL_PUBLICACOES = anteriores[2];
		}
	}

	// Job 6
	@Test
	public void notificacoesUsamODispositivoRegistradoEGravamAsRestricoes() throws Exception {
		iniciarApp(PrincipalActivity.class);
		// The first start only obtains a registration token; the device id is not stored yet.
		final String token = GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication());
		assertTrue(token.startsWith("gcm-"));
		assertEquals("", info().obterGeral_IdDispositivo());

		// The second start registers the device with the server; the id appears asynchronously.
		PrincipalActivity principal = iniciarApp(PrincipalActivity.class);
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return !info().obterGeral_IdDispositivo().isEmpty();
			}
		});
		final String id = info().obterGeral_IdDispositivo();
		synchronized (Servidor.dados()) {
			// The server must have recorded exactly the token and the id the app stored.
			JSONObject dispositivo = Servidor.dados().getJSONArray("dispositivos").getJSONObject(0);
			assertEquals(token, dispositivo.getString("Token"));
			assertEquals(id, dispositivo.getString("Id"));
			// Seeding a restriction list for this device should turn off the second switch on
			// load.
			Servidor.dados().getJSONObject("restricoes").put(id, new JSONArray().put(8));
		}

		tocarMenu(principal, "Notificações");
		assertTitulo(principal, "Notificações");
		final View tela = principal.findViewById(R.id.frame_container);
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return vistas(tela, Switch.class).size() == 5;
			}
		});
		assertEquals(Arrays.asList("Youtube", "Instagram", "Facebook", "Novas missões", "Curtidas nas minhas participações"), textos(tela));
		List<Switch> chaves = vistas(tela, Switch.class);
		// The switch states must reflect the seeded restriction: only the second is off.
		assertEquals(Arrays.asList(true, false, true, true, true), ligadas(chaves));

		// Toggling the first two switches must rewrite the server's list for this device; the test
		// polls until it equals the expected value.
		chaves.get(0).performClick();
		chaves.get(1).performClick();
		esperar(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				synchronized (Servidor.dados()) {
					return Servidor.dados().getJSONObject("restricoes").getJSONArray(id).toString().equals("[6]");
				}
			}
		});
	}

	@Test
	public void sairDasNotificacoesAntesDaRespostaNaoDerrubaOApp() {
		final PrincipalActivity principal = iniciarApp(PrincipalActivity.class);
		// o usuario sai enquanto a consulta espera o servidor
		assertEquals(new ArrayList<Throwable>(), errosSaindoAntesDaResposta(new Runnable() {
			public void run() {
				tocarMenu(principal, "Notificações");
				tocarMenu(principal, "Contato");
			}
		}));
	}

	// Job 7
	@Test
	public void contatoListaSiteEmailERedesEAbreCadaEndereco() throws Exception {
		PrincipalActivity principal = iniciarApp(PrincipalActivity.class);
		tocarMenu(principal, "Contato");
		assertTitulo(principal, "Contato e redes sociais");
		// The rows are taken in screen order, so each index below matches the labels listed next.
		List<TextView> linhas = vistas(principal.findViewById(R.id.frame_container), TextView.class);
		assertEquals(Arrays.asList("Site", "Email", "Youtube", "Instagram", "Facebook", "Twitter"), textos(principal.findViewById(R.id.frame_container)));

		assertEquals("http://127.0.0.1:8085/web/index.html", enderecoAoTocar(linhas.get(0)));
		linhas.get(1).performClick();
		// Email goes through a chooser that wraps a SENDTO intent with a mailto address.
		Intent escolha = proximaIntent();
		assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
		Intent email = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto", email.getData().getScheme());
		assertEquals("contato@example.com", email.getData().getSchemeSpecificPart());
		assertEquals("https://www.youtube.com/channel/UCcanalteste", enderecoAoTocar(linhas.get(2)));
		assertEquals("https://instagram.com/perfilteste", enderecoAoTocar(linhas.get(3)));
		// Facebook and Twitter addresses are built from numeric profile ids rather than names.
		assertEquals("http://www.facebook.com/2001", enderecoAoTocar(linhas.get(4)));
		assertEquals("https://twitter.com/intent/user?user_id=4001", enderecoAoTocar(linhas.get(5)));
	}

	@Test
	public void parceirosDoBlogMostramMesmoUmSo() throws Exception {
		synchronized (Servidor.dados()) {
			// A single partner checks that a list of one is still shown.
			Servidor.dados().optJSONObject("blog").put("parceiros", new JSONArray().put(new JSONObject().put("nome", "Blog Amigo").put("url", "http://127.0.0.1:8085/web/index.html")));
		}
		// trocarUrlPublicacoes returns the previous address, which finally puts back along with
		// the static field.
		String publicacoes = EnderecoBlogTeste.trocarUrlPublicacoes("http://127.0.0.1:8085/blog/");
		ReflectionHelpers.setStaticField(ProxyBlog.class, "BLOG_HTML_PARCEIROS", "parceiros");
		try {
			final MaisParceirosActivity parceiros = abrir(new Intent(iniciarApp(PrincipalActivity.class), MaisParceirosActivity.class));
			// The spinner going INVISIBLE marks the end of loading; only then is the list checked.
			esperar(new Callable<Boolean>() {
				public Boolean call() {
					return parceiros.findViewById(R.id.maisparceiros_loadingitens).getVisibility() == View.INVISIBLE;
				}
			});
			ListView lista = (ListView) parceiros.findViewById(R.id.maisparceiros_lstitens);
			assertEquals(View.VISIBLE, lista.getVisibility());
			assertEquals(Arrays.asList("Blog Amigo"), textos(lista.getAdapter().getView(0, null, lista)));
		} finally {
			ReflectionHelpers.setStaticField(ProxyBlog.class, "BLOG_HTML_PARCEIROS", "");
			EnderecoBlogTeste.trocarUrlPublicacoes(publicacoes);
		}
	}

	// Job 8
	@Test
	public void paginasWebCarregamAtualizamEMostramABarraSoQuandoOServidorPede() {
		PrincipalActivity principal = iniciarApp(PrincipalActivity.class);
		tocarMenu(principal, "Site");
		WebView web = (WebView) principal.findViewById(R.id.web_webview);
		// The Site entry loads the configured address and shows the navigation bar.
		assertEquals("http://127.0.0.1:8085/web/index.html", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, principal.findViewById(R.id.web_viewNavegacao).getVisibility());
		principal.onOptionsItemSelected(new RoboMenuItem(R.id.menu_principal_atualizar));
		// Refresh reloads the current page rather than loading a new address.
		assertEquals(1, shadowOf(web).getReloadInvocations());

		tocarMenu(principal, "Termos de uso");
		web = (WebView) principal.findViewById(R.id.web_webview);
		// The terms page loads from its own address and hides the navigation bar.
		assertEquals("http://127.0.0.1:8085/termos/app/us/termos", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, principal.findViewById(R.id.web_viewNavegacao).getVisibility());
		tocarMenu(principal, "Política de privacidade");
		assertEquals("http://127.0.0.1:8085/termos/app/us/politica",
				shadowOf((WebView) principal.findViewById(R.id.web_webview)).getLastLoadedUrl());
	}

	// Job 9
	@Test
	public void avaliarAnuncieEPoweredByAbremSeusEnderecos() {
		PrincipalActivity principal = iniciarApp(PrincipalActivity.class);
		// Each of these entries fires a VIEW intent for its address.
		assertEquals("https://play.google.com/store/apps/details?id=com.valsatro.febatistacraft", enderecoAoTocarMenu(principal, "Avaliar aplicativo"));
		assertEquals("http://www.poweredby.example/anuncie.html", enderecoAoTocarMenu(principal, "Anuncie"));
		assertEquals("http://www.poweredby.example", enderecoAoTocarMenu(principal, "Powered By MySocialBox"));
		// None of them replaces the open module, so the unified timeline stays in place.
		assertTrue(fragmento(principal) instanceof TimelineUnicaFragment);
	}

	// Job 10
	@Test
	public void versaoMaisNovaNaLojaPedeConfirmacaoEOkAbreALoja() throws Exception {
		synchronized (Servidor.dados()) {
			// The store reports a version newer than the installed "1.0", which must trigger the
			// prompt.
			Servidor.dados().getJSONObject("lojaAplicativos").put("versao", "1.1");
		}
		PrincipalActivity principal = iniciarApp(PrincipalActivity.class);
		// The version check runs asynchronously, so the test polls until a dialog exists.
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog confirmacao = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Nova versão", shadowOf(confirmacao).getTitle());
		assertEquals("Existe uma nova versão do aplicativo. Deseja atualizar?", shadowOf(confirmacao).getMessage());
		// Intents left from startup are drained so the one read after the click belongs to the
		// positive button.
		descartarIntents();
		assertEquals("http://127.0.0.1:8085/store/apps/details?id=com.valsatro.febatistacraft&hl=en",
				enderecoAoTocar(confirmacao.getButton(DialogInterface.BUTTON_POSITIVE)));
	}

	//region Ajudas

	private static InfosAplicativoLocal info() {
		// A new instance on every call, so each read reflects what is currently stored.
		return new InfosAplicativoLocal(RuntimeEnvironment.getApplication());
	}

	/** Abre o app pelo launcher e devolve a tela que a navegacao inicial abre. */
	private static Intent destinoDoLauncher() {
		// Drained first so the intent returned is the one fired by the launcher.
		descartarIntents();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launcher activity forwards to another screen; that next intent is the destination
		// returned.
		abrir(launcher);
		return proximaIntent();
	}

	/** Esquece as telas abertas ate aqui (o passo a passo, por exemplo). */
	private static void descartarIntents() {
		// The empty loop body keeps reading until the queue is empty.
		while (proximaIntent() != null)
			;
	}

	private static String horasAtras(int horas) {
		// UTC with this pattern gives the timestamps the tests store as the last update date.
		SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		formato.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The long literal keeps the product in long arithmetic; 49 hours is 176,400,000 ms, and
		// in int math the product would overflow above about 596 hours.
		return formato.format(new Date(System.currentTimeMillis() - horas * 3600000L));
	}

	/** Deixa o relogio andar quadro a quadro ate a animacao da vista (gaveta, paginas) acabar. */
	private static void animar(View vista) {
		// 50 frames of 16 ms advance about 800 ms; computeScroll moves scroller-driven views such
		// as the drawer and pager on each frame.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			vista.computeScroll();
		}
	}

	private static ListView menu(PrincipalActivity principal) {
		return (ListView) principal.findViewById(R.id.list_slidermenu);
	}

	private static List<String> entradas(PrincipalActivity principal) {
		List<String> lista = new ArrayList<String>();
		// Labels are collected in adapter order, so a label's index is its row position in
		// tocarMenu.
		for (int i = 0; i < menu(principal).getAdapter().getCount(); i++)
			lista.add(((MenuLateral) menu(principal).getAdapter().getItem(i)).getTexto());
		return lista;
	}

	/** Abre a gaveta, toca a entrada com o texto dado e espera a gaveta fechar. */
	private static void tocarMenu(PrincipalActivity principal, String texto) {
		DrawerLayout gaveta = (DrawerLayout) principal.findViewById(R.id.drawer_layout);
		ListView menu = menu(principal);
		// Draining here lets callers read the intent that this tap fires.
		descartarIntents();
		gaveta.openDrawer(menu);
		animar(gaveta);
		int posicao = entradas(principal).indexOf(texto);
		// The click goes to the label view of a newly built row, not to the list's own item click.
		menu.getAdapter().getView(posicao, null, menu).findViewById(R.id.celulamenu_lblitem).performClick();
		animar(gaveta);
	}

	private static String enderecoAoTocarMenu(PrincipalActivity principal, String texto) {
		tocarMenu(principal, texto);
		// A menu entry that leaves the app must fire a VIEW intent; its data string is returned.
		Intent intent = proximaIntent();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	private static String enderecoAoTocar(View linha) {
		linha.performClick();
		// The anonymous Callable can only capture final variables, so a one-slot array carries the
		// intent out of the polling loop.
		final Intent[] intent = new Intent[1];
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				intent[0] = proximaIntent();
				return intent[0] != null;
			}
		});
		assertEquals(Intent.ACTION_VIEW, intent[0].getAction());
		return intent[0].getDataString();
	}

	private static Object fragmento(PrincipalActivity principal) {
		// Idling the main looper first commits pending fragment transactions, so the current
		// fragment is seen.
		shadowOf(Looper.getMainLooper()).idle();
		return principal.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}

	/** Acoes visiveis da barra: o titulo de cada item ou, para o emblema, o numero que mostra. */
	private static List<String> acoes(Activity activity) {
		List<String> lista = new ArrayList<String>();
		// Only direct children of each action menu view count; an item with a content description
		// gives that, otherwise its joined texts, such as the badge number.
		for (ActionMenuView barra : vistas(activity.getWindow().getDecorView(), ActionMenuView.class))
			for (View acao : vistas(barra, View.class))
				if (acao.getParent() == barra)
					lista.add(acao.getContentDescription() != null ? acao.getContentDescription().toString() : TextUtils.join(" ", textos(acao)));
		return lista;
	}

	private static void assertTitulo(PrincipalActivity principal, String titulo) {
		ActionBar barra = principal.getActionBar();
		// The title must be both enabled by the display flag and shown on screen, not merely set.
		assertTrue((barra.getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE) != 0);
		assertEquals(titulo, barra.getTitle());
		assertTrue(textos(principal).contains(titulo));
	}

	private static void esperarVisivel(final View view) {
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return view.getVisibility() == View.VISIBLE;
			}
		});
	}

	/** Usuario de Missoes ja conectado (o login e tarefa de outra tela). */
	private static void entrarComoEquipe() {
		info().setarDesafios_IdUsuarioLogado(1);
		info().setarDesafios_NomeUsuarioLogado("Equipe Teste");
	}

	private static void acrescentarNaoLidas(int quantidade) throws Exception {
		synchronized (Servidor.dados()) {
			JSONArray notificacoes = Servidor.dados().getJSONArray("notificacoes");
			for (int i = 0; i < quantidade; i++)
				notificacoes.put(new JSONObject().put("Id", 1000 + notificacoes.length()).put("IdUsuario", 1).put("IdNotificacao", 1)
						.put("IdUsuarioAcao", 2).put("IdPublicacao", 205).put("MensagemNotificacao", "Ana Souza curtiu sua participação")
						.put("Lida", false).put("criado", System.currentTimeMillis()));
		}
	}

	private static List<String> opcoesDaLista(MenuActivity opcoes) {
		ListView lista = (ListView) opcoes.findViewById(R.id.menu_lstitens);
		List<String> nomes = new ArrayList<String>();
		for (int i = 0; i < lista.getAdapter().getCount(); i++)
			nomes.add(((MenuLateral) lista.getAdapter().getItem(i)).getTexto());
		return nomes;
	}

	/** Texto da opcao que mostra a marca de escolhida. */
	private static String opcaoMarcada(MenuActivity opcoes) {
		ListView lista = (ListView) opcoes.findViewById(R.id.menu_lstitens);
		String marcada = null;
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			View celula = lista.getAdapter().getView(i, null, lista);
			View marca = celula.findViewById(R.id.celulamenudetalhe_imgselecionado);
			// Exactly one option may show the mark: a second one fails on the null check, and none
			// fails on assertNotNull.
			if (marca != null && marca.getVisibility() == View.VISIBLE) {
				assertEquals(null, marcada);
				marcada = ((TextView) celula.findViewById(R.id.celulamenudetalhe_lbldescricao)).getText().toString();
			}
		}
		assertNotNull(marcada);
		return marcada;
	}

	private static List<Boolean> ligadas(List<Switch> chaves) {
		List<Boolean> lista = new ArrayList<Boolean>();
		for (Switch chave : chaves)
			lista.add(chave.isChecked());
		return lista;
	}

	//endregion
}
