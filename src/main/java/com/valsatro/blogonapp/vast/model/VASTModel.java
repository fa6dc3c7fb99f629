/*
 * Holds the result of one successful VASTProcessor.process call, for reading through getModel.
 */
package com.valsatro.blogonapp.vast.model;

import java.util.ArrayList;
import java.util.List;

/**
 * What the app keeps of a processed VAST document: every MediaFile entry, in document order.
 */
public class VASTModel
{
    private List<VASTMediaFile> mediaFiles = new ArrayList<VASTMediaFile>();

    public List<VASTMediaFile> getMediaFiles()
    {
        return mediaFiles;
    }
}
