package com.valsatro.blogonapp.vast.processor;

import com.valsatro.blogonapp.vast.model.VASTMediaFile;

import java.util.List;

/**
 * Chooses, among the MediaFile entries of a VAST document, the one the app can play.
 */
public interface VASTMediaPicker
{
    /**
     * Returns null when no entry can be played.
     */
    VASTMediaFile pickVideo(List<VASTMediaFile> pArquivos);
}
