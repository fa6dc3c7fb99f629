/*
 * Static utilities that the screens call directly; they share no state except the constants below.
 * The validators return booleans meant to be chained, the time builders keep only the largest
 * non-zero unit, and the date parser never returns null. The photo flow is split across calls:
 * ExibirSelecionarCriarImagem returns the camera target before any result arrives, the screen's
 * onActivityResult handles code 500 or 501, and ExibirCropImagem then writes into a file from
 * CriarArquivoVazio. The ad helpers read their unit ids from InfosAplicativoLocal and do nothing
 * when no id is stored.
 */
package com.valsatro.blogonapp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.soundcloud.android.crop.Crop;
import com.valsatro.febatistacraft.R;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens: messages, field checks, time labels, photo selection and
 * ads.
 */
public class ComumHelper
{
    /**
     * Id of the banner added by IncluirPropaganda. The lists are placed above it with
     * RelativeLayout.ABOVE, ID_PROPAGANDA.
     */
    public static final int ID_PROPAGANDA = 1004;

    /**
     * Request codes answered in the screens' onActivityResult: 500 camera, 501 gallery.
     */
    public static final int REQUEST_CAMERA = 500;
    public static final int REQUEST_GALERIA = 501;

    /**
     * .NET DateTime.MinValue, returned for a date that cannot be read. Its year is far before
     * 1902, so the screens show it as an empty date.
     */
    private static final long DATA_MINIMA = -62135596800000L;

    // Textos dos tempos decorridos e da escolha da foto (not among the string resources)
    private static final String TEMPO_AGORA = "agora";
    /**
     * The singular form is used only when the count is exactly 1; each form takes the count
     * through %d, for example "há 3 dias".
     */
    private static final String TEMPO_SEMANA = "há %d semana";
    private static final String TEMPO_SEMANAS = "há %d semanas";
    private static final String TEMPO_DIA = "há %d dia";
    private static final String TEMPO_DIAS = "há %d dias";
    private static final String TEMPO_HORA = "há %d hora";
    private static final String TEMPO_HORAS = "há %d horas";
    private static final String TEMPO_MINUTO = "há %d minuto";
    private static final String TEMPO_MINUTOS = "há %d minutos";
    /**
     * The short forms have no singular or plural: the unit letter follows the number directly, as
     * in "1d".
     */
    private static final String TEMPO_DIAS_ABREVIADO = "%dd";
    private static final String TEMPO_HORAS_ABREVIADO = "%dh";
    private static final String TEMPO_MINUTOS_ABREVIADO = "%dm";
    private static final String OPCAO_CAMERA = "Câmera";
    private static final String OPCAO_GALERIA = "Galeria";

    /**
     * pDuracao goes straight to Toast, so it should be Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void ExibirMensagemRapida(Context pContexto, String pMensagem, int pDuracao)
    {
        Toast.makeText(pContexto, pMensagem, pDuracao).show();
    }

    /**
     * Confirm runs pAoConfirmar; Cancelar only closes the dialog. Must be called on the UI thread.
     */
    public static void MontarAlertaConfirmacao(Activity pActivity, String pTitulo, String pMensagem, DialogInterface.OnClickListener pAoConfirmar)
    {
        // AlertDialog buttons dismiss the dialog after their listener runs, so pAoConfirmar does
        // not have to close it.
        new AlertDialog.Builder(pActivity)
            .setTitle(pTitulo)
            .setMessage(pMensagem)
            .setPositiveButton(android.R.string.ok, pAoConfirmar)
            .setNegativeButton(R.string.Cancelar, null)
            .show();
    }

    /**
     * For borderless text boxes: an empty field (after trim) is marked with pMensagem as its
     * error and gets the focus.
     */
    public static boolean VerificarCampoObrigatorio(Activity pActivity, EditText pCampo, String pMensagem)
    {
        // Because of trim, a field that holds only spaces counts as empty.
        if (pCampo.getText().toString().trim().length() > 0)
            return true;

        // When checks are chained with &&, evaluation stops at the first false, so only the first
        // empty field gets the error mark and the focus.
        pCampo.setError(pMensagem);
        pCampo.requestFocus();
        return false;
    }

    /**
     * For bordered text boxes, whose look an error mark would spoil: an empty field (after trim)
     * shows pMensagem as a toast and gets the focus.
     */
    public static boolean VerificarCampoObrigatorioSemBorda(Activity pActivity, EditText pCampo, String pMensagem)
    {
        if (pCampo.getText().toString().trim().length() > 0)
            return true;

        ExibirMensagemRapida(pActivity, pMensagem, Toast.LENGTH_LONG);
        pCampo.requestFocus();
        return false;
    }

