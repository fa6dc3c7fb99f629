/*
 * Applies the app's visual style to Android views. The static methods set font, text, colors, size
 * and sometimes gravity, padding or a rounded or bordered background on the views passed in. The
 * alterarCorImagem overloads are the exception: they return a tinted Drawable. The main color
 * comes as a string from InfosAplicativoLocal and is parsed with Color.parseColor on each call,
 * while secondary colors come from color resources. Most text methods go through
 * estilizarTextoFont, which loads one of two font assets and installs LinkMovementMethod so that
 * spans added by estilizarTextoLink respond to taps.
 */
package com.valsatro.blogonapp.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valsatro.febatistacraft.R;

/**
 * Has only static members and is not instantiated in this code. The fields below are mutable
 * package-visible statics, so changing one affects every later call that reads it.
 */
public class EstilosApp {

    /**
     * Asset file names passed to Typeface.createFromAsset. Normal is the default and Negrito is
     * used when a caller asks for bold. createFromAsset throws a RuntimeException when the asset
     * is absent, so renaming these means renaming the files in assets too.
     */
    static String C_Fonte_Familia_Normal = "MyriadPro-Regular.otf";
    static String C_Fonte_Familia_Negrito = "MyriadPro-Semibold.otf";

    /**
     * Base text size in sp, since TextView.setTextSize(float) reads its argument as scaled pixels.
     * Several methods derive sizes from it: C_Fonte_Tamanho - 4 gives 14 sp for plain text and
     * C_Fonte_Tamanho - 2 gives 16 sp for descriptions.
     */
    static float C_Fonte_Tamanho = 18;

    /**
     * Per-element sizes in sp, some applied with an offset. For example, C_Data_Tamanho becomes 14
     * sp in estilizarData, and C_Tag_Tamanho also sizes the comment buttons.
     */
    static float C_Titulo_Tamanho = 22;
    static float C_Data_Tamanho = 16;
    static float C_Autor_Tamanho = 16;
    static float C_TagInfo_Tamanho = 16;
    static float C_Tag_Tamanho = 12;
    static float C_Compartilhar_Tamanho = 16;
    static float C_Menu_Tamanho = 16;
    static float C_TextBox_Tamanho = 16;
    static float C_Curtir_Tamanho = 16;

    /**
     * Sizes for the centered heading and subheading of estilizarTituloComoFunciona and
     * estilizarSubTituloComoFunciona.
     */
    static float C_ComoFuncionaTitulo_Tamanho = 22;
    static float C_ComoFuncionaSubTitulo_Tamanho = 18;

    /**
     * Main-color title at 22 sp. A new InfosAplicativoLocal is built per call, and its color
     * string goes through Color.parseColor. That call throws IllegalArgumentException if the
     * string is not a recognized color such as "#RRGGBB", and the same holds for every method here
     * that reads the main color.
     */
    public static void estilizarTitulo(Context pContexto, TextView pLabel, String pTexto)
    {
        InfosAplicativoLocal oInfoLocal = new InfosAplicativoLocal(pContexto);

        // Font is applied first, then text, color and size. estilizarTextoFont also installs
        // LinkMovementMethod, so every label styled this way accepts taps on clickable spans.
        EstilosApp.estilizarTextoFont(pContexto, pLabel, false);
        pLabel.setText(pTexto);
        pLabel.setTextColor(Color.parseColor(oInfoLocal.obterGeral_CorPrincipal()));
        pLabel.setTextSize(C_Titulo_Tamanho);
    }

    public static void estilizarData(Context pContexto, TextView pLabel, String pTexto)
    {
        EstilosApp.estilizarTextoFont(pContexto, pLabel, false);
        pLabel.setText(pTexto);
        pLabel.setTextColor(pContexto.getResources().getColor(R.color.CorTextoClaro));
        // 16 - 2 = 14 sp, so dates render smaller than the constant's nominal value.
        pLabel.setTextSize(C_Data_Tamanho - 2);
    }

    /**
     * Uses only resource colors, so no InfosAplicativoLocal is created here: regular font,
     * CorTextoNormal, 16 sp.
     */
    public static void estilizarAutor(Context pContexto, TextView pLabel, String pTexto)
    {
        EstilosApp.estilizarTextoFont(pContexto, pLabel, false);
        pLabel.setText(pTexto);
        pLabel.setTextColor(pContexto.getResources().getColor(R.color.CorTextoNormal));
        pLabel.setTextSize(C_Autor_Tamanho);
    }

    public static void estilizarTagInfo(Context pContexto, TextView pLabel, String pTexto)
    {
        InfosAplicativoLocal oInfoLocal = new InfosAplicativoLocal(pContexto);

        EstilosApp.estilizarTextoFont(pContexto, pLabel, false);
        pLabel.setText(pTexto);
        pLabel.setTextColor(Color.parseColor(oInfoLocal.obterGeral_CorPrincipal()));
        pLabel.setTextSize(C_TagInfo_Tamanho);
    }

    /**
     * Draws the tag as a rounded rectangle with a transparent fill and a main-color outline, then
     * writes the text in the same color at 12 sp on one line.
     */
    public static void estilizarTag(Context pContexto, TextView pLabel, String pTexto)
    {
        InfosAplicativoLocal oInfoLocal = new InfosAplicativoLocal(pContexto);

        // Define a borda e a cor da categoria
        GradientDrawable gdDefault = new GradientDrawable();
        gdDefault.setColor(pContexto.getResources().getColor(R.color.transparent));
        // Radius and stroke are given in dp, multiplied by density and truncated to int. At
        // density 1.5, 3 dp becomes 4.5 and then 4 px, and 1 dp becomes 1.5 and then a 1 px
        // stroke.
        gdDefault.setCornerRadius((int) (3 * pContexto.getResources().getDisplayMetrics().density));
        gdDefault.setStroke((int) (1 * pContexto.getResources().getDisplayMetrics().density), Color.parseColor(oInfoLocal.obterGeral_CorPrincipal()));
        pLabel.setBackgroundDrawable(gdDefault);

        EstilosApp.estilizarTextoFont(pContexto, pLabel, false);
        // Padding here is in raw pixels and not scaled by density, unlike the 15 dp padding in
        // estilizarContato.
        pLabel.setPadding(10, 10, 10, 10);
        // Keeps a long tag name on one line instead of wrapping it.
        pLabel.setSingleLine();
        pLabel.setText(pTexto);
        pLabel.setTextColor(Color.parseColor(oInfoLocal.obterGeral_CorPrincipal()));
        pLabel.setTextSize(C_Tag_Tamanho);
    }

