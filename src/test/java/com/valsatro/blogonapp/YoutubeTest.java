/*
 * Runs the side menu's Youtube module end to end against the substitute API that Servidor serves.
 * The tests open the module and drive the list, detail, login, comment and player screens under
 * Robolectric. They check both the widgets and the server's shared JSON. Login is completed by
 * reading the server's authorization redirect without following it and handing that address to the
 * login WebView client, which stores the tokens through InfosAplicativoLocal. Server data is read
 * and changed only inside synchronized blocks on Servidor.dados(), because the server handles
 * requests on other threads, and asynchronous work is awaited by polling through esperar.
 */
package com.valsatro.blogonapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valsatro.blogonapp.entity.ComentarioAdapter;
import com.valsatro.blogonapp.entity.MenuLateral;
import com.valsatro.blogonapp.entity.YoutubePublicacao;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import servidor.Servidor;

/**
 * Modulo Youtube, do menu lateral, contra a API substituta: videos do canal, listas e busca,
 * detalhe, login, curtir, comentarios, inscricao, compartilhar e tocar.
 */
@RunWith(RobolectricTestRunner.class)
public class YoutubeTest extends TesteApp {

	/**
	 * Callback address the login WebView intercepts; both refused and approved returns start with
	 * it.
	 */
	private static final String RETORNO_LOGIN = "http://127.0.0.1:8085/youtube/oauth2callback";

