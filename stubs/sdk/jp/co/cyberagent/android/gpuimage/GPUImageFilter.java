// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageFilter (GPUImage for Android): the plain
// filter, which leaves the picture as it is. No OpenGL: a filter is a colour filter applied by
// GPUImageView, or none.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorFilter;

public class GPUImageFilter
{
    public GPUImageFilter()
    {
    }

    /**
     * Colour filter GPUImageView draws the picture with; null leaves it as it is.
     */
    ColorFilter obterFiltroCor()
    {
        return null;
    }
}
