package com.valsatro.blogonapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valsatro.blogonapp.util.PlayerLista;
import com.valsatro.febatistacraft.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import servidor.Servidor;

/**
 * Timeline unica (issue 11): a primeira entrada do menu quando a configuracao a liga, contra
 * ObterPostsRedesSociaisAplicacao do servidor substituto e os substitutos dos SDKs.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineUnicaTest extends TesteApp {

	@Test
	public void juntaOsModulosDoMaisNovoAoMaisAntigoSobCabecalhosDeDiaESemAnuncio() {
		// Must run before the activity starts, so the items arrive with their `criado` values
		// already pinned to calendar days and the "Hoje"/day-header split is predictable.
		fixarDatas();
		// Mutations lock the shared data object, the same monitor `esperarServidor` and
		// `fixarDatas` hold, so the server side never sees a half-edited tree.
		synchronized (Servidor.dados()) {
			// Dropping the whole "anuncios" key leaves the ad source with nothing to serve, which
			// is the no-fill case checked below.
			Servidor.dados().remove("anuncios");
		}
		// A null previous adapter means any adapter that is set and visible satisfies the wait.
		ListView lista = esperarLista(iniciarApp(PrincipalActivity.class), null);

		// O servidor de anuncios nao tem anuncio (no fill): a lista vem sem a celula de anuncio. O app
		// nao tem o modulo Blog: nenhum cartao do blog.
		for (int i = 0; i < lista.getAdapter().getCount() - 1; i++)
			assertFalse(textos(lista.getAdapter().getView(i, null, lista)).contains("Patrocinado por"));
		// Items are newest first. "Hoje" covers ages under one day after `fixarDatas`, and the
		// next header uses `dia(-1)` in the same dd/MM/yyyy form the app writes.
		assertEquals(Arrays.asList("Hoje", "Missões: Receita saudável", "Canal Teste: Receita de panqueca fit",
				"perfilteste: Café da manhã #fit #saude", "Pagina Teste: Nossa nova coleção chegou!",
				"Pagina Teste: Confira o post novo no blog", "perfilteste: Treino rápido #fit", "Pagina Teste: Bom dia a todos!",
				"Pagina Teste: Vídeo do treino", "Publicações de " + dia(-1), "Canal Teste: Treino de 10 minutos",
				"perfilteste: Pôr do sol #viagem"), resumo(lista));
	}

	@Test
	public void anuncioDeInstalacaoDoServidorEATerceiraLinhaComTituloImagemEBotao() {
		// With the default seed, the install ad takes adapter position 2, right after the "Hoje"
		// header and the first item.
		ListView lista = esperarLista(iniciarApp(PrincipalActivity.class), null);
		View celula = lista.getAdapter().getView(2, null, lista);
		assertEquals(Arrays.asList("Patrocinado por", "Treino Diário", "Planos de treino para todos os níveis.", "Instalar"), textos(celula));
		// The sizes are those of the bitmaps the ImageViews hold, so this checks which seed image
		// was decoded, not the view's layout size.
		assertEquals("640x360", tamanho(celula, R.id.adnative_imgAnuncio));
		assertEquals("96x96", tamanho(celula, R.id.adnative_imgAnunciante));
	}

	@Test
	public void paginaSeguinteTrazOAnuncioSeguinteODeConteudoAntesDoSegundoPostNovo() {
		ListView lista = esperarLista(iniciarApp(PrincipalActivity.class), null);
		// The next ad is looked for one past the index the inherited `carregarProximaPagina`
		// returns, the slot in front of the second new post.
		int antes = carregarProximaPagina(lista);
		View celula = lista.getAdapter().getView(antes + 1, null, lista);
		assertEquals(Arrays.asList("Patrocinado por", "Loja Fit", "Roupas de treino com frete grátis.", "Comprar"), textos(celula));
		assertEquals("640x320", tamanho(celula, R.id.adnative_imgAnuncio));
	}

	@Test
	public void fimDaListaAnexaAPaginaSemRepetirOCabecalhoEAtualizarRecarrega() {
		// Pins the dates so both the `dia(-1)` and `dia(-2)` headers exist in the two-page result.
		fixarDatas();
		PrincipalActivity principal = iniciarApp(PrincipalActivity.class);
		final ListView lista = esperarLista(principal, null);
		// The first adapter is kept so the refresh wait below can require a different one.
		final ListAdapter adapter = lista.getAdapter();
		carregarProximaPagina(lista);

		List<String> resumo = resumo(lista);
		// Page two starts with more items from yesterday, and the header must not be inserted a
		// second time at the page boundary.
		assertEquals(1, Collections.frequency(resumo, "Publicações de " + dia(-1)));
		// The window from four rows before the `dia(-2)` header to one row after it spans the join
		// between the pages.
		int anteontem = resumo.indexOf("Publicações de " + dia(-2));
		assertEquals(Arrays.asList("Canal Teste: Treino de 10 minutos", "perfilteste: Pôr do sol #viagem",
				"Pagina Teste: Bastidores da sessão de fotos", "perfilteste: Novo look #moda", "Publicações de " + dia(-2),
				"Canal Teste: Alongamento matinal"), resumo.subList(anteontem - 4, anteontem + 2));

		// Atualizar volta a pagina 1, com o que o servidor publicou desde entao.
		synchronized (Servidor.dados()) {
			// A new publication with `criado` set to now, added directly to the server's list, so
			// it must come out as the newest item after the refresh.
			Servidor.dados().optJSONArray("publicacoes").put(json("Id", 104, "IdUsuario", 1, "IdParticipandoPublicacao", 0,
					"Titulo", "Missão nova", "Descricao", "Conte como foi.", "Imagem", "missao101.png", "criado", System.currentTimeMillis()));
		}
		// Refresh is the options item, the same entry point the menu uses.
		principal.onOptionsItemSelected(new RoboMenuItem(R.id.menu_principal_atualizar));
		// Waiting for an adapter other than the old one proves the list was rebuilt, not appended
		// to.
		resumo = resumo(esperarLista(principal, adapter));
		assertEquals(Arrays.asList("Hoje", "Missões: Missão nova", "Missões: Receita saudável"), resumo.subList(0, 3));
		// After the refresh the list holds only page one again, so it ends at the item that was
		// last on page one before, and page-two items such as the sunset post are gone.
		assertEquals("Canal Teste: Treino de 10 minutos", resumo.get(resumo.size() - 1));
		assertFalse(resumo.contains("perfilteste: Pôr do sol #viagem"));
	}

	@Test
	public void tutorialDeDuasEtapasSomeDepoisDeEntendiEOSinoAbreAsNotificacoes() {
		// With the default state the tutorial overlay is visible at launch, and only step one's
		// text is shown.
		PrincipalActivity principal = iniciarApp(PrincipalActivity.class);
		View tutorial = principal.findViewById(R.id.timelineunica_viewcomousar);
		assertEquals(View.VISIBLE, tutorial.getVisibility());
		assertTrue(textos(principal).containsAll(Arrays.asList("Toque aqui para abrir o menu", "Próximo")));
		assertFalse(textos(principal).contains("Toque aqui para configurar as notificações"));

		// The same button moves to step two and then, now labelled "Entendi", dismisses the
		// overlay.
		principal.findViewById(R.id.timelineunica_btnproximo).performClick();
		assertFalse(textos(principal).contains("Toque aqui para abrir o menu"));
		assertTrue(textos(principal).containsAll(Arrays.asList("Toque aqui para configurar as notificações", "Entendi")));
		principal.findViewById(R.id.timelineunica_btnproximo).performClick();
		assertEquals(View.INVISIBLE, tutorial.getVisibility());

		// O sino da barra abre a configuracao de notificacoes, com os modulos do app.
		principal.onOptionsItemSelected(new RoboMenuItem(R.id.menu_principal_redesocial));
		// The module names are filled in asynchronously, so they are polled rather than read at
		// once.
		final NotificacoesActivity notificacoes = seguirAte(principal, NotificacoesActivity.class);
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return textos(notificacoes).containsAll(Arrays.asList("Youtube", "Instagram", "Facebook"));
			}
		});

		// Visto uma vez, nao volta.
		PrincipalActivity novamente = iniciarApp(PrincipalActivity.class);
		assertEquals(View.INVISIBLE, novamente.findViewById(R.id.timelineunica_viewcomousar).getVisibility());
	}

	@Test
	public void participarDoCartaoDeMissaoPedeLoginEDepoisAFotoDoDesafio() {
		PrincipalActivity principal = iniciarApp(PrincipalActivity.class);
		ListView lista = esperarLista(principal, null);
		// Without a session, the mission card's participate action routes to the mission login
		// screen first.
		celula(lista, "Receita saudável").findViewById(R.id.celulamissao_lblParticipar).performClick();
		MissoesLoginActivity login = seguirAte(principal, MissoesLoginActivity.class);
		((TextView) login.findViewById(R.id.missoeslogin_txtEmail)).setText("ana@example.com");
		((TextView) login.findViewById(R.id.missoeslogin_txtSenha)).setText("ana123");
		// The wait for `isFinishing` is the signal that the login completed and the screen closed
		// itself.
		login.findViewById(R.id.missoeslogin_btnEntrar).performClick();
		esperarFim(login);

		// Logada, a participacao pede a foto (galeria), recorta e segue para os filtros da missao.
		celula(lista, "Receita saudável").findViewById(R.id.celulamissao_lblParticipar).performClick();
		// Position 1 of the dialog's list is the choice that leads to the ACTION_PICK intent
		// asserted next.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		Intent galeria = shadowOf(principal).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, galeria.getAction());
		// Each result is fed back to the intent just started, in the order gallery, crop, filters.
		// Skipping one leaves the next `getNextStartedActivityForResult` empty.
		shadowOf(principal).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(principal.getCacheDir(), "foto.jpg"))));
		Intent recorte = shadowOf(principal).getNextStartedActivityForResult().intent;
		shadowOf(principal).receiveResult(recorte, Activity.RESULT_OK, null);
		Intent filtros = shadowOf(principal).getNextStartedActivityForResult().intent;
		assertEquals(MissoesParticiparFiltrosActivity.class.getName(), filtros.getComponent().getClassName());
		// 102 is the id of the "Receita saudável" mission in the seed, passed on as the IdMissao
		// extra.
		assertEquals(102, filtros.getIntExtra("IdMissao", 0));
	}

	@Test
	public void cartaoDoYoutubeCurteDepoisDoLoginEAbreOsComentarios() {
		PrincipalActivity principal = iniciarApp(PrincipalActivity.class);
		ListView lista = esperarLista(principal, null);
		// With no stored token, liking a YouTube card opens the Google login screen instead of
		// liking.
		celula(lista, "Receita de panqueca fit").findViewById(R.id.youtubecelulapublicacao_lblacoescurtir).performClick();

		// Sem token o Curtir abre o login do Google; o redirecionamento com o codigo grava o token.
		YoutubeLoginActivity login = seguirAte(principal, YoutubeLoginActivity.class);
		WebView web = (WebView) login.findViewById(R.id.youtubelogin_webview);
		// Calls the WebView client directly with the local callback URL carrying a code, as if the
		// login page had redirected there.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:8085/youtube/oauth2callback?code=abc");
		esperarFim(login);

		// The cell is rebuilt from the adapter so it reflects the state after login.
		View celula = celula(lista, "Receita de panqueca fit");
		celula.findViewById(R.id.youtubecelulapublicacao_lblacoescurtir).performClick();
		// The label and count change at once on click; the server count is polled separately
		// because the request is asynchronous.
		assertEquals("Curtiu", texto(celula, R.id.youtubecelulapublicacao_lblacoescurtir));
		assertEquals("31 curtiram", texto(celula, R.id.youtubecelulapublicacao_lblacoestotalcurtir));
		esperarServidor("youtube", "videos", "id", "vid0000002", "likeCount", 31);

		celula.findViewById(R.id.youtubecelulapublicacao_lblacoescomentar).performClick();
		final ComentarioActivity comentarios = seguirAte(principal, ComentarioActivity.class);
		// The youtube extra tells the comments screen which service's id `idObjeto` holds.
		assertTrue(comentarios.getIntent().getBooleanExtra("youtube", false));
		assertEquals("vid0000002", comentarios.getIntent().getStringExtra("idObjeto"));
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return textos(comentarios).contains("Vou testar hoje.");
			}
		});
	}

	@Test
	public void cartaoDoFacebookCurteNoServidorEAbreOsComentarios() {
		// Facebook likes need no login step here; the click updates the cell and the server
		// directly.
		PrincipalActivity principal = iniciarApp(PrincipalActivity.class);
		ListView lista = esperarLista(principal, null);
		View celula = celula(lista, "Nossa nova coleção chegou!");
		celula.findViewById(R.id.facebookcelulapublicacao_lblcurtir).performClick();
		assertEquals("Curtiu", texto(celula, R.id.facebookcelulapublicacao_lblcurtir));
		assertEquals("11 curtiram", texto(celula, R.id.facebookcelulapublicacao_lbltotalcurtir));
		esperarServidor("facebook", "posts", "id", "2001_6001", "curtidas", 11);

		celula.findViewById(R.id.facebookcelulapublicacao_lblcomentar).performClick();
		final ComentarioActivity comentarios = seguirAte(principal, ComentarioActivity.class);
		// A default of true makes the check meaningful: it passes only if the extra is present and
		// false.
		assertFalse(comentarios.getIntent().getBooleanExtra("youtube", true));
		assertEquals("2001_6001", comentarios.getIntent().getStringExtra("idObjeto"));
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return textos(comentarios).contains("Que lindo!");
			}
		});
	}

	@Test
	public void duracaoDoYoutubeGuardaOsMinutosSemSegundos() {
		synchronized (Servidor.dados()) {
			// PT4M has no seconds part, yet the label still shows "04:00" with zero seconds.
			poe(buscar(Servidor.dados().optJSONObject("youtube").optJSONArray("videos"), "id", "vid0000002"), "duration", "PT4M");
			JSONObject outro = buscar(Servidor.dados().optJSONObject("youtube").optJSONArray("videos"), "id", "vid0000001");
			// An ISO-8601 duration with hours turns into the three-part h:mm:ss form, so 1 h 30 m
			// shows as "01:30:00".
			poe(outro, "duration", "PT1H30M");
			// Sets `criado` directly to ten minutes ago. `fixarDatas` is not called here, so this
			// video becomes recent enough to be on the first page, where `celula` can find it.
			poe(outro, "criado", System.currentTimeMillis() - 10 * 60000);
		}
		ListView lista = esperarLista(iniciarApp(PrincipalActivity.class), null);
		assertEquals("04:00", texto(celula(lista, "Receita de panqueca fit"), R.id.youtubecelulapublicacao_lbltempovideo));
		assertEquals("01:30:00", texto(celula(lista, "Treino de 10 minutos"), R.id.youtubecelulapublicacao_lbltempovideo));
	}

	@Test
	public void videoComVisualizacoesNulasEntraComSuaData() {
		synchronized (Servidor.dados()) {
			// JSON null, not a missing key, for viewCount. The video must still appear, with its
			// duration label intact.
			poe(buscar(Servidor.dados().optJSONObject("youtube").optJSONArray("videos"), "id", "vid0000002"), "viewCount", JSONObject.NULL);
		}
		ListView lista = esperarLista(iniciarApp(PrincipalActivity.class), null);
		assertEquals("04:30", texto(celula(lista, "Receita de panqueca fit"), R.id.youtubecelulapublicacao_lbltempovideo));
	}

	@Test
	public void postDoFacebookComStatusOcultoNaoApareceNaTimeline() {
		synchronized (Servidor.dados()) {
			// Gives this post an age of ten minutes, so `fixarDatas` puts it among today's items
			// on page one.
			poe(buscar(Servidor.dados().optJSONObject("facebook").optJSONArray("posts"), "id", "2001_6008"), "idadeMinutos", 10);
		}
		fixarDatas();
		ListView lista = esperarLista(iniciarApp(PrincipalActivity.class), null);
		ListAdapter adapter = lista.getAdapter();
		int oculto = -1;
		// Finds the first adapter item whose runtime class is `FacebookPublicacao` by its simple
		// name; the `oculto < 0` guard keeps the earliest match.
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i).getClass().getSimpleName().equals("FacebookPublicacao") && oculto < 0)
				oculto = i;
		assertEquals(Arrays.asList("Hoje", "Missões: Receita saudável"), resumo(lista).subList(0, 2));
		// That item stays in the adapter but its view renders no text at all.
		assertEquals(Collections.emptyList(), textos(adapter.getView(oculto, null, lista)));
		assertFalse(resumo(lista).toString().contains("criou um evento"));
	}

	@Test
	public void somDoAnuncioDeVideoAntesDoVideoPrepararSoTrocaOEstado() {
		// So o anuncio de video fica no servidor: ele e a terceira linha.
		synchronized (Servidor.dados()) {
			// Removes index 0 twice: after the first removal the array shifts, so the original
			// first two ads go and the third remains.
			Servidor.dados().optJSONArray("anuncios").remove(0);
			Servidor.dados().optJSONArray("anuncios").remove(0);
		}
		ListView lista = esperarLista(iniciarApp(PrincipalActivity.class), null);
		View celula = lista.getAdapter().getView(2, null, lista);
		PlayerLista video = (PlayerLista) celula.findViewById(R.id.adnative_videoAnuncio);
		// Sound starts on. Each button press flips `isMute` and swaps the speaker icon, checked
		// through the resource id the drawable was created from.
		assertFalse(video.isMute());

		((Button) celula.findViewById(R.id.adnative_btnSom)).performClick();
		assertTrue(video.isMute());
		assertEquals(R.drawable.video_som_off, shadowOf(((ImageView) celula.findViewById(R.id.adnative_imgSom)).getDrawable()).getCreatedFromResId());
		((Button) celula.findViewById(R.id.adnative_btnSom)).performClick();
		assertFalse(video.isMute());
		assertEquals(R.drawable.video_som_on, shadowOf(((ImageView) celula.findViewById(R.id.adnative_imgSom)).getDrawable()).getCreatedFromResId());
	}

	//region Apoio

	/** Espera a lista mostrar um adapter novo (diferente de anterior). */
	private static ListView esperarLista(PrincipalActivity principal, final ListAdapter anterior) {
		// Looks up the timeline list by id every call, so it works on any `PrincipalActivity`
		// instance passed in.
		final ListView lista = (ListView) principal.findViewById(R.id.timelineunica_lstitens);
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				// All three conditions are needed: a visible list with a fresh adapter; an old
				// adapter, or one still hidden, keeps the wait going.
				return lista.getAdapter() != null && lista.getAdapter() != anterior && lista.getVisibility() == View.VISIBLE;
			}
		});
		return lista;
	}

	/**
	 * Polls through the inherited `esperar` until the activity has called finish.
	 */
	private static void esperarFim(final Activity activity) {
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	/** Uma linha por celula (sem a ultima, que pede a proxima pagina): o cabecalho, ou "canal: titulo". */
	private static List<String> resumo(ListView lista) {
		List<String> resumo = new ArrayList<String>();
		// Stops at `getCount() - 1` so the trailing position, whose view triggers the next page,
		// is never built here.
		for (int i = 0; i < lista.getAdapter().getCount() - 1; i++) {
			List<String> textos = textos(lista.getAdapter().getView(i, null, lista));
			// A single text is taken as a day header. A cell starting with "Publicado em" gives
			// its channel and title texts. Any other cell, such as an ad or an empty view, adds
			// nothing.
			if (textos.size() == 1)
				resumo.add(textos.get(0));
			else if (textos.size() > 2 && textos.get(0).equals("Publicado em"))
				resumo.add(textos.get(1) + ": " + textos.get(2));
		}
		return resumo;
	}

	private static View celula(ListView lista, String trecho) {
		// Matches a whole text element exactly, since `List.contains` compares with equals. A
		// partial title finds nothing and the AssertionError below fires.
		for (int i = 0; i < lista.getAdapter().getCount() - 1; i++) {
			View celula = lista.getAdapter().getView(i, null, lista);
			if (textos(celula).contains(trecho))
				return celula;
		}
		throw new AssertionError("nenhuma celula com " + trecho);
	}

	private static String texto(View raiz, int id) {
		// Throws ClassCastException if the id does not point at a TextView.
		return ((TextView) raiz.findViewById(id)).getText().toString();
	}

	/** Largura x altura da imagem que o ImageView mostra. */
	private static String tamanho(View raiz, int id) {
		// Assumes the drawable is a BitmapDrawable; any other drawable type fails the cast.
		Bitmap imagem = ((BitmapDrawable) ((ImageView) raiz.findViewById(id)).getDrawable()).getBitmap();
		return imagem.getWidth() + "x" + imagem.getHeight();
	}

	/** Dia de hoje mais pDias, como os cabecalhos o escrevem. */
	private static String dia(int pDias) {
		// Uses the default time zone, as `fixarDatas` does. Calendar.add rolls across month and
		// year ends, so day -1 on the 1st gives the last day of the previous month.
		Calendar dia = Calendar.getInstance();
		dia.add(Calendar.DAY_OF_MONTH, pDias);
		return new SimpleDateFormat("dd/MM/yyyy").format(dia.getTime());
	}

	/**
	 * Prende as datas da semente a dias do calendario, para os cabecalhos nao dependerem da hora:
	 * idade abaixo de um dia fica hoje (logo apos a meia-noite), de um a dois dias fica ontem, e assim
	 * por diante; a ordem entre os itens se mantem.
	 */
	private static void fixarDatas() {
		// Local midnight of today in milliseconds, the reference point for every rewritten
		// `criado`.
		Calendar hoje = Calendar.getInstance();
		hoje.set(Calendar.HOUR_OF_DAY, 0);
		hoje.set(Calendar.MINUTE, 0);
		hoje.set(Calendar.SECOND, 0);
		hoje.set(Calendar.MILLISECOND, 0);
		synchronized (Servidor.dados()) {
			// The whole seed is walked under the lock, so every object anywhere in the tree with
			// `idadeMinutos` gets a `criado`.
			fixarDatas(Servidor.dados(), hoje.getTimeInMillis());
		}
	}

	private static void fixarDatas(Object valor, long hoje) {
		if (valor instanceof JSONObject) {
			JSONObject objeto = (JSONObject) valor;
			// A missing `idadeMinutos` gives -1, and such objects keep their own `criado`.
			long idade = objeto.optLong("idadeMinutos", -1);
			if (idade >= 0)
				poe(objeto, "criado", idade < 1440 ? hoje + 1440 - idade : hoje - (idade - 1439) * 60000);
			// `criado` is written before `keys()` is called, so adding the key does not disturb
			// this iterator.
			for (Iterator<String> chaves = objeto.keys(); chaves.hasNext();)
				fixarDatas(objeto.opt(chaves.next()), hoje);
		} else if (valor instanceof JSONArray) {
			// Arrays are descended element by element; primitive values end the recursion.
			for (int i = 0; i < ((JSONArray) valor).length(); i++)
				fixarDatas(((JSONArray) valor).opt(i), hoje);
		}
	}

	private static void esperarServidor(final String servico, final String lista, final String campoId, final String id,
			final String campo, final int valor) {
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				synchronized (Servidor.dados()) {
					// Reads under the same lock the tests write with. A missing id makes `buscar`
					// throw AssertionError from inside the polled call.
					return buscar(Servidor.dados().optJSONObject(servico).optJSONArray(lista), campoId, id).optInt(campo) == valor;
				}
			}
		});
	}

	private static JSONObject buscar(JSONArray lista, String campo, String valor) {
		// Compares `optString`, so numeric ids must be given as their string form to match.
		for (int i = 0; i < lista.length(); i++)
			if (lista.optJSONObject(i).optString(campo).equals(valor))
				return lista.optJSONObject(i);
		throw new AssertionError("sem " + campo + " " + valor);
	}

	/**
	 * Wraps the checked JSONException from put so callers need no try blocks.
	 */
	private static void poe(JSONObject objeto, String chave, Object valor) {
		try {
			objeto.put(chave, valor);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reads alternating key/value pairs; an odd number of arguments ends in
	 * ArrayIndexOutOfBoundsException on the last key.
	 */
	private static JSONObject json(Object... chavesValores) {
		JSONObject objeto = new JSONObject();
		for (int i = 0; i < chavesValores.length; i += 2)
			poe(objeto, (String) chavesValores[i], chavesValores[i + 1]);
		return objeto;
	}

	//endregion
}
