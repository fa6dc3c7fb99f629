/*
 * Holds one user notification and turns a JSON response into a NotificacaoUsuarioAdapter ready for
 * display. buildLista reads the array stored under the method name followed by "Result". It copies
 * each field present in each element into a new object, then appends one blank item that the
 * adapter uses for its last cell. Fields missing from the JSON keep the Java defaults of 0, false
 * or null.
 */
package com.valsatro.blogonapp.entity;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificacaoUsuario {

	/**
	 * An Id of 0 marks a blank item, which the adapter renders as an empty View instead of a
	 * filled cell.
	 */
	private int Id;
	private long IdNotificacao;
	private String MensagemNotificacao;
	private boolean Lida;
	/**
	 * Of these time parts, the adapter passes Dias, Horas and Minutos to
	 * ComumHelper.MontarStringTempoAbreviado.
	 */
	private int Segundos;
	private int Minutos;
	private int Horas;
	private int Dias;
	private long IdUsuario;
	private String Login;
	private String Nome;
	private String SobreNome;
	private String ImagemPerfil;
	private long IdAcaoUsuario;
	private int IdPublicacao;
	private int IdAplicacao;
	private String ImagemPublicacao;
	private String Comentario;
	

	public int getId() {
		return Id;
	}

	public void setId(int pId) {
		Id = pId;
	}

	public long getIdNotificacao() {
		return IdNotificacao;
	}

	public void setIdNotificacao(long pIdNotificacao) {
		IdNotificacao = pIdNotificacao;
	}

	public String getMensagemNotificacao() {
		return MensagemNotificacao;
	}

	public void setMensagemNotificacao(String pMensagemNotificacao) {
		MensagemNotificacao = pMensagemNotificacao;
	}

	public boolean isLida() {
		return Lida;
	}

	public void setLida(boolean pLida) {
		Lida = pLida;
	}

	public int getSegundos() {
		return Segundos;
	}

	public void setSegundos(int pSegundos) {
		Segundos = pSegundos;
	}

	public int getMinutos() {
		return Minutos;
	}

	public void setMinutos(int pMinutos) {
		Minutos = pMinutos;
	}

	public int getHoras() {
		return Horas;
	}

	public void setHoras(int pHoras) {
		Horas = pHoras;
	}

	public int getDias() {
		return Dias;
	}

	public void setDias(int pDias) {
		Dias = pDias;
	}

	public long getIdUsuario() {
		return IdUsuario;
	}

	public void setIdUsuario(long pIdUsuario) {
		IdUsuario = pIdUsuario;
	}

	public String getLogin() {
		return Login;
	}

	public void setLogin(String pLogin) {
		Login = pLogin;
	}

	public String getNome() {
		return Nome;
	}

	public void setNome(String pNome) {
		Nome = pNome;
	}

	public String getSobreNome() {
		return SobreNome;
	}

	public void setSobreNome(String pSobreNome) {
		SobreNome = pSobreNome;
	}

	public String getImagemPerfil() {
		return ImagemPerfil;
	}

	public void setImagemPerfil(String pImagemPerfil) {
		ImagemPerfil = pImagemPerfil;
	}

	public long getIdAcaoUsuario() {
		return IdAcaoUsuario;
	}

	public void setIdAcaoUsuario(long pIdAcaoUsuario) {
		IdAcaoUsuario = pIdAcaoUsuario;
	}

	public int getIdPublicacao() {
		return IdPublicacao;
	}

	public void setIdPublicacao(int pIdPublicacao) {
		IdPublicacao = pIdPublicacao;
	}

	public int getIdAplicacao() {
		return IdAplicacao;
	}

	public void setIdAplicacao(int pIdAplicacao) {
		IdAplicacao = pIdAplicacao;
	}

	public String getImagemPublicacao() {
		return ImagemPublicacao;
	}

	public void setImagemPublicacao(String pImagemPublicacao) {
		ImagemPublicacao = pImagemPublicacao;
	}

	public String getComentario() {
		return Comentario;
	}

	public void setComentario(String pComentario) {
		Comentario = pComentario;
	}

	/**
	 * Example: with pNomeMetodo "Obter" the array is read from key "ObterResult". Three entries
	 * yield an adapter with four items. A missing key, invalid JSON or an empty array returns
	 * null, so callers must handle null.
	 */
	public static NotificacaoUsuarioAdapter buildLista(String pJsonArray,
			Context pContext,String pNomeMetodo) {
		NotificacaoUsuarioAdapter oLista = null;

		try {
			JSONObject json_data = new JSONObject(pJsonArray);

			JSONArray jsonLista = json_data.getJSONArray(pNomeMetodo + "Result");

			if (jsonLista != null && jsonLista.length() > 0) {
				
				oLista = new NotificacaoUsuarioAdapter(pContext);
				
				// If an element fails to parse midway, the adapter already holds the earlier items
				// and is returned without the trailing blank item.
				for (int i = 0; i < jsonLista.length(); i++) {

					NotificacaoUsuario oObjeto = new NotificacaoUsuario();

					JSONObject jsonItem = jsonLista.getJSONObject(i);

					if (jsonItem.has("Id")) {
						oObjeto.setId(jsonItem.getInt("Id"));
					}

					if (jsonItem.has("IdNotificacao")) {
						oObjeto.setIdNotificacao(jsonItem.getInt("IdNotificacao"));
					}
					
					
					if (jsonItem.has("MensagemNotificacao")) {
						oObjeto.setMensagemNotificacao(jsonItem.getString("MensagemNotificacao"));
					}					
					
					if (jsonItem.has("Lida")) {
						oObjeto.setLida(jsonItem.getBoolean("Lida"));
					}					
					
					if (jsonItem.has("Segundos")) {
						oObjeto.setSegundos(jsonItem.getInt("Segundos"));
					}					
					
					if (jsonItem.has("Minutos")) {
						oObjeto.setMinutos(jsonItem.getInt("Minutos"));
					}					
					
					if (jsonItem.has("Horas")) {
						oObjeto.setHoras(jsonItem.getInt("Horas"));
					}					
					
					
					if (jsonItem.has("Dias")) {
						oObjeto.setDias(jsonItem.getInt("Dias"));
					}					
					
					
					if (jsonItem.has("IdUsuario")) {
						oObjeto.setIdUsuario(jsonItem.getInt("IdUsuario"));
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
					
					
					if (jsonItem.has("IdAcaoUsuario")) {
						oObjeto.setIdAcaoUsuario(jsonItem.getInt("IdAcaoUsuario"));
					}					
					

					if (jsonItem.has("IdPublicacao")) {
						oObjeto.setIdPublicacao(jsonItem.getInt("IdPublicacao"));
					}					

					

					if (jsonItem.has("IdAplicacao")) {
						oObjeto.setIdAplicacao(jsonItem.getInt("IdAplicacao"));
					}					

					
					
					if (jsonItem.has("ImagemPublicacao")) {
						oObjeto.setImagemPublicacao(jsonItem.getString("ImagemPublicacao"));
					}
					
					
					if (jsonItem.has("Comentario")) {
						oObjeto.setComentario(jsonItem.getString("Comentario"));
					}

					oLista.add(oObjeto);
				}
				
				
				// Empty trailing item used by the adapter as the last (pagination) cell
				NotificacaoUsuario oItemSemDados = new NotificacaoUsuario();
				// The blank item counts toward getCount. Example: 20 notifications plus this item
				// make 21, and 21 % 21 == 0, so the adapter shows the pagination cell.
				oLista.add(oItemSemDados);

			}

		} catch (JSONException e) {
			// Parse errors are only printed, so the caller sees either null or a partly filled
			// adapter.
			e.printStackTrace();
		}

		return oLista;
	}

}
