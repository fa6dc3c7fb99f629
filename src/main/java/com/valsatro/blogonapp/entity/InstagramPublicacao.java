/*
 * Holds one feed post and builds posts from JSON responses. buildAdapter walks the "data" array
 * into posts, then appends one extra record that carries only the next-page cursor and the
 * response "code", so the last item in the adapter it returns is that record and not a post.
 * buildObjeto parses a single post found under "data". Both catch JSONException, print it and
 * return whatever was built so far.
 */
package com.valsatro.blogonapp.entity;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstagramPublicacao implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Filled only on the trailing record from buildAdapter; parsed posts leave it null.
     */
    private String PaginacaoId;

    private String Id;
    private String UsuarioImagem;
    private String UsuarioUsername;
    private String DataPublicacao;
    private String Legenda;
    private String ImagemPequena;
    private String ImagemGrande;
    private String Video;
    /**
     * Stays false when "user_has_liked" is missing or null.
     */
    private boolean Curtiu;
    /**
     * Stays 0 when "likes" is missing or null.
     */
    private int Curtidas;

    /**
     * The adapter sizes the image and the video from these two fields; neither parser here sets
     * them, so they stay 0.0 until their setters are called.
     */
    private double Largura;
    private double Altura;
    /**
     * Copied from the top-level "code" field, on the trailing record only.
     */
    private String CodigoRetorno;

    public double getLargura() {
        return Largura;
    }
    public void setLargura(double largura) {
        Largura = largura;
    }
    public double getAltura() {
        return Altura;
    }
    public void setAltura(double altura) {
        Altura = altura;
    }

    public String getId() {
        return Id;
    }
    public void setId(String id) {
        Id = id;
    }
    public String getLegenda() {
        return Legenda;
    }
    public void setLegenda(String legenda) {
        Legenda = legenda;
    }
    public String getImagemPequena() {
        return ImagemPequena;
    }
    public void setImagemPequena(String imagemPequena) {
        ImagemPequena = imagemPequena;
    }
    public String getImagemGrande() {
        return ImagemGrande;
    }
    public void setImagemGrande(String imagemGrande) {
        ImagemGrande = imagemGrande;
    }
    public String getVideo() {
        return Video;
    }
    public void setVideo(String video) {
        Video = video;
    }
    public boolean isCurtiu() {
        return Curtiu;
    }
    public void setCurtiu(boolean curtiu) {
        Curtiu = curtiu;
    }
    public int getCurtidas() {
        return Curtidas;
    }
    public void setCurtidas(int curtidas) {
        Curtidas = curtidas;
    }
    public String getPaginacaoId() {
        return PaginacaoId;
    }
    public void setPaginacaoId(String paginacaoId) {
        PaginacaoId = paginacaoId;
    }
    public String getUsuarioImagem() {
        return UsuarioImagem;
    }
    public void setUsuarioImagem(String usuarioImagem) {
        UsuarioImagem = usuarioImagem;
    }
    public String getUsuarioUsername() {
        return UsuarioUsername;
    }
    public void setUsuarioUsername(String usuarioUsername) {
        UsuarioUsername = usuarioUsername;
    }

    public String getCodigoRetorno() {
        return CodigoRetorno;
    }
    public void setCodigoRetorno(String codigoRetorno) {
        CodigoRetorno = codigoRetorno;
    }

    public String getDataPublicacao() {
        return DataPublicacao;
    }
    public void setDataPublicacao(String dataPublicacao) {
        DataPublicacao = dataPublicacao;
    }

    /**
     * pHashtag chooses which pagination key supplies the cursor.
     */
    public static InstagramPublicacaoAdapter buildAdapter(String pJsonArray, Context pContext, boolean pHashtag){
        InstagramPublicacaoAdapter oRetorno = new InstagramPublicacaoAdapter(pContext);

        try {
            JSONObject jsonObjeto;
            JSONArray jsonArray;
            InstagramPublicacao oObjeto;

            // Malformed JSON throws here and is caught below, so the caller gets an adapter with
            // no items.
            JSONObject principal = new JSONObject(pJsonArray);

            if(principal != null){
                // data
                if(principal.has("data") && !principal.isNull("data")) {
                    jsonArray = principal.getJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each element must be a JSON object; the cast would fail otherwise.
                        jsonObjeto = (JSONObject) jsonArray.get(i);
                        oObjeto = new InstagramPublicacao();

                        // Id
                        oObjeto.setId(jsonObjeto.getString("id"));
                        // Imagem
                        oObjeto.setImagemPequena(jsonObjeto.getJSONObject("images").getJSONObject("low_resolution").getString("url"));
                        // The id and both image URLs are required: a missing key throws, ends the
                        // loop, and skips the trailing record, keeping the posts added so far.
                        oObjeto.setImagemGrande(jsonObjeto.getJSONObject("images").getJSONObject("standard_resolution").getString("url"));
                        // Curtiu
                        if(jsonObjeto.has("user_has_liked") && !jsonObjeto.isNull("user_has_liked"))
                            oObjeto.setCurtiu(jsonObjeto.getBoolean("user_has_liked"));
                        // Legenda
                        if(jsonObjeto.has("caption") && !jsonObjeto.isNull("caption"))
                            oObjeto.setLegenda(jsonObjeto.getJSONObject("caption").getString("text"));
                        // Video
                        if(jsonObjeto.has("videos") && !jsonObjeto.isNull("videos"))
                            oObjeto.setVideo(jsonObjeto.getJSONObject("videos").getJSONObject("low_resolution").getString("url"));
                        // Likes
                        if(jsonObjeto.has("likes") && !jsonObjeto.isNull("likes"))
                            oObjeto.setCurtidas(jsonObjeto.getJSONObject("likes").getInt("count"));
                        // Usuario
                        if(jsonObjeto.has("user") && !jsonObjeto.isNull("user")){
                            // Once "user" is present, both profile_picture and username are
                            // required.
                            oObjeto.setUsuarioImagem(jsonObjeto.getJSONObject("user").getString("profile_picture"));
                            oObjeto.setUsuarioUsername(jsonObjeto.getJSONObject("user").getString("username"));
                        }

                        oRetorno.add(oObjeto);
                    }
                }

                // The trailing record is built even when no pagination or code is present, so a
                // response without "data" still yields an adapter holding just this record.
                oObjeto = new InstagramPublicacao();

                // pagination
                if (principal.has("pagination") && !principal.isNull("pagination")) {
                    // Hashtag feeds take their cursor from "next_max_tag_id", other feeds from
                    // "next_max_id". The last page has no cursor, which leaves it null.
                    if(pHashtag)
                        oObjeto.setPaginacaoId(principal.getJSONObject("pagination").optString("next_max_tag_id", null));
                    else
                        oObjeto.setPaginacaoId(principal.getJSONObject("pagination").optString("next_max_id", null));
                }

                // The code is read as a string even when the JSON holds a number.
                if(principal.has("code") && !principal.isNull("code"))
                    oObjeto.setCodigoRetorno(principal.getString("code"));

                oRetorno.add(oObjeto);
            }

        } catch (JSONException e) {
            // The error is only printed; the partly filled adapter is still returned.
            e.printStackTrace();
        }

        return oRetorno;
    }

    public static InstagramPublicacao buildObjeto(String pJsonArray, Context pContext){
        InstagramPublicacao oObjeto = null;

        try {
            JSONObject jsonObjeto;

            JSONObject principal = new JSONObject(pJsonArray);
            // A missing or non-object "data" throws before the post is created, so null is
            // returned.
            jsonObjeto = principal.getJSONObject("data");
            oObjeto = new InstagramPublicacao();

            // Id
            oObjeto.setId(jsonObjeto.getString("id"));
            // Imagem
            oObjeto.setImagemPequena(jsonObjeto.getJSONObject("images").getJSONObject("low_resolution").getString("url"));
            oObjeto.setImagemGrande(jsonObjeto.getJSONObject("images").getJSONObject("standard_resolution").getString("url"));
            // Curtiu
            if(jsonObjeto.has("user_has_liked") && !jsonObjeto.isNull("user_has_liked"))
                oObjeto.setCurtiu(jsonObjeto.getBoolean("user_has_liked"));
            // Legenda
            if(jsonObjeto.has("caption") && !jsonObjeto.isNull("caption"))
                oObjeto.setLegenda(jsonObjeto.getJSONObject("caption").getString("text"));
            // Video
            if(jsonObjeto.has("videos") && !jsonObjeto.isNull("videos"))
                oObjeto.setVideo(jsonObjeto.getJSONObject("videos").getJSONObject("low_resolution").getString("url"));
            // Likes
            if(jsonObjeto.has("likes") && !jsonObjeto.isNull("likes"))
                oObjeto.setCurtidas(jsonObjeto.getJSONObject("likes").getInt("count"));
            // Usuario
            if(jsonObjeto.has("user") && !jsonObjeto.isNull("user")){
                oObjeto.setUsuarioImagem(jsonObjeto.getJSONObject("user").getString("profile_picture"));
                oObjeto.setUsuarioUsername(jsonObjeto.getJSONObject("user").getString("username"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Null when "data" was unusable; a partly filled post when a later required field was
        // missing.
        return oObjeto;
    }
}
