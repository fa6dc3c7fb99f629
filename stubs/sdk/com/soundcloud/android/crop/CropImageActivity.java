// Stand-in for com.soundcloud.android.crop.CropImageActivity (Android Crop library's crop screen):
// no user interaction. It cuts the centre square of the source picture (the whole picture when
// no square was asked), scales it to the asked size, writes it as JPEG to the output Uri (extra
// MediaStore.EXTRA_OUTPUT) and returns RESULT_OK with that Uri in the same extra. A picture that
// cannot be read or written gives RESULT_CANCELED.
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent oIntent = getIntent();
        Uri origem = oIntent.getData();
        Uri destino = oIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        boolean quadrado = oIntent.getBooleanExtra(Crop.EXTRA_QUADRADO, false);
        int largura = oIntent.getIntExtra(Crop.EXTRA_LARGURA, 0);
        int altura = oIntent.getIntExtra(Crop.EXTRA_ALTURA, 0);

        try {
            Bitmap imagem = recortarImagem(origem, quadrado, largura, altura);
            OutputStream saida = abrirSaida(destino);
            imagem.compress(Bitmap.CompressFormat.JPEG, 90, saida);
            saida.close();

            Intent retorno = new Intent();
            retorno.putExtra(MediaStore.EXTRA_OUTPUT, destino);
            setResult(RESULT_OK, retorno);
        } catch (Exception e) {
            Log.e("CropImageActivity", "Erro ao recortar a imagem", e);
            // The library reports failures with Crop.RESULT_ERROR and an error extra, not with
            // RESULT_CANCELED.
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * A file Uri is written directly, like ContentResolver.openInputStream reads one.
     */
    private OutputStream abrirSaida(Uri pDestino) throws IOException
    {
        if (ContentResolver.SCHEME_FILE.equals(pDestino.getScheme()))
            return new FileOutputStream(pDestino.getPath());
        return getContentResolver().openOutputStream(pDestino);
    }

    /**
     * Without a size, the cut keeps its own size.
     */
    private Bitmap recortarImagem(Uri pOrigem, boolean pQuadrado, int pLargura, int pAltura) throws IOException
    {
        InputStream entrada = getContentResolver().openInputStream(pOrigem);
        // EXIF rotation is ignored and the whole picture is decoded at full size, while the
        // library rotates by EXIF and samples large pictures down.
        Bitmap imagem = BitmapFactory.decodeStream(entrada);
        entrada.close();
        if (imagem == null)
            throw new IOException("Imagem invalida: " + pOrigem);

        int x = 0;
        int y = 0;
        int larguraCorte = imagem.getWidth();
        int alturaCorte = imagem.getHeight();
        if (pQuadrado) {
            int lado = Math.min(larguraCorte, alturaCorte);
            x = (larguraCorte - lado) / 2;
            y = (alturaCorte - lado) / 2;
            larguraCorte = lado;
            alturaCorte = lado;
        }
        Bitmap corte = Bitmap.createBitmap(imagem, x, y, larguraCorte, alturaCorte);

        if (pLargura > 0 && pAltura > 0)
            corte = Bitmap.createScaledBitmap(corte, pLargura, pAltura, true);
        return corte;
    }
}
