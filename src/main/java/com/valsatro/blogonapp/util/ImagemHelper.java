/*
 * Moves pictures between the network, cache files and the social service. Downloaded bytes are
 * decoded into a Bitmap, a Bitmap is written to a JPEG file whose Uri can be shared, and a content
 * or file Uri is read whole and sent as Base64 through Proxy. No method lets an error escape:
 * failures give null or "". Every stream that is opened is closed by fechar in a finally block.
 */
package com.valsatro.blogonapp.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.valsatro.blogonapp.image.ImageFetcher;
import com.valsatro.blogonapp.proxy.Proxy;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for pictures: download, share and upload. The network ones block, so they run
 * on worker threads.
 */
public class ImagemHelper
{
    /**
     * The whole picture at full size, or null for an empty URL, an HTTP error or data that is not
     * an image.
     */
    public static Bitmap efetuarDownloadImagem(String pUrl)
    {
        if (pUrl == null || pUrl.isEmpty())
            return null;

        byte[] dados = ImageFetcher.baixar(pUrl);
        // decodeByteArray itself returns null for bytes that are not an image, so a failed
        // download and a bad image both give null.
        return dados == null ? null : BitmapFactory.decodeByteArray(dados, 0, dados.length);
    }

    /**
     * Saves the picture as a JPEG in the app's external cache dir (internal cache dir when there
     * is no external storage) and returns its file Uri, for Intent.EXTRA_STREAM. Null when it
     * cannot be written.
     */
    public static Uri ConverterBitmapEmUri(Activity pActivity, Bitmap pImagem)
    {
        File pasta = pActivity.getExternalCacheDir();
        if (pasta == null)
            pasta = pActivity.getCacheDir();

        // The "compartilhar_" prefix and the millisecond stamp keep these files apart from the
        // camera and crop files in the same folder.
        File arquivo = new File(pasta, "compartilhar_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream saida = null;
        try
        {
            pasta.mkdirs();
            saida = new FileOutputStream(arquivo);
            // The picture is always re-encoded as JPEG at quality 90 of 100, whatever its source
            // format.
            pImagem.compress(Bitmap.CompressFormat.JPEG, 90, saida);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            // The finally block also runs on the early return in the catch, so the stream is
            // closed on every path.
            fechar(saida);
        }
        return Uri.fromFile(arquivo);
    }

    /**
     * Sends the picture to the service (Arquivo/EnviarImagem) as Base64 with no line breaks, and
     * returns the file name it was stored under. pParticipacao is true for a mission entry and
     * false for a profile photo. Returns "" when the picture cannot be read or the call fails.
     */
    public static String efetuarUploadImagem(Uri pImagem, Activity pActivity, boolean pParticipacao)
    {
        if (pImagem == null)
            return "";

        InputStream entrada = null;
        try
        {
            // openInputStream reads both file Uris, such as camera and crop output, and content
            // Uris from the gallery.
            entrada = pActivity.getContentResolver().openInputStream(pImagem);
            if (entrada == null)
                return "";

            ByteArrayOutputStream dados = new ByteArrayOutputStream();
            // The whole file is held in memory, read 8 KB at a time, and Base64 then makes it
            // about a third larger. read returns -1 at the end, which ends the loop.
            byte[] buffer = new byte[8192];
            int lidos;
            while ((lidos = entrada.read(buffer)) > 0)
                dados.write(buffer, 0, lidos);

            JSONObject oParametros = new JSONObject();
            oParametros.put("pImagemBase64", Base64.encodeToString(dados.toByteArray(), Base64.NO_WRAP));
            oParametros.put("pParticipacao", pParticipacao);

            Proxy oProxy = new Proxy(pActivity);
            String retorno = oProxy.efetuarChamadaServicoSocialBox("Arquivo", "EnviarImagem", oParametros);
            // The stored file name is taken from the reply by jsonStringRetorno, keyed by the
            // method name.
            return oProxy.jsonStringRetorno(retorno, "EnviarImagem");
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return "";
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return "";
        }
        finally
        {
            fechar(entrada);
        }
    }

    /**
     * Accepts a null stream, which happens when opening failed. A failing close is ignored,
     * because the data has already been read or written.
     */
    private static void fechar(Closeable pStream)
    {
        if (pStream != null)
        {
            try
            {
                pStream.close();
            }
            catch (IOException e)
            {
            }
        }
    }
}
