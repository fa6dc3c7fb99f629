// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageView (GPUImage for Android), inflatable
// from XML. No OpenGL: a FrameLayout holding an ImageView that shows the filtered picture;
// saveToPictures writes what is shown as a JPEG under the external Pictures folder
// and calls the listener on the main thread with the file's Uri.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GPUImageView extends FrameLayout
{
    public interface OnPictureSavedListener
    {
        void onPictureSaved(Uri uri);
    }

    // Largest side of the decoded picture, so large camera photos fit in memory.
    private static final int TAMANHO_MAXIMO = 1280;

    private ImageView imgImagem;
    private Bitmap imagem;
    private GPUImageFilter filtro = new GPUImageFilter();

    public GPUImageView(Context context)
    {
        super(context);
        CarregarControles();
    }

    public GPUImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        CarregarControles();
    }

    private void CarregarControles()
    {
        imgImagem = new ImageView(getContext());
        imgImagem.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imgImagem, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void setImage(Uri pUri)
    {
        // Decoded at once on the calling thread and capped at TAMANHO_MAXIMO; the library loads a
        // Uri in a background task and scales it to the view.
        imagem = decodificarImagem(pUri);
        imgImagem.setImageBitmap(imagem);
    }

    public void setFilter(GPUImageFilter pFiltro)
    {
        filtro = pFiltro;
        if (imagem != null)
            imgImagem.setImageBitmap(filtro.aplicar(imagem));
    }

    /**
     * Writes the filtered picture to Pictures/pPasta/pNomeArquivo. Nothing is written and the
     * listener is not called when no picture is shown or the file cannot be written.
     */
    public void saveToPictures(String pPasta, String pNomeArquivo, final OnPictureSavedListener pListener)
    {
        if (imagem == null)
            return;

        // Filtered and written on the calling thread; the library's saveToPictures does this in a
        // background task.
        Bitmap imagemFiltrada = filtro.aplicar(imagem);

        File pasta = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), pPasta);
        pasta.mkdirs();
        File arquivo = new File(pasta, pNomeArquivo);
        FileOutputStream saida = null;
        try {
            saida = new FileOutputStream(arquivo);
            imagemFiltrada.compress(Bitmap.CompressFormat.JPEG, 90, saida);
        } catch (IOException e) {
            Log.e("GPUImageView", "Erro ao salvar a imagem", e);
            return;
        } finally {
            if (saida != null) {
                try {
                    saida.close();
                } catch (IOException e) {
                    // Nao faz nada.
                }
            }
        }

        // The file's own Uri, with no media scan; the library has the media scanner index the file
        // and posts the content Uri the scanner returns.
        final Uri uriArquivo = Uri.fromFile(arquivo);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (pListener != null)
                    pListener.onPictureSaved(uriArquivo);
            }
        });
    }

    /**
     * Decodes the picture, halving its size until the largest side is at most TAMANHO_MAXIMO.
     * Returns null when it cannot be read.
     */
    private Bitmap decodificarImagem(Uri pUri)
    {
        Bitmap retorno = null;
        try {
            BitmapFactory.Options opcoes = new BitmapFactory.Options();
            opcoes.inJustDecodeBounds = true;
            InputStream entrada = getContext().getContentResolver().openInputStream(pUri);
            BitmapFactory.decodeStream(entrada, null, opcoes);
            entrada.close();

            int escala = 1;
            while (Math.max(opcoes.outWidth, opcoes.outHeight) / escala > TAMANHO_MAXIMO)
                escala = escala * 2;

            opcoes = new BitmapFactory.Options();
            opcoes.inSampleSize = escala;
            entrada = getContext().getContentResolver().openInputStream(pUri);
            retorno = BitmapFactory.decodeStream(entrada, null, opcoes);
            entrada.close();
        } catch (IOException e) {
            Log.e("GPUImageView", "Erro ao ler a imagem", e);
        }
        return retorno;
    }
}
