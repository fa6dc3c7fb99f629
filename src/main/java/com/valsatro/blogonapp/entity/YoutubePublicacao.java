/*
 * Video entry plus static builders that turn YouTube Data API JSON replies into a
 * YoutubePublicacaoAdapter. buildAdapter and buildAdapterPesquisa collect only video IDs, from
 * playlist-item and search replies. buildAdapterFavoritos fills full entries from video details,
 * marks favorites from a locally stored comma-separated list and reformats date and duration.
 * buildUploads extracts a channel's uploads playlist ID. buildAdapter and buildAdapterFavoritos
 * end the list with an extra entry whose only field set is PaginacaoId, holding the next page
 * token.
 */
package com.valsatro.blogonapp.entity;

import android.content.Context;

import com.valsatro.blogonapp.util.InfosAplicativoLocal;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoutubePublicacao implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private String Id;
	private String Titulo;
	private String PaginacaoId;
	private String Imagem;
	private String Descricao;
	private String DataPublicacao;
	
	private String TempoDoVideo;
	private int QuantidadeVisualizacoes;
	private String Canal;
	
	private boolean Curtiu;
	
	private int TotalCurtidas;
	private int TotalComentarios;
	private boolean Favorito;
	
	private AcaoPrincipal AcaoPrincipal;
	
	public AcaoPrincipal getAcaoPrincipal() {
		return AcaoPrincipal;
	}
	public void setAcaoPrincipal(AcaoPrincipal acaoPrincipal) {
		AcaoPrincipal = acaoPrincipal;
	}
	
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	
	public String getTitulo() {
		return Titulo;
	}
	public void setTitulo(String titulo) {
		Titulo = titulo;
	}
	
	public String getPaginacaoId() {
		return PaginacaoId;
	}
	public void setPaginacaoId(String paginacaoId) {
		PaginacaoId = paginacaoId;
	}
	
	public String getImagem() {
		return Imagem;
	}
	public void setImagem(String imagem) {
		Imagem = imagem;
	}
	
	public String getDescricao() {
		return Descricao;
	}
	public void setDescricao(String descricao) {
		Descricao = descricao;
	}
	
	public String getDataPublicacao() {
		return DataPublicacao;
	}
	public void setDataPublicacao(String dataPublicacao) {
		DataPublicacao = dataPublicacao;
	}
	
	public boolean isFavorito() {
		return Favorito;
	}
	public void setFavorito(boolean favorito) {
		Favorito = favorito;
	}
	
	public String getTempoDoVideo() {
		return TempoDoVideo;
	}
	public void setTempoDoVideo(String tempoDoVideo) {
		TempoDoVideo = tempoDoVideo;
	}
	
	public int getQuantidadeVisualizacoes() {
		return QuantidadeVisualizacoes;
	}
	public void setQuantidadeVisualizacoes(int quantidadeVisualizacoes) {
		QuantidadeVisualizacoes = quantidadeVisualizacoes;
	}
	
	public boolean isCurtiu() {
		return Curtiu;
	}
	public void setCurtiu(boolean curtiu) {
		Curtiu = curtiu;
	}
	
	public int getTotalCurtidas() {
		return TotalCurtidas;
	}
	public void setTotalCurtidas(int totalCurtidas) {
		TotalCurtidas = totalCurtidas;
	}
	
	public int getTotalComentarios() {
		return TotalComentarios;
	}
	public void setTotalComentarios(int totalComentarios) {
		TotalComentarios = totalComentarios;
	}
	
	public String getCanal() {
		return Canal;
	}
	public void setCanal(String canal) {
		Canal = canal;
	}
	
	/**
	 * Each playlist item contributes only contentDetails.videoId. A JSON error stops the loop,
	 * keeping the items already added; when the reply has no nextPageToken, getString throws, so
	 * no paging entry is appended.
	 */
	public static YoutubePublicacaoAdapter buildAdapter(String pJsonArray, Context pContext, String pIdCanal){
		
		YoutubePublicacaoAdapter oRetorno = new YoutubePublicacaoAdapter(pContext, pIdCanal);
		
		try {
			
			JSONObject jsonLista = new JSONObject(pJsonArray);
			
			JSONArray array = jsonLista.getJSONArray("items");
			
			for (int i = 0; i < array.length(); i++) {
				
				JSONObject jsonObjeto = (JSONObject) array.get(i);
				
				YoutubePublicacao oObjeto = new YoutubePublicacao();
				
				oObjeto.setId(jsonObjeto.getJSONObject("contentDetails").getString("videoId"));
				
				oRetorno.add(oObjeto);
			}
			
			YoutubePublicacao oObjeto = new YoutubePublicacao();
			oObjeto.setPaginacaoId(new JSONObject(pJsonArray).getString("nextPageToken"));
			
			oRetorno.add(oObjeto);
			
		} catch (JSONException e) {

			e.printStackTrace();
		}
		
		return oRetorno;
	}
	
	/**
	 * Returns contentDetails.relatedPlaylists.uploads of the first item in "items"; the loop never
	 * reaches a second item. Returns "" when the list is empty or the JSON cannot be read.
	 */
	public static String buildUploads(String pJsonArray, Context pContext){
		
		try {
			
			JSONObject jsonLista = new JSONObject(pJsonArray);
			
			JSONArray array = jsonLista.getJSONArray("items");
			
			for (int i = 0; i < array.length(); i++) {
				
				JSONObject jsonObjeto = (JSONObject) array.get(i);
				
				return jsonObjeto.getJSONObject("contentDetails").getJSONObject("relatedPlaylists").getString("uploads");
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		
		return "";
	}
	
	public static YoutubePublicacaoAdapter buildAdapterFavoritos(String pJsonArray, Context pContext, String pIdCanal){
		
		YoutubePublicacaoAdapter oRetorno = new YoutubePublicacaoAdapter(pContext, pIdCanal);
		
		try {
			
			String[] favoritosArray = null;
			
			// Favorites are stored as comma-separated video IDs compared exactly, with no
			// trimming: from "a, b" the second entry is " b" and does not match "b".
			String favoritos = new InfosAplicativoLocal(pContext).obterYoutube_Favoritos();
			
			if(favoritos != null && !favoritos.isEmpty()){
				
				favoritosArray = favoritos.split(",");
			}
			
			JSONObject jsonLista = new JSONObject(pJsonArray);
			
			JSONArray array = jsonLista.getJSONArray("items");
			
			for (int i = 0; i < array.length(); i++) {
				
				JSONObject jsonObjeto = (JSONObject) array.get(i);
				
				YoutubePublicacao oObjeto = new YoutubePublicacao();
				
				oObjeto.setId(jsonObjeto.getString("id"));
				oObjeto.setTitulo(jsonObjeto.getJSONObject("snippet").getString("title"));
				oObjeto.setImagem(jsonObjeto.getJSONObject("snippet").getJSONObject("thumbnails").getJSONObject("high").getString("url"));
				oObjeto.setDescricao(jsonObjeto.getJSONObject("snippet").getString("description"));
				
				//Data Atual
				oObjeto.setDataPublicacao(jsonObjeto.getJSONObject("snippet").getString("publishedAt"));	
				
				// The pattern requires a fractional-seconds part; a timestamp without one throws
				// ParseException, which ends the whole loop. Trailing text such as a zone letter
				// is ignored by parse, and the output format uses the device's default time zone.
				DateFormat formatoDataGoogle = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
				
				formatoDataGoogle.setTimeZone(TimeZone.getTimeZone("UTC"));
				
				Date dataFormatada = formatoDataGoogle.parse(oObjeto.getDataPublicacao());
				
				DateFormat formatoDesejado = new SimpleDateFormat("dd.MM.yyyy");
				
				oObjeto.setDataPublicacao(formatoDesejado.format(dataFormatada));				
				
				oObjeto.setFavorito(false);
				
				//Favoritos
				if(favoritosArray != null && favoritosArray.length > 0){
					
					for(int j=0; j < favoritosArray.length; j++){
						
						if(oObjeto.getId().equals(favoritosArray[j])){
							
							oObjeto.setFavorito(true);
							break;
						}
					}
				}
				
				// viewCount is required and a missing one throws; likeCount and commentCount are
				// optional and stay 0 when absent.
				oObjeto.setQuantidadeVisualizacoes(jsonObjeto.getJSONObject("statistics").getInt("viewCount"));
				
				if(jsonObjeto.getJSONObject("statistics").has("likeCount")){
					
					oObjeto.setTotalCurtidas(jsonObjeto.getJSONObject("statistics").getInt("likeCount"));
				}
				
				if(jsonObjeto.getJSONObject("statistics").has("commentCount")){
					
					oObjeto.setTotalComentarios(jsonObjeto.getJSONObject("statistics").getInt("commentCount"));
				}
				
				//TempoDoVideo
				
				oObjeto.setTempoDoVideo(jsonObjeto.getJSONObject("contentDetails").getString("duration").replace("PT", ""));
				
				String tempo = oObjeto.getTempoDoVideo();
				
				int horas = 0, minutos = 0, segundos = 0;
				
				// Limit -1 keeps a trailing empty string, so "1H" splits into two parts and the
				// hour is read; with the default limit it would give one part and be skipped.
				String [] tempoArray = tempo.split("H", -1);
				
				if(tempoArray != null && tempoArray.length > 1 ){
					
					horas = Integer.valueOf(tempoArray[0]);
					
					tempo = tempoArray[1];
				}
				
				tempoArray = tempo.split("M", -1);
				
				if(tempoArray != null && tempoArray.length > 1 ){
					
					minutos = Integer.valueOf(tempoArray[0]);
					
					tempo = tempoArray[1];
				}
				
				if(tempo.indexOf("S") > -1){
					
					segundos = Integer.valueOf(tempo.replace("S", ""));
				}
				
				//Montar a string
				if(horas > 0){
					
					oObjeto.setTempoDoVideo(String.format("%02d:%02d:%02d", horas, minutos, segundos));
				}
				else{
					
					if(minutos > 0){
						
						oObjeto.setTempoDoVideo(String.format("%02d:%02d", minutos, segundos));
					}
					else{
						
						oObjeto.setTempoDoVideo(String.format("00:%02d", segundos));
					}
				}
			
				oRetorno.add(oObjeto);
			}
			
			YoutubePublicacao oObjeto = new YoutubePublicacao();
			oObjeto.setPaginacaoId(new JSONObject(pJsonArray).getString("nextPageToken"));
			
			oRetorno.add(oObjeto);
			
		} catch (JSONException e) {

			e.printStackTrace();
			
		} catch (ParseException e) {
			
			e.printStackTrace();
		}
		
		return oRetorno;
	}
	
	/**
	 * Search results hold the ID as an object with a videoId field; unlike the other builders, no
	 * paging entry is appended.
	 */
	public static YoutubePublicacaoAdapter buildAdapterPesquisa (String pJsonArray, Context pContext, String pIdCanal){
		
		YoutubePublicacaoAdapter oRetorno = new YoutubePublicacaoAdapter(pContext, pIdCanal);
		
		try {
			
			JSONObject jsonLista = new JSONObject(pJsonArray);
			
			JSONArray array = jsonLista.getJSONArray("items");
			
			for (int i = 0; i < array.length(); i++) {
				
				JSONObject jsonObjeto = (JSONObject) array.get(i);
				
				YoutubePublicacao oObjeto = new YoutubePublicacao();
				
				oObjeto.setId(jsonObjeto.getJSONObject("id").getString("videoId"));
				
				oRetorno.add(oObjeto);
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		
		return oRetorno;
	}
}
