package com.valsatro.blogonapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsatro.blogonapp.util.ClickableSpanSemUnderline;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import servidor.Servidor;

/**
 * Modulo Twitter (issue 11): pelo menu lateral, contra a API 1.1 do servidor substituto e o login
 * substituto do SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterTest extends TesteApp {

	@Test
	public void semSessaoMostraPainelEEntrarCarregaALinhaDoTempo() {
		// With no session the login panel is shown and the list stays invisible.
		PrincipalActivity principal = abrirTwitter();
		assertTrue(textos(principal).containsAll(Arrays.asList("Entre com sua conta do Twitter", "Log in with Twitter")));
		assertEquals(View.INVISIBLE, principal.findViewById(R.id.twitter_lstitens).getVisibility());

		ListView lista = entrar(principal);

		// A retweet cell lists the retweeter, then the original's author, date, text and its two
		// counts, in display order.
		assertEquals(View.INVISIBLE, principal.findViewById(R.id.twitter_viewLogin).getVisibility());
		// Um retweet mostra quem retweetou e, abaixo, o autor, a data e o texto do original.
		assertEquals(Arrays.asList("Conta Teste retweetou", "Ana Souza (@ana)", data(10002), "Adorei a loja da @contateste", "2", "1"),
				textos(celula(lista, "Adorei a loja")));
		// `data` formats the tweet's stored `criado` as dd.MM.yyyy, the form the cell prints.
		assertEquals(Arrays.asList("Conta Teste (@contateste)", data(10001), "Bem-vindos ao nosso perfil! #novidade", "1", "0"),
				textos(celula(lista, "Bem-vindos")));
	}

	@Test
	public void entidadesDoTweetViramTextoEstilizadoEYoutubeAbreOPlayer() {
		synchronized (Servidor.dados()) {
			// Adds a configuration entry to the module whose Id is 4. Its value "pub123" later
			// shows up in the player URL path.
			JSONArray modulos = Servidor.dados().optJSONObject("aplicacao").optJSONArray("Modulos");
			for (int i = 0; i < modulos.length(); i++)
				if (modulos.optJSONObject(i).optInt("Id") == 4)
					modulos.optJSONObject(i).optJSONArray("ModuloConfiguracoes").put(json("IdModuloConfiguracao", 54, "Valor", "pub123"));
			// The YouTube link points at the local server, with id vid0000001 and an extra t
			// parameter after it.
			novoTweet(20001, "Vídeo novo http://127.0.0.1:8085/youtube.com/watch?v=vid0000001&t=5 #treino");
		}
		PrincipalActivity principal = abrirTwitter();
		ListView lista = entrar(principal);

		// Hashtag e mencao na cor principal; o link e clicavel e abre o navegador.
		TextView descricao = (TextView) celula(lista, "Foto nova do treino").findViewById(R.id.twittercelulapublicacao_lbldescricao);
		// `corEm` takes the last color span over the word, so a later span wins over an earlier
		// one covering the same range.
		assertEquals(Color.parseColor("#E91E63"), corEm(descricao, "#fit"));
		assertEquals(Color.parseColor("#E91E63"), corEm(descricao, "@ana"));
		// A plain word gets the normal text color from resources rather than the highlight color.
		assertEquals(principal.getResources().getColor(R.color.CorTextoNormal), corEm(descricao, "treino"));
		descricao = (TextView) celula(lista, "Leia no blog").findViewById(R.id.twittercelulapublicacao_lbldescricao);
		// Only `ClickableSpanSemUnderline` spans are collected, and exactly one must cover the
		// whole URL.
		ClickableSpan[] links = linkEm(descricao, "http://127.0.0.1:8085/blog/post/primeiro-post");
		assertEquals(1, links.length);
		links[0].onClick(descricao);
		Intent navegador = proximaIntent();
		// Earlier started intents without a data URI are skipped until the browser one shows up.
		while (navegador != null && navegador.getData() == null)
			navegador = proximaIntent();
		assertEquals(Intent.ACTION_VIEW, navegador.getAction());
		assertEquals("http://127.0.0.1:8085/blog/post/primeiro-post", navegador.getDataString());

		// O link do YouTube vira o player (SambaAds configurado); tocar abre a tela do video.
		ViewGroup midia = (ViewGroup) ((ViewGroup) celula(lista, "Vídeo novo").findViewById(R.id.twittercelulapublicacao_viewimagemvideo)).getChildAt(0);
		String urlVideo = shadowOf((WebView) midia.getChildAt(0)).getLastLoadedUrl();
		// The URL is passed as the assertion message, so a failure shows what was actually loaded.
		assertTrue(urlVideo, urlVideo.contains("/pub123?m=vid0000001&"));
		midia.getChildAt(1).performClick();
		Intent video = proximaIntent();
		assertEquals(VideoSambaActivity.class.getName(), video.getComponent().getClassName());
		// The video screen receives the same URL the inline player loaded.
		assertEquals(urlVideo, video.getStringExtra("urlVideo"));
	}

	@Test
	public void linkDoYoutubeComVVazioFicaSoNoTexto() {
		synchronized (Servidor.dados()) {
			// An empty v parameter yields no video id, so no media view is added and the link
			// stays in the text only.
			novoTweet(20001, "Vídeo sem id http://127.0.0.1:8085/youtube.com/watch?v=&t=5");
		}
		ListView lista = entrar(abrirTwitter());
		ViewGroup midia = (ViewGroup) celula(lista, "Vídeo sem id").findViewById(R.id.twittercelulapublicacao_viewimagemvideo);
		assertEquals(0, midia.getChildCount());
	}

	@Test
	public void fimDaListaTrazAProximaPaginaEAtualizarRecarrega() {
		synchronized (Servidor.dados()) {
			// Twenty-five tweets, all created one minute ago, so the first page cannot reach tweet
			// 1.
			for (int i = 1; i <= 25; i++)
				novoTweet(20000 + i, "Tweet de teste " + i);
		}
		PrincipalActivity principal = abrirTwitter();
		final ListView lista = entrar(principal);
		// Kept so the final refresh can wait for a different adapter.
		final ListAdapter adapter = lista.getAdapter();
		List<String> textos = textosDasCelulas(lista);
		assertTrue(textos.contains("Tweet de teste 25"));
		assertFalse(textos.contains("Tweet de teste 1"));

		// A ultima linha e a celula de carregando, que pede a pagina seguinte (max_id do fim da pagina).
		carregarProximaPagina(lista);
		// A pagina seguinte entra depois das linhas que ja estavam, sem repetir o fim da primeira e
		// mostrando o tweet que la era a celula de carregando.
		textos = textosDasCelulas(lista);
		// Each of 6 and 5 appearing exactly once shows the page boundary neither repeats nor drops
		// a tweet.
		assertEquals(1, Collections.frequency(textos, "Tweet de teste 6"));
		assertEquals(1, Collections.frequency(textos, "Tweet de teste 5"));
		assertTrue(textos.indexOf("Tweet de teste 6") < textos.indexOf("Tweet de teste 4"));
		assertTrue(textos.indexOf("Tweet de teste 4") < textos.indexOf("Tweet de teste 1"));
		// The seed's oldest tweet, "Bem-vindos", comes after all the added ones.
		assertTrue(textos.indexOf("Tweet de teste 1") < textos.indexOf("Bem-vindos ao nosso perfil! #novidade"));

		// No fim da linha do tempo a pagina que ainda vem so traz o ultimo tweet, ja mostrado: ele
		// nao se repete e a lista acaba sem celula de carregando.
		carregarProximaPagina(lista);
		// The last page repeats only the already-shown final tweet, which is deduplicated.
		assertEquals(1, Collections.frequency(textosDasCelulas(lista), "Bem-vindos ao nosso perfil! #novidade"));
		// With no more pages the last position is no longer the RelativeLayout loading cell.
		assertFalse(adapter.getView(adapter.getCount() - 1, null, lista) instanceof RelativeLayout);

		synchronized (Servidor.dados()) {
			// Created after the refresh data was last read, so it must be at the top once
			// reloaded.
			novoTweet(20026, "Tweet recém-publicado");
		}
		atualizar(principal);
		ListView recarregada = esperarLista(principal, adapter);
		// 22 adapter positions after the reload: a single first page, not the three pages loaded
		// before.
		assertEquals(22, recarregada.getAdapter().getCount());
		// Position 1, since position 0 holds the follow card while the account is not followed.
		assertTrue(textos(recarregada.getAdapter().getView(1, null, recarregada)).contains("Tweet recém-publicado"));
		assertFalse(textosDasCelulas(recarregada).contains("Tweet de teste 1"));
	}

	@Test
	public void cartaoDoTopoSegueAContaNoServidor() {
		PrincipalActivity principal = abrirTwitter();
		ListView lista = entrar(principal);
		View cartao = lista.getAdapter().getView(0, null, lista);
		// Position 0 is a card for the module's account, with its follower count and a follow
		// button.
		assertEquals(Arrays.asList("@contateste", "25 seguidores", "Seguir"), textos(cartao));

		cartao.findViewById(R.id.celulaacaoprincipal_btnacao).performClick();
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				synchronized (Servidor.dados()) {
					// Following shows on the server as 4001 in the follow list and its follower
					// count rising from 25 to 26.
					return twitter().optJSONArray("seguindo").toString().equals("[4001]")
							&& usuario(4001).optInt("followers_count") == 26;
				}
			}
		});

		// Depois de seguir, o cartao sai da lista.
		atualizar(principal);
		lista = esperarLista(principal, lista.getAdapter());
		assertTrue(textos(lista.getAdapter().getView(0, null, lista)).contains("Foto nova do treino #fit com @ana http://127.0.0.1:8085/t/foto1"));
	}

	@Test
	public void curtirERetweetarMudamIconesEContagensEOServidorAcompanha() {
		final PrincipalActivity principal = abrirTwitter();
		ListView lista = entrar(principal);
		View celula = celula(lista, "Foto nova do treino");

		// Each click changes the icon and count at once; the server count is then polled
		// separately.
		celula.findViewById(R.id.twittercelulapublicacao_imgcurtir).performClick();
		assertEquals(R.drawable.favorite_on, icone(celula, R.id.twittercelulapublicacao_imgcurtir));
		assertEquals("4", texto(celula, R.id.twittercelulapublicacao_lbltotalcurtir));
		esperarTweet(10008, "favorite_count", 4);
		celula.findViewById(R.id.twittercelulapublicacao_imgcurtir).performClick();
		assertEquals(R.drawable.favorite_off, icone(celula, R.id.twittercelulapublicacao_imgcurtir));
		assertEquals("3", texto(celula, R.id.twittercelulapublicacao_lbltotalcurtir));
		esperarTweet(10008, "favorite_count", 3);

		celula.findViewById(R.id.twittercelulapublicacao_imgretweet).performClick();
		assertEquals(R.drawable.retweet_on, icone(celula, R.id.twittercelulapublicacao_imgretweet));
		assertEquals("2", texto(celula, R.id.twittercelulapublicacao_lbltotalretweet));
		esperarTweet(10008, "retweet_count", 2);
		// The retweet is also recorded locally; waiting for that record keeps the refresh below
		// from racing it.
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return !new InfosAplicativoLocal(principal).obterTwitter_Retweets().isEmpty();
			}
		});

		// Apos atualizar, a lista vem do servidor; desfazer apaga o retweet do leitor, nao o original.
		atualizar(principal);
		lista = esperarLista(principal, lista.getAdapter());
		celula = celula(lista, "Foto nova do treino");
		// After the reload the retweet state still shows as on, with the server's count.
		assertEquals(R.drawable.retweet_on, icone(celula, R.id.twittercelulapublicacao_imgretweet));
		assertEquals("2", texto(celula, R.id.twittercelulapublicacao_lbltotalretweet));
		celula.findViewById(R.id.twittercelulapublicacao_imgretweet).performClick();
		assertEquals(R.drawable.retweet_off, icone(celula, R.id.twittercelulapublicacao_imgretweet));
		assertEquals("1", texto(celula, R.id.twittercelulapublicacao_lbltotalretweet));
		esperarTweet(10008, "retweet_count", 1);
		synchronized (Servidor.dados()) {
			// Undoing deletes the reader's retweet copy, found by `retweetOf`, while tweet 10008
			// itself remains.
			assertNotNull(tweet(10008));
			for (int i = 0; i < twitter().optJSONArray("tweets").length(); i++)
				assertFalse(twitter().optJSONArray("tweets").optJSONObject(i).optLong("retweetOf") == 10008);
			// The earlier like and unlike leave the logged user's favourites empty.
			assertEquals("[]", twitter().optJSONArray("favoritosLogado").toString());
		}
	}

	@Test
	public void responderExigeTextoEEnviaARespostaAoTweet() {
		final PrincipalActivity principal = abrirTwitter();
		ListView lista = entrar(principal);
		celula(lista, "Foto nova do treino").findViewById(R.id.twittercelulapublicacao_imgresponder).performClick();

		View popup = principal.findViewById(R.id.twitter_viewResponderPopUp);
		EditText resposta = (EditText) principal.findViewById(R.id.twitter_txtResponder);
		assertEquals(View.VISIBLE, popup.getVisibility());
		assertEquals("Responder", texto(popup, R.id.twitter_lblResponderTitulo));
		// The reply field is prefilled with the author's handle.
		assertEquals("@contateste", resposta.getText().toString());

		// Whitespace-only text counts as empty: the field shows an error and the popup stays open.
		resposta.setText("  ");
		principal.findViewById(R.id.twitter_btnResponderEnviar).performClick();
		assertEquals("Escreva a resposta", String.valueOf(resposta.getError()));
		assertEquals(View.VISIBLE, popup.getVisibility());

		resposta.setText("@contateste que foto linda!");
		principal.findViewById(R.id.twitter_btnResponderEnviar).performClick();
		// A valid reply closes the popup and shows a toast before the server has the tweet, so the
		// stored tweet is polled.
		assertEquals("Resposta enviada", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, popup.getVisibility());
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				synchronized (Servidor.dados()) {
					JSONArray tweets = twitter().optJSONArray("tweets");
					JSONObject ultimo = tweets.optJSONObject(tweets.length() - 1);
					// The reply is the last tweet stored, from user 4002, replying to tweet 10008.
					return ultimo.optLong("userId") == 4002 && ultimo.optLong("inReplyTo") == 10008
							&& ultimo.optString("text").equals("@contateste que foto linda!");
				}
			}
		});
	}

	@Test
	public void atualizarSemSessaoMantemOPainelDeEntrada() {
		PrincipalActivity principal = abrirTwitter();
		// Refreshing with no session must not replace the login panel; the looper is drained so
		// any posted work runs first.
		atualizar(principal);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, principal.findViewById(R.id.twitter_viewLogin).getVisibility());
		assertTrue(textos(principal).contains("Entre com sua conta do Twitter"));
	}

	@Test
	public void falhaDoServidorNaoPrendeAPaginacaoNemOCarregando() {
		synchronized (Servidor.dados()) {
			for (int i = 1; i <= 25; i++)
				novoTweet(20000 + i, "Tweet de teste " + i);
		}
		PrincipalActivity principal = abrirTwitter();
		ListView lista = entrar(principal);
		// a pagina seguinte falha; a proxima chegada ao fim da lista a pede de novo
		Servidor.respostaInvalida = true;
		// Building the last position's view starts the page request, which fails while the flag is
		// set.
		lista.getAdapter().getView(lista.getAdapter().getCount() - 1, null, lista);
		esperarThreadsDoApp();
		Servidor.respostaInvalida = false;
		// The next page must still load once the server recovers, so a failure does not leave
		// paging stuck.
		carregarProximaPagina(lista);
		assertTrue(textosDasCelulas(lista).contains("Tweet de teste 1"));

		// atualizar com o servidor falhando tira o carregando da tela e da barra
		Servidor.respostaInvalida = true;
		// The same item instance is passed and then inspected, because the app puts its progress
		// action view on the item it receives.
		RoboMenuItem atualizar = new RoboMenuItem(R.id.menu_principal_atualizar);
		principal.onOptionsItemSelected(atualizar);
		esperarThreadsDoApp();
		assertEquals(View.INVISIBLE, principal.findViewById(R.id.twitter_loadingitens).getVisibility());
		// After a failed refresh the item's action view is cleared again.
		assertEquals(null, atualizar.getActionView());
	}

	//region Apoio

	private static PrincipalActivity abrirTwitter() {
		// Opening the module by its menu title and draining the main looper leaves the login panel
		// or list drawn before any checks.
		PrincipalActivity principal = iniciarApp(PrincipalActivity.class);
		abrirModulo(principal, "Twitter");
		shadowOf(Looper.getMainLooper()).idle();
		return principal;
	}

	/** Toca o botao de login; a tela de login substituta responde OK e a lista carrega. */
	private static ListView entrar(PrincipalActivity principal) {
		// The login activity is started for a result; answering it with RESULT_OK stands for a
		// successful login.
		principal.findViewById(R.id.twitter_btnLogin).performClick();
		Intent login = shadowOf(principal).getNextStartedActivityForResult().intent;
		shadowOf(principal).receiveResult(login, Activity.RESULT_OK, null);
		return esperarLista(principal, null);
	}

	private static void atualizar(PrincipalActivity principal) {
		// A fresh menu item each time; `falhaDoServidorNaoPrendeAPaginacaoNemOCarregando` keeps
		// its own to inspect it.
		principal.onOptionsItemSelected(new RoboMenuItem(R.id.menu_principal_atualizar));
	}

	/** Espera a lista mostrar um adapter novo (diferente de anterior). */
	private static ListView esperarLista(PrincipalActivity principal, final ListAdapter anterior) {
		// Same wait as in the timeline test, but on the Twitter list.
		final ListView lista = (ListView) principal.findViewById(R.id.twitter_lstitens);
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return lista.getAdapter() != null && lista.getAdapter() != anterior && lista.getVisibility() == View.VISIBLE;
			}
		});
		return lista;
	}

	/** Celulas da lista, sem a ultima posicao (a que pede a proxima pagina ao ser montada). */
	private static List<View> celulas(ListView lista) {
		List<View> celulas = new ArrayList<View>();
		// Stops before the last position so building views never triggers paging.
		for (int i = 0; i < lista.getAdapter().getCount() - 1; i++)
			celulas.add(lista.getAdapter().getView(i, null, lista));
		return celulas;
	}

	/** Textos de todas as celulas, numa passada so. */
	private static List<String> textosDasCelulas(ListView lista) {
		List<String> textos = new ArrayList<String>();
		for (View celula : celulas(lista))
			textos.addAll(textos(celula));
		return textos;
	}

	private static View celula(ListView lista, String trecho) {
		// Substring match on each text, unlike an exact match, so part of a tweet's text is
		// enough.
		for (View celula : celulas(lista))
			for (String texto : textos(celula))
				if (texto.contains(trecho))
					return celula;
		throw new AssertionError("nenhuma celula com " + trecho);
	}

	private static String texto(View raiz, int id) {
		return ((TextView) raiz.findViewById(id)).getText().toString();
	}

	private static int icone(View raiz, int id) {
		// Returns the resource id the drawable was inflated from, which tells on and off icons
		// apart.
		return shadowOf(((ImageView) raiz.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static int corEm(TextView texto, String trecho) {
		Spanned spanned = (Spanned) texto.getText();
		// If the word is absent, `indexOf` gives -1 and the span lookup covers a wrong range.
		int inicio = spanned.toString().indexOf(trecho);
		ForegroundColorSpan[] cores = spanned.getSpans(inicio, inicio + trecho.length(), ForegroundColorSpan.class);
		return cores[cores.length - 1].getForegroundColor();
	}

	private static ClickableSpan[] linkEm(TextView texto, String trecho) {
		Spanned spanned = (Spanned) texto.getText();
		int inicio = spanned.toString().indexOf(trecho);
		// Returns an empty array when no such span covers the range.
		return spanned.getSpans(inicio, inicio + trecho.length(), ClickableSpanSemUnderline.class);
	}

	private static JSONObject twitter() {
		// Callers hold the `Servidor.dados()` lock when reading this through `esperar`.
		return Servidor.dados().optJSONObject("twitter");
	}

	private static JSONObject tweet(long id) {
		return buscar(twitter().optJSONArray("tweets"), id);
	}

	private static String data(long id) {
		return new SimpleDateFormat("dd.MM.yyyy").format(new Date(tweet(id).optLong("criado")));
	}

	private static JSONObject usuario(long id) {
		return buscar(twitter().optJSONArray("usuarios"), id);
	}

	/**
	 * Returns null when the id is missing, unlike the timeline test's lookup that throws;
	 * `assertNotNull` above relies on that.
	 */
	private static JSONObject buscar(JSONArray lista, long id) {
		for (int i = 0; i < lista.length(); i++)
			if (lista.optJSONObject(i).optLong("id") == id)
				return lista.optJSONObject(i);
		return null;
	}

	/** Tweet da conta do modulo (4001), mais novo que os da semente. */
	private static void novoTweet(long id, String texto) {
		// The account 4001 posts the new tweet with zero counts, created one minute ago so it is
		// newer than the seed's tweets.
		twitter().optJSONArray("tweets").put(json("id", id, "userId", 4001, "text", texto, "favorite_count", 0,
				"retweet_count", 0, "criado", System.currentTimeMillis() - 60000));
	}

	private static void esperarTweet(final long id, final String campo, final int valor) {
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				synchronized (Servidor.dados()) {
					// A missing tweet makes `tweet` return null and this line throw
					// NullPointerException.
					return tweet(id).optInt(campo) == valor;
				}
			}
		});
	}

	/**
	 * Same key/value pair builder as in the timeline test, with the JSONException wrapped around
	 * the whole loop.
	 */
	private static JSONObject json(Object... chavesValores) {
		JSONObject objeto = new JSONObject();
		try {
			for (int i = 0; i < chavesValores.length; i += 2)
				objeto.put((String) chavesValores[i], chavesValores[i + 1]);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return objeto;
	}

	//endregion
}
