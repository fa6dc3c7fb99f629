/*
 * Drives the Facebook module under Robolectric against the local Servidor, whose JSON data the
 * tests read and change while holding its lock. Each test starts the app through iniciar, which
 * drains the intents left over from startup, so later proximaIntent calls see only what the test
 * triggered. Lists are scrolled with linha, which waits until the requested row is laid out.
 * Asynchronous work such as paging, refresh, likes and comments is awaited through esperar, with a
 * condition on list counts, visibility, toasts or server data. Only then are views, intents and
 * server values asserted.
 */
package com.valsatro.blogonapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.Session;
import com.google.android.youtube.player.YouTubeThumbnailView;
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
import java.util.Date;
import java.util.concurrent.Callable;

import servidor.Servidor;

/** Facebook: posts da pagina, curtir a pagina, curtir posts e os comentarios de um post. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest extends TesteApp {

	@Test
	public void postsDaPaginaVemCincoPorVezComDataMensagemMidiaEContagens() throws Exception {
		// The message is changed before the app starts, so the first load already receives a
		// message containing a link.
		synchronized (Servidor.dados()) {
			post("2001_6003").put("message", "Bom dia! http://127.0.0.1:8085/web/index.html");
		}
		PrincipalActivity principal = iniciar();
		final ListView lista = abrirLista(principal);
		// o cartao da pagina, 5 posts e a celula de paginacao
		assertEquals(7, lista.getCount());

		// foto: data, mensagem, a foto do objeto (640x480) na largura da tela, curtidas e comentarios
		View foto = linha(lista, 1);
		// The expected date is built from the post's own creation time in dd/MM/yyyy HH:mm, so it
		// holds whenever the data was created.
		assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(post("2001_6001").getLong("criado"))), texto(foto, R.id.facebookcelulapublicacao_lbltempo));
		assertEquals("Nossa nova coleção chegou!", texto(foto, R.id.facebookcelulapublicacao_lbldescricao));
		WebView imagem = (WebView) midia(foto);
		assertEquals(Servidor.BASE + "/imagens/fb_7001.png", shadowOf(imagem).getLastLoadedUrl());
		// The 640x480 photo is scaled to the 320-pixel width: 320 * 480 / 640 = 240 high.
		assertEquals(320, imagem.getLayoutParams().width);
		assertEquals(240, imagem.getLayoutParams().height);
		assertEquals("10 curtiram", texto(foto, R.id.facebookcelulapublicacao_lbltotalcurtir));
		assertEquals("2 comentários", texto(foto, R.id.facebookcelulapublicacao_lbltotalcomentar));

		// link: caixa com titulo e host, imagem medida (600x315) e reduzida a largura da tela
		View link = linha(lista, 2);
		assertEquals("Primeiro post", texto(link, R.id.facebookcelulapublicacao_lbllinktitulo));
		assertEquals("127.0.0.1", texto(link, R.id.facebookcelulapublicacao_lbllinkurl));
		// The 600x315 link image is scaled the same way: 320 * 315 / 600 = 168.
		assertEquals(168, midia(link).getLayoutParams().height);
		link.findViewById(R.id.facebookcelulapublicacao_viewlink).performClick();
		assertEquals("http://127.0.0.1:8085/blog/post/primeiro-post", proximaIntent().getDataString());

		// mensagem com link
		TextView mensagem = (TextView) linha(lista, 3).findViewById(R.id.facebookcelulapublicacao_lbldescricao);
		// The address in the message text becomes a URLSpan carrying that exact URL.
		assertEquals("http://127.0.0.1:8085/web/index.html", ((Spanned) mensagem.getText()).getSpans(0, mensagem.length(), URLSpan.class)[0].getURL());

		// video do YouTube: miniatura do video numa caixa da largura da tela, que abre o app do YouTube
		ViewGroup caixa = (ViewGroup) midia(linha(lista, 4));
		YouTubeThumbnailView miniatura = (YouTubeThumbnailView) caixa.getChildAt(0);
		assertEquals("vid0000001", miniatura.getTag());
		assertEquals(176, caixa.getLayoutParams().height);
		miniatura.performClick();
		assertEquals("vnd.youtube://vid0000001", proximaIntent().getDataString());

		// no fim da lista vem a pagina seguinte, pelo link de paginacao da resposta do Graph
		linha(lista, 6);
		// Building row 6, the paging row, requests the next page, and the wait ends when the count
		// passes 7.
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return lista.getCount() > 7;
			}
		});
		assertEquals("Loja aberta", texto(linha(lista, 8), R.id.facebookcelulapublicacao_lbldescricao));
		// linhas reaproveitadas na rolagem mostram os comentarios no mesmo formato das novas
		for (int i = 0; i < lista.getChildCount(); i++)
			if (lista.getChildAt(i) instanceof ScrollView) {
				// Only rows that are ScrollView instances are checked, whether built new or reused
				// during scrolling.
				String comentarios = texto(lista.getChildAt(i), R.id.facebookcelulapublicacao_lbltotalcomentar);
				assertTrue(comentarios, comentarios.matches("\\d+ comentários"));
			}

		// atualizar recarrega a primeira pagina com o que o servidor tem agora
		synchronized (Servidor.dados()) {
			// The change is made under the lock while the app is running, so only a reload of the
			// first page can show it.
			post("2001_6001").put("message", "Coleção nova na loja");
		}
		principal.onOptionsItemSelected(new RoboMenuItem(R.id.menu_principal_atualizar));
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				// The count falls back to 7, which shows the second page was dropped by the
				// refresh.
				return lista.getCount() == 7 && lista.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("Coleção nova na loja", texto(linha(lista, 1), R.id.facebookcelulapublicacao_lbldescricao));
	}

	@Test
	public void cartaoDaPaginaMostraCurtidasECurtirAbreAPagina() {
		PrincipalActivity principal = iniciar();
		final ListView lista = abrirLista(principal);

		// Row 0 is the page card, with the page name, its like count and the Curtir button.
		View cartao = linha(lista, 0);
		assertEquals("Pagina Teste", texto(cartao, R.id.celulaacaoprincipal_lblnome));
		assertEquals("150 curtidas", texto(cartao, R.id.celulaacaoprincipal_lblquantidade));
		TextView botao = (TextView) cartao.findViewById(R.id.celulaacaoprincipal_btnacao);
		assertEquals("Curtir", botao.getText().toString());

		// The click changes the label at once and starts a view intent for the page's facebook.com
		// address.
		botao.performClick();
		assertEquals("Curtiu", botao.getText().toString());
		Intent pagina = proximaIntent();
		assertEquals(Intent.ACTION_VIEW, pagina.getAction());
		assertEquals("http://www.facebook.com/2001", pagina.getDataString());

		// depois de curtida, a lista recarregada comeca pelos posts e ainda pagina no fim
		principal.onOptionsItemSelected(new RoboMenuItem(R.id.menu_principal_atualizar));
		// After the like there are six rows, five posts and the paging row, with no page card, so
		// row 0 is the first post.
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return lista.getCount() == 6 && lista.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("Nossa nova coleção chegou!", texto(linha(lista, 0), R.id.facebookcelulapublicacao_lbldescricao));
		// Row 5 is now the paging row, and the next page adds rows after it.
		linha(lista, 5);
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return lista.getCount() > 6;
			}
		});
		assertEquals("Obrigado pelos 150 curtidores!", texto(linha(lista, 6), R.id.facebookcelulapublicacao_lbldescricao));
	}

	@Test
	public void curtirEDescurtirPostEntraPelaSessaoEMudaOServidor() throws Exception {
		final ListView lista = abrirLista(iniciar());
		View foto = linha(lista, 1);
		ImageView icone = (ImageView) foto.findViewById(R.id.facebookcelulapublicacao_imgcurtir);
		// No Facebook session is open before the first like.
		assertFalse(Session.getActiveSession().isOpened());

		// The label, total and icon change right after the click. The server update, the session
		// login and the stored user id happen later, so they are awaited.
		foto.findViewById(R.id.facebookcelulapublicacao_viewacoescurtir).performClick();
		assertEquals("Curtiu", texto(foto, R.id.facebookcelulapublicacao_lblcurtir));
		assertEquals("11 curtiram", texto(foto, R.id.facebookcelulapublicacao_lbltotalcurtir));
		assertEquals(R.drawable.like_on, shadowOf(icone.getDrawable()).getCreatedFromResId());
		// Waits for the server total to reach 11 and the post id to appear among the logged user's
		// likes.
		esperarCurtidas("2001_6001", 11, true);
		assertTrue(Session.getActiveSession().isOpened());
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				// The Facebook user id saved locally must become "9100" once the login finishes.
				return "9100".equals(new InfosAplicativoLocal(lista.getContext()).obterGeral_IdUsuarioLogadoFacebook());
			}
		});

		// A second click on the same row undoes the like: the total returns to 10, the icon to
		// like_off, and the id leaves curtidasLogado.
		foto.findViewById(R.id.facebookcelulapublicacao_viewacoescurtir).performClick();
		assertEquals("Curtir", texto(foto, R.id.facebookcelulapublicacao_lblcurtir));
		assertEquals("10 curtiram", texto(foto, R.id.facebookcelulapublicacao_lbltotalcurtir));
		assertEquals(R.drawable.like_off, shadowOf(icone.getDrawable()).getCreatedFromResId());
		esperarCurtidas("2001_6001", 10, false);
	}

	@Test
	public void comentariosDoPostComentarECurtirComentario() throws Exception {
		ListView posts = abrirLista(iniciar());
		// The comment action of the photo row starts an intent that the test takes with
		// proximaIntent and opens itself with abrir.
		linha(posts, 1).findViewById(R.id.facebookcelulapublicacao_viewacoescomentar).performClick();
		Intent intent = proximaIntent();
		// Defaults to true, so a missing extra also fails the check.
		assertFalse(intent.getBooleanExtra("youtube", true));
		assertEquals("2001_6001", intent.getStringExtra("idObjeto"));
		final ComentarioActivity tela = abrir(intent);
		final ListView lista = listaComentarios(tela, 2);
		assertEquals("Ana Souza", texto(linha(lista, 0), R.id.comentariocelulapublicacao_lblnomeusuario));
		assertEquals("Que lindo!", texto(linha(lista, 0), R.id.comentariocelulapublicacao_lbldescricao));
		assertEquals("Quero a azul", texto(linha(lista, 1), R.id.comentariocelulapublicacao_lbldescricao));
		// a foto anexada (400x300) vem do objeto e ocupa a largura da tela
		WebView anexo = (WebView) ((ViewGroup) linha(lista, 1).findViewById(R.id.comentariocelulapublicacao_viewimagemvideo)).getChildAt(0);
		assertEquals(Servidor.BASE + "/imagens/fb_7002.png", shadowOf(anexo).getLastLoadedUrl());
		assertEquals(320, anexo.getLayoutParams().width);
		assertEquals(240, anexo.getLayoutParams().height);

		// o texto e obrigatorio
		EditText campo = (EditText) tela.findViewById(R.id.comentario_txtcomentar);
		// Sending with an empty field sets an error on the field, and the list keeps its two rows.
		tela.findViewById(R.id.comentario_lblcomentar).performClick();
		assertEquals("Escreva o comentário", campo.getError().toString());

		// comentar entra pela sessao, grava no servidor e recarrega a lista
		campo.setText("Adorei!");
		tela.findViewById(R.id.comentario_lblcomentar).performClick();
		// After sending, the list reloads with the new comment as the third row. A toast confirms
		// it and the field is cleared.
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return lista.getCount() == 3;
			}
		});
		assertEquals("Leitor Facebook", texto(linha(lista, 2), R.id.comentariocelulapublicacao_lblnomeusuario));
		assertEquals("Adorei!", texto(linha(lista, 2), R.id.comentariocelulapublicacao_lbldescricao));
		assertEquals("Comentário enviado", ShadowToast.getTextOfLatestToast());
		assertEquals("", campo.getText().toString());

		// curtir um comentario
		View comentario = linha(lista, 0);
		// Liking the first comment shows " - 2" at once. The server's like_count reaching 2 is
		// awaited below.
		comentario.findViewById(R.id.comentariocelulapublicacao_viewcurtir).performClick();
		assertEquals("Curtiu", texto(comentario, R.id.comentariocelulapublicacao_lblcurtir));
		assertEquals(" - 2", texto(comentario, R.id.comentariocelulapublicacao_lbltotalcurtir));
		esperar(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The lock is held while the served comment is read.
				synchronized (Servidor.dados()) {
					return comentarioServidor("2001_6001_8001").getInt("like_count") == 2;
				}
			}
		});
	}

	@Test
	public void comentariosVemVinteDeCadaVez() throws Exception {
		// Adds 25 comments to post 2001_6006. Ids run from "2001_6006_9011" (i = 1) to
		// "2001_6006_9035" (i = 25), and creation times run from 99 to 75 minutes ago, so
		// Comentário i is always older than Comentário i + 1.
		synchronized (Servidor.dados()) {
			JSONArray comentarios = Servidor.dados().getJSONObject("facebook").getJSONArray("comentarios");
			for (int i = 1; i <= 25; i++)
				comentarios.put(new JSONObject().put("id", "2001_6006_90" + (10 + i)).put("alvo", "2001_6006")
						.put("from", new JSONObject().put("id", "9101").put("name", "Ana Souza"))
						.put("message", "Comentário " + i).put("like_count", 0).put("criado", System.currentTimeMillis() - (100 - i) * 60000L));
		}
		// Opens ComentarioActivity directly with the extras a post's comment action sets, for post
		// 2001_6006.
		Intent intent = new Intent(iniciar(), ComentarioActivity.class).putExtra("youtube", false).putExtra("resposta", false).putExtra("idObjeto", "2001_6006");
		// 21 rows: the first 20 comments and one more row, which requests the next page.
		final ListView lista = listaComentarios((ComentarioActivity) abrir(intent), 21);
		assertEquals("Comentário 20", texto(linha(lista, 19), R.id.comentariocelulapublicacao_lbldescricao));

		// a ultima linha pede a pagina seguinte, pelo link de paginacao
		linha(lista, 20);
		// Building row 20 loads the last five comments. The count reaches 26, that is 20 + 5
		// comments plus one row.
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return lista.getCount() == 26;
			}
		});
		assertEquals("Comentário 25", texto(linha(lista, 25), R.id.comentariocelulapublicacao_lbldescricao));
	}

	@Test
	public void statusSemConteudoFicamOcultosEVideoDePreviaTocaNaLista() throws Exception {
		// Two posts get status types, and post 2001_6004 gets an mp4 source.
		synchronized (Servidor.dados()) {
			// status de tipos sem nada para mostrar somem; o mesmo tipo numa foto nao
			post("2001_6003").put("status_type", "tagged_in_photo");
			post("2001_6005").put("status_type", "created_event");
			// video fora do YouTube: previa com play, tocado na propria lista
			post("2001_6004").put("source", Servidor.BASE + "/imagens/fb_video1.mp4");
		}
		ListView lista = abrirLista(iniciar());
		// The row of the hidden post is a plain View rather than a post row.
		assertEquals(View.class, linha(lista, 3).getClass());
		assertEquals("Bastidores da sessão de fotos", texto(linha(lista, 5), R.id.facebookcelulapublicacao_lbldescricao));

		View video = linha(lista, 4);
		// The preview is a RelativeLayout with the image first and the play indicator second.
		RelativeLayout previa = (RelativeLayout) midia(video);
		WebView imagem = (WebView) previa.getChildAt(0);
		assertEquals(Servidor.BASE + "/imagens/fb_video1.png", shadowOf(imagem).getLastLoadedUrl());
		assertEquals(View.VISIBLE, previa.getChildAt(1).getVisibility());
		// A down and an up event at the same instant, one pixel apart, act as a tap on the
		// preview. The tap replaces it with a VideoView that plays the source inside the row.
		long agora = SystemClock.uptimeMillis();
		shadowOf(imagem).getOnTouchListener().onTouch(imagem, MotionEvent.obtain(agora, agora, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(imagem).getOnTouchListener().onTouch(imagem, MotionEvent.obtain(agora, agora, MotionEvent.ACTION_UP, 6, 6, 0));
		ViewGroup area = (ViewGroup) video.findViewById(R.id.facebookcelulapublicacao_viewimagemvideo);
		VideoView player = (VideoView) area.getChildAt(0);
		assertEquals(Servidor.BASE + "/imagens/fb_video1.mp4", shadowOf(player).getVideoURIString());
		// After the tap, both the preview image and the play indicator are GONE.
		assertEquals(View.GONE, imagem.getVisibility());
		assertEquals(View.GONE, previa.getChildAt(1).getVisibility());
	}

	@Test
	public void servidorForaDoArAvisaEAtualizarRecupera() {
		PrincipalActivity principal = iniciar();
		// The server is stopped after startup but before the module opens, so the first load fails
		// with the error toast.
		Servidor.parar();
		abrirModulo(principal, "Facebook");
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return "Ocorreu um erro. Tente novamente.".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The server is restarted before the refresh. The failed load left the list INVISIBLE.
		Servidor.iniciar();
		assertEquals(View.INVISIBLE, principal.findViewById(R.id.facebook_lstitens).getVisibility());

		principal.onOptionsItemSelected(new RoboMenuItem(R.id.menu_principal_atualizar));
		// abrirLista finds the list already present, so it does not reopen the module and only
		// waits for the reload.
		assertEquals(7, abrirLista(principal).getCount());
	}

	//region Apoio

	/** Abre o app pelo launcher ate a tela principal e descarta o passo a passo que ela abre por cima. */
	private static PrincipalActivity iniciar() {
		PrincipalActivity principal = iniciarApp(PrincipalActivity.class);
		// Calls proximaIntent until it returns null, so intents left from startup cannot be
		// mistaken for ones the test triggers.
		while (proximaIntent() != null)
			continue;
		return principal;
	}

	/** Abre o Facebook pelo menu lateral (se ainda nao aberto) e espera a lista de posts. */
	private static ListView abrirLista(final PrincipalActivity principal) {
		// The module is opened only when its list is absent, so after a refresh the helper just
		// waits.
		if (principal.findViewById(R.id.facebook_lstitens) == null)
			abrirModulo(principal, "Facebook");
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				ListView lista = (ListView) principal.findViewById(R.id.facebook_lstitens);
				// Requiring laid-out children guarantees that linha can read rows right away.
				return lista != null && lista.getVisibility() == View.VISIBLE && lista.getChildCount() > 0;
			}
		});
		return (ListView) principal.findViewById(R.id.facebook_lstitens);
	}

	/**
	 * Waits for the exact total, so a partial or stale list never passes.
	 */
	private static ListView listaComentarios(final ComentarioActivity tela, final int total) {
		final ListView lista = (ListView) tela.findViewById(R.id.comentario_lstitens);
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return lista.getVisibility() == View.VISIBLE && lista.getCount() == total && lista.getChildCount() > 0;
			}
		});
		return lista;
	}

	/** Rola a lista ate a posicao, como o usuario, e devolve a linha mostrada nela. */
	private static View linha(final ListView lista, final int posicao) {
		// setSelection scrolls the list, and the wait holds until the position falls inside the
		// visible range.
		lista.setSelection(posicao);
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return lista.getFirstVisiblePosition() <= posicao && posicao <= lista.getLastVisiblePosition();
			}
		});
		// ListView children cover only visible rows. For example, position 6 with first visible
		// position 4 is child 2.
		return lista.getChildAt(posicao - lista.getFirstVisiblePosition());
	}

	/** A primeira view da area de imagem/video da linha de um post. */
	private static View midia(View linha) {
		// Takes the first child of the post row's image/video area, where the photo, preview or
		// video box is placed.
		return ((ViewGroup) linha.findViewById(R.id.facebookcelulapublicacao_viewimagemvideo)).getChildAt(0);
	}

	private static String texto(View linha, int id) {
		return ((TextView) linha.findViewById(id)).getText().toString();
	}

	private static JSONObject post(String id) {
		// Looks the post up by id in the served facebook posts. Callers hold the lock when the
		// data may be changing.
		return buscar(Servidor.dados().optJSONObject("facebook").optJSONArray("posts"), id);
	}

	private static JSONObject comentarioServidor(String id) {
		return buscar(Servidor.dados().optJSONObject("facebook").optJSONArray("comentarios"), id);
	}

	/**
	 * Linear search by the "id" field that returns null when no entry matches.
	 */
	private static JSONObject buscar(JSONArray lista, String id) {
		for (int i = 0; i < lista.length(); i++)
			if (lista.optJSONObject(i).optString("id").equals(id))
				return lista.optJSONObject(i);
		return null;
	}

	/** Espera o servidor ter o total de curtidas do post e o post entre (ou fora) as curtidas do usuario. */
	private static void esperarCurtidas(final String id, final int total, final boolean curtido) {
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				synchronized (Servidor.dados()) {
					// curtidasLogado is checked through its JSON text, so the id counts as liked
					// whenever it appears anywhere in that text.
					return post(id).optInt("curtidas") == total
							&& Servidor.dados().optJSONObject("facebook").optJSONArray("curtidasLogado").toString().contains(id) == curtido;
				}
			}
		});
	}

	//endregion
}
