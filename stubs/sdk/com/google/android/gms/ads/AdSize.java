// Stand-in for com.google.android.gms.ads.AdSize (Google Play services ads): only the size the
// banner uses.
package com.google.android.gms.ads;

/**
 * No getWidth or getHeight, unlike the SDK class.
 */
public class AdSize
{
    // Full width, height chosen by the screen (-1 / -2 as width / height markers).
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private int largura;
    private int altura;

    public AdSize(int pLargura, int pAltura)
    {
        largura = pLargura;
        altura = pAltura;
    }
}
