/*
 * Exercises the blog module end to end under Robolectric against the local Servidor. Each test
 * starts the app, opens the blog list, and checks the rendered cells, paging, refresh, category
 * and search filters, the detail and tag screens, sharing and comments. Setup points the ProxyBlog
 * addresses at the server's /blog path and adds the blog module to the served app configuration,
 * and teardown restores the addresses. Tests change the served posts with acrescentarPosts and
 * removerPost while holding the lock on Servidor.dados(). They wait through esperarLista or
 * rolarAteOFim before reading the list, because loads finish asynchronously.
 */
package com.valsatro.blogonapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeThumbnailView;
import com.valsatro.blogonapp.proxy.EnderecoBlogTeste;
import com.valsatro.blogonapp.proxy.ProxyBlog;
import com.valsatro.febatistacraft.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import servidor.Servidor;

/** Blog: o blog do servidor substituto, ligado pelas configuracoes do ProxyBlog. */
@RunWith(RobolectricTestRunner.class)
public class BlogTest extends TesteApp {

	private static final String BLOG = "http://127.0.0.1:8085/blog";
	/**
	 * Address values in force before ligarBlog. desligarBlog puts them back so the static
	 * ProxyBlog settings do not carry over into other test classes.
	 */
	private String principalAnterior;
	private String publicacoesAnterior;

	@Before
	public void ligarBlog() throws Exception {
		// The old value must be read before the assignment below, or the override itself would be
		// saved and later restored.
		principalAnterior = ProxyBlog.BLOG_URL_PRINCIPAL;
		ProxyBlog.BLOG_URL_PRINCIPAL = BLOG;
		// The publications address gets a trailing slash. The value trocarUrlPublicacoes returns
		// is kept as the one to restore in desligarBlog.
		publicacoesAnterior = EnderecoBlogTeste.trocarUrlPublicacoes(BLOG + "/");
		// o app com blog tem o modulo Blog (10) na sua configuracao no servidor
		synchronized (Servidor.dados()) {
			// The module entry is appended with an empty settings array, under the same lock that
			// every other change to the served data uses.
			Servidor.dados().optJSONObject("aplicacao").optJSONArray("Modulos").put(new JSONObject().put("Id", 10).put("ModuloConfiguracoes", new JSONArray()));
		}
	}

	@After
	public void desligarBlog() {
		// Runs after every test, including failed ones, so both static addresses always return to
		// their earlier values.
		ProxyBlog.BLOG_URL_PRINCIPAL = principalAnterior;
		EnderecoBlogTeste.trocarUrlPublicacoes(publicacoesAnterior);
	}

	@Test
	public void listaDePostsPaginaEAtualiza() {
		PrincipalActivity principal = abrirBlog();
		// 4 posts e a celula que pede a proxima pagina
		assertEquals(5, lista(principal).getAdapter().getCount());
		// The view is built fresh for position 0, the newest post.
		View primeiro = celula(principal, 0);
		List<String> textos = textos(primeiro);
		// The second text is the post date. It is checked only by its dd/MM/yyyy shape and then
		// removed, so the remaining texts can be compared as a fixed list.
		assertTrue(textos.remove(1).matches("\\d\\d/\\d\\d/\\d{4}"));
		assertEquals(Arrays.asList("Primeiro post", "Bem-vindos ao blog de teste. Aqui você encontra dicas de beleza e boa forma.",
				"No próximo post vamos falar de treinos em casa.", "Leia mais", "Beleza", "Compartilhar", "Comentar"), textos);
		assertEquals(Arrays.asList(BLOG.replace("/blog", "/imagens/blog1.png")), enderecosWeb(primeiro));
		// The YouTube thumbnail carries the video id as its tag.
		assertEquals("vid0000001", vistas(primeiro, YouTubeThumbnailView.class).get(0).getTag());
		// a imagem e o video https do segundo post, com o endereco como esta na pagina
		assertEquals(Arrays.asList(BLOG.replace("/blog", "/imagens/blog2.png"), "https://video.example/embed/treino"),
				enderecosWeb(celula(principal, 1)));

		// rolarAteOFim builds position 4, the paging cell after the four posts, which asks for the
		// next page. It waits until the count passes 5. titulos then skips the new trailing cell
		// and returns six titles.
		rolarAteOFim(principal, 5);
		assertEquals(Arrays.asList("Primeiro post", "Treino em casa", "Salada de verão", "Maquiagem leve",
				"Alongamento", "Cuidados com a pele"), titulos(principal));

		// Deletes every served post with this slug. The menu refresh must reload from the first
		// page, so the removed post disappears and four titles remain.
		removerPost("primeiro-post");
		principal.onOptionsItemSelected(new RoboMenuItem(R.id.menu_principal_atualizar));
		esperarLista(principal);
		assertEquals(Arrays.asList("Treino em casa", "Salada de verão", "Maquiagem leve", "Alongamento"), titulos(principal));
	}

