/*
 * Horizontal scroller of equal-width images that works out which image is current from the scroll
 * offset and redraws a row of dot indicators whenever that changes. setarControles must run before
 * scrolling, since it supplies the image width, page count, indicator container and the info
 * object that provides the highlight colour.
 */
package com.valsatro.blogonapp.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.valsatro.febatistacraft.R;

public class ScrollImagem extends HorizontalScrollView {


    private Context _context;

    public ScrollImagem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _context = context;
    }

    public ScrollImagem(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
    }

    public ScrollImagem(Context context) {
        super(context);
        _context = context;
    }

    InfosAplicativoLocal oInfo;
    private LinearLayout viewPaginacao;
    private int totalPaginas;
    private int paginaAtualImagem;
    private int larguraImagem;


    public void setarControles(LinearLayout pViewPaginacao, int pTotalPaginas, int pLarguraImagem) {
        viewPaginacao = pViewPaginacao;
        totalPaginas = pTotalPaginas;
        larguraImagem = pLarguraImagem;
        // Pages are 1-based, matching the i + 1 comparison in montarPaginador.
        paginaAtualImagem = 1;


        oInfo = new InfosAplicativoLocal(_context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {

        int paginaAntiga = paginaAtualImagem;

        // Offset by one and a half images so the page switches at the middle of each image
        int scrollX = l + (int) (larguraImagem * 1.5);
        // Example with 300px images: offset 0 gives 450 / 300 = page 1, and offset 150 gives 600 /
        // 300 = page 2.
        paginaAtualImagem = (scrollX / larguraImagem);

        // Only an offset below minus half an image width can yield less than one.
        if (paginaAtualImagem < 1) {
            paginaAtualImagem = 1;
        }

        // Indicators are rebuilt only on a page change, not on every scrolled pixel.
        if (paginaAntiga != paginaAtualImagem)
            montarPaginador();

        super.onScrollChanged(l, t, oldl, oldt);
    }

    private void montarPaginador() {
        // Every dot is recreated from scratch, so after this method the row holds exactly
        // totalPaginas children.
        viewPaginacao.removeAllViews();
        for (int i = 0; i < totalPaginas; i++) {
            final LinearLayout marcaPaginacao = new LinearLayout(_context);
            LinearLayout.LayoutParams marcaPaginacaoLayout = new LinearLayout.LayoutParams((int) (6 * getResources().getDisplayMetrics().density), (int) (6 * getResources().getDisplayMetrics().density));
            marcaPaginacaoLayout.setMargins(0, 0, (int) (5 * getResources().getDisplayMetrics().density), 0);
            marcaPaginacao.setLayoutParams(marcaPaginacaoLayout);
            GradientDrawable gdDefault = new GradientDrawable();
            if (paginaAtualImagem == (i + 1)) {
                gdDefault.setColor(Color.parseColor(oInfo.obterGeral_CorPrincipal()));
            } else {
                gdDefault.setColor(getResources().getColor(R.color.CorTextoClaro));
            }
            // A radius far larger than the 6dp size turns each square dot into a circle.
            gdDefault.setCornerRadius(1000);

            marcaPaginacao.setBackgroundDrawable(gdDefault);
            viewPaginacao.addView(marcaPaginacao);
        }
    }
}
