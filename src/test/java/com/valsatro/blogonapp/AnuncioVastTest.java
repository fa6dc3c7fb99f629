/*
 * Robolectric tests of the timeline's video ad against the local test server. Each test trims the
 * server's seeded ad list under its lock, starts PrincipalActivity, takes the ad and its cell from
 * the list adapter, and then checks what was played and the impression count that the server
 * recorded.
 */
package com.valsatro.blogonapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.valsatro.blogonapp.entity.NativeCustomTemplateAdMsb;
import com.valsatro.blogonapp.util.PlayerLista;
import com.valsatro.febatistacraft.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import servidor.Servidor;

/**
 * Anuncio de video da timeline (o modelo personalizado que o servidor de anuncios entrega): o
 * documento VAST e lido, o video mp4 e o escolhido e tocado, e a impressao fica no servidor; um
 * documento sem anuncio nao toca nada.
 */
@RunWith(RobolectricTestRunner.class)
public class AnuncioVastTest extends TesteApp {

	private NativeCustomTemplateAdMsb anuncio;
	private View celula;

	@Test
	public void documentoVastEscolheETocaOVideoMp4() throws Exception {
		abrirAnuncio(null);
		// Waiting until exactly one impression is recorded ensures the ad has been processed
		// before the player is inspected.
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return impressoes() == 1;
			}
		});
		PlayerLista video = (PlayerLista) celula.findViewById(R.id.adnative_videoAnuncio);
		assertEquals("http://127.0.0.1:8085/web/anuncio.mp4", anuncio.getUrlJaVideoCarregado());
		// Both the loaded URL stored on the ad and the URI given to the player must be the mp4
		// file.
		assertEquals("http://127.0.0.1:8085/web/anuncio.mp4", shadowOf(video).getVideoURIString());
		assertTrue(video.isPlaying());
	}

	@Test
	public void documentoSemAnuncioNaoTocaVideo() throws Exception {
		// The VAST address points to a page that is not a VAST ad, so nothing should be played.
		abrirAnuncio("http://127.0.0.1:8085/web/index.html");
		// When nothing plays there is no event to wait for, so a fixed second gives loading time
		// to finish before the checks.
		Thread.sleep(1000);
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return true;
			}
		});
		assertNull(anuncio.getUrlJaVideoCarregado());
		assertEquals(0, impressoes());
	}

	/**
	 * So o anuncio de video fica no servidor (com o VAST no endereco dado, ou o da semente): abre a
	 * timeline pelo launcher, onde ele e a terceira linha, e monta a celula dele.
	 */
	private void abrirAnuncio(String pUrlVast) throws Exception {
		// Synchronizing on the shared data keeps the server from reading the list while it is
		// being changed.
		synchronized (Servidor.dados()) {
			JSONArray anuncios = Servidor.dados().optJSONArray("anuncios");
			// Removing index 0 twice drops the first two seeded ads, which leaves the video ad at
			// index 0 in the server data.
			anuncios.remove(0);
			anuncios.remove(0);
			if (pUrlVast != null)
				anuncios.optJSONObject(0).optJSONObject("Textos").put("VideoUrlVast", pUrlVast);
		}
		final ListView lista = (ListView) iniciarApp(PrincipalActivity.class).findViewById(R.id.timelineunica_lstitens);
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return lista.getAdapter() != null;
			}
		});
		// Adapter position 2 holds the ad, because its row is third in the timeline.
		anuncio = (NativeCustomTemplateAdMsb) lista.getAdapter().getItem(2);
		celula = lista.getAdapter().getView(2, null, lista);
	}

	private static int impressoes() {
		// The count is read under the same lock the server data uses.
		synchronized (Servidor.dados()) {
			return Servidor.dados().optJSONArray("anuncios").optJSONObject(0).optInt("Impressoes");
		}
	}
}
