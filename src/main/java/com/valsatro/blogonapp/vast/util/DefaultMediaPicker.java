/*
 * Implements VASTMediaPicker for VASTProcessor: it filters the entries to mp4 files with a URL and
 * keeps the one nearest the screen width measured at construction.
 */
package com.valsatro.blogonapp.vast.util;

import android.content.Context;

import com.valsatro.blogonapp.vast.model.VASTMediaFile;
import com.valsatro.blogonapp.vast.processor.VASTMediaPicker;

import java.util.List;

/**
 * Picks the mp4 file whose width is closest to the screen width. Files of any other type, or
 * without a URL, are never picked.
 */
public class DefaultMediaPicker implements VASTMediaPicker
{
    private static final String TIPO_SUPORTADO = "video/mp4";

    private int larguraTela;

    public DefaultMediaPicker(Context pContexto)
    {
        // Measured once, in pixels, when the picker is built.
        larguraTela = pContexto.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public VASTMediaFile pickVideo(List<VASTMediaFile> pArquivos)
    {
        VASTMediaFile escolhido = null;
        // Example: on a 1080-pixel screen, widths 720 and 1280 differ by 360 and 200, so 1280
        // wins. Because < is strict, a tie keeps the earlier file.
        int menorDiferenca = Integer.MAX_VALUE;

        if (pArquivos == null)
            return null;

        for (VASTMediaFile arquivo : pArquivos)
        {
            if (arquivo.getType() == null || !arquivo.getType().equalsIgnoreCase(TIPO_SUPORTADO)
                    || arquivo.getValue() == null || arquivo.getValue().isEmpty())
                continue;

            // A file without a width counts as the farthest one, so it is picked only when no
            // other mp4 is listed.
            int diferenca = arquivo.getWidth() > 0 ? Math.abs(arquivo.getWidth() - larguraTela) : Integer.MAX_VALUE - 1;
            if (diferenca < menorDiferenca)
            {
                menorDiferenca = diferenca;
                escolhido = arquivo;
            }
        }
        return escolhido;
    }
}
