// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImage (GPUImage for Android): only its
// picture-saved listener type is used by the app.
package jp.co.cyberagent.android.gpuimage;

import android.net.Uri;

/**
 * Holds only the listener interface.
 */
public class GPUImage
{
    public interface OnPictureSavedListener
    {
        void onPictureSaved(Uri uri);
    }
}