    /**
     * Despite the name, true means the e-mail is valid, so it can sit in the same && chain as the
     * other checks. An invalid one shows pMensagem and gets the focus.
     */
    public static boolean VerificarEmailInvalido(Activity pActivity, EditText pCampo, String pMensagem)
    {
        if (Patterns.EMAIL_ADDRESS.matcher(pCampo.getText().toString().trim()).matches())
            return true;

        ExibirMensagemRapida(pActivity, pMensagem, Toast.LENGTH_LONG);
        pCampo.requestFocus();
        return false;
    }

    /**
     * Elapsed time of a mission. Each value is a total in its own unit, so only the largest
     * non-zero one is shown: 2 weeks and 15 days give "há 2 semanas". All zero gives "agora".
     */
    public static String MontarStringTempo(Context pContexto, int pSemanas, int pDias, int pHoras, int pMinutos)
    {
        // Example: 0 weeks, 0 days, 1 hour and 30 minutes give "há 1 hora". The checks stop at the
        // first positive unit, so the 30 minutes are dropped.
        if (pSemanas > 0)
            return String.format(pSemanas == 1 ? TEMPO_SEMANA : TEMPO_SEMANAS, pSemanas);
        if (pDias > 0)
            return String.format(pDias == 1 ? TEMPO_DIA : TEMPO_DIAS, pDias);
        if (pHoras > 0)
            return String.format(pHoras == 1 ? TEMPO_HORA : TEMPO_HORAS, pHoras);
        if (pMinutos > 0)
            return String.format(pMinutos == 1 ? TEMPO_MINUTO : TEMPO_MINUTOS, pMinutos);
        // Negative counts fail every > 0 test in the same way as zero, so they also give "agora".
        return TEMPO_AGORA;
    }

    /**
     * Short form for the notifications, same rule: "3d", "5h", "12m" or "agora".
     */
    public static String MontarStringTempoAbreviado(Context pContexto, int pDias, int pHoras, int pMinutos)
    {
        // There is no week step: a total of 14 days gives "14d".
        if (pDias > 0)
            return String.format(TEMPO_DIAS_ABREVIADO, pDias);
        if (pHoras > 0)
            return String.format(TEMPO_HORAS_ABREVIADO, pHoras);
        if (pMinutos > 0)
            return String.format(TEMPO_MINUTOS_ABREVIADO, pMinutos);
        return TEMPO_AGORA;
    }

