/*
 * Exercises the Instagram module from the main screen against Servidor. It covers the grid of
 * posts and its paging, the post detail, video playback inside a cell that gets reused, the
 * Contato row that opens the profile, and the login page. Tests change Servidor.dados() under its
 * lock, or toggle Servidor.respostaInvalida to make replies fail, and then wait through esperar
 * for the screen to match. The helpers at the end open the app with the walkthrough intents
 * drained, wait for a filled grid, and scroll to the end until a target count is reached.
 */
package com.valsatro.blogonapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.valsatro.blogonapp.entity.InstagramInfoPublicacaoAdapter;
import com.valsatro.blogonapp.entity.InstagramPublicacao;
import com.valsatro.blogonapp.image.ImageFetcher;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import servidor.Servidor;

/** Instagram: grade do perfil, detalhe do post, linha de Contatos e entrada do Instagram. */
@RunWith(RobolectricTestRunner.class)
public class InstagramTest extends TesteApp {

	@Test
	public void gradeMostraOsPostsEmDuasColunasEPaginaAteOFim() throws Exception {
		PrincipalActivity principal = iniciar();
		final GridView grade = abrirGrade(principal);

		// 20 posts do servidor e a celula de paginacao, miniaturas quadradas em duas colunas
		assertEquals(21, grade.getCount());
		assertEquals("5001_3001", item(grade, 0).getId());
		View primeira = grade.getChildAt(0);
		View segunda = grade.getChildAt(1);
		View foto = primeira.findViewById(R.id.instagramcelulapublicacao_imgitem);
		// With the 320 px screen, the thumbnail side is (320 - 15) / 2 = 152 in integer math. The
		// height must equal it, so every cell is square.
		assertEquals((320 - 15) / 2, foto.getWidth());
		assertEquals(foto.getWidth(), foto.getHeight());
		// The first two cells share a top, the second sits right of the first, and the third
		// returns to the first's left edge, which means two columns.
		assertEquals(primeira.getTop(), segunda.getTop());
		assertTrue(segunda.getLeft() > primeira.getRight());
		assertEquals(primeira.getLeft(), grade.getChildAt(2).getLeft());
		// so o video (5002) leva a marca de play
		assertEquals(View.INVISIBLE, primeira.findViewById(R.id.instagramcelulapublicacao_imgvideo).getVisibility());
		assertEquals(View.VISIBLE, segunda.findViewById(R.id.instagramcelulapublicacao_imgvideo).getVisibility());

		// no fim da grade vem a pagina 2 e, no fim dela, a pagina 3 (45 posts e um item vazio)
		rolarAteOFim(grade, 41);
		rolarAteOFim(grade, 46);
		// Position 20 is the first post after page 1's twenty, and position 44 is the 45th and
		// last post.
		assertEquals("5021_3001", item(grade, 20).getId());
		assertEquals("5045_3001", item(grade, 44).getId());

		// atualizar volta a primeira pagina, com o post novo do servidor no topo
		synchronized (Servidor.dados()) {
			// The new post is stamped with the current time. After atualizar, the test expects it
			// at position 0, with the count back to one page plus the closing cell (21).
			Servidor.dados().optJSONObject("instagram").optJSONArray("midias").put(new JSONObject().put("id", "5099_3001")
					.put("imagem", "ig_5004.png").put("legenda", "Novo").put("criado", System.currentTimeMillis()));
		}
		principal.onOptionsItemSelected(new RoboMenuItem(R.id.menu_principal_atualizar));
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return grade.getCount() == 21 && "5099_3001".equals(item(grade, 0).getId());
			}
		});
	}

	@Test
	public void detalheMostraFotoOuVideoComCurtidasUsuarioELegenda() throws Exception {
		synchronized (Servidor.dados()) {
			// midia returns the object held in the array itself, so this put changes the caption
			// the server sends; the URL inside it must come back as a URLSpan.
			midia("5001_3001").put("legenda", "Café da manhã http://127.0.0.1:8085/web/index.html");
		}
		GridView grade = abrirGrade(iniciar());

		grade.getChildAt(0).findViewById(R.id.instagramcelulapublicacao_imgitem).performClick();
		// Tapping the first cell's image starts the detail. proximaIntent yields the intent that
		// was started, and abrir launches it.
		InstagramDetalheActivity foto = abrir(proximaIntent());
		assertEquals("Foto", foto.getActionBar().getTitle());
		assertTrue(textos(foto).contains("7 curtiram"));
		assertTrue(textos(foto).contains("@perfilteste"));
		TextView legenda = (TextView) foto.findViewById(R.id.instagramdetalhe_lbldescricao);
		URLSpan[] links = ((Spanned) legenda.getText()).getSpans(0, legenda.length(), URLSpan.class);
		assertEquals("http://127.0.0.1:8085/web/index.html", links[0].getURL());
		// a imagem grande (640x640 no servidor) ocupa a largura da tela
		View imagem = foto.findViewById(R.id.instagramdetalhe_imgitem);
		// The server's 640x640 image is scaled to the 320 px screen width and stays square.
		assertEquals(320, imagem.getLayoutParams().width);
		assertEquals(320, imagem.getLayoutParams().height);

		grade.getChildAt(1).findViewById(R.id.instagramcelulapublicacao_imgitem).performClick();
		// The second cell is post 5002, the video, so this detail must be titled Vídeo and show
		// its own like count.
		InstagramDetalheActivity video = abrir(proximaIntent());
		assertEquals("Vídeo", video.getActionBar().getTitle());
		assertTrue(textos(video).contains("3 curtiram"));
		// tocar no play troca a imagem pelo video, no lugar dela
		video.findViewById(R.id.instagramdetalhe_imgvideo).performClick();
		ViewGroup geral = (ViewGroup) video.findViewById(R.id.instagramdetalhe_viewgeral);
		// The VideoView must take the first child slot of viewgeral, where the image was, and the
		// image container must be GONE.
		VideoView player = (VideoView) geral.getChildAt(0);
		assertEquals(Servidor.BASE + "/imagens/ig_5002.mp4", shadowOf(player).getVideoURIString());
		assertEquals(320, player.getLayoutParams().width);
		assertEquals(View.GONE, video.findViewById(R.id.instagramdetalhe_viewimagem).getVisibility());
	}

	@Test
	public void celulaTocaOVideoNelaMesmaEReaproveitadaVoltaAImagem() {
		PrincipalActivity principal = iniciar();
		GridView grade = abrirGrade(principal);
		// A separate adapter, filled with the grid's first three posts, lets the test build cell
		// views directly and choose their convertViews.
		InstagramInfoPublicacaoAdapter adapter = new InstagramInfoPublicacaoAdapter(principal, "");
		adapter.setmImageFetcherBlog(new ImageFetcher(principal, 100));
		for (int i = 0; i < 3; i++)
			adapter.add(item(grade, i));
		// o play do video (5002) toca nele, mesmo com a foto (5001) montada depois
		View video = adapter.getView(1, null, grade);
		// The video's view is built before the photo's. If a play tap acted on the most recently
		// built cell, it would land in the photo, so the asserts require the VideoView in the
		// video's own cell.
		View foto = adapter.getView(0, null, grade);
		video.findViewById(R.id.instagraminfocelulapublicacao_imgvideo).performClick();
		assertEquals(1, vistas(video, VideoView.class).size());
		assertEquals(0, vistas(foto, VideoView.class).size());
		// a celula do video, reaproveitada para a foto, mostra a imagem sem o video
		adapter.getView(0, video, grade);
		// Rebinding the video's view to position 0, a photo, must remove the VideoView and show
		// the image container again.
		assertEquals(0, vistas(video, VideoView.class).size());
		assertEquals(View.VISIBLE, video.findViewById(R.id.instagraminfocelulapublicacao_viewimagem).getVisibility());
	}

	@Test
	public void contatosAbreOPerfilQueOServidorInforma() throws Exception {
		synchronized (Servidor.dados()) {
			// The username changes before the app starts, so the profile URL that gets opened can
			// only have come from the server.
			Servidor.dados().optJSONObject("instagram").optJSONObject("usuario").put("username", "perfilnovo");
		}
		final PrincipalActivity principal = iniciar();
		abrirModulo(principal, "Contato");
		// Waits until a view with id notificacoes_loadingitens is in the window; the test takes
		// that as the sign that the Contato screen is up.
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return principal.findViewById(R.id.notificacoes_loadingitens) != null;
			}
		});

		TextView linha = null;
		// Scans every touchable view for a TextView that reads exactly Instagram. If several
		// match, the last one found is kept.
		for (View v : principal.getWindow().getDecorView().getTouchables())
			if (v instanceof TextView && "Instagram".equals(((TextView) v).getText().toString()))
				linha = (TextView) v;
		// com a busca do perfil falhando, o toque nao abre nada
		Servidor.respostaInvalida = true;
		// With respostaInvalida on, the profile lookup fails; after esperarThreadsDoApp, no intent
		// may have been started.
		linha.performClick();
		esperarThreadsDoApp();
		assertNull(proximaIntent());
		Servidor.respostaInvalida = false;
		linha.performClick();
		// aberta carries the intent out of the anonymous Callable, which can only capture final
		// locals.
		final Intent[] aberta = new Intent[1];
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				aberta[0] = proximaIntent();
				return aberta[0] != null;
			}
		});
		assertEquals(Intent.ACTION_VIEW, aberta[0].getAction());
		assertEquals("https://instagram.com/perfilnovo", aberta[0].getDataString());

		// sair do Contato enquanto a busca do perfil espera o servidor nao derruba o app nem abre nada
		final TextView tocada = linha;
		// The runnable taps the row, switches at once to the Instagram module and drains the main
		// looper. errosSaindoAntesDaResposta returns the throwables it saw; an empty list plus no
		// intent is the pass condition.
		assertEquals(new ArrayList<Throwable>(), errosSaindoAntesDaResposta(new Runnable() {
			public void run() {
				tocada.performClick();
				abrirModulo(principal, "Instagram");
				shadowOf(Looper.getMainLooper()).idle();
			}
		}));
		assertNull(proximaIntent());
	}

	@Test
	public void entradaDoInstagramUsaOClienteEORetornoGuardados() throws Exception {
		// nenhuma tela do app abre esta entrada hoje (os botoes que a chamam ficam ocultos): aberta direto
		final InstagramLoginActivity login = abrir(new Intent(iniciar(), InstagramLoginActivity.class));

		// a pagina de entrada vem do servidor com o client_id e o redirect_uri da configuracao
		WebView web = (WebView) login.findViewById(R.id.instagramlogin_webview);
		// The WebView's last loaded URL must begin with the authorize path, carrying client_id
		// igclient and the callback as redirect_uri; the rest of the query is not checked.
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://127.0.0.1:8085/instagram/oauth/authorize?client_id=igclient&redirect_uri=http://127.0.0.1:8085/instagram/callback&"));

		// o servidor redireciona com o token; o app guarda o token e o usuario e fecha a tela
		HttpURLConnection conexao = (HttpURLConnection) new URL(url).openConnection();
		// A real HTTP request with redirects turned off exposes the server's Location header. That
		// header is then handed to the WebViewClient as if the WebView were navigating there.
		conexao.setInstanceFollowRedirects(false);
		String retorno = conexao.getHeaderField("Location");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, retorno);
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		InfosAplicativoLocal oInfo = new InfosAplicativoLocal(login);
		// 13 is the length of "access_token=", so the substring is everything after the key. For
		// example, a Location ending in access_token=abc123 gives abc123, which must equal the
		// stored token.
		assertEquals(retorno.substring(retorno.indexOf("access_token=") + 13), oInfo.obterInstagram_TokenUsuario());
		// 3002 is the user id the app must keep next to the token, and the screen must end with
		// RESULT_OK.
		assertEquals("3002", oInfo.obterGeral_IdUsuarioLogadoInstagram());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	@Test
	public void respostaInvalidaEscondeAGradeEAtualizarRecupera() {
		final PrincipalActivity principal = iniciar();
		// Set before the module opens, so the very first load fails. The loading view ends up
		// INVISIBLE, while the grid stays INVISIBLE with no adapter.
		Servidor.respostaInvalida = true;
		abrirModulo(principal, "Instagram");
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				View carregando = principal.findViewById(R.id.instagram_loadingitens);
				return carregando != null && carregando.getVisibility() == View.INVISIBLE;
			}
		});
		GridView grade = (GridView) principal.findViewById(R.id.instagram_grditens);
		assertEquals(View.INVISIBLE, grade.getVisibility());
		assertNull(grade.getAdapter());

		Servidor.respostaInvalida = false;
		// With valid replies again, atualizar must bring back one page plus the closing cell (21).
		principal.onOptionsItemSelected(new RoboMenuItem(R.id.menu_principal_atualizar));
		assertEquals(21, abrirGrade(principal).getCount());
	}

	@Test
	public void paginaQueFalhaEPedidaDeNovoNaRolagemSeguinte() {
		GridView grade = abrirGrade(iniciar());
		// Scrolling to the last item while replies fail makes the page 2 request fail;
		// esperarThreadsDoApp lets that attempt end.
		Servidor.respostaInvalida = true;
		grade.setSelection(grade.getCount() - 1);
		esperarThreadsDoApp();
		// de volta ao topo e de novo ao fim, a pagina 2 volta e entra logo depois da primeira
		Servidor.respostaInvalida = false;
		// Going back to the top, idling the main looper, and scrolling to the end again must
		// request page 2 anew. 5021_3001 at position 20 shows the page was appended right after
		// page 1, with nothing lost or doubled.
		grade.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		rolarAteOFim(grade, 41);
		assertEquals("5021_3001", item(grade, 20).getId());
	}

	//region Apoio

	/** Abre o app pelo launcher ate a tela principal e descarta o passo a passo que ela abre por cima. */
	private static PrincipalActivity iniciar() {
		// Intents from start-up are drained so that later proximaIntent calls only see what the
		// test's own taps start.
		PrincipalActivity principal = iniciarApp(PrincipalActivity.class);
		while (proximaIntent() != null)
			continue;
		return principal;
	}

	/** Abre o Instagram pelo menu lateral (se ainda nao aberto) e espera a grade com posts. */
	private static GridView abrirGrade(final PrincipalActivity principal) {
		// The module is opened only when no grid exists yet, so a call after atualizar waits on
		// the grid already shown.
		if (principal.findViewById(R.id.instagram_grditens) == null)
			abrirModulo(principal, "Instagram");
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				GridView grade = (GridView) principal.findViewById(R.id.instagram_grditens);
				// getChildCount() > 0 means at least one cell is laid out, which callers need
				// before using getChildAt.
				return grade != null && grade.getVisibility() == View.VISIBLE && grade.getAdapter() != null && grade.getChildCount() > 0;
			}
		});
		return (GridView) principal.findViewById(R.id.instagram_grditens);
	}

	/** Rola a grade ate o ultimo item, como o usuario, e espera a grade chegar ao total dado. */
	private static void rolarAteOFim(final GridView grade, final int total) {
		// Selecting the last position plays the user reaching the end. total counts the closing
		// cell too, for example 41 after page 2.
		grade.setSelection(grade.getCount() - 1);
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return grade.getCount() == total;
			}
		});
	}

	private static InstagramPublicacao item(GridView grade, int posicao) {
		return (InstagramPublicacao) grade.getAdapter().getItem(posicao);
	}

	private static JSONObject midia(String id) {
		// The object returned is the one held in the array, so puts on it change what the server
		// sends; null means no media has that id. Callers hold the Servidor.dados() lock while
		// changing it.
		JSONArray midias = Servidor.dados().optJSONObject("instagram").optJSONArray("midias");
		for (int i = 0; i < midias.length(); i++)
			if (midias.optJSONObject(i).optString("id").equals(id))
				return midias.optJSONObject(i);
		return null;
	}

	//endregion
}