	@Test
	public void categoriasEBuscaDasOpcoes() {
		PrincipalActivity principal = abrirBlog();
		MenuActivity opcoes = abrirOpcoes(principal);
		// Home comes first in the options list, followed by the blog categories, and the search
		// box is shown.
		assertEquals(Arrays.asList("Home", "Beleza", "Boa Forma"), textos(opcoes.findViewById(R.id.menu_lstitens)));
		assertEquals(View.VISIBLE, opcoes.findViewById(R.id.menu_viewbuscar).getVisibility());

		// Choosing a category reloads the main list filtered to it. esperarLista must run before
		// titulos, or the unfiltered list would be read.
		escolherOpcao(principal, opcoes, "Boa Forma");
		esperarLista(principal);
		assertEquals(Arrays.asList("Treino em casa", "Salada de verão", "Alongamento"), titulos(principal));

		// A new options screen is opened for the search, because the earlier one was consumed by
		// the category choice.
		buscarOpcao(principal, abrirOpcoes(principal), "verão gelada");
		esperarLista(principal);
		assertEquals(Arrays.asList("Salada de verão"), titulos(principal));
	}

	@Test
	public void cartaoDoBlogNaTimelineAbreOPost() {
		PrincipalActivity principal = iniciarApp(PrincipalActivity.class);
		final ListView timeline = (ListView) principal.findViewById(R.id.timelineunica_lstitens);
		// Waits for the timeline list, not the blog list, to have an adapter and be visible, so
		// esperarLista does not apply here.
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return timeline.getAdapter() != null && timeline.getVisibility() == View.VISIBLE;
			}
		});
		View cartao = null;
		// Scans every position except the last one and stops at the first cell whose texts include
		// the post title. The matching view is then built a second time to keep it.
		for (int i = 0; cartao == null && i < timeline.getAdapter().getCount() - 1; i++)
			if (textos(timeline.getAdapter().getView(i, null, timeline)).contains("Primeiro post"))
				cartao = timeline.getAdapter().getView(i, null, timeline);
		assertNotNull(cartao);
		// Tapping the card's title opens the post detail through the same path used by the blog
		// list.
		cartao.findViewById(R.id.blogcelulapublicacao_lbltitulo).performClick();
		BlogDetalheActivity detalhe = seguirAte(principal, BlogDetalheActivity.class);
		assertEquals("/post/primeiro-post", detalhe.getIntent().getStringExtra("subUrl"));
		esperarLista(detalhe);
		assertEquals("Primeiro post", textos(celula(detalhe, 0)).get(0));
	}

	@Test
	public void tituloLeiaMaisETagAbremDetalheEListagem() {
		PrincipalActivity principal = abrirBlog();
		View primeiro = celula(principal, 0);
		// Adds eight more maquiagem-leve posts after the list is shown, so the tag listing opened
		// later spans two pages while the main list already on screen is unchanged.
		acrescentarPosts("maquiagem-leve", 8);

		primeiro.findViewById(R.id.blogcelulapublicacao_lbltitulo).performClick();
		BlogDetalheActivity detalhe = seguirAte(principal, BlogDetalheActivity.class);
		assertEquals("/post/primeiro-post", detalhe.getIntent().getStringExtra("subUrl"));
		esperarLista(detalhe);
		List<String> textos = textos(celula(detalhe, 0));
		assertEquals("Primeiro post", textos.get(0));
		// Only the title and the texts from the fourth one on are compared.
		assertEquals(Arrays.asList("No próximo post vamos falar de treinos em casa.", "Beleza", "Compartilhar", "Comentar"),
				textos.subList(3, textos.size()));

		// The earlier cell is still usable after the detail opened, and "Leia mais" leads to the
		// same subUrl as the title.
		botao(primeiro, "Leia mais").performClick();
		assertEquals("/post/primeiro-post", seguirAte(principal, BlogDetalheActivity.class).getIntent().getStringExtra("subUrl"));

		botao(primeiro, "Beleza").performClick();
		BlogDetalheActivity tag = seguirAte(principal, BlogDetalheActivity.class);
		// The tag listing reuses BlogDetalheActivity, with the tag name as the action bar title.
		assertEquals("Beleza", tag.getActionBar().getTitle());
		esperarLista(tag);
		// 11 posts na categoria: 10 na primeira pagina, o ultimo na segunda
		assertEquals(10, titulos(tag).size());
		// Position 10 is the paging cell after the first ten posts. The wait ends once the list
		// holds more than 11 rows.
		rolarAteOFim(tag, 11);
		assertEquals(11, titulos(tag).size());
		assertEquals("Cuidados com a pele", titulos(tag).get(10));
	}

	@Test
	public void compartilharEComentarios() {
		PrincipalActivity principal = abrirBlog();
		// Sharing the first post produces a chooser wrapping an image send: the image goes as the
		// stream, and the title and post address go as the text.
		botao(celula(principal, 0), "Compartilhar").performClick();
		Intent envio = esperarIntent(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", envio.getType());
		assertNotNull(envio.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Primeiro post - " + BLOG + "//post/primeiro-post", envio.getStringExtra(Intent.EXTRA_TEXT));

		// sem conseguir baixar a imagem, so o texto
		Servidor.parar();
		botao(celula(principal, 1), "Compartilhar").performClick();
		envio = esperarIntent(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
		Servidor.iniciar();
		assertEquals("text/plain", envio.getType());
		assertNull(envio.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Treino em casa - " + BLOG + "//post/treino-em-casa", envio.getStringExtra(Intent.EXTRA_TEXT));

		botao(celula(principal, 0), "Comentar").performClick();
		BlogComentarioActivity comentarios = seguirAte(principal, BlogComentarioActivity.class);
		WebView pagina = (WebView) comentarios.findViewById(R.id.blogcomentario_webview);
		// The shadow WebView records the requested URL without loading it. onPageFinished is
		// therefore called by hand to check that the loading indicator is hidden afterwards.
		assertEquals(BLOG + "/post/primeiro-post", shadowOf(pagina).getLastLoadedUrl());
		shadowOf(pagina).getWebViewClient().onPageFinished(pagina, BLOG + "/post/primeiro-post");
		assertEquals(View.INVISIBLE, comentarios.findViewById(R.id.blogcomentario_loadingGeral).getVisibility());
	}

	@Test
	public void celulaReaproveitadaMostraADataDoPost() {
		// o aviso, sem data nem autor, e o post mais novo; a celula dele serve depois ao primeiro post
		acrescentarPosts("aviso", 1);
		// The aviso must exist before the app loads, so that it is the first cell.
		PrincipalActivity principal = abrirBlog();
		View celula = celula(principal, 0);
		// With no date or author, the aviso's author/date row is GONE.
		assertEquals(View.GONE, celula.findViewById(R.id.blogcelulapublicacao_viewautordata).getVisibility());
		// Passing the aviso's cell as the convertView for position 1 makes the adapter reuse it
		// for the first post. The date must become visible again rather than stay hidden from the
		// aviso.
		List<String> textos = textos(lista(principal).getAdapter().getView(1, celula, lista(principal)));
		assertEquals("Primeiro post", textos.get(0));
		assertTrue(textos.get(1).matches("\\d\\d/\\d\\d/\\d{4}"));
	}

	@Test
	public void cartaoDoBlogNaTimelineAbreDetalhe() {
		final PrincipalActivity principal = iniciarApp(PrincipalActivity.class);
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the timeline's own loading indicator to stop being visible.
				return principal.findViewById(R.id.timelineunica_loadingitens).getVisibility() != View.VISIBLE;
			}
		});
		ListView timeline = (ListView) principal.findViewById(R.id.timelineunica_lstitens);
		View cartao = null;
		// Same scan as the other timeline test, keeping the first matching view and skipping the
		// last position.
		for (int i = 0; i < timeline.getAdapter().getCount() - 1 && cartao == null; i++) {
			View celula = timeline.getAdapter().getView(i, null, timeline);
			if (textos(celula).contains("Primeiro post"))
				cartao = celula;
		}
		// The timeline card also shows the module name "Blog".
		assertTrue(textos(cartao).contains("Blog"));
		cartao.findViewById(R.id.blogcelulapublicacao_lbltitulo).performClick();
		BlogDetalheActivity detalhe = seguirAte(principal, BlogDetalheActivity.class);
		esperarLista(detalhe);
		// The detail list holds two rows, and the post cell is the first.
		assertEquals(2, lista(detalhe).getAdapter().getCount());
		assertEquals(Arrays.asList("Primeiro post", "No próximo post vamos falar de treinos em casa."),
				Arrays.asList(textos(celula(detalhe, 0)).get(0), textos(celula(detalhe, 0)).get(3)));
	}

	@Test
	public void paginaSeguinteDaBuscaEServidorFalhando() {
		// Ten more salada-de-verao posts. Together with the one already served, the "salada"
		// search finds 11, one more than the first page shows.
		acrescentarPosts("salada-de-verao", 10);
		PrincipalActivity principal = abrirBlog();
		buscarOpcao(principal, abrirOpcoes(principal), "salada");
		esperarLista(principal);
		assertEquals(10, titulos(principal).size());
		// Position 10 is the paging cell after ten results. The wait ends when the count passes
		// 11.
		rolarAteOFim(principal, 11);
		assertEquals(11, titulos(principal).size());

		// With Servidor.respostaInvalida set, the server's answers are invalid, and after the
		// refresh the list is left INVISIBLE.
		Servidor.respostaInvalida = true;
		principal.onOptionsItemSelected(new RoboMenuItem(R.id.menu_principal_atualizar));
		esperarLista(principal);
		assertEquals(View.INVISIBLE, lista(principal).getVisibility());
	}

	@Test
	public void postComSubtituloListaLinksEMidiasSemTamanho() {
		// o post mais novo: subtitulo em dois trechos, item de lista com link, imagem com link (largura
		// em %) seguida de outro link e video https sem largura nem altura
		acrescentarPosts("lista-de-dicas", 1);
		PrincipalActivity principal = abrirBlog();
		// The lista-de-dicas post is the newest, so it takes position 0.
		View post = celula(principal, 0);
		List<String> textos = textos(post);
		// Drops the date text, which varies with the current time.
		textos.remove(1);
		assertEquals(Arrays.asList("Lista de dicas", "Dicas rápidas\n", "- Durma bem", "Veja também o treino", "Leia mais",
				"Boa Forma", "Compartilhar", "Comentar"), textos);
		assertEquals(Arrays.asList(BLOG.replace("/blog", "/imagens/blog3.png"), "https://video.example/embed/dicas"), enderecosWeb(post));
		// o destaque do subtitulo cobre o texto e a quebra de linha
		Spanned subtitulo = (Spanned) ((TextView) botao(post, "Dicas rápidas\n")).getText();
		assertEquals(Arrays.asList("Dicas rápidas\n"), trechosNaCorPrincipal(principal, subtitulo));
		// Each entry is the link's anchor text, a space, then the address of the view intent its
		// click starts.
		assertEquals(Arrays.asList("bem " + BLOG + "/post/alongamento"), links(post, "- Durma bem"));
		assertEquals(Arrays.asList("treino " + BLOG + "/post/treino-em-casa"), links(post, "Veja também o treino"));

		// sem identificador da pagina sobre, nada a mostrar
		assertNull(new ProxyBlog(principal, 300).ObterSobre());
	}

	//region Auxiliares

	private PrincipalActivity abrirBlog() {
		// Opens the module through the side menu by its label, then waits for the first load.
		PrincipalActivity principal = iniciarApp(PrincipalActivity.class);
		abrirModulo(principal, "Blog");
		esperarLista(principal);
		return principal;
	}

	private static ListView lista(Activity tela) {
		// The same list id is used by the main screen and by BlogDetalheActivity, so every helper
		// works on both.
		return (ListView) tela.findViewById(R.id.blog_lstitens);
	}

	/** Espera a lista acabar de carregar (o indicador de carga some). */
	private static void esperarLista(final Activity tela) {
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				// A null view means the list layout is not in place yet, so the wait continues.
				// The load counts as finished only when the indicator exists and is not visible.
				View carregando = tela.findViewById(R.id.blog_loadingitens);
				return carregando != null && carregando.getVisibility() != View.VISIBLE;
			}
		});
	}

	/** A celula da posicao, como a lista a mostra ao rolar ate ela. */
	private static View celula(Activity tela, int posicao) {
		// convertView is null, so each call builds a new cell and never reuses an earlier one.
		return lista(tela).getAdapter().getView(posicao, null, lista(tela));
	}

	/** Mostra a ultima celula, como ao rolar ate o fim, e espera a lista crescer. */
	private static void rolarAteOFim(final Activity tela, final int quantidade) {
		// quantidade - 1 must be the paging cell's position, because building it is what requests
		// the next page.
		celula(tela, quantidade - 1);
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return lista(tela).getAdapter().getCount() > quantidade;
			}
		});
	}

	/** Titulos dos posts da lista (as celulas vazias e a de paginacao ficam de fora). */
	private static List<String> titulos(Activity tela) {
		// Stops before the last position to skip the paging cell. Cells with no title view, such
		// as empty ones, add nothing.
		List<String> lista = new ArrayList<String>();
		for (int i = 0; i < lista(tela).getAdapter().getCount() - 1; i++) {
			View titulo = celula(tela, i).findViewById(R.id.blogcelulapublicacao_lbltitulo);
			if (titulo != null)
				lista.add(((TextView) titulo).getText().toString());
		}
		return lista;
	}

	/**
	 * Returns the first TextView whose entire text equals the given one, trailing "\n" included.
	 * On no match it fails with all of the cell's texts.
	 */
	private static View botao(View celula, String texto) {
		for (TextView vista : vistas(celula, TextView.class))
			if (vista.getText().toString().equals(texto))
				return vista;
		throw new AssertionError("sem " + texto + " em " + textos(celula));
	}

	/**
	 * One URL per WebView in the cell, in the order vistas finds them.
	 */
	private static List<String> enderecosWeb(View celula) {
		List<String> lista = new ArrayList<String>();
		for (WebView vista : vistas(celula, WebView.class))
			lista.add(shadowOf(vista).getLastLoadedUrl());
		return lista;
	}

	/** Trecho e endereco de cada link do texto, tocando o link como o usuario. */
	private static List<String> links(View celula, String texto) {
		TextView vista = (TextView) botao(celula, texto);
		Spanned spanned = (Spanned) vista.getText();
		List<String> lista = new ArrayList<String>();
		// Clicks every ClickableSpan in turn. Each click must start an ACTION_VIEW intent, which
		// is read before the next span is clicked, so intents are not mixed up.
		for (ClickableSpan link : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
			link.onClick(vista);
			lista.add(spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)) + " " + esperarIntent(Intent.ACTION_VIEW).getDataString());
		}
		return lista;
	}

	/** Poe no servidor mais posts com a pagina do slug dado (com a data de agora). */
	private static void acrescentarPosts(String slug, int quantidade) {
		try {
			synchronized (Servidor.dados()) {
				// Each new post carries only a slug. The lock keeps the change from interleaving
				// with other users of the shared data.
				JSONArray posts = Servidor.dados().getJSONObject("blog").getJSONArray("posts");
				for (int i = 0; i < quantidade; i++)
					posts.put(new JSONObject().put("slug", slug));
			}
		} catch (Exception e) {
			// JSON checked exceptions are rethrown unchecked so callers need not declare them.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Removes every served post whose slug matches, not only the first.
	 */
	private static void removerPost(String slug) {
		try {
			synchronized (Servidor.dados()) {
				JSONArray posts = Servidor.dados().getJSONObject("blog").getJSONArray("posts");
				// Walks backwards so that remove(i) never shifts an unvisited element into an
				// index already passed.
				for (int i = posts.length() - 1; i >= 0; i--)
					if (posts.getJSONObject(i).getString("slug").equals(slug))
						posts.remove(i);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	//endregion
}
