// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter (GPUImage for Android):
// each pixel becomes the grey of its luminance.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Color;

public class GPUImageGrayscaleFilter extends GPUImageFilter
{
    public GPUImageGrayscaleFilter()
    {
    }

    @Override
    Bitmap aplicar(Bitmap pImagem)
    {
        int largura = pImagem.getWidth();
        int altura = pImagem.getHeight();
        int[] pixels = new int[largura * altura];
        pImagem.getPixels(pixels, 0, largura, 0, 0, largura, altura);
        for (int i = 0; i < pixels.length; i++) {
            int cor = pixels[i];
            // Weights 0.299, 0.587 and 0.114 here; the library's shader uses 0.2125, 0.7154 and
            // 0.0721.
            int cinza = (Color.red(cor) * 299 + Color.green(cor) * 587 + Color.blue(cor) * 114) / 1000;
            pixels[i] = Color.argb(Color.alpha(cor), cinza, cinza, cinza);
        }
        return Bitmap.createBitmap(pixels, largura, altura, Bitmap.Config.ARGB_8888);
    }
}