    public static void estilizarCompartilhar(Context pContexto, TextView pLabel, String pTexto)
    {
        InfosAplicativoLocal oInfoLocal = new InfosAplicativoLocal(pContexto);

        EstilosApp.estilizarTextoFont(pContexto, pLabel, false);
        pLabel.setText(pTexto);
        pLabel.setTextColor(Color.parseColor(oInfoLocal.obterGeral_CorPrincipal()));
        pLabel.setTextSize(C_Compartilhar_Tamanho);
    }

    /**
     * Side-menu entry. A selected item gets the bold font and the main color; an unselected one
     * gets the regular font and white text. The size is 16 sp either way.
     */
    public static void estilizarMenuLateral(Context pContexto, TextView pLabel, String pTexto, boolean pSelecionado)
    {
        InfosAplicativoLocal oInfoLocal = new InfosAplicativoLocal(pContexto);

        // pSelecionado doubles as the bold flag, so selection changes both weight and color.
        EstilosApp.estilizarTextoFont(pContexto, pLabel, pSelecionado);
        pLabel.setText(pTexto);

        if(pSelecionado)
            pLabel.setTextColor(Color.parseColor(oInfoLocal.obterGeral_CorPrincipal()));
        else
            pLabel.setTextColor(pContexto.getResources().getColor(R.color.CorBranco));

        pLabel.setTextSize(C_Menu_Tamanho);
    }

    /**
     * Like control. pCurtiu picks the gostar_on or gostar_off icon and the Curtiu or Curtir
     * string. Text color, the white background on pView and the 16 sp size are identical in both
     * branches.
     */
    public static void estilizarCurtir(Context pContexto, View pView,  TextView pLabel, ImageView pImagemCurtir, boolean pCurtiu)
    {
        InfosAplicativoLocal oInfoLocal = new InfosAplicativoLocal(pContexto);

        EstilosApp.estilizarTextoFont(pContexto, pLabel, false);

        if(pCurtiu)
        {
            // The two-argument alterarCorImagem tints with the main color, and only when the
            // alterar_cores_auto string resource is "sim".
            pImagemCurtir.setImageDrawable(alterarCorImagem(pContexto, R.drawable.gostar_on));
            pLabel.setText(pContexto.getString(R.string.Curtiu));

            pLabel.setTextColor(Color.parseColor(oInfoLocal.obterGeral_CorPrincipal()));

            pView.setBackgroundColor(pContexto.getResources().getColor(R.color.CorBranco));
        }
        else
        {
            pImagemCurtir.setImageDrawable(alterarCorImagem(pContexto, R.drawable.gostar_off));
            pLabel.setText(pContexto.getString(R.string.Curtir));

            pLabel.setTextColor(Color.parseColor(oInfoLocal.obterGeral_CorPrincipal()));

            pView.setBackgroundColor(pContexto.getResources().getColor(R.color.CorBranco));
        }

        pLabel.setTextSize(C_Curtir_Tamanho);
    }

    /**
     * Like count: regular font, CorTextoNormal, at the same 16 sp as the like control.
     */
    public static void estilizarCurtidas(Context pContexto, TextView pLabel, String pTexto)
    {
        EstilosApp.estilizarTextoFont(pContexto, pLabel, false);
        pLabel.setText(pTexto);
        pLabel.setTextColor(pContexto.getResources().getColor(R.color.CorTextoNormal));

        pLabel.setTextSize(C_Curtir_Tamanho);
    }

    /**
     * Username in the main color at C_Curtir_Tamanho, 16 sp.
     */
    public static void estilizarUsername(Context pContexto, TextView pLabel, String pTexto)
    {
        InfosAplicativoLocal oInfoLocal = new InfosAplicativoLocal(pContexto);

        EstilosApp.estilizarTextoFont(pContexto, pLabel, false);
        pLabel.setText(pTexto);
        pLabel.setTextColor(Color.parseColor(oInfoLocal.obterGeral_CorPrincipal()));
        pLabel.setTextSize(C_Curtir_Tamanho);
    }

    /**
     * Uses a literal 18 sp rather than a shared constant, so changing C_Fonte_Tamanho (also 18)
     * does not affect it.
     */
    public static void estilizarComentar(Context pContexto, TextView pLabel, String pTexto)
    {
        InfosAplicativoLocal oInfoLocal = new InfosAplicativoLocal(pContexto);

        EstilosApp.estilizarTextoFont(pContexto, pLabel, false);
        pLabel.setText(pTexto);

        pLabel.setTextColor(Color.parseColor(oInfoLocal.obterGeral_CorPrincipal()));

        pLabel.setTextSize(18);
    }

    /**
     * Suppresses lint's ResourceAsColor check for this method. The colors below are still resolved
     * through getColor or Color.parseColor before use.
     */
    @SuppressLint("ResourceAsColor")
    public static void estilizarBotaoBuscar(Context pContexto, Button pBotao, String pTexto)
    {
        InfosAplicativoLocal oInfoLocal = new InfosAplicativoLocal(pContexto);

        // Search button: regular font and a transparent background, so only the main-color 18 sp
        // text is visible.
        EstilosApp.estilizarBotaoFont(pContexto, pBotao, false);
        pBotao.setBackgroundColor(pContexto.getResources().getColor(R.color.transparent));
        pBotao.setText(pTexto);

        pBotao.setTextColor(Color.parseColor(oInfoLocal.obterGeral_CorPrincipal()));

        pBotao.setTextSize(18);
    }

