// Substitui, no host (Robolectric), a decodificacao de imagem de arquivo do Android (ImageDecoder).
package com.valsatro.blogonapp;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowNativeImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

/**
 * O Robolectric 4.18.1 nao sombreia o nCreate(FileDescriptor, long, boolean, Source) do SDK 35,
 * que ImageView.setImageURI usa com um Uri de arquivo (fica null e da NullPointerException): aqui
 * o arquivo e lido como fluxo, caminho que o Robolectric ja sombreia. Registrada em
 * robolectric.properties; com graficos nativos (a captura do ./iniciar) fica a sombra nativa.
 */
@Implements(value = ImageDecoder.class, shadowPicker = SombraDecodificadorImagem.Escolha.class)
public class SombraDecodificadorImagem extends ShadowImageDecoder {
	/**
	 * Chooses the shadow by graphics mode: the first class passed is used with legacy graphics and
	 * ShadowNativeImageDecoder with native graphics.
	 */
	public static final class Escolha extends GraphicsShadowPicker<Object> {
		public Escolha() {
			super(SombraDecodificadorImagem.class, ShadowNativeImageDecoder.class);
		}
	}


	@Implementation
	protected static ImageDecoder nCreate(FileDescriptor arquivo, long tamanho, boolean animacao, ImageDecoder.Source origem) {
		// Wraps the descriptor in a stream and delegates to the stream-based nCreate inherited
		// from ShadowImageDecoder, using a 16384-byte scratch buffer; animacao and origem pass
		// through unchanged.
		return nCreate(new FileInputStream(arquivo), new byte[16384], animacao, origem);
	}
}
