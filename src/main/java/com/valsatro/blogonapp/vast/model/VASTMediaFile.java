/*
 * Holds one MediaFile entry of a VAST document, as VASTProcessor fills it and DefaultMediaPicker
 * reads it.
 */
package com.valsatro.blogonapp.vast.model;

/**
 * One MediaFile entry of a VAST document: its attributes and the media URL in its text.
 */
public class VASTMediaFile
{
    private String type;
    /**
     * Holds 0 when the attribute is missing or not a number.
     */
    private int width;
    private String value;

    public String getType()
    {
        return type;
    }

    public void setType(String pType)
    {
        type = pType;
    }

    public int getWidth()
    {
        return width;
    }

    public void setWidth(int pWidth)
    {
        width = pWidth;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String pValue)
    {
        value = pValue;
    }
}
