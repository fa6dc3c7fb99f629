// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter (GPUImage for Android):
// grayscale through a ColorMatrix with saturation 0.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

public class GPUImageGrayscaleFilter extends GPUImageFilter
{
    public GPUImageGrayscaleFilter()
    {
    }

    @Override
    ColorFilter obterFiltroCor()
    {
        ColorMatrix matriz = new ColorMatrix();
        matriz.setSaturation(0);
        return new ColorMatrixColorFilter(matriz);
    }
}