	@Test
	public void canalListaVideosComCartaoDeInscricaoPaginaEAtualiza() throws Exception {
		PrincipalActivity principal = abrirYoutube();
		ListView lista = lista(principal);

		// Row 0 is the channel card, shown while the user is not subscribed.
		assertEquals(Arrays.asList("Canal Teste", "12 inscritos", "Inscrever-se"), textos(celula(lista, 0)));
		View video = celula(lista, 1);
		// The date shown is the server's criado field, formatted by dataServidor.
		assertEquals(Arrays.asList("Receita de panqueca fit", "800 visualizações", dataServidor(video("vid0000002")), "04:30",
				"30 curtiram", "1 comentários", "Curtir", "Comentar", "Compartilhar"), textos(video));
		final ImageView miniatura = (ImageView) video.findViewById(R.id.youtubecelulapublicacao_imgvideo);
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return miniatura.getDrawable() != null;
			}
		});

		// Cartao, 5 videos e o marcador: a ultima linha pede a pagina seguinte, que traz os 2 restantes
		assertEquals(7, lista.getAdapter().getCount());
		// Drawing row 6, the marker, requests the next page.
		celula(lista, 6);
		esperarQuantidade(lista, 9);
		assertEquals(Arrays.asList("Receita de panqueca fit", "Treino de 10 minutos", "Alongamento matinal", "Dicas de maquiagem",
				"Vlog da semana", "Review de produtos", "Perguntas e respostas"), titulos(lista));
		// Sem marcador na ultima pagina, a ultima linha e o proprio video e nao pede outra pagina
		assertEquals("Perguntas e respostas", textos(celula(lista, 8)).get(0));

		// The change takes effect only on the next load; the refresh shows the new title and view
		// count, and the list is back at its first page of 7 rows.
		synchronized (Servidor.dados()) {
			video("vid0000002").put("title", "Panqueca de banana").put("viewCount", 801);
		}
		atualizar(principal);
		assertEquals(7, lista.getAdapter().getCount());
		assertEquals(Arrays.asList("Panqueca de banana", "801 visualizações"), textos(celula(lista, 1)).subList(0, 2));
	}

	@Test
	public void listasMostramPlaylistsNaoVaziasEEscolhaOuBuscaListaSeusVideos() throws Exception {
		PrincipalActivity principal = abrirYoutube();

		ListView lista = lista(principal);
		MenuActivity listas = abrirOpcoes(principal);
		// The options screen receives the channel id as an extra and lists playlists.
		assertEquals("UCcanalteste", listas.getIntent().getStringExtra("idCanal"));
		assertEquals("Playlists", listas.getActionBar().getTitle());
		ListView itens = (ListView) listas.findViewById(R.id.menu_lstitens);
		List<String> nomes = new ArrayList<String>();
		for (int i = 0; i < itens.getAdapter().getCount(); i++)
			nomes.add(((MenuLateral) itens.getAdapter().getItem(i)).getTexto());
		assertEquals(Arrays.asList("Uploads", "Meus favoritos", "Treinos", "Receitas"), nomes);

		Adapter anterior = lista.getAdapter();
		escolherOpcao(principal, listas, "Treinos");
		// A choice replaces the adapter, so the wait compares adapter identity, not the row count.
		esperarNovaLista(lista, anterior);
		assertEquals(Arrays.asList("Treino de 10 minutos", "Alongamento matinal"), titulos(lista));

		anterior = lista.getAdapter();
		buscarOpcao(principal, abrirOpcoes(principal), "treino casa");
		esperarNovaLista(lista, anterior);
		assertEquals(Arrays.asList("Treino de 10 minutos"), titulos(lista));

		// O texto buscado vai inteiro ao servidor, com o "&"
		synchronized (Servidor.dados()) {
			video("vid0000003").put("title", "Alongamento & treino");
		}
		anterior = lista.getAdapter();
		buscarOpcao(principal, abrirOpcoes(principal), "treino & alongamento");
		esperarNovaLista(lista, anterior);
		assertEquals(Arrays.asList("Alongamento & treino"), titulos(lista));
	}

	@Test
	public void tituloAbreDetalheSoDoVideoComDescricaoELinks() throws Exception {
		String link = "http://127.0.0.1:8085/blog/post/primeiro-post";
		synchronized (Servidor.dados()) {
			video("vid0000002").put("description", "Receita completa em " + link);
		}
		PrincipalActivity principal = abrirYoutube();
		View video = celula(lista(principal), 1);
		// The list cell keeps its description hidden; only the detail screen shows it.
		assertEquals(View.GONE, video.findViewById(R.id.youtubecelulapublicacao_viewdescricao).getVisibility());

		video.findViewById(R.id.youtubecelulapublicacao_lbltitulo).performClick();
		// The title click opens a detail screen holding only that video.
		final YoutubeDetalheActivity detalhe = abrir(proximaIntent());
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				// The detail list view can be null until its layout is set, so it is tested before
				// its visibility.
				return lista(detalhe) != null && lista(detalhe).getVisibility() == View.VISIBLE;
			}
		});
		ListView lista = lista(detalhe);
		assertEquals(Arrays.asList("Receita de panqueca fit"), titulos(lista));
		TextView descricao = (TextView) celula(lista, 1).findViewById(R.id.youtubecelulapublicacao_lbldescricao);
		assertTrue(descricao.isShown());
		assertEquals("Receita completa em " + link, descricao.getText().toString());
		URLSpan[] links = ((Spanned) descricao.getText()).getSpans(0, descricao.length(), URLSpan.class);
		assertEquals(1, links.length);
		assertEquals(link, links[0].getURL());
		// Without LinkMovementMethod the URL span would not react to taps.
		assertTrue(descricao.getMovementMethod() instanceof LinkMovementMethod);
	}

	@Test
	public void curtirSemTokenAbreLoginQueTrocaOCodigoPorTokensEFecha() throws Exception {
		PrincipalActivity principal = abrirYoutube();
		TextView curtir = (TextView) celula(lista(principal), 1).findViewById(R.id.youtubecelulapublicacao_lblacoescurtir);
		curtir.performClick();
		// With no stored token, the like opens login instead of liking, so the label stays Curtir.
		Intent login = proximaIntent();
		assertEquals(YoutubeLoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("Curtir", curtir.getText().toString());

		// Recusa: o retorno vem sem codigo, a tela fecha e nada e guardado
		YoutubeLoginActivity recusa = abrir(login);
		WebView webRecusa = (WebView) recusa.findViewById(R.id.youtubelogin_webview);
		// A return carrying an error instead of a code closes the screen without storing anything;
		// the token then reads as an empty string.
		shadowOf(webRecusa).getWebViewClient().shouldOverrideUrlLoading(webRecusa, RETORNO_LOGIN + "?error=access_denied");
		assertTrue(recusa.isFinishing());
		InfosAplicativoLocal oInfo = new InfosAplicativoLocal(principal);
		assertEquals("", oInfo.obterYoutube_TokenUsuario());

		final YoutubeLoginActivity tela = abrir(login);
		WebView web = (WebView) tela.findViewById(R.id.youtubelogin_webview);
		String pagina = shadowOf(web).getLastLoadedUrl();
		assertTrue(pagina, pagina.startsWith("http://127.0.0.1:8085/youtube/o/oauth2/auth?client_id=ytclient&redirect_uri=" + RETORNO_LOGIN));
		String retorno = redirecionamento(pagina);
		assertTrue(retorno, retorno.startsWith(RETORNO_LOGIN + "?code="));
		// true means the client took over the callback instead of letting the WebView load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, retorno));
		esperarFim(tela);

		JSONObject emitido;
		synchronized (Servidor.dados()) {
			JSONArray tokens = youtube().getJSONArray("tokens");
			// The app must hold the last token the server issued.
			emitido = tokens.getJSONObject(tokens.length() - 1);
		}
		assertEquals(emitido.getString("access_token"), oInfo.obterYoutube_TokenUsuario());
		assertEquals(emitido.getString("refresh_token"), oInfo.obterYoutube_TokenRefresh());
		long expira = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(oInfo.obterYoutube_ExpiraEm()).getTime();
		// Expiry should be about one hour ahead; for example expira minus now minus 3,600,000 ms
		// must fall within ±120,000 ms.
		assertTrue(Math.abs(expira - System.currentTimeMillis() - 3600 * 1000L) < 120 * 1000L);
	}

	@Test
	public void curtirEDescurtirMudaCelulaGuardaListaLocalEAlteraPlaylistDeLikes() throws Exception {
		PrincipalActivity principal = abrirYoutube();
		View video = celula(lista(principal), 1);
		video.findViewById(R.id.youtubecelulapublicacao_lblacoescurtir).performClick();
		// The first click only opens login; the second click below does the actual like.
		entrar(proximaIntent());

		video.findViewById(R.id.youtubecelulapublicacao_lblacoescurtir).performClick();
		// The count goes from 30 to 31 on screen at once.
		assertCurtida(video, true, 31);
		InfosAplicativoLocal oInfo = new InfosAplicativoLocal(principal);
		// The local like list is stored as the bare video id.
		assertEquals("vid0000002", oInfo.obterYoutube_Likes());
		esperarLikes("[\"vid0000002\"]", 31);

		// A lista recarregada marca o video pela lista local de likes
		atualizar(principal);
		video = celula(lista(principal), 1);
		assertCurtida(video, true, 31);

		video.findViewById(R.id.youtubecelulapublicacao_lblacoescurtir).performClick();
		assertCurtida(video, false, 30);
		assertEquals("", oInfo.obterYoutube_Likes());
		esperarLikes("[]", 30);
	}

	@Test
	public void comentariosListamRespostasEEnviamComentarioEResposta() throws Exception {
		PrincipalActivity principal = abrirYoutube();
		// Row 2 is vid0000001, because row 1 holds vid0000002.
		celula(lista(principal), 2).findViewById(R.id.youtubecelulapublicacao_lblacoescomentar).performClick();
		Intent pedido = proximaIntent();
		assertTrue(pedido.getBooleanExtra("youtube", false));
		assertEquals("vid0000001", pedido.getStringExtra("idObjeto"));
		ComentarioActivity comentarios = abrir(pedido);
		ListView lista = (ListView) comentarios.findViewById(R.id.comentario_lstitens);
		esperarVisivel(lista);

		assertEquals(2, lista.getAdapter().getCount());
		assertEquals(Arrays.asList("Bruno Lima", dataServidor(comentario("cm0003")), "Quantas vezes por semana?", "Responder"),
				textos(celula(lista, 0)));
		View ana = celula(lista, 1);
		assertEquals(Arrays.asList("Ana Souza", dataServidor(comentario("cm0001")), "Adorei o treino!", "Responder", "Ver 1 resposta"),
				textos(ana));
		// O avatar vem pelo buscador de imagens de usuario (35 dp), nao pelo da largura da tela
		assertEquals((int) (35 * comentarios.getResources().getDisplayMetrics().density),
				((ComentarioAdapter) lista.getAdapter()).getmImageFetcherUsuario().getImageSize());
		final ImageView avatar = (ImageView) ana.findViewById(R.id.comentariocelulapublicacao_imgusuario);
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return avatar.getDrawable() != null;
			}
		});

		// Comentar: sem token abre o login; depois do login o comentario vai e aparece ao atualizar
		EditText texto = (EditText) comentarios.findViewById(R.id.comentario_txtcomentar);
		texto.setText("Muito bom!");
		comentarios.findViewById(R.id.comentario_lblcomentar).performClick();
		// The first send attempt only opens login; the send then goes through on the second click.
		entrar(proximaIntent());
		comentarios.findViewById(R.id.comentario_lblcomentar).performClick();
		esperarToast("Comentário enviado");
		// The field is cleared after a successful send.
		assertEquals("", texto.getText().toString());
		comentarios.onOptionsItemSelected(new RoboMenuItem(R.id.menu_comentario_atualizar));
		esperarQuantidade(lista, 3);
		// The new comment comes back first, dated today.
		assertEquals(Arrays.asList("Leitor Google", new SimpleDateFormat("dd.MM.yyyy").format(new Date()), "Muito bom!", "Responder"),
				textos(celula(lista, 0)));

		// After the refresh, the thread with a reply has moved down to row 2.
		celula(lista, 2).findViewById(R.id.comentariocelulapublicacao_lblrespostas).performClick();
		pedido = proximaIntent();
		assertTrue(pedido.getBooleanExtra("resposta", false));
		assertEquals("cm0001", pedido.getStringExtra("idObjeto"));
		ComentarioActivity respostas = abrir(pedido);
		ListView listaRespostas = (ListView) respostas.findViewById(R.id.comentario_lstitens);
		esperarVisivel(listaRespostas);
		assertEquals(Arrays.asList("Bruno Lima", dataServidor(comentario("cm0002")), "Eu também!"), textos(celula(listaRespostas, 0)));

		((EditText) respostas.findViewById(R.id.comentario_txtcomentar)).setText("Obrigada!");
		respostas.findViewById(R.id.comentario_lblcomentar).performClick();
		// No login this time: the token stored above is reused.
		esperarToast("Resposta enviada");
		respostas.onOptionsItemSelected(new RoboMenuItem(R.id.menu_comentario_atualizar));
		esperarQuantidade(listaRespostas, 2);
		assertEquals("Obrigada!", textos(celula(listaRespostas, 1)).get(2));
	}

	@Test
	public void inscreverPeloCartaoMudaBotaoERegistraNoServidor() throws Exception {
		PrincipalActivity principal = abrirYoutube();
		Button botao = (Button) celula(lista(principal), 0).findViewById(R.id.celulaacaoprincipal_btnacao);
		botao.performClick();
		entrar(proximaIntent());

		botao.performClick();
		// The label changes at once; the wait below checks that the server count went from 12 to
		// 13.
		assertEquals("Inscrito", botao.getText().toString());
		esperarInscricao(13);
		// Inscrito, a lista recarregada ja comeca pelos videos
		atualizar(principal);
		// Once subscribed, the card is gone, so row 0 is the first video.
		assertEquals("Receita de panqueca fit", textos(celula(lista(principal), 0)).get(0));
	}

	@Test
	public void compartilharAbreEscolhaComTituloEnderecoEMiniatura() throws Exception {
		PrincipalActivity principal = abrirYoutube();
		celula(lista(principal), 1).findViewById(R.id.youtubecelulapublicacao_lblacoescompartilhar).performClick();
		// A one-slot array lets the anonymous Callable hand the intent out; the chooser arrives
		// later, after the thumbnail is saved.
		final Intent[] escolha = new Intent[1];
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				escolha[0] = proximaIntent();
				return escolha[0] != null;
			}
		});

		assertEquals(Intent.ACTION_CHOOSER, escolha[0].getAction());
		Intent envio = escolha[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		assertEquals("Receita de panqueca fit - https://www.youtube.com/watch?v=vid0000002", envio.getStringExtra(Intent.EXTRA_TEXT));
		Uri miniatura = envio.getParcelableExtra(Intent.EXTRA_STREAM);
		assertNotNull(miniatura);
		// The stream points to a non-empty local file holding the thumbnail.
		assertTrue(new File(miniatura.getPath()).length() > 0);
	}

	@Test
	public void tocarMiniaturaAbreOVideoNoYoutube() throws Exception {
		PrincipalActivity principal = abrirYoutube();
		celula(lista(principal), 1).findViewById(R.id.youtubecelulapublicacao_imgvideo).performClick();
		Intent video = proximaIntent();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		// The video opens through the vnd.youtube scheme with the bare id.
		assertEquals(Uri.parse("vnd.youtube://vid0000002"), video.getData());
	}

	@Test
	public void comSambaAdsCelulaEmbutePlayerEToqueAbreVideoSambaQueEscondeOCarregando() throws Exception {
		// Adds a configuration entry with value pub123 to the module whose Id is 4; with it, the
		// cells embed the player instead of the YouTube view.
		synchronized (Servidor.dados()) {
			JSONArray modulos = Servidor.dados().getJSONObject("aplicacao").getJSONArray("Modulos");
			for (int i = 0; i < modulos.length(); i++)
				if (modulos.getJSONObject(i).getInt("Id") == 4)
					modulos.getJSONObject(i).getJSONArray("ModuloConfiguracoes")
							.put(new JSONObject().put("IdModuloConfiguracao", 54).put("Valor", "pub123"));
		}
		PrincipalActivity principal = abrirYoutube();
		View video = celula(lista(principal), 1);
		assertEquals(View.GONE, video.findViewById(R.id.youtubecelulapublicacao_viewvideoyoutube).getVisibility());
		ViewGroup samba = (ViewGroup) video.findViewById(R.id.youtubecelulapublicacao_viewvideosamba);
		assertEquals(View.VISIBLE, samba.getVisibility());
		// The address is built from the pub123 value and the video id.
		String endereco = "https://player.sambaads.com/iframe/pub123?m=vid0000002&sk=blue&tm=light&autoStart=true";
		assertEquals(endereco, shadowOf((WebView) samba.getChildAt(0)).getLastLoadedUrl());

		// The second child of the player view opens VideoSambaActivity.
		samba.getChildAt(1).performClick();
		ActivityController<VideoSambaActivity> controle = Robolectric.buildActivity(VideoSambaActivity.class, proximaIntent()).setup();
		VideoSambaActivity tela = controle.get();
		WebView web = (WebView) tela.findViewById(R.id.videosamba_webview);
		View carregando = tela.findViewById(R.id.videosamba_loadingitens);
		assertEquals(endereco, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, carregando.getVisibility());

		// O player carrega a pagina e seus quadros; do terceiro fim de carga em diante ele aparece e o play e acionado
		WebViewClient cliente = shadowOf(web).getWebViewClient();
		cliente.onPageFinished(web, endereco);
		cliente.onPageFinished(web, endereco);
		assertEquals(View.VISIBLE, carregando.getVisibility());
		cliente.onPageFinished(web, endereco);
		assertEquals(View.INVISIBLE, carregando.getVisibility());
		// Once shown, a javascript: address is loaded to start playback.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));

		// Saindo do app o video para; voltando, ele carrega de novo
		controle.pause().stop();
		assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
		// The page is reloaded, and the loading view shows again until the load count completes.
		controle.restart().resume();
		assertEquals(endereco, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, carregando.getVisibility());
	}

	@Test
	public void detalheEscondeCompartilharQuandoPedidoEAtualizaDepoisDeRecriado() throws Exception {
		PrincipalActivity principal = abrirYoutube();
		Intent intent = new Intent(principal, YoutubeDetalheActivity.class)
				.putExtra("video", (YoutubePublicacao) lista(principal).getAdapter().getItem(1))
				.putExtra("escondeFavoritosCompartilhar", true);
		ActivityController<YoutubeDetalheActivity> controle = Robolectric.buildActivity(YoutubeDetalheActivity.class, intent).setup();
		esperarVisivel(lista(controle.get()));
		View compartilhar = celula(lista(controle.get()), 1).findViewById(R.id.youtubecelulapublicacao_viewacoescompartilhar);
		assertEquals(View.INVISIBLE, compartilhar.getVisibility());

		// Girar a tela recria a activity: a lista volta e o atualizar funciona
		controle.recreate();
		YoutubeDetalheActivity recriada = controle.get();
		esperarVisivel(lista(recriada));
		Adapter anterior = lista(recriada).getAdapter();
		// The public refresh is called directly, with a null view.
		recriada.atualizarLista(null);
		esperarNovaLista(lista(recriada), anterior);
	}

	@Test
	public void duracoesEDatasDosVideosSaoFormatadas() throws Exception {
		// The ids in list order; each one gets a date one day earlier than the one before, so the
		// newest-first list keeps this order.
		String[] ordem = { "vid0000002", "vid0000001", "vid0000003", "vid0000004", "vid0000005", "vid0000006", "vid0000007" };
		// Worked values: PT1H5S gives 01:00:05 because hours are shown when present, PT10M5S gives
		// 10:05, PT45S gives 00:45, and PT8M0S gives 08:00.
		String[] duracoes = { "PT1H5S", "PT10M5S", "PT45S", "PT1H2M3S", "PT8M0S" };
		Calendar dia = Calendar.getInstance();
		dia.set(2024, Calendar.MAY, 10, 12, 0, 0);
		synchronized (Servidor.dados()) {
			for (int i = 0; i < ordem.length; i++) {
				video(ordem[i]).put("criado", dia.getTimeInMillis());
				// Only the first five get a duration, matching the five rows checked.
				if (i < duracoes.length)
					video(ordem[i]).put("duration", duracoes[i]);
				dia.add(Calendar.DAY_OF_MONTH, -1);
			}
		}
		ListView lista = lista(abrirYoutube());
		List<String> tempos = new ArrayList<String>();
		List<String> datas = new ArrayList<String>();
		for (int i = 1; i <= 5; i++) {
			View video = celula(lista, i);
			tempos.add(((TextView) video.findViewById(R.id.youtubecelulapublicacao_lbltempovideo)).getText().toString());
			datas.add(((TextView) video.findViewById(R.id.youtubecelulapublicacao_lbldatapublicacao)).getText().toString());
		}
		assertEquals(Arrays.asList("01:00:05", "10:05", "00:45", "01:02:03", "08:00"), tempos);
		assertEquals(Arrays.asList("10.05.2024", "09.05.2024", "08.05.2024", "07.05.2024", "06.05.2024"), datas);
	}

	@Test
	public void tokenExpiradoERenovadoAntesDeInscreverCurtirEDescurtir() throws Exception {
		PrincipalActivity principal = abrirYoutube();
		View cartao = celula(lista(principal), 0);
		cartao.findViewById(R.id.celulaacaoprincipal_btnacao).performClick();
		entrar(proximaIntent());
		InfosAplicativoLocal oInfo = new InfosAplicativoLocal(principal);
		// Stored for the comparison after the renewal.
		String primeiro = oInfo.obterYoutube_TokenUsuario();
		String renovacao = oInfo.obterYoutube_TokenRefresh();

		// O servidor recusa o token vencido: so a renovacao feita antes da chamada deixa inscrever
		expirarToken();
		cartao.findViewById(R.id.celulaacaoprincipal_btnacao).performClick();
		esperarInscricao(13);
		// The access token changed while the refresh token stayed, and the new expiry lies ahead.
		assertNotEquals(primeiro, oInfo.obterYoutube_TokenUsuario());
		assertEquals(renovacao, oInfo.obterYoutube_TokenRefresh());
		assertTrue(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(oInfo.obterYoutube_ExpiraEm()).after(new Date()));

		View video = celula(lista(principal), 1);
		// The token is expired again before each action, so every call must renew first.
		expirarToken();
		video.findViewById(R.id.youtubecelulapublicacao_lblacoescurtir).performClick();
		esperarLikes("[\"vid0000002\"]", 31);
		expirarToken();
		video.findViewById(R.id.youtubecelulapublicacao_lblacoescurtir).performClick();
		esperarLikes("[]", 30);
	}

	@Test
	public void comentariosPaginamDeVinteExigemTextoEMostramErroSemServidor() throws Exception {
		synchronized (Servidor.dados()) {
			JSONArray comentarios = youtube().getJSONArray("comentarios");
			// 25 comments on vid0000003, comment i made i minutes ago, so comment 1 is the newest.
			for (int i = 1; i <= 25; i++)
				comentarios.put(new JSONObject().put("id", "cmp" + i).put("videoId", "vid0000003").put("parentId", "")
						.put("autor", "Leitor " + i).put("autorImagem", "avatar2.png").put("texto", "Comentario " + i)
						.put("likeCount", 0).put("criado", System.currentTimeMillis() - i * 60000L));
		}
		PrincipalActivity principal = abrirYoutube();
		celula(lista(principal), 3).findViewById(R.id.youtubecelulapublicacao_lblacoescomentar).performClick();
		ComentarioActivity comentarios = abrir(proximaIntent());
		ListView lista = (ListView) comentarios.findViewById(R.id.comentario_lstitens);
		esperarVisivel(lista);

		// 20 comentarios e o marcador; a linha do marcador pede os 5 restantes
		assertEquals(21, lista.getAdapter().getCount());
		// Newest first: index 19 holds comment 20.
		assertEquals("Comentario 20", textos(celula(lista, 19)).get(2));
		celula(lista, 20);
		esperarQuantidade(lista, 26);
		assertEquals("Comentario 25", textos(celula(lista, 25)).get(2));

		// Texto obrigatorio; com texto e sem token abre o login e nada e enviado
		EditText texto = (EditText) comentarios.findViewById(R.id.comentario_txtcomentar);
		comentarios.findViewById(R.id.comentario_lblcomentar).performClick();
		assertEquals("Escreva o comentário", texto.getError().toString());
		// The missing text blocks the send before any login intent.
		assertEquals(null, proximaIntent());
		texto.setText("Oi");
		comentarios.findViewById(R.id.comentario_lblcomentar).performClick();
		assertEquals(YoutubeLoginActivity.class.getName(), proximaIntent().getComponent().getClassName());
		synchronized (Servidor.dados()) {
			// The count is unchanged: nothing was posted without a token.
			assertEquals(29, youtube().getJSONArray("comentarios").length());
		}

		// Sem servidor: aviso de erro, sem lista e sem o carregando
		Servidor.parar();
		celula(lista(principal), 3).findViewById(R.id.youtubecelulapublicacao_lblacoescomentar).performClick();
		ComentarioActivity semServidor = abrir(proximaIntent());
		esperarToast("Ocorreu um erro. Tente novamente.");
		Servidor.iniciar();
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return semServidor.findViewById(R.id.comentario_loadingitens).getVisibility() == View.INVISIBLE;
			}
		});
		assertEquals(View.INVISIBLE, semServidor.findViewById(R.id.comentario_lstitens).getVisibility());
	}

	/** Do launcher, escolhe Youtube no menu lateral e espera a lista do canal. */
	private static PrincipalActivity abrirYoutube() {
		final PrincipalActivity principal = iniciarApp(PrincipalActivity.class);
		// A ajuda da primeira vez (ComoUsarActivity) fica de lado
		while (proximaIntent() != null)
			;
		abrirModulo(principal, "Youtube");
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return lista(principal) != null && lista(principal).getVisibility() == View.VISIBLE;
			}
		});
		return principal;
	}

	private static ListView lista(Activity activity) {
		return (ListView) activity.findViewById(R.id.youtube_lstitens);
	}

	/** Rola a lista ate a posicao e devolve a celula que ela desenhou ali. */
	private static View celula(ListView lista, int posicao) {
		// Selects the position, forces measure and layout at the current size, then runs pending
		// main-thread work, so the cell at that position is built now. The child index is relative
		// to the first visible row.
		lista.setSelection(posicao);
		lista.measure(View.MeasureSpec.makeMeasureSpec(lista.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(lista.getHeight(), View.MeasureSpec.EXACTLY));
		lista.layout(lista.getLeft(), lista.getTop(), lista.getRight(), lista.getBottom());
		shadowOf(Looper.getMainLooper()).idle();
		return lista.getChildAt(posicao - lista.getFirstVisiblePosition());
	}

	/** Titulos dos videos da lista (o cartao e o marcador nao tem titulo). */
	private static List<String> titulos(ListView lista) {
		List<String> retorno = new ArrayList<String>();
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			String titulo = ((YoutubePublicacao) lista.getAdapter().getItem(i)).getTitulo();
			// The card and marker rows have a null or empty title, so they are left out.
			if (titulo != null && !titulo.isEmpty())
				retorno.add(titulo);
		}
		return retorno;
	}

	private static void esperarVisivel(final ListView lista) {
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return lista.getVisibility() == View.VISIBLE && lista.getAdapter() != null;
			}
		});
	}

	private static void esperarQuantidade(final ListView lista, final int quantidade) {
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return lista.getAdapter() != null && lista.getAdapter().getCount() == quantidade;
			}
		});
	}

	private static void esperarFim(final Activity activity) {
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	private static void esperarToast(final String texto) {
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return texto.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Atualizar da barra: espera a lista nova do servidor. */
	private static void atualizar(PrincipalActivity principal) {
		Adapter anterior = lista(principal).getAdapter();
		principal.onOptionsItemSelected(new RoboMenuItem(R.id.menu_principal_atualizar));
		esperarNovaLista(lista(principal), anterior);
	}

	private static void esperarNovaLista(final ListView lista, final Adapter anterior) {
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				// A new adapter plus visibility marks a finished reload; visibility alone would
				// also hold for the old list.
				return lista.getAdapter() != anterior && lista.getVisibility() == View.VISIBLE;
			}
		});
	}

	/** Pede a pagina de autorizacao ao servidor e devolve o endereco para onde ela redireciona. */
	private static String redirecionamento(String pagina) throws Exception {
		HttpURLConnection conexao = (HttpURLConnection) new URL(pagina).openConnection();
		// Redirects are not followed, so the 302 and its Location header, the callback with the
		// code, can be read.
		conexao.setInstanceFollowRedirects(false);
		try {
			assertEquals(302, conexao.getResponseCode());
			return conexao.getHeaderField("Location");
		} finally {
			conexao.disconnect();
		}
	}

	/** Conclui a tela de login que o app abriu: o redirecionamento com o codigo vai ao cliente da WebView. */
	private static void entrar(Intent login) throws Exception {
		assertEquals(YoutubeLoginActivity.class.getName(), login.getComponent().getClassName());
		YoutubeLoginActivity tela = abrir(login);
		WebView web = (WebView) tela.findViewById(R.id.youtubelogin_webview);
		// Handing the callback to the client makes the app exchange the code for tokens; the
		// screen then finishes.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirecionamento(shadowOf(web).getLastLoadedUrl()));
		esperarFim(tela);
		assertFalse(new InfosAplicativoLocal(tela).obterYoutube_TokenUsuario().isEmpty());
	}

	/** O tempo passa: o token vence no aparelho e no servidor. */
	private static void expirarToken() throws Exception {
		// Both sides must expire: the past local date makes the app renew, and the zero server
		// expiry makes the old token be refused.
		new InfosAplicativoLocal(RuntimeEnvironment.getApplication()).setarYoutube_ExpiraEm("2000-01-01 00:00:00");
		synchronized (Servidor.dados()) {
			JSONArray tokens = youtube().getJSONArray("tokens");
			for (int i = 0; i < tokens.length(); i++)
				tokens.getJSONObject(i).put("expira", 0);
		}
	}

	private static void assertCurtida(View video, boolean curtiu, int total) {
		ImageView icone = (ImageView) video.findViewById(R.id.youtubecelulapublicacao_imgacoescurtir);
		// Compares the resource the drawable was built from, since two drawables cannot be
		// compared directly.
		assertEquals(curtiu ? R.drawable.like_on : R.drawable.like_off, shadowOf(icone.getDrawable()).getCreatedFromResId());
		assertEquals(curtiu ? "Curtiu" : "Curtir",
				((TextView) video.findViewById(R.id.youtubecelulapublicacao_lblacoescurtir)).getText().toString());
		assertEquals(total + " curtiram",
				((TextView) video.findViewById(R.id.youtubecelulapublicacao_lblacoestotalcurtir)).getText().toString());
	}

	private static void esperarLikes(final String likes, final int total) {
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				synchronized (Servidor.dados()) {
					// The server like list is compared in its JSON text form, for example
					// ["vid0000002"].
					return youtube().optJSONArray("likes").toString().equals(likes) && video("vid0000002").optInt("likeCount") == total;
				}
			}
		});
	}

	private static void esperarInscricao(final int inscritos) {
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				synchronized (Servidor.dados()) {
					return youtube().optJSONObject("usuario").optBoolean("inscrito")
							&& youtube().optJSONObject("canal").optInt("subscriberCount") == inscritos;
				}
			}
		});
	}

	private static JSONObject youtube() {
		return Servidor.dados().optJSONObject("youtube");
	}

	private static JSONObject video(String id) {
		return buscar(youtube().optJSONArray("videos"), id);
	}

	private static JSONObject comentario(String id) {
		return buscar(youtube().optJSONArray("comentarios"), id);
	}

	/**
	 * Returns null when no entry has the id.
	 */
	private static JSONObject buscar(JSONArray itens, String id) {
		for (int i = 0; i < itens.length(); i++)
			if (itens.optJSONObject(i).optString("id").equals(id))
				return itens.optJSONObject(i);
		return null;
	}

	/** Data de criacao do item no servidor, como o app a mostra. */
	private static String dataServidor(JSONObject item) {
		synchronized (Servidor.dados()) {
			// Same pattern the app shows; the lock is held because the item belongs to the shared
			// data.
			return new SimpleDateFormat("dd.MM.yyyy").format(new Date(item.optLong("criado")));
		}
	}
}
