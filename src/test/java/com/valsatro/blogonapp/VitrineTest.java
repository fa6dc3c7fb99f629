/*
 * Runs the storefront module against the local substitute server under Robolectric. ligarVitrine
 * points the static ProxyVitrine settings at the server's store path before each test, and
 * desligarVitrine puts them back afterwards. The tests open the module through the main activity
 * and drive the grid, the options screen and the detail screen. They wait with polling helpers
 * until each background load finishes. The stock helpers change the server's shared JSON under its
 * lock before the app reads it, and the raw scraping tests call ProxyVitrine directly with a plain
 * activity.
 */
package com.valsatro.blogonapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsatro.blogonapp.entity.BlogPublicacaoDescricao;
import com.valsatro.blogonapp.entity.TipoMidia;
import com.valsatro.blogonapp.entity.VitrinePublicacao;
import com.valsatro.blogonapp.entity.VitrinePublicacaoAdapter;
import com.valsatro.blogonapp.proxy.ProxyVitrine;
import com.valsatro.blogonapp.util.ImagemHelper;
import com.valsatro.febatistacraft.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import servidor.Servidor;

/** Vitrine: a loja do servidor substituto, ligada pelas configuracoes do ProxyVitrine. */
@RunWith(RobolectricTestRunner.class)
public class VitrineTest extends TesteApp {

	/**
	 * Store path on the substitute server. It is used for both ProxyVitrine addresses and as the
	 * prefix of the addresses the assertions expect.
	 */
	private static final String LOJA = "http://127.0.0.1:8085/loja/";
	/**
	 * Values the three static ProxyVitrine settings held before the test, in the order name, main
	 * address, publications address. desligarVitrine relies on that order.
	 */
	private String[] anteriores;

	@Before
	public void ligarVitrine() {
		// Must be saved before the assignments below, or the restore would write back the test
		// values.
		anteriores = new String[] { ProxyVitrine.VITRINE_NOME, ProxyVitrine.VITRINE_URL_PRINCIPAL, ProxyVitrine.VITRINE_URL_PUBLICACOES };
		// abrirLoja finds the module by this name, so the two must match.
		ProxyVitrine.VITRINE_NOME = "Loja";
		ProxyVitrine.VITRINE_URL_PRINCIPAL = LOJA;
		ProxyVitrine.VITRINE_URL_PUBLICACOES = LOJA;
	}

	@After
	public void desligarVitrine() {
		// The fields are static, so they outlive one test in the same JVM; without this restore,
		// later test classes would still point at the store.
		ProxyVitrine.VITRINE_NOME = anteriores[0];
		ProxyVitrine.VITRINE_URL_PRINCIPAL = anteriores[1];
		ProxyVitrine.VITRINE_URL_PUBLICACOES = anteriores[2];
	}