    /**
     * Styles an EditText. The font follows pNegrito, the existing background is tinted with the
     * main color, and the hint, CorTextoNormal color and 16 sp size are set.
     */
    public static void estilizarTextbox(Context pContexto, EditText pTexto, String pHint, boolean pNegrito )
    {
        InfosAplicativoLocal oInfoLocal = new InfosAplicativoLocal(pContexto);

        String nomeFonte = EstilosApp.C_Fonte_Familia_Normal;
        if(pNegrito)
            nomeFonte = EstilosApp.C_Fonte_Familia_Negrito;

        Typeface fonte = Typeface.createFromAsset(pContexto.getAssets(), nomeFonte);
        pTexto.setTypeface(fonte);
        // SRC_ATOP repaints the background's visible pixels in the main color and keeps their
        // alpha, so the default underline takes the app color. The filter is applied to whatever
        // getBackground returns, so the field must already have a background. The font is loaded
        // directly here, so no movement method is set on the field.
        pTexto.getBackground().setColorFilter(Color.parseColor(oInfoLocal.obterGeral_CorPrincipal()), PorterDuff.Mode.SRC_ATOP);

        pTexto.setHint(pHint);
        pTexto.setTextColor(pContexto.getResources().getColor(R.color.CorTextoNormal));

        pTexto.setTextSize(C_TextBox_Tamanho);
    }

    /**
     * Loads the regular or bold font asset for a button. Unlike estilizarTextoFont, it does not
     * set a movement method. Each call creates a new Typeface from the asset.
     */
    public static void estilizarBotaoFont(Context pContexto, Button pBotao, boolean pNegrito)
    {
        String nomeFonte = EstilosApp.C_Fonte_Familia_Normal;
        if(pNegrito)
            nomeFonte = EstilosApp.C_Fonte_Familia_Negrito;

        Typeface fonte = Typeface.createFromAsset(pContexto.getAssets(), nomeFonte);
        pBotao.setTypeface(fonte);
    }

    /**
     * Applies the two-argument description style, then sets the text.
     */
    public static void estilizarDescricao(Context pContexto, TextView pLabel, String pTexto)
    {
        estilizarDescricao(pContexto, pLabel);
        pLabel.setText(pTexto);
    }

    /**
     * Leaves the label's current text unchanged, so it can style a label whose content is set
     * separately: regular font, CorTextoNormal, 18 - 2 = 16 sp.
     */
    public static void estilizarDescricao(Context pContexto, TextView pLabel)
    {
        EstilosApp.estilizarTextoFont(pContexto, pLabel, false);
        pLabel.setTextColor(pContexto.getResources().getColor(R.color.CorTextoNormal));
        pLabel.setTextSize(C_Fonte_Tamanho - 2);
    }

