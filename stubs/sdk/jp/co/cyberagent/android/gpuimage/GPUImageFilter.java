// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageFilter (GPUImage for Android): the plain
// filter, which leaves the picture as it is. No OpenGL: a filter works on the picture's pixels.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageFilter
{
    public GPUImageFilter()
    {
    }

    /**
     * The picture GPUImageView shows and saves: here the picture itself.
     */
    Bitmap aplicar(Bitmap pImagem)
    {
        return pImagem;
    }
}
