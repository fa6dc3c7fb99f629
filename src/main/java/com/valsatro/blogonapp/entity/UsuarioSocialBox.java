/*
 * Holds a user's profile and linked social account IDs, and builds one from a server JSON reply.
 * buildObjeto parses the reply text, takes the array stored under the key made of the method name
 * plus "Result", and passes its first element to preencherUsuarioSocialBox, which copies only the
 * keys that are present. IdAplicacao, the four social IDs and PrimeiroAcesso are never read from
 * JSON here; they change only through their setters.
 */
package com.valsatro.blogonapp.entity;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsuarioSocialBox {
	
	private int Id;
	private String Login;
	private String Email;
	private String Nome;
	private String SobreNome;
	private String ImagemPerfil;	
	private int IdAplicacao;
	private String Genero;
	
	private String IdFacebook;
	private String IdTwitter;
	private String IdGoogle;
	private String IdInstagram;
	
	private boolean PrimeiroAcesso;
	
	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}
	
	public String getLogin() {
		return Login;
	}
	public void setLogin(String login) {
		Login = login;
	}
	
	public String getEmail() {
		return Email;
	}
	public void setEmail(String email) {
		Email = email;
	}
	
	public String getNome() {
		return Nome;
	}
	public void setNome(String nome) {
		Nome = nome;
	}
	
	public String getSobreNome() {
		return SobreNome;
	}
	public void setSobreNome(String sobreNome) {
		SobreNome = sobreNome;
	}
	
	public String getImagemPerfil() {
		return ImagemPerfil;
	}
	public void setImagemPerfil(String imagemPerfil) {
		ImagemPerfil = imagemPerfil;
	}
	
	public int getIdAplicacao() {
		return IdAplicacao;
	}
	public void setIdAplicacao(int idAplicacao) {
		IdAplicacao = idAplicacao;
	}
	
	public String getGenero() {
		return Genero;
	}
	public void setGenero(String genero) {
		Genero = genero;
	}	
	
	public String getIdFacebook() {
		return IdFacebook;
	}
	public void setIdFacebook(String idFacebook) {
		IdFacebook = idFacebook;
	}
	
	public String getIdTwitter() {
		return IdTwitter;
	}
	public void setIdTwitter(String idTwitter) {
		IdTwitter = idTwitter;
	}
	
	public String getIdGoogle() {
		return IdGoogle;
	}
	public void setIdGoogle(String idGoogle) {
		IdGoogle = idGoogle;
	}
	
	public String getIdInstagram() {
		return IdInstagram;
	}
	public void setIdInstagram(String idInstagram) {
		IdInstagram = idInstagram;
	}
	
	public boolean isPrimeiroAcesso() {
		return PrimeiroAcesso;
	}
	public void setPrimeiroAcesso(boolean primeiroAcesso) {
		PrimeiroAcesso = primeiroAcesso;
	}
	
	/**
	 * Copies Id, Email, Login, Nome, SobreNome, ImagemPerfil and Genero when their keys exist; an
	 * absent key leaves the field at its default (0 or null). If a present key holds a value that
	 * cannot be converted, the JSONException is printed and the partly filled object is still
	 * returned, with every field after the failing key left unset.
	 */
	public static UsuarioSocialBox preencherUsuarioSocialBox(JSONObject jsonItem){
		
		UsuarioSocialBox oObjeto = new UsuarioSocialBox();	
		
		try {
			
			if (jsonItem.has("Id")) {
				oObjeto.setId(jsonItem.getInt("Id"));
			}
			
			if (jsonItem.has("Email")) {
				oObjeto.setEmail(jsonItem.getString("Email"));
			}	
			
			if (jsonItem.has("Login")) {
				oObjeto.setLogin(jsonItem.getString("Login"));
			}
			
			if (jsonItem.has("Nome")) {
				oObjeto.setNome(jsonItem.getString("Nome"));
			}
			
			if (jsonItem.has("SobreNome")) {
				oObjeto.setSobreNome(jsonItem.getString("SobreNome"));
			}
			
			if (jsonItem.has("ImagemPerfil")) {
				oObjeto.setImagemPerfil(jsonItem.getString("ImagemPerfil"));
			}
			
			if (jsonItem.has("Genero")) {
				oObjeto.setGenero(jsonItem.getString("Genero"));
			}
			
		} catch (JSONException e) {
			
			e.printStackTrace();
		}	
		
		return oObjeto;
	}
	
	/**
	 * pJsonArray is the text of a JSON object, not an array: with pNomeMetodo "Login" the list is
	 * read from key "LoginResult". Only the first element is used and any others are ignored.
	 * Returns null when the list is empty or when parsing fails (malformed text, missing key);
	 * pContext is not read.
	 */
	public static UsuarioSocialBox buildObjeto(String pJsonArray, Context pContext, String pNomeMetodo) {            
		
		UsuarioSocialBox oObjeto = null;
		
		try {
			
            JSONArray oLista =  new JSONObject(pJsonArray).getJSONArray(pNomeMetodo + "Result");

            // getJSONArray throws on a missing key rather than returning null, so in practice the
            // length check is what skips an empty list.
            if (oLista != null && oLista.length() > 0){
            	
                oObjeto = preencherUsuarioSocialBox(oLista.getJSONObject(0));
            }                    

		} catch (JSONException e) {

			e.printStackTrace();
		}
		
        return oObjeto;
    }
}
