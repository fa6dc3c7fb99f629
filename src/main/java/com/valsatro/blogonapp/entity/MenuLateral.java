/*
 * Describes one menu entry: a value, text, icon resource id, selection flag, notification count,
 * module code and nav bar flag. The adapters read these fields to draw rows and to route clicks. A
 * static builder turns a JSON playlist list into a MenuDetalheAdapter whose values are the
 * playlist ids.
 */
package com.valsatro.blogonapp.entity;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuLateral {

    private String Valor;
    private String Texto;
    /**
     * A drawable resource id that MenuLateralAdapter tints through EstilosApp.alterarCorImagem.
     */
    private int Imagem;
    private boolean Selecionado;
    private int Notificacoes;
    /**
     * Compared with EnumModulo values in MenuLateralAdapter to choose what a tap does.
     */
    private int Modulo;
    private boolean ExibeBarraNavegacao;

    public boolean isExibeBarraNavegacao() {
        return ExibeBarraNavegacao;
    }

    public void setExibeBarraNavegacao(boolean exibeBarraNavegacao) {
        ExibeBarraNavegacao = exibeBarraNavegacao;
    }

    public String getValor() {
        return Valor;
    }

    public void setValor(String valor) {
        Valor = valor;
    }

    public String getTexto() {
        return Texto;
    }

    public void setTexto(String texto) {
        Texto = texto;
    }

    public int getImagem() {
        return Imagem;
    }

    public void setImagem(int imagem) {
        Imagem = imagem;
    }

    public boolean isSelecionado() {
        return Selecionado;
    }

    public void setSelecionado(boolean selecionado) {
        Selecionado = selecionado;
    }

    public int getNotificacoes() {
        return Notificacoes;
    }

    public void setNotificacoes(int notificacoes) {
        Notificacoes = notificacoes;
    }

    public int getModulo() {
        return Modulo;
    }

    public void setModulo(int modulo) {
        Modulo = modulo;
    }

    /**
     * Each entry in "items" supplies the value (id) and the text (snippet.title). An entry whose
     * contentDetails.itemCount is 0 is skipped. On a JSONException the loop stops, and the entries
     * added so far stay in the returned adapter.
     */
    public static MenuDetalheAdapter buildAdapterYoutube(String pJsonArray, Context pContext) {
        MenuDetalheAdapter oRetorno = new MenuDetalheAdapter(pContext);
        try {
            JSONObject oJsonObjeto = new JSONObject(pJsonArray);
            JSONArray jsonArray = oJsonObjeto.getJSONArray("items");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjeto = (JSONObject) jsonArray.get(i);
                MenuLateral oObjeto = new MenuLateral();
                oObjeto.setValor(jsonObjeto.getString("id"));
                JSONObject jsonObjetoSnippet = jsonObjeto.getJSONObject("snippet");
                oObjeto.setTexto(jsonObjetoSnippet.getString("title"));
                JSONObject jsonObjetoContentDetails = jsonObjeto.getJSONObject("contentDetails");

                //Retorna somente playlist diferentes de vazias
                if (jsonObjetoContentDetails.getInt("itemCount") > 0) {
                    oRetorno.add(oObjeto);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return oRetorno;
    }

}