	@Test
	public void gradeDaPrimeiraCategoriaPaginaEAtualiza() {
		// With the 20 extra roupas products, page one holds 20 items plus the trailing cell (21).
		// Scrolling grows the grid to 24, so three more products arrive on page two.
		acrescentarProdutos("camisa-azul", 20);
		PrincipalActivity principal = abrirLoja();
		GridView grade = grade(principal);
		assertEquals(2, grade.getNumColumns());
		// 20 produtos de roupas e, no fim, a celula que pede a proxima pagina
		assertEquals(21, grade.getAdapter().getCount());
		// Child 1 is the second product cell; it shows the same value as old and current price.
		View celula = grade.getChildAt(1);
		assertEquals(Arrays.asList("Vestido Verde", "R$ 129,90", "R$ 129,90"), textos(celula));
		TextView precoAntigo = (TextView) celula.findViewById(R.id.vitrinecelulapublicacao_lblPrecoInicial);
		// Masks the paint flags to check that the old price is drawn struck through.
		assertTrue((precoAntigo.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		esperarImagem((ImageView) celula.findViewById(R.id.vitrinecelulapublicacao_imgitem));

		// Shows cell 20, the trailing cell, which makes the adapter ask for the next page.
		rolarAteOFim(principal, 21);
		assertEquals(24, grade.getAdapter().getCount());
		assertEquals("Camisa Azul", titulos(grade).get(22));

		// Removes every entry with that slug from the server data. The refresh then reloads from
		// page one, so the grid is back to 20 items plus the trailing cell and the first titles
		// shift.
		removerProduto("calca-jeans");
		principal.onOptionsItemSelected(new RoboMenuItem(R.id.menu_principal_atualizar));
		esperarGrade(principal);
		assertEquals(21, grade(principal).getAdapter().getCount());
		assertEquals(Arrays.asList("Camisa Azul", "Vestido Verde", "Camisa Azul"), titulos(grade(principal)).subList(0, 3));
	}

	@Test
	public void celulaReaproveitadaSemPrecoNaoMostraOPrecoAnterior() {
		// o brinde, sem preco, fica no fim das roupas; sua celula vem da que mostrou a camisa
		acrescentarProdutos("brinde", 1);
		PrincipalActivity principal = abrirLoja();
		GridView grade = grade(principal);
		// A cell built for position 0, which has a price, is passed as the recycled view for
		// position 3, which has none; only the title may remain.
		View celula = grade.getAdapter().getView(0, null, grade);
		assertEquals(Arrays.asList("Brinde"), textos(grade.getAdapter().getView(3, celula, grade)));
	}

	@Test
	public void categoriasEBuscaDasOpcoes() {
		PrincipalActivity principal = abrirLoja();
		// The fixed entries come first, followed by the store's categories in server order.
		MenuActivity opcoes = abrirOpcoes(principal);
		assertEquals(Arrays.asList("Home", "Lista de desejos", "Roupas", "Acessórios", "Sapatos"),
				textos(opcoes.findViewById(R.id.menu_lstitens)));

		escolherOpcao(principal, opcoes, "Acessórios");
		esperarGrade(principal);
		GridView grade = grade(principal);
		assertEquals(Arrays.asList("Bolsa de Couro", "Relógio Prata", "Óculos de Sol"), titulos(grade));
		// a miniatura da bolsa tem consulta no endereco (bolsa-couro.png?w=300) e carrega assim mesmo
		esperarImagem((ImageView) grade.getAdapter().getView(0, null, grade).findViewById(R.id.vitrinecelulapublicacao_imgitem));

		// A fresh options screen is opened for the search.
		buscarOpcao(principal, abrirOpcoes(principal), "relógio");
		esperarGrade(principal);
		assertEquals(Arrays.asList("Relógio Prata"), titulos(grade(principal)));
	}

	@Test
	public void detalheAbreSiteCurteECompartilha() {
		PrincipalActivity principal = abrirLoja();
		// a galeria do vestido tem um link sem href (zoom)
		VitrineDetalheActivity detalhe = abrirProduto(principal, "Vestido Verde");
		esperarDetalhe(detalhe);
		// Two images and two pager dots: the gallery link without an address adds neither.
		assertEquals(2, ((ViewGroup) detalhe.findViewById(R.id.vitrinedetalhe_viewImagens)).getChildCount());
		assertEquals(2, ((ViewGroup) detalhe.findViewById(R.id.vitrinedetalhe_viewPaginacao)).getChildCount());
		assertEquals(Arrays.asList("Vestido Verde", "R$ 129,90", "R$ 129,90",
				"Vestido leve para o verão.\nTabela de medidas: http://127.0.0.1:8085/loja/medidas\n"),
				textos(detalhe.findViewById(R.id.vitrinedetalhe_scrollerConteudo)));
		TextView descricao = (TextView) detalhe.findViewById(R.id.vitrinedetalhe_lblDescricao);
		// The bare address in the description text becomes a URL span.
		assertEquals("http://127.0.0.1:8085/loja/medidas", descricao.getUrls()[0].getURL());

		detalhe.findViewById(R.id.vitrinedetalhe_viewAbrirSite).performClick();
		Intent site = esperarIntent(Intent.ACTION_VIEW);
		// Open site fires ACTION_VIEW on LOJA followed by the product path.
		assertEquals(LOJA + "/produto/vestido-verde", site.getDataString());

		// Like toggles: this click adds the dress to the wishlist, and the second click below
		// takes it out again, so the refreshed wishlist is empty.
		detalhe.findViewById(R.id.vitrinedetalhe_viewCurtir).performClick();
		escolherOpcao(principal, abrirOpcoes(principal), "Lista de desejos");
		esperarGrade(principal);
		assertEquals(Arrays.asList("Vestido Verde"), titulos(grade(principal)));
		detalhe.findViewById(R.id.vitrinedetalhe_viewCurtir).performClick();
		principal.onOptionsItemSelected(new RoboMenuItem(R.id.menu_principal_atualizar));
		esperarGrade(principal);
		assertEquals(0, grade(principal).getAdapter().getCount());

		// Share wraps a send intent in a chooser; it carries an image stream and a text of the
		// form title - address.
		detalhe.findViewById(R.id.vitrinedetalhe_viewCompartilhar).performClick();
		Intent escolha = esperarIntent(Intent.ACTION_CHOOSER);
		Intent envio = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", envio.getType());
		assertNotNull(envio.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Vestido Verde - " + LOJA + "/produto/vestido-verde", envio.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void paginaSeguinteDaBuscaEDaPropriaBusca() {
		acrescentarProdutos("camisa-azul", 20);
		PrincipalActivity principal = abrirLoja();
		// The search finds the seed shirt plus the 20 added ones, 21 in all: page one shows 20
		// plus the trailing cell, and page two brings the last one (22).
		buscarOpcao(principal, abrirOpcoes(principal), "camisa");
		esperarGrade(principal);
		assertEquals(21, grade(principal).getAdapter().getCount());
		// a pagina 2 da busca tem a 21a camisa; a da categoria roupas teria outras tres
		rolarAteOFim(principal, 21);
		assertEquals(22, grade(principal).getAdapter().getCount());
		assertEquals(Collections.nCopies(21, "Camisa Azul"), titulos(grade(principal)));
	}

	@Test
	public void servidorFalhandoEscondeGradeEDetalheAvisaOErro() throws Exception {
		PrincipalActivity principal = abrirLoja();
		// From here on the server answers with invalid responses; the detail load then fails.
		Servidor.respostaInvalida = true;
		VitrineDetalheActivity detalhe = abrirProduto(principal, "Camisa Azul");
		// sem resposta valida o detalhe para de carregar e avisa o erro, sem pedir de novo
		esperarDetalhe(detalhe);
		assertEquals("Ocorreu um erro. Tente novamente.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, detalhe.findViewById(R.id.vitrinedetalhe_scrollerConteudo).getVisibility());

		// The server still fails, so after a refresh the grid stays hidden.
		principal.onOptionsItemSelected(new RoboMenuItem(R.id.menu_principal_atualizar));
		esperarGrade(principal);
		assertEquals(View.INVISIBLE, grade(principal).getVisibility());
	}

	@Test
	public void paginaQueFalhaEPedidaDeNovoNaRolagemSeguinte() {
		// 40 extra products: page one is 20 plus the trailing cell, and page two holds 20 more.
		acrescentarProdutos("camisa-azul", 40);
		PrincipalActivity principal = abrirLoja();
		GridView grade = grade(principal);
		Servidor.respostaInvalida = true;
		// Drawing the trailing cell while the server fails requests page two; the request fails
		// and the count stays at 21.
		grade.getAdapter().getView(20, null, grade);
		esperarThreadsDoApp();
		assertEquals(21, grade.getAdapter().getCount());
		Servidor.respostaInvalida = false;
		// a pagina 2 vem agora, inteira, logo depois da primeira
		rolarAteOFim(principal, 21);
		// 20 products from page two plus the earlier 20 and the trailing cell give 41.
		assertEquals(41, grade.getAdapter().getCount());
	}

	@Test
	public void raspagemDaListagemEDoDetalhe() {
		Activity tela = Robolectric.buildActivity(Activity.class).setup().get();
		// The 300 acts as the screen width that media are scaled to, as the video check below
		// shows.
		ProxyVitrine proxy = new ProxyVitrine(tela, 300);

		// listagem: um item por filho do scroller-wrapper1, mais o item vazio do fim
		VitrinePublicacaoAdapter lista = proxy.ObterPublicacoes("sapatos", false);
		assertEquals(4, lista.getCount());
		VitrinePublicacao tenis = lista.getItem(0);
		assertEquals("Tênis Branco", tenis.getTitulo().getTexto());
		assertEquals("produto/tenis-branco", tenis.getTitulo().getUrl());
		assertEquals("http://127.0.0.1:8085/imagens/tenis-branco.png", tenis.getImagemMiniatura().getUrl());
		assertEquals(0.5, tenis.getImagemMiniatura().getReducao(), 0.001);
		// Listing items carry title, link and thumbnail only; the gallery is filled only by the
		// detail scrape.
		assertNull(tenis.getImagens());
		// uma categoria sem produtos nao tem itens
		assertEquals(0, proxy.ObterPublicacoes("inexistente", false).getCount());

		// detalhe: referencia, galeria, descricao e o video https, que mantem o endereco
		VitrinePublicacao camisa = proxy.ObterPublicacoes("produto/camisa-azul", true).getItem(0);
		assertEquals("produto/camisa-azul", camisa.getTitulo().getUrl());
		assertEquals("REF-0001", camisa.getCodigoReferencia());
		assertEquals(2, camisa.getImagens().size());
		assertEquals("http://127.0.0.1:8085/imagens/camisa-azul-2.png", camisa.getImagens().get(1).getUrl());
		List<BlogPublicacaoDescricao> descricao = camisa.getDescricao();
		assertEquals(3, descricao.size());
		assertEquals("Tamanhos P, M e G.", descricao.get(1).getTexto().toString());
		BlogPublicacaoDescricao video = descricao.get(2);
		assertEquals(TipoMidia.ConteudoHtml, video.getTipoMidia());
		assertEquals("https://video.example/embed/camisa-azul", video.getUrl());
		// maior que a tela: reduzido a largura da tela, na mesma proporcao
		assertEquals(300, video.getLargura());
		assertEquals(168, video.getAltura());
	}

	@Test
	public void descricaoComLinksSubtituloEMidiasSemTamanho() {
		Activity tela = Robolectric.buildActivity(Activity.class).setup().get();
		// o kit: foto da galeria com espaco no nome (ja codificado), imagem com link (largura em px)
		// seguida de outro link, subtitulo no fim do bloco e video https sem largura nem altura
		VitrinePublicacao kit = new ProxyVitrine(tela, 300).ObterPublicacoes("produto/kit-presente", true).getItem(0);
		// The space in the file name arrives already encoded and must not be encoded a second
		// time, or the download below would miss.
		assertEquals("http://127.0.0.1:8085/imagens/kit%20presente.png", kit.getImagens().get(0).getUrl());
		assertNotNull(ImagemHelper.efetuarDownloadImagem(kit.getImagens().get(0).getUrl()));
		List<BlogPublicacaoDescricao> descricao = kit.getDescricao();
		assertEquals(4, descricao.size());
		assertEquals("http://127.0.0.1:8085/imagens/bolsa-couro.png", descricao.get(0).getUrl());
		// The image width is kept as given, 600, while the video above is reduced to 300.
		assertEquals(600, descricao.get(0).getLargura());

		Spanned combina = descricao.get(1).getTexto();
		assertEquals("Combina com a bota marrom", combina.toString());
		ClickableSpan[] links = combina.getSpans(0, combina.length(), ClickableSpan.class);
		assertEquals(1, links.length);
		assertEquals("bota marrom", combina.subSequence(combina.getSpanStart(links[0]), combina.getSpanEnd(links[0])).toString());
		// The click needs no view; the relative product link resolves against LOJA.
		links[0].onClick(null);
		assertEquals(LOJA + "produto/bota-marrom", esperarIntent(Intent.ACTION_VIEW).getDataString());

		// o destaque do subtitulo cobre o texto e a quebra de linha
		Spanned garantia = descricao.get(2).getTexto();
		assertEquals(Arrays.asList("Garantia\n"), trechosNaCorPrincipal(tela, garantia));

		assertEquals(TipoMidia.ConteudoHtml, descricao.get(3).getTipoMidia());
		assertEquals("https://video.example/embed/kit-presente", descricao.get(3).getUrl());
	}

	//region Auxiliares

	private PrincipalActivity abrirLoja() {
		// abrirModulo finds the module by the name ligarVitrine assigned.
		PrincipalActivity principal = iniciarApp(PrincipalActivity.class);
		abrirModulo(principal, "Loja");
		esperarGrade(principal);
		return principal;
	}

	private static GridView grade(PrincipalActivity principal) {
		return (GridView) principal.findViewById(R.id.vitrine_grditens);
	}

	/** Espera a grade acabar de carregar (o indicador de carga some). */
	private static void esperarGrade(final PrincipalActivity principal) {
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				View carregando = principal.findViewById(R.id.vitrine_loadingitens);
				// The loading view is null until the module layout is inflated; it counts as done
				// only once it exists and is hidden.
				return carregando != null && carregando.getVisibility() != View.VISIBLE;
			}
		});
	}

	/** Mostra a ultima celula, como ao rolar ate o fim, e espera a grade crescer. */
	private static void rolarAteOFim(final PrincipalActivity principal, final int quantidade) {
		// Drawing the last position triggers the next page fetch. Callers must pass the current
		// count, because the wait ends only when the count grows past it.
		grade(principal).getAdapter().getView(quantidade - 1, null, grade(principal));
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return grade(principal).getAdapter().getCount() > quantidade;
			}
		});
	}

	/** Titulos das celulas de produto da grade (o item vazio do fim da pagina, sem titulo, fica de fora). */
	private static List<String> titulos(GridView grade) {
		List<String> lista = new ArrayList<String>();
		// Cells are built fresh for each item, so the order follows the adapter, not what is on
		// screen.
		for (int i = 0; i < grade.getAdapter().getCount(); i++)
			if (((VitrinePublicacao) grade.getAdapter().getItem(i)).getTitulo() != null)
				lista.add(((TextView) grade.getAdapter().getView(i, null, grade).findViewById(R.id.vitrinecelulapublicacao_lblTitulo)).getText().toString());
		return lista;
	}

	private static VitrineDetalheActivity abrirProduto(PrincipalActivity principal, String titulo) {
		GridView grade = grade(principal);
		// Stops before the last item, the trailing cell. With no matching title, nothing is
		// clicked.
		for (int i = 0; i < grade.getAdapter().getCount() - 1; i++) {
			View rotulo = grade.getAdapter().getView(i, null, grade).findViewById(R.id.vitrinecelulapublicacao_lblTitulo);
			if (((TextView) rotulo).getText().toString().equals(titulo)) {
				rotulo.performClick();
				break;
			}
		}
		return seguirAte(principal, VitrineDetalheActivity.class);
	}

	private static void esperarDetalhe(final VitrineDetalheActivity detalhe) {
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				// The detail layout exists from creation, so this check needs no null test.
				return detalhe.findViewById(R.id.vitrinedetalhe_loadingitens).getVisibility() != View.VISIBLE;
			}
		});
	}

	private static void esperarImagem(final ImageView imagem) {
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return imagem.getDrawable() != null;
			}
		});
	}

	/** Poe no servidor mais produtos de roupas com a pagina do slug dado. */
	private static void acrescentarProdutos(String slug, int quantidade) {
		try {
			// Locks the server's shared data because server threads read it while the test writes.
			// New entries carry only slug and categoria.
			synchronized (Servidor.dados()) {
				JSONArray produtos = Servidor.dados().getJSONObject("loja").getJSONArray("produtos");
				for (int i = 0; i < quantidade; i++)
					produtos.put(new JSONObject().put("slug", slug).put("categoria", "roupas"));
			}
		} catch (Exception e) {
			// Wraps the checked JSON exception so tests can call the helper without declaring it.
			throw new RuntimeException(e);
		}
	}

	private static void removerProduto(String slug) {
		try {
			synchronized (Servidor.dados()) {
				JSONArray produtos = Servidor.dados().getJSONObject("loja").getJSONArray("produtos");
				// Walks backwards so a removal never shifts an entry not yet visited; every
				// duplicate with the slug is removed.
				for (int i = produtos.length() - 1; i >= 0; i--)
					if (produtos.getJSONObject(i).getString("slug").equals(slug))
						produtos.remove(i);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	//endregion
}
