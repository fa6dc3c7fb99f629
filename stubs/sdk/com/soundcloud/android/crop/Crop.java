// Stand-in for com.soundcloud.android.crop.Crop (Android Crop library): builds the request for the
// stand-in crop screen CropImageActivity and starts it with REQUEST_CROP. withCropSize exists
// only in this stand-in: the crop comes out exactly at that size.
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Lacks the library's withAspect and withMaxSize, and starts no interactive cropping.
 */
public class Crop
{
    public static final int REQUEST_CROP = 6709;

    static final String EXTRA_QUADRADO = "quadrado";
    static final String EXTRA_LARGURA = "largura";
    static final String EXTRA_ALTURA = "altura";

    private Intent intentCrop;

    private Crop(Uri pOrigem, Uri pDestino)
    {
        intentCrop = new Intent();
        intentCrop.setData(pOrigem);
        intentCrop.putExtra(MediaStore.EXTRA_OUTPUT, pDestino);
    }

    public static Crop of(Uri pOrigem, Uri pDestino)
    {
        return new Crop(pOrigem, pDestino);
    }

    public Crop asSquare()
    {
        intentCrop.putExtra(EXTRA_QUADRADO, true);
        return this;
    }

    public Crop withCropSize(int pLargura, int pAltura)
    {
        intentCrop.putExtra(EXTRA_LARGURA, pLargura);
        intentCrop.putExtra(EXTRA_ALTURA, pAltura);
        return this;
    }

    /**
     * The result comes back to the activity as REQUEST_CROP.
     */
    public void start(Activity pActivity)
    {
        intentCrop.setClass(pActivity, CropImageActivity.class);
        pActivity.startActivityForResult(intentCrop, REQUEST_CROP);
    }
}