    /**
     * Font step shared by most TextView methods. pNegrito picks C_Fonte_Familia_Negrito over the
     * regular file, and the label gets LinkMovementMethod.
     */
    public static void estilizarTextoFont(Context pContexto, TextView pLabel, boolean pNegrito)
    {
        String nomeFonte = EstilosApp.C_Fonte_Familia_Normal;
        if(pNegrito)
            nomeFonte = EstilosApp.C_Fonte_Familia_Negrito;

        Typeface fonte = Typeface.createFromAsset(pContexto.getAssets(), nomeFonte);
        pLabel.setTypeface(fonte);

        // A TextView without a movement method does not pass taps to ClickableSpans. Without this
        // line, ranges from estilizarTextoLink would show the link color but do nothing when
        // tapped.
        pLabel.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Colors characters from pInicio (inclusive) to pFim (exclusive) with CorTextoNormal. The span
     * is added only when pFim fits the text: with length 10, pFim 10 reaches the last character,
     * while pFim 11 adds nothing and raises no error. SPAN_EXCLUSIVE_EXCLUSIVE keeps text later
     * inserted at either edge outside the span.
     */
    public static void estilizarTextoNormal(Context pContexto, Spannable pTexto, int pInicio, int pFim)
    {

        if(pTexto.length() >= pFim)
        {
            pTexto.setSpan(new ForegroundColorSpan(pContexto.getResources().getColor(R.color.CorTextoNormal)), pInicio, pFim, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Adds the same CorTextoNormal color span as estilizarTextoNormal over the same guarded range.
     * It adds no typeface or style span.
     */
    public static void estilizarTextoNegrito(Context pContexto, Spannable pTexto, int pInicio, int pFim)
    {

        if(pTexto.length() >= pFim)
        {
            pTexto.setSpan(new ForegroundColorSpan(pContexto.getResources().getColor(R.color.CorTextoNormal)), pInicio, pFim, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Same length guard, but colors the range with the main color. The InfosAplicativoLocal object
     * is built first, but the color string is parsed only when the guard passes.
     */
    public static void estilizarTextoDestaque(Context pContexto, Spannable pTexto, int pInicio, int pFim)
    {
        InfosAplicativoLocal oInfoLocal = new InfosAplicativoLocal(pContexto);

        if(pTexto.length() >= pFim)
            pTexto.setSpan(new ForegroundColorSpan(Color.parseColor(oInfoLocal.obterGeral_CorPrincipal())), pInicio, pFim, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Makes a range clickable with a ClickableSpanSemUnderline built from pUrl and colors it with
     * CorLink. The span object is created even when the guard then skips adding it. Taps reach it
     * only if the TextView uses LinkMovementMethod, which estilizarTextoFont installs.
     */
    public static void estilizarTextoLink(final Context pContexto, Spannable pTexto, int pInicio, int pFim, final String pUrl)
    {
        ClickableSpanSemUnderline cs = new ClickableSpanSemUnderline(pContexto, pUrl);

        if(pTexto.length() >= pFim)
        {
            // Both spans use the same bounds and flags, so the clickable area and the colored area
            // always coincide.
            pTexto.setSpan(cs, pInicio, pFim, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            pTexto.setSpan(new ForegroundColorSpan(pContexto.getResources().getColor(R.color.CorLink)), pInicio, pFim, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * TextView overload, unlike the Spannable one, which only colors a range. It sets font, text,
     * CorTextoNormal and 18 - 4 = 14 sp.
     */
    public static void estilizarTextoNormal(Context pContexto, TextView pLabel, String pTexto)
    {
        EstilosApp.estilizarTextoFont(pContexto, pLabel, false);
        pLabel.setText(pTexto);
        pLabel.setTextColor(pContexto.getResources().getColor(R.color.CorTextoNormal));
        pLabel.setTextSize(C_Fonte_Tamanho - 4);
    }

    /**
     * Same as the TextView estilizarTextoNormal, but in CorTextoClaro, also 14 sp.
     */
    public static void estilizarTextoClaro(Context pContexto, TextView pLabel, String pTexto)
    {
        EstilosApp.estilizarTextoFont(pContexto, pLabel, false);
        pLabel.setText(pTexto);
        pLabel.setTextColor(pContexto.getResources().getColor(R.color.CorTextoClaro));
        pLabel.setTextSize(C_Fonte_Tamanho - 4);
    }

    /**
     * White regular text at 18 - 4 = 14 sp.
     */
    public static void estilizarTextoTempoVideo(Context pContexto, TextView pLabel, String pTexto)
    {
        EstilosApp.estilizarTextoFont(pContexto, pLabel, false);
        pLabel.setText(pTexto);
        pLabel.setTextColor(pContexto.getResources().getColor(R.color.CorBranco));
        pLabel.setTextSize(C_Fonte_Tamanho - 4);
    }

    /**
     * Centered main-color heading at 22 sp. setGravity centers the text within the label's own
     * bounds, not the label within its parent.
     */
    public static void estilizarTituloComoFunciona(Context pContexto, TextView pLabel, String pTexto)
    {
        InfosAplicativoLocal oInfoLocal = new InfosAplicativoLocal(pContexto);

        EstilosApp.estilizarTextoFont(pContexto, pLabel, false);
        pLabel.setText(pTexto);
        pLabel.setTextColor(Color.parseColor(oInfoLocal.obterGeral_CorPrincipal()));
        pLabel.setTextSize(C_ComoFuncionaTitulo_Tamanho);
        pLabel.setGravity(Gravity.CENTER);
    }

    /**
     * Centered subheading in CorTextoNormal at 18 sp.
     */
    public static void estilizarSubTituloComoFunciona(Context pContexto, TextView pLabel, String pTexto)
    {
        EstilosApp.estilizarTextoFont(pContexto, pLabel, false);
        pLabel.setText(pTexto);
        pLabel.setTextColor(pContexto.getResources().getColor(R.color.CorTextoNormal));
        pLabel.setTextSize(C_ComoFuncionaSubTitulo_Tamanho);
        pLabel.setGravity(Gravity.CENTER);
    }

    /**
     * Solid button: bold font, flat main-color background, 16 sp. pCorTexto must be a color
     * resource id because it goes through getResources().getColor. A raw ARGB value would make
     * that call throw Resources.NotFoundException.
     */
    public static void estilizarBotaoNormal(Context pContexto, Button pBotao, String pTexto, int pCorTexto)
    {
        InfosAplicativoLocal oInfoLocal = new InfosAplicativoLocal(pContexto);

        EstilosApp.estilizarBotaoFont(pContexto, pBotao, true);
        pBotao.setBackgroundColor(Color.parseColor(oInfoLocal.obterGeral_CorPrincipal()));
        pBotao.setText(pTexto);

        pBotao.setTextColor(pContexto.getResources().getColor(pCorTexto));

        pBotao.setTextSize(C_Menu_Tamanho);
    }

    /**
     * Text-only bold button: transparent background with main-color 16 sp text.
     */
    public static void estilizarBotaoLink(Context pContexto, Button pBotao, String pTexto)
    {
        InfosAplicativoLocal oInfoLocal = new InfosAplicativoLocal(pContexto);

        EstilosApp.estilizarBotaoFont(pContexto, pBotao, true);
        pBotao.setBackgroundColor(pContexto.getResources().getColor(R.color.transparent));
        pBotao.setText(pTexto);

        pBotao.setTextColor(Color.parseColor(oInfoLocal.obterGeral_CorPrincipal()));

        pBotao.setTextSize(C_Menu_Tamanho);
    }

    /**
     * Total counter in CorTextoNormal at 16 - 2 = 14 sp.
     */
    public static void estilizarTotal(Context pContexto, TextView pLabel, String pTexto)
    {
        EstilosApp.estilizarTextoFont(pContexto, pLabel, false);
        pLabel.setText(pTexto);
        pLabel.setTextColor(pContexto.getResources().getColor(R.color.CorTextoNormal));
        pLabel.setTextSize(C_TagInfo_Tamanho - 2);
    }

    /**
     * Comment action labels: main color at C_Tag_Tamanho, 12 sp, without the border that
     * estilizarTag draws.
     */
    public static void estilizarBotoesComentario(Context pContexto, TextView pLabel, String pTexto)
    {
        InfosAplicativoLocal oInfoLocal = new InfosAplicativoLocal(pContexto);

        EstilosApp.estilizarTextoFont(pContexto, pLabel, false);
        pLabel.setText(pTexto);
        pLabel.setTextColor(Color.parseColor(oInfoLocal.obterGeral_CorPrincipal()));
        pLabel.setTextSize(C_Tag_Tamanho);
    }

    /**
     * Outlined button: transparent fill, 6 dp corners and a 1 dp main-color stroke, with bold,
     * centered 14 sp main-color text. The plain GradientDrawable replaces the button's default
     * background, including its state-based appearance.
     */
    public static void estilizarBotaoBorda(Context pContexto, Button pBotao, String pTexto)
    {
        InfosAplicativoLocal oInfoLocal = new InfosAplicativoLocal(pContexto);

        GradientDrawable gdDefault = new GradientDrawable();
        gdDefault.setColor(pContexto.getResources().getColor(R.color.transparent));
        // 6 dp radius: at density 2.0 this is 12 px; at 2.625 it is 15.75, truncated to 15 px.
        gdDefault.setCornerRadius((int) (6 * pContexto.getResources().getDisplayMetrics().density));
        gdDefault.setStroke((int) (1 * pContexto.getResources().getDisplayMetrics().density), Color.parseColor(oInfoLocal.obterGeral_CorPrincipal()));
        pBotao.setBackgroundDrawable(gdDefault);

        pBotao.setText(pTexto);
        EstilosApp.estilizarBotaoFont(pContexto, pBotao, true);
        pBotao.setTextSize(14);
        pBotao.setTextColor(Color.parseColor(oInfoLocal.obterGeral_CorPrincipal()));
        pBotao.setGravity(Gravity.CENTER);
    }

    /**
     * Same shape and text as estilizarBotaoBorda, but the fill is CorBranco instead of
     * transparent.
     */
    public static void estilizarBotaoBordaFundoBranco(Context pContexto, Button pBotao, String pTexto)
    {
        InfosAplicativoLocal oInfoLocal = new InfosAplicativoLocal(pContexto);

        GradientDrawable gdDefault = new GradientDrawable();
        gdDefault.setColor(pContexto.getResources().getColor(R.color.CorBranco));
        gdDefault.setCornerRadius((int) (6 * pContexto.getResources().getDisplayMetrics().density));
        gdDefault.setStroke((int) (1 * pContexto.getResources().getDisplayMetrics().density), Color.parseColor(oInfoLocal.obterGeral_CorPrincipal()));
        pBotao.setBackgroundDrawable(gdDefault);

        pBotao.setText(pTexto);
        EstilosApp.estilizarBotaoFont(pContexto, pBotao, true);
        pBotao.setTextSize(14);
        pBotao.setTextColor(Color.parseColor(oInfoLocal.obterGeral_CorPrincipal()));
        pBotao.setGravity(Gravity.CENTER);
    }

    /**
     * Filled variant: main-color fill, 6 dp corners, no visible stroke, white bold 14 sp text.
     */
    public static void estilizarBotaoBordaPreenchido(Context pContexto, Button pBotao, String pTexto)
    {
        InfosAplicativoLocal oInfoLocal = new InfosAplicativoLocal(pContexto);

        GradientDrawable gdDefault = new GradientDrawable();
        gdDefault.setColor(Color.parseColor(oInfoLocal.obterGeral_CorPrincipal()));
        gdDefault.setCornerRadius((int) (6 * pContexto.getResources().getDisplayMetrics().density));
        // A stroke width of 0 px draws no border, so the transparent stroke color has no visible
        // effect.
        gdDefault.setStroke((int) (0 * pContexto.getResources().getDisplayMetrics().density), pContexto.getResources().getColor(R.color.transparent));
        pBotao.setBackgroundDrawable(gdDefault);

        pBotao.setText(pTexto);
        EstilosApp.estilizarBotaoFont(pContexto, pBotao, true);
        pBotao.setTextSize(14);
        pBotao.setTextColor(pContexto.getResources().getColor(R.color.CorBranco));
        pBotao.setGravity(Gravity.CENTER);
    }

    /**
     * Bold main-color name at a literal 16 sp.
     */
    public static void estilizarTextoAcaoPrincipalNome(Context pContexto, TextView pLabel, String pTexto)
    {
        InfosAplicativoLocal oInfoLocal = new InfosAplicativoLocal(pContexto);

        EstilosApp.estilizarTextoFont(pContexto, pLabel, true);
        pLabel.setText(pTexto);
        pLabel.setTextColor(Color.parseColor(oInfoLocal.obterGeral_CorPrincipal()));
        pLabel.setTextSize(16);
    }

    /**
     * Regular CorTextoNormal quantity at 16 - 2 = 14 sp.
     */
    public static void estilizarTextoAcaoPrincipalQuantidade(Context pContexto, TextView pLabel, String pTexto)
    {
        EstilosApp.estilizarTextoFont(pContexto, pLabel, false);
        pLabel.setText(pTexto);
        pLabel.setTextColor(pContexto.getResources().getColor(R.color.CorTextoNormal));
        pLabel.setTextSize(C_Data_Tamanho - 2);
    }

    /**
     * Main-color text at C_Fonte_Tamanho, 18 sp.
     */
    public static void estilizarTextoLive(Context pContexto, TextView pLabel, String pTexto)
    {
        InfosAplicativoLocal oInfoLocal = new InfosAplicativoLocal(pContexto);

        EstilosApp.estilizarTextoFont(pContexto, pLabel, false);
        pLabel.setText(pTexto);
        pLabel.setTextColor(Color.parseColor(oInfoLocal.obterGeral_CorPrincipal()));
        pLabel.setTextSize(C_Fonte_Tamanho);
    }

    /**
     * Main-color text at a literal 22 sp.
     */
    public static void estilizarTextoLoginTwitter(Context pContexto, TextView pLabel, String pTexto)
    {
        InfosAplicativoLocal oInfoLocal = new InfosAplicativoLocal(pContexto);

        EstilosApp.estilizarTextoFont(pContexto, pLabel, false);
        pLabel.setText(pTexto);
        pLabel.setTextColor(Color.parseColor(oInfoLocal.obterGeral_CorPrincipal()));
        pLabel.setTextSize(22);
    }

    /**
     * Shortcut that tints with the main color by passing pCorPrincipal as true.
     */
    public static Drawable alterarCorImagem(Context pContexto, int pImagem)
    {
        return alterarCorImagem(pContexto, pImagem, true);
    }

    /**
     * Loads the drawable resource and tints it only when the alterar_cores_auto string equals
     * "sim", ignoring case. It uses SRC_ATOP with the main color when pCorPrincipal is true and
     * CorBranco when false. Otherwise the drawable comes back untinted. The value returned is the
     * result of mutate().
     */
    public static Drawable alterarCorImagem(Context pContexto, int pImagem, boolean pCorPrincipal)
    {
        InfosAplicativoLocal oInfoLocal = new InfosAplicativoLocal(pContexto);

        Drawable imagemAlterada = pContexto.getResources().getDrawable(pImagem);

        // Any other value, including "nao" or "sim " with a trailing space, skips tinting
        // entirely.
        if(pContexto.getString(R.string.alterar_cores_auto).equalsIgnoreCase("sim"))
        {
            imagemAlterada.clearColorFilter();
            if(pCorPrincipal)
                imagemAlterada.setColorFilter(Color.parseColor(oInfoLocal.obterGeral_CorPrincipal()), PorterDuff.Mode.SRC_ATOP);
            else
                imagemAlterada.setColorFilter(pContexto.getResources().getColor(R.color.CorBranco), PorterDuff.Mode.SRC_ATOP);
        }

        // The tint also stays on the state shared by this resource's drawables (the drawer icon
        // takes its color from it); the copy returned keeps its own, whatever is tinted later.
        return imagemAlterada.mutate();
    }

    /**
     * Overload that takes the tint as a color resource id in pCor, resolved through getColor, so
     * it must be an id and not an ARGB int. The same "sim" switch applies.
     */
    public static Drawable alterarCorImagem(Context pContexto, int pImagem, int pCor)
    {
        Drawable imagemAlterada = pContexto.getResources().getDrawable(pImagem);

        if(pContexto.getString(R.string.alterar_cores_auto).equalsIgnoreCase("sim"))
        {
            imagemAlterada.clearColorFilter();
            imagemAlterada.setColorFilter(pContexto.getResources().getColor(pCor), PorterDuff.Mode.SRC_ATOP);
        }

        return imagemAlterada.mutate();
    }

    /**
     * Main-color text at a literal 14 sp.
     */
    public static void estilizarTotalTwiter(Context pContexto, TextView pLabel, String pTexto)
    {
        InfosAplicativoLocal oInfoLocal = new InfosAplicativoLocal(pContexto);

        EstilosApp.estilizarTextoFont(pContexto, pLabel, false);
        pLabel.setText(pTexto);
        pLabel.setTextColor(Color.parseColor(oInfoLocal.obterGeral_CorPrincipal()));
        pLabel.setTextSize(14);
    }

    /**
     * Main-color text at a literal 18 sp.
     */
    public static void estilizarTituloResponderTwiter(Context pContexto, TextView pLabel, String pTexto)
    {
        InfosAplicativoLocal oInfoLocal = new InfosAplicativoLocal(pContexto);

        EstilosApp.estilizarTextoFont(pContexto, pLabel, false);
        pLabel.setText(pTexto);
        pLabel.setTextColor(Color.parseColor(oInfoLocal.obterGeral_CorPrincipal()));
        pLabel.setTextSize(18);
    }

    /**
     * Tints the indeterminate drawable with MULTIPLY, which multiplies each pixel by the main
     * color: white areas take the main color and black stays black. The filter is applied to the
     * drawable the ProgressBar currently holds.
     */
    public static void estilizarLoading(Context pContexto, ProgressBar pLoading)
    {
        InfosAplicativoLocal oInfoLocal = new InfosAplicativoLocal(pContexto);

        pLoading.getIndeterminateDrawable().setColorFilter(Color.parseColor(oInfoLocal.obterGeral_CorPrincipal()), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Bold white text at a literal 18 sp.
     */
    public static void estilizarComoUsarDescricao(Context pContexto, TextView pLabel, String pTexto)
    {
        EstilosApp.estilizarTextoFont(pContexto, pLabel, true);
        pLabel.setText(pTexto);
        pLabel.setTextColor(pContexto.getResources().getColor(R.color.CorBranco));
        pLabel.setTextSize(18);
    }

    /**
     * White-outlined button: transparent fill, 1 dp white stroke, 6 dp corners, bold white 16 sp
     * text. No InfosAplicativoLocal is built because the main color is not used.
     */
    public static void estilizarBotaoBordaBranco(Context pContexto, Button pBotao, String pTexto)
    {
        GradientDrawable gdDefault = new GradientDrawable();
        gdDefault.setColor(pContexto.getResources().getColor(R.color.transparent));
        gdDefault.setCornerRadius((int) (6 * pContexto.getResources().getDisplayMetrics().density));
        gdDefault.setStroke((int) (1 * pContexto.getResources().getDisplayMetrics().density), pContexto.getResources().getColor(R.color.CorBranco));
        pBotao.setBackgroundDrawable(gdDefault);

        pBotao.setText(pTexto);
        EstilosApp.estilizarBotaoFont(pContexto, pBotao, true);
        pBotao.setTextSize(16);
        pBotao.setTextColor(pContexto.getResources().getColor(R.color.CorBranco));
        pBotao.setGravity(Gravity.CENTER);
    }

    /**
     * Detail-menu entry, always in the regular font at 18 sp. Only the color follows pSelecionado:
     * main color when selected, CorTextoNormal otherwise. estilizarMenuLateral, by contrast, also
     * switches to bold.
     */
    public static void estilizarMenuDetalheItem(Context pContexto, TextView pLabel, String pTexto, boolean pSelecionado)
    {
        InfosAplicativoLocal oInfoLocal = new InfosAplicativoLocal(pContexto);

        EstilosApp.estilizarTextoFont(pContexto, pLabel, false);
        pLabel.setText(pTexto);
        pLabel.setTextSize(18);

        if(pSelecionado)
            pLabel.setTextColor(Color.parseColor(oInfoLocal.obterGeral_CorPrincipal()));
        else
            pLabel.setTextColor(pContexto.getResources().getColor(R.color.CorTextoNormal));

    }

    /**
     * Contact row: main-color text, vertically centered and left-aligned, at 16 sp on a
     * transparent background. It has a 15 dp left padding, for example 30 px at density 2.0.
     */
    public static void estilizarContato(Context pContexto, TextView pLabel, String pTexto)
    {
        InfosAplicativoLocal oInfoLocal = new InfosAplicativoLocal(pContexto);

        EstilosApp.estilizarTextoFont(pContexto, pLabel, false);
        pLabel.setText(pTexto);
        pLabel.setTextColor(Color.parseColor(oInfoLocal.obterGeral_CorPrincipal()));

        // Uses Gravity.LEFT rather than START, so the alignment does not flip in right-to-left
        // layouts.
        pLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        pLabel.setPadding((int) (15 * pContexto.getResources().getDisplayMetrics().density), 0, 0, 0);
        pLabel.setTextSize(C_Autor_Tamanho);
        pLabel.setBackgroundColor(pContexto.getResources().getColor(R.color.transparent));
    }

    /**
     * Link title in the main color at C_Autor_Tamanho, 16 sp.
     */
    public static void estilizarLinkTitulo(Context pContexto, TextView pLabel, String pTexto)
    {
        InfosAplicativoLocal oInfoLocal = new InfosAplicativoLocal(pContexto);

        EstilosApp.estilizarTextoFont(pContexto, pLabel, false);
        pLabel.setText(pTexto);
        pLabel.setTextColor(Color.parseColor(oInfoLocal.obterGeral_CorPrincipal()));
        pLabel.setTextSize(C_Autor_Tamanho);
    }

    /**
     * URL text in CorTextoClaro at 16 - 2 = 14 sp.
     */
    public static void estilizarLinkUrl(Context pContexto, TextView pLabel, String pTexto)
    {
        EstilosApp.estilizarTextoFont(pContexto, pLabel, false);
        pLabel.setText(pTexto);
        pLabel.setTextColor(pContexto.getResources().getColor(R.color.CorTextoClaro));
        pLabel.setTextSize(C_Data_Tamanho - 2);
    }

    /**
     * Join toggle. When pParticipou is true, pView gets a filled main-color rounded background,
     * the label shows ParticipouMissao in white and the participar icon is tinted white. Otherwise
     * it gets a 1 dp main-color outline, the ParticiparMissao text in the main color and a
     * main-color icon.
     */
    public static void estilizarParticipar(Context pContexto, View pView, ImageView pImagem, TextView pTexto, boolean pParticipou)
    {
        InfosAplicativoLocal oInfoLocal = new InfosAplicativoLocal(pContexto);

        if (pParticipou)
        {

            GradientDrawable gdDefault = new GradientDrawable();
            gdDefault.setColor(Color.parseColor(oInfoLocal.obterGeral_CorPrincipal()));
            gdDefault.setCornerRadius((int) (6 * pContexto.getResources().getDisplayMetrics().density));
            // The stroke is 0 dp wide, so only the fill is visible.
            gdDefault.setStroke((int) (0 * pContexto.getResources().getDisplayMetrics().density), Color.parseColor(oInfoLocal.obterGeral_CorPrincipal()));
            pView.setBackgroundDrawable(gdDefault);

            pTexto.setText(pContexto.getString(R.string.ParticipouMissao));
            EstilosApp.estilizarTextoFont(pContexto, pTexto, false);
            pTexto.setTextSize(16);
            pTexto.setTextColor(pContexto.getResources().getColor(R.color.CorBranco));

            // Passing false as pCorPrincipal selects the white tint in alterarCorImagem, provided
            // alterar_cores_auto is "sim".
            pImagem.setImageDrawable(alterarCorImagem(pContexto, R.drawable.participar, false).mutate());
        }
        else
        {
            GradientDrawable gdDefault = new GradientDrawable();
            gdDefault.setColor(pContexto.getResources().getColor(R.color.transparent));
            gdDefault.setCornerRadius((int) (6 * pContexto.getResources().getDisplayMetrics().density));
            gdDefault.setStroke((int) (1 * pContexto.getResources().getDisplayMetrics().density), Color.parseColor(oInfoLocal.obterGeral_CorPrincipal()));
            pView.setBackgroundDrawable(gdDefault);

            pTexto.setText(pContexto.getString(R.string.ParticiparMissao));
            EstilosApp.estilizarTextoFont(pContexto, pTexto, false);
            pTexto.setTextSize(16);
            pTexto.setTextColor(Color.parseColor(oInfoLocal.obterGeral_CorPrincipal()));

            pImagem.setImageDrawable(alterarCorImagem(pContexto, R.drawable.participar, true).mutate());
        }
    }

    /**
     * Description text in the main color at 18 - 2 = 16 sp.
     */
    public static void estilizarDescricaoColorido(Context pContexto, TextView pLabel, String pTexto)
    {
        InfosAplicativoLocal oInfoLocal = new InfosAplicativoLocal(pContexto);

        EstilosApp.estilizarTextoFont(pContexto, pLabel, false);
        pLabel.setText(pTexto);
        pLabel.setTextColor(Color.parseColor(oInfoLocal.obterGeral_CorPrincipal()));
        pLabel.setTextSize(C_Fonte_Tamanho - 2);
    }

    /**
     * Bordered EditText: font follows pNegrito, white fill, 3 dp corners and a 1 dp CorBordaLinha
     * stroke replacing the default background, plus the hint and CorTextoNormal text at a literal
     * 16 sp. Unlike estilizarTextbox, it reads no main color.
     */
    public static void estilizarTextboxBorda(Context pContexto, EditText pTexto, String pHint, boolean pNegrito )
    {
        String nomeFonte = EstilosApp.C_Fonte_Familia_Normal;
        if(pNegrito)
            nomeFonte = EstilosApp.C_Fonte_Familia_Negrito;

        Typeface fonte = Typeface.createFromAsset(pContexto.getAssets(), nomeFonte);
        pTexto.setTypeface(fonte);

        // Define a borda e a cor de fundo da caixa de texto
        GradientDrawable gdDefault = new GradientDrawable();
        gdDefault.setColor(pContexto.getResources().getColor(R.color.CorBranco));
        gdDefault.setCornerRadius((int) (3 * pContexto.getResources().getDisplayMetrics().density));
        gdDefault.setStroke((int) (1 * pContexto.getResources().getDisplayMetrics().density), pContexto.getResources().getColor(R.color.CorBordaLinha));
        pTexto.setBackgroundDrawable(gdDefault);

        pTexto.setHint(pHint);
        pTexto.setTextColor(pContexto.getResources().getColor(R.color.CorTextoNormal));

        pTexto.setTextSize(16);
    }

    /**
     * Thumbnail title in CorTextoNormal at 16 - 2 = 14 sp, centered. setLines(2) fixes the height
     * at two lines even for short titles, and longer text is cut with an ellipsis at the end.
     */
    public static void estilizarVitrineTituloMiniatura(Context pContexto, TextView pLabel, String pTexto)
    {
        EstilosApp.estilizarTextoFont(pContexto, pLabel, false);
        pLabel.setText(pTexto);
        pLabel.setTextColor(pContexto.getResources().getColor(R.color.CorTextoNormal));
        pLabel.setTextSize(C_Autor_Tamanho - 2);

        pLabel.setLines(2);
        pLabel.setEllipsize(TextUtils.TruncateAt.END);

        pLabel.setGravity(Gravity.CENTER);
    }

    /**
     * Starting price: one ellipsized, centered line in CorTextoClaro at 14 sp, struck through.
     */
    public static void estilizarVitrinePrecoInicial(Context pContexto, TextView pLabel, String pTexto)
    {
        EstilosApp.estilizarTextoFont(pContexto, pLabel, false);
        pLabel.setText(pTexto);
        pLabel.setTextColor(pContexto.getResources().getColor(R.color.CorTextoClaro));
        pLabel.setTextSize(C_Autor_Tamanho - 2);

        pLabel.setLines(1);
        pLabel.setEllipsize(TextUtils.TruncateAt.END);

        pLabel.setGravity(Gravity.CENTER);
        // OR-ing keeps the paint flags already set and adds only the strike-through bit.
        pLabel.setPaintFlags(pLabel.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * Current price in the main color at 18 sp, on one ellipsized, centered line.
     */
    public static void estilizarVitrinePreco(Context pContexto, TextView pLabel, String pTexto)
    {
        InfosAplicativoLocal oInfoLocal = new InfosAplicativoLocal(pContexto);

        EstilosApp.estilizarTextoFont(pContexto, pLabel, false);
        pLabel.setText(pTexto);
        pLabel.setTextColor(Color.parseColor(oInfoLocal.obterGeral_CorPrincipal()));
        pLabel.setTextSize(C_Fonte_Tamanho);

        pLabel.setLines(1);
        pLabel.setEllipsize(TextUtils.TruncateAt.END);

        pLabel.setGravity(Gravity.CENTER);
    }
    /**
     * Showcase title in the main color at 16 sp, on two fixed lines with an ending ellipsis,
     * centered.
     */
    public static void estilizarVitrineTitulo(Context pContexto, TextView pLabel, String pTexto)
    {
        InfosAplicativoLocal oInfoLocal = new InfosAplicativoLocal(pContexto);

        EstilosApp.estilizarTextoFont(pContexto, pLabel, false);
        pLabel.setText(pTexto);
        pLabel.setTextColor(Color.parseColor(oInfoLocal.obterGeral_CorPrincipal()));
        pLabel.setTextSize(C_Autor_Tamanho);

        pLabel.setLines(2);
        pLabel.setEllipsize(TextUtils.TruncateAt.END);

        pLabel.setGravity(Gravity.CENTER);
    }

    /**
     * Open-site control: the comprar icon is tinted through alterarCorImagem and the
     * VitrineVerSite text is in the main color at 18 sp. pView gets a white fill with a 1 dp
     * CorBordaLinha stroke.
     */
    public static void estilizarAbrirSite(Context pContexto, View pView, TextView pLabel, ImageView pImagem)
    {
        InfosAplicativoLocal oInfoLocal = new InfosAplicativoLocal(pContexto);

        EstilosApp.estilizarTextoFont(pContexto, pLabel, false);

        pImagem.setImageDrawable(alterarCorImagem(pContexto, R.drawable.comprar));
        pLabel.setText(pContexto.getString(R.string.VitrineVerSite));

        pLabel.setTextColor(Color.parseColor(oInfoLocal.obterGeral_CorPrincipal()));

        GradientDrawable gdDefault = new GradientDrawable();
        gdDefault.setColor(pContexto.getResources().getColor(R.color.CorBranco));
        // No corner radius is set, so the box keeps square corners.
        gdDefault.setStroke((int) (1 * pContexto.getResources().getDisplayMetrics().density), pContexto.getResources().getColor(R.color.CorBordaLinha));
        pView.setBackgroundDrawable(gdDefault);

        pLabel.setTextSize(18);
    }

    /**
     * Icon-only like control: picks gostar_on or gostar_off by pCurtiu and gives pView the same
     * square white bordered box as estilizarAbrirSite.
     */
    public static void estilizarCurtirSemTexto(Context pContexto, View pView, ImageView pImagemCurtir, boolean pCurtiu)
    {
        if(pCurtiu)
            pImagemCurtir.setImageDrawable(alterarCorImagem(pContexto, R.drawable.gostar_on));
        else
            pImagemCurtir.setImageDrawable(alterarCorImagem(pContexto, R.drawable.gostar_off));

        GradientDrawable gdDefault = new GradientDrawable();
        gdDefault.setColor(pContexto.getResources().getColor(R.color.CorBranco));
        gdDefault.setStroke((int) (1 * pContexto.getResources().getDisplayMetrics().density), pContexto.getResources().getColor(R.color.CorBordaLinha));
        pView.setBackgroundDrawable(gdDefault);
    }

    /**
     * Icon-only share control: the share icon is tinted through alterarCorImagem and sits on a
     * square white box with a 1 dp CorBordaLinha border.
     */
    public static void estilizarCompartilharSemTexto(Context pContexto, View pView, ImageView pImagemCompartilhar)
    {
        pImagemCompartilhar.setImageDrawable(alterarCorImagem(pContexto, R.drawable.share));

        GradientDrawable gdDefault = new GradientDrawable();
        gdDefault.setColor(pContexto.getResources().getColor(R.color.CorBranco));
        gdDefault.setStroke((int) (1 * pContexto.getResources().getDisplayMetrics().density), pContexto.getResources().getColor(R.color.CorBordaLinha));
        pView.setBackgroundDrawable(gdDefault);
    }

    /**
     * Timeline label in CorTextoClaro at 14 sp, left-aligned.
     */
    public static void estilizarTimelineInfo(Context pContexto, TextView pLabel, String pTexto)
    {
        EstilosApp.estilizarTextoFont(pContexto, pLabel, false);
        pLabel.setText(pTexto);
        pLabel.setTextColor(pContexto.getResources().getColor(R.color.CorTextoClaro));
        pLabel.setTextSize(C_Data_Tamanho - 2);

        pLabel.setGravity(Gravity.LEFT);
    }

    /**
     * Timeline value in CorTextoNormal at 16 sp, left-aligned.
     */
    public static void estilizarTimelineInfoValor(Context pContexto, TextView pLabel, String pTexto)
    {
        EstilosApp.estilizarTextoFont(pContexto, pLabel, false);
        pLabel.setText(pTexto);
        pLabel.setTextColor(pContexto.getResources().getColor(R.color.CorTextoNormal));
        pLabel.setTextSize(C_Fonte_Tamanho - 2);

        pLabel.setGravity(Gravity.LEFT);
    }

    /**
     * White, centered text at a literal 15 sp.
     */
    public static void estilizarBotoesVideoPropagandaTermino(Context pContexto, TextView pLabel, String pTexto)
    {
        EstilosApp.estilizarTextoFont(pContexto, pLabel, false);
        pLabel.setText(pTexto);
        pLabel.setTextColor(pContexto.getResources().getColor(R.color.CorBranco));
        pLabel.setTextSize(15);

        pLabel.setGravity(Gravity.CENTER);
    }
}
