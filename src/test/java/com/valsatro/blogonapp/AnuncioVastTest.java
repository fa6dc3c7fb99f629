package com.valsatro.blogonapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.valsatro.blogonapp.entity.NativeCustomTemplateAdMsb;
import com.valsatro.blogonapp.entity.RedeSocialPostAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Anuncio de video da timeline (modelo personalizado): o documento VAST e lido e o video mp4 e o
 * escolhido; um documento sem anuncio nao toca nada.
 */
@RunWith(RobolectricTestRunner.class)
public class AnuncioVastTest extends TesteApp {

	@Test
	public void documentoVastEscolheOVideoMp4() {
		final NativeCustomTemplateAdMsb anuncio = montarAnuncio("http://127.0.0.1:8085/web/vast.xml");
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return anuncio.getUrlJaVideoCarregado() != null;
			}
		});
		assertEquals("http://127.0.0.1:8085/web/anuncio.mp4", anuncio.getUrlJaVideoCarregado());
	}

	@Test
	public void documentoSemAnuncioNaoTocaVideo() throws Exception {
		NativeCustomTemplateAdMsb anuncio = montarAnuncio("http://127.0.0.1:8085/web/index.html");
		Thread.sleep(1000);
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return true;
			}
		});
		assertNull(anuncio.getUrlJaVideoCarregado());
	}

	/** Celula do anuncio na timeline, com o VAST no endereco dado. */
	private NativeCustomTemplateAdMsb montarAnuncio(String pUrlVast) {
		PrincipalActivity principal = iniciarApp(PrincipalActivity.class);
		final Map<String, String> textos = new HashMap<String, String>();
		textos.put("Attribution", "Anunciante");
		textos.put("VideoLargura", "640");
		textos.put("VideoAltura", "360");
		textos.put("Calltoaction", "Saiba mais");
		textos.put("VideoUrlVast", pUrlVast);
		NativeCustomTemplateAdMsb anuncio = new NativeCustomTemplateAdMsb();
		anuncio.setNativo(new NativeCustomTemplateAd() {
			public CharSequence getText(String assetName) {
				return textos.get(assetName);
			}

			public NativeAd.Image getImage(String assetName) {
				return new NativeAd.Image() {
					public Drawable getDrawable() {
						return new ColorDrawable(0xFF336699);
					}
				};
			}

			public void performClick(String assetName) {
			}

			public void recordImpression() {
			}
		});
		RedeSocialPostAdapter adapter = new RedeSocialPostAdapter(principal);
		adapter.add(anuncio);
		adapter.add(new Object());
		adapter.getView(0, null, null);
		return anuncio;
	}
}
