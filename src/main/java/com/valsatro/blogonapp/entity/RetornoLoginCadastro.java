/*
 * Holds the result of a login or sign-up call and builds it from a JSON reply. buildObjeto fills
 * every field present in the reply. When the reply carries a user id or name, it also records that
 * user through InfosAplicativoLocal as the logged-in user.
 */
package com.valsatro.blogonapp.entity;

import android.content.Context;

import com.valsatro.blogonapp.util.InfosAplicativoLocal;

import org.json.JSONException;
import org.json.JSONObject;

public class RetornoLoginCadastro {

	private int CodigoRetorno;
	private int IdUsuario;
	private String Nome;
	private String SobreNome;
	private String ImagemPerfil;
	private int IdAplicacao;
	private boolean PrimeiroAcesso;
	
	public int getCodigoRetorno() {
		return CodigoRetorno;
	}
	
	public void setCodigoRetorno(int codigoRetorno) {
		CodigoRetorno = codigoRetorno;
	}
	
	public int getIdUsuario() {
		return IdUsuario;
	}
	
	public void setIdUsuario(int idUsuario) {
		IdUsuario = idUsuario;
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
	
	public boolean isPrimeiroAcesso() {
		return PrimeiroAcesso;
	}

	public void setPrimeiroAcesso(boolean primeiroAcesso) {
		PrimeiroAcesso = primeiroAcesso;
	}
	
	/**
	 * The string is parsed as a JSON object, not an array. Keys that are absent keep their
	 * defaults (0, null or false). It returns null on any JSONException, such as malformed text, a
	 * missing result key or a value of the wrong type. In that case nothing is written to
	 * InfosAplicativoLocal, because those writes come after all fields are read.
	 */
	public static RetornoLoginCadastro buildObjeto(String pJsonArray, Context pContext, String pNomeMetodo) 
	{
		RetornoLoginCadastro oRetorno;
		
		try 
		{
			InfosAplicativoLocal oInfo = new InfosAplicativoLocal(pContext);
			
			JSONObject oJsonResultado = new JSONObject(pJsonArray);
			// The payload sits under the method name plus "Result": a pNomeMetodo of "Login" reads
			// the key "LoginResult".
			JSONObject jsonItem = oJsonResultado.getJSONObject(pNomeMetodo + "Result");	
			oRetorno = new RetornoLoginCadastro();
	
			if (jsonItem.has("CodigoRetorno")) oRetorno.setCodigoRetorno(jsonItem.getInt("CodigoRetorno"));
			if (jsonItem.has("IdUsuario")) oRetorno.setIdUsuario(jsonItem.getInt("IdUsuario"));
			if (jsonItem.has("Nome")) oRetorno.setNome(jsonItem.getString("Nome"));
			if (jsonItem.has("SobreNome")) oRetorno.setSobreNome(jsonItem.getString("SobreNome"));			
			if (jsonItem.has("ImagemPerfil")) oRetorno.setImagemPerfil(jsonItem.getString("ImagemPerfil"));
			if (jsonItem.has("IdAplicacao")) oRetorno.setIdAplicacao(jsonItem.getInt("IdAplicacao"));
			if (jsonItem.has("PrimeiroAcesso")) oRetorno.setPrimeiroAcesso(jsonItem.getBoolean("PrimeiroAcesso"));
			
			// Only a positive id is stored, so a reply without IdUsuario (left at 0) does not
			// overwrite the saved user.
			if (oRetorno.getIdUsuario() > 0) 
				oInfo.setarDesafios_IdUsuarioLogado(oRetorno.getIdUsuario());
			
			// The stored name is Nome and SobreNome joined by one space.
			if (oRetorno.getNome() != null && !oRetorno.getNome().isEmpty()) 
				oInfo.setarDesafios_NomeUsuarioLogado(oRetorno.getNome() + " " + oRetorno.getSobreNome());
		
		} catch (JSONException e) {
			e.printStackTrace();
			// Callers must check for null, since this is the only failure signal.
			oRetorno = null;
		}
		
		return oRetorno; 
	}	
}