    /**
     * Reads the service's dates, "/Date(1425564420000-0300)/". The number is already UTC
     * milliseconds (and may be negative); the offset after it is ignored. Anything else gives
     * DateTime.MinValue, never null.
     */
    public static Date converterDataJson(String pData)
    {
        if (pData != null)
        {
            // find is used rather than matches, so the slashes and the offset around the number
            // are skipped. The optional minus sign keeps negative values.
            Matcher oMatcher = Pattern.compile("Date\\((-?\\d+)").matcher(pData);
            // Example: "/Date(-86400000)/" gives group "-86400000", which is one day before the
            // epoch.
            if (oMatcher.find())
            {
                // A run of digits too long for a long throws NumberFormatException here and ends
                // at the minimum date below.
                try
                {
                    return new Date(Long.parseLong(oMatcher.group(1)));
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return new Date(DATA_MINIMA);
    }

    /**
     * Creates an empty .jpg that later receives the cropped picture, in the app's external cache
     * dir (internal cache dir when there is no external storage). Null when it cannot be created.
     */
    public static Uri CriarArquivoVazio(Activity pActivity)
    {
        // getExternalCacheDir returns null when shared storage is not available.
        File pasta = pActivity.getExternalCacheDir();
        if (pasta == null)
            pasta = pActivity.getCacheDir();

        // createNewFile returns false without throwing when the name already exists, and the Uri
        // is returned in that case too.
        File arquivo = new File(pasta, System.currentTimeMillis() + ".jpg");
        try
        {
            // mkdirs runs first because the cache folder may not exist yet. Its result is not
            // checked; a missing folder shows up as the IOException from createNewFile.
            pasta.mkdirs();
            arquivo.createNewFile();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
        return Uri.fromFile(arquivo);
    }

    /**
     * Asks camera or gallery. The camera writes into the returned Uri and answers on 500; the
     * gallery answers on 501 with its own Uri in data.getData().
     */
    public static Uri ExibirSelecionarCriarImagem(final Activity pActivity)
    {
        // Only the Uri is made here, not the file. It is returned before the user chooses, so the
        // caller must keep it in order to read the camera photo in onActivityResult.
        File pasta = pActivity.getExternalCacheDir();
        if (pasta == null)
            pasta = pActivity.getCacheDir();
        pasta.mkdirs();
        final Uri uriCamera = Uri.fromFile(new File(pasta, "camera_" + System.currentTimeMillis() + ".jpg"));

        new AlertDialog.Builder(pActivity)
            .setTitle(R.string.EscolhaFoto)
            .setItems(new String[] { OPCAO_CAMERA, OPCAO_GALERIA }, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // which is the index into the item array: 0 is the camera, and any other value
                    // is the gallery.
                    if (which == 0)
                    {
                        Intent oIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // With EXTRA_OUTPUT the camera app saves the full picture into this file
                        // instead of returning a small thumbnail in the result.
                        oIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriCamera);
                        pActivity.startActivityForResult(oIntent, REQUEST_CAMERA);
                    }
                    else
                    {
                        Intent oIntent = new Intent(Intent.ACTION_PICK);
                        // Picking from the MediaStore image collection with an image MIME type
                        // limits the choice to pictures.
                        oIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        pActivity.startActivityForResult(oIntent, REQUEST_GALERIA);
                    }
                }
            })
            .show();

        return uriCamera;
    }

    /**
     * Square crop of pEntrada into pSaida at the size_pictrue_user size; the result arrives on
     * Crop.REQUEST_CROP (6709). The crop screen has no circular mode, so pCircular changes
     * nothing.
     */
    public static void ExibirCropImagem(Activity pActivity, Uri pEntrada, Uri pSaida, boolean pCircular)
    {
        // The size is stored as a string resource, so it is parsed here; width and height are
        // equal, as asSquare requires.
        int tamanho = Integer.valueOf(pActivity.getString(R.string.size_pictrue_user));
        // start launches the crop screen from pActivity, and the cropped picture is written to
        // pSaida.
        Crop.of(pEntrada, pSaida).asSquare().withCropSize(tamanho, tamanho).start(pActivity);
    }

    /**
     * Adds the banner (id 1004) at the bottom of pRaiz with the stored AdSense banner unit. With
     * no unit stored nothing is added, and the lists' ABOVE 1004 rule has no effect. The banner
     * is hidden until an ad loads.
     */
    public static void IncluirPropaganda(Activity pActivity, RelativeLayout pRaiz)
    {
        // The unit id is read again on every call, so a newly stored id takes effect the next time
        // a screen calls this.
        InfosAplicativoLocal oInfoLocal = new InfosAplicativoLocal(pActivity);
        String bloco = oInfoLocal.obterPropaganda_GoogleAdSenseBannerAndroid();
        if (bloco == null || bloco.isEmpty())
            return;

        final AdView oPropaganda = new AdView(pActivity);
        oPropaganda.setId(ID_PROPAGANDA);
        oPropaganda.setAdSize(AdSize.SMART_BANNER);
        oPropaganda.setAdUnitId(bloco);
        oPropaganda.setVisibility(View.GONE);

        RelativeLayout.LayoutParams oLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        oLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        oPropaganda.setLayoutParams(oLayout);
        // The view joins the layout and the listener is set before loadAd, so no load outcome is
        // missed.
        pRaiz.addView(oPropaganda);

        oPropaganda.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                oPropaganda.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                // A failed load hides the banner again, so it shows only while its latest load
                // succeeded.
                oPropaganda.setVisibility(View.GONE);
            }
        });
        oPropaganda.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Full-screen ad with the stored AdSense interstitial unit, shown as soon as it loads. Nothing
     * happens when no unit is stored or no ad comes.
     */
    public static void exibirPropagandaTelaInteira(Activity pActivity)
    {
        InfosAplicativoLocal oInfoLocal = new InfosAplicativoLocal(pActivity);
        String bloco = oInfoLocal.obterPropaganda_GoogleAdSenseInterstialAndroid();
        if (bloco == null || bloco.isEmpty())
            return;

        final InterstitialAd oPropaganda = new InterstitialAd(pActivity);
        oPropaganda.setAdUnitId(bloco);
        oPropaganda.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                // show is called only when the ad reports that it is loaded.
                if (oPropaganda.isLoaded())
                    oPropaganda.show();
            }
        });
        // Each call creates and loads a new interstitial; nothing keeps it for later reuse.
        oPropaganda.loadAd(new AdRequest.Builder().build());
    }
}
