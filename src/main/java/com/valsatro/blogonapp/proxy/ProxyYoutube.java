/*
 * Wraps YouTube Data API calls for one channel id. Each public method builds a query path with the
 * stored API key or the user's access token, sends it through the inherited service call, and
 * turns the JSON reply into adapters or entities for the UI. Authenticated methods read the stored
 * token, call VerificarTokenValido so an expired token can be refreshed, and then read it again.
 * Tokens, expiry, the likes playlist id and the liked video ids are all shared through the
 * InfosAplicativoLocal instance. ObterGravarInfosToken has to run after an authorization code is
 * received, so later calls have a token and a refresh token to use.
 */
package com.valsatro.blogonapp.proxy;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.valsatro.blogonapp.entity.AcaoPrincipal;
import com.valsatro.blogonapp.entity.Comentario;
import com.valsatro.blogonapp.entity.ComentarioAdapter;
import com.valsatro.blogonapp.entity.MenuDetalheAdapter;
import com.valsatro.blogonapp.entity.MenuLateral;
import com.valsatro.blogonapp.entity.YoutubePublicacao;
import com.valsatro.blogonapp.entity.YoutubePublicacaoAdapter;
import com.valsatro.blogonapp.util.ComumHelper;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProxyYoutube extends Proxy{
	//Propriedades
	private InfosAplicativoLocal oInfo;
	/**
	 * Channel id fixed at construction; it is used in the channel, playlist, search, comment and
	 * subscription calls and passed to the entity builders.
	 */
	private String idCanal;
	
	//Métodos
	public ProxyYoutube(Context pContexto, String pIdCanal) {
		super(pContexto);
		// Built from the same context as the base proxy, so every method here reads and writes the
		// same stored keys, tokens and cached ids.
		oInfo = new InfosAplicativoLocal(pContexto);
		this.idCanal = pIdCanal;
	}
	
	/**
	 * Without a stored token nothing is requested. With mine=true the reply describes the token
	 * owner's own channel, and googlePlusUserId is taken from the first item's contentDetails.
	 * Missing fields raise a JSONException, which is caught, and nothing is stored.
	 */
	public void ObterIdUsuarioGoogle() {
		String token = oInfo.obterYoutube_TokenUsuario();
		if(token != null && !token.isEmpty()) {
			VerificarTokenValido();
			// Read again because VerificarTokenValido may have stored a new access token. Skipping
			// this would send the expired one.
			token = oInfo.obterYoutube_TokenUsuario();
			
			//Invoca método do serviço
			String retorno = efetuarChamadaServicoYoutube("channels?part=contentDetails&mine=true&access_token=" + token, "GET");
			if(retorno != null && !retorno.isEmpty()) {
				  JSONArray jsonArray;
				try {
					jsonArray = new JSONObject(retorno).getJSONArray("items");
					if(jsonArray.length() > 0) {
						JSONObject jsonObjeto;
						jsonObjeto = (JSONObject)jsonArray.get(0);
						oInfo.setarGeral_IdUsuarioLogadoGoogle(jsonObjeto.getJSONObject("contentDetails").getString("googlePlusUserId"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Public channel lookup by id using only the API key. Parsing the reply, including a null or
	 * empty one, is left to YoutubePublicacao.buildUploads.
	 */
	public String ObterListaUploads() {
		String apiKey = oInfo.obterYoutube_ApiKey();

		//Invoca método do serviço
		String retorno = efetuarChamadaServicoYoutube("channels?part=contentDetails&id=" + idCanal + "&key="+ apiKey, "GET");
		
		//Tratar informações
		return YoutubePublicacao.buildUploads(retorno, getContexto());
	}
	
	/**
	 * Fetches one page of a playlist and then fills in full details through ObterInfoDetalhada.
	 * When pTodosItens is true a page holds 5 items; otherwise it holds 1.
	 */
	public YoutubePublicacaoAdapter ObterListaVideos(String pPlaylistId, String pPaginacaoId, boolean pTodosItens) {
		int quantidadeRegistros;
		if(pTodosItens) {
			quantidadeRegistros = 5;
		}
		else {
			quantidadeRegistros = 1;
		}
		String apiKey = oInfo.obterYoutube_ApiKey();

		//Invoca método do serviço
		String retorno;
		// An empty pagination id asks for the first page. Any other value is sent as pageToken.
		// pPaginacaoId must not be null, since isEmpty is called on it.
		if(pPaginacaoId.isEmpty()) {
			retorno = efetuarChamadaServicoYoutube("playlistItems?part=snippet,contentDetails&playlistId=" + pPlaylistId + "&key=" + apiKey + "&maxResults=" + String.valueOf(quantidadeRegistros), "GET");
		}
		else {
			retorno = efetuarChamadaServicoYoutube("playlistItems?part=snippet,contentDetails&playlistId=" + pPlaylistId + "&key=" + apiKey + "&pageToken=" + pPaginacaoId + "&maxResults=" + String.valueOf(quantidadeRegistros), "GET");
		}
		
	  	// The toast goes through runOnUiThread so it is shown on the UI thread whichever thread
	  	// runs this, which requires the context to be an Activity. Execution does not stop here:
	  	// the empty reply is still handed to the builder below.
	  	if(retorno == null || retorno.length() == 0)
	  	{
	  		((Activity) getContexto()).runOnUiThread(new Runnable() {
				public void run() {
					ComumHelper.ExibirMensagemRapida(getContexto(), getContexto().getString(R.string.Msg_Erro), Toast.LENGTH_LONG);
				}
			});
	  	}

	  	YoutubePublicacaoAdapter colecaoRetorno = YoutubePublicacao.buildAdapter(retorno, getContexto(), idCanal);
	  	colecaoRetorno = ObterInfoDetalhada(colecaoRetorno);
	  	return colecaoRetorno;
	}
	
	/**
	 * Joins the non-empty ids into one comma list and sends a single videos call. For items "a",
	 * "" and "b" this gives "a,b". A null or empty collection is returned unchanged, with no call
	 * made.
	 */
	public YoutubePublicacaoAdapter ObterInfoDetalhada(YoutubePublicacaoAdapter pColecao) {
		String apiKey = oInfo.obterYoutube_ApiKey();
		String ids = "";
		if(pColecao != null && pColecao.getCount() > 0) {
			for(int i = 0; i < pColecao.getCount(); i++) {
				if(pColecao.getItem(i).getId() != null && !pColecao.getItem(i).getId().isEmpty()) {
					if(ids.isEmpty()) {
						ids = pColecao.getItem(i).getId();
					}
					else {
						ids += "," + pColecao.getItem(i).getId();
					}
				}
			}

			//Invoca método do serviço
		  	String retorno = efetuarChamadaServicoYoutube("videos?part=snippet,contentDetails,statistics&id=" + ids + "&key=" + apiKey, "GET");

		  	//Tratar informações
		  	YoutubePublicacaoAdapter colecaoRetorno = YoutubePublicacao.buildAdapterFavoritos(retorno, getContexto(), idCanal);

		  	// Like flags are set only when the detailed list has items. ObterListaLikes runs first
		  	// so the likes playlist id is stored when a token exists. Each flag then comes from
		  	// VerificarCurtiuVideo, checked against the stored liked ids.
		  	if(colecaoRetorno != null && colecaoRetorno.getCount() > 0) {
		  		//Verificar likes
		  		ObterListaLikes();
		  		for(int i = 0; i < colecaoRetorno.getCount(); i++) {
					if(colecaoRetorno.getItem(i).getId() != null && !colecaoRetorno.getItem(i).getId().isEmpty()) {
						colecaoRetorno.getItem(i).setCurtiu(VerificarCurtiuVideo(colecaoRetorno.getItem(i).getId()));
					}
				}
		  	}
		  	
		  	//Recuperar quantidades de paginação
		  	if(pColecao.getItem(pColecao.getCount() - 1).getId() == null || pColecao.getItem(pColecao.getCount() - 1).getId().isEmpty()) {
		  		// An input whose last item has no id carries the paging data, and that item is
		  		// appended to the end of the detailed list. For input [v1, v2, marker] the ids are
		  		// "v1,v2" and the result is [d1, d2, marker]. If the detailed list came back
		  		// empty, the marker is dropped.
		  		if(colecaoRetorno != null && colecaoRetorno.getCount() > 0) {
		  			colecaoRetorno.add(pColecao.getItem(pColecao.getCount() - 1));
		  		}
		  	}

		  	return colecaoRetorno;
		}
		else {
			return pColecao;
		}
	}
	
	/**
	 * pIds must already be a comma-separated id list, and it is sent as is. Items are marked liked
	 * the same way as in ObterInfoDetalhada, but no paging item is carried over.
	 */
	public YoutubePublicacaoAdapter ObterFavoritos(String pIds) {
		String apiKey = oInfo.obterYoutube_ApiKey();

		//Invoca método do serviço
		String retorno = efetuarChamadaServicoYoutube("videos?part=snippet,contentDetails,statistics&id=" + pIds + "&key="+ apiKey, "GET");
		
		//Tratar informações
		YoutubePublicacaoAdapter colecaoRetorno = YoutubePublicacao.buildAdapterFavoritos(retorno, getContexto(), idCanal);
		
		if(colecaoRetorno != null && colecaoRetorno.getCount() > 0) {
			//Verificar likes
			ObterListaLikes();
			for(int i = 0; i < colecaoRetorno.getCount(); i++) {
				if(colecaoRetorno.getItem(i).getId() != null && !colecaoRetorno.getItem(i).getId().isEmpty()) {
					colecaoRetorno.getItem(i).setCurtiu(VerificarCurtiuVideo(colecaoRetorno.getItem(i).getId()));
				}
			}
		}
		
		return colecaoRetorno;
	}
	
	/**
	 * Requests up to 50 of the channel's playlists. It then inserts two fixed entries, so the
	 * final order is Uploads, favorites, then the fetched playlists.
	 */
	public MenuDetalheAdapter ObterListas() {
		int quantidadeRegistros = 50;
		String apiKey = oInfo.obterYoutube_ApiKey();

		//Invoca método do serviço
		String retorno = efetuarChamadaServicoYoutube("playlists?part=id,snippet,contentDetails&channelId=" + idCanal + "&key=" + apiKey + "&maxResults=" + String.valueOf(quantidadeRegistros), "GET");
		
		//Tratar informações
		MenuDetalheAdapter oRetornoLista = MenuLateral.buildAdapterYoutube(retorno, getContexto());
		
		//Inserir menu inicial
		MenuLateral oMenuUploads = new MenuLateral();
		oMenuUploads.setTexto("Uploads");
		// An empty value marks the uploads entry, while "favoritos" marks the favorites entry.
		// Code that reads these menu values tells the two apart by these strings.
		oMenuUploads.setValor("");
		oRetornoLista.insert(oMenuUploads, 0);
		
		//Inserir menu favoritos
		MenuLateral oMenuFavoritos = new MenuLateral();
		oMenuFavoritos.setTexto(getContexto().getString(R.string.MeusFavoritos));
		oMenuFavoritos.setValor("favoritos");
		// Inserted at index 1 after Uploads takes index 0, so favorites always sits second.
		oRetornoLista.insert(oMenuFavoritos, 1);
		
		return oRetornoLista;
	}
	
	/**
	 * Fetches 20 top-level comment threads per page as plain text. Paging works the same way as in
	 * ObterListaVideos, and pPaginacaoId must not be null.
	 */
	public ComentarioAdapter ObterComentarios(String pIdVideo, String pPaginacaoId) {
		int quantidadeRegistros = 20;
		String apiKey = oInfo.obterYoutube_ApiKey();

		//Invoca método do serviço
		String retorno;
		if(pPaginacaoId.isEmpty()) {
			retorno = efetuarChamadaServicoYoutube("commentThreads?part=snippet&videoId=" + pIdVideo + "&textFormat=plainText&key=" + apiKey + "&maxResults=" + String.valueOf(quantidadeRegistros), "GET");
		}
		else {
			retorno = efetuarChamadaServicoYoutube("commentThreads?part=snippet&videoId=" + pIdVideo + "&textFormat=plainText&key=" + apiKey + "&pageToken=" + pPaginacaoId + "&maxResults=" + String.valueOf(quantidadeRegistros), "GET");
		}

	  	if(retorno == null || retorno.length() == 0)
	  	{
	  		((Activity) getContexto()).runOnUiThread(new Runnable() {
				public void run() {
					ComumHelper.ExibirMensagemRapida(getContexto(), getContexto().getString(R.string.Msg_Erro), Toast.LENGTH_LONG);
				}
			});
	  	}
	  	
	  	Log.d("retorno - comentarios",retorno);
		//Tratar informações
		ComentarioAdapter colecaoRetorno = Comentario.buildAdapterYoutubeComentario(retorno, getContexto());

		return colecaoRetorno;
	}
	
	/**
	 * Fetches 20 replies per page for one parent comment id, using the same paging and empty-reply
	 * handling as ObterComentarios.
	 */
	public ComentarioAdapter ObterRespostas(String pIdComentario, String pPaginacaoId) {
		int quantidadeRegistros = 20;
		String apiKey = oInfo.obterYoutube_ApiKey();

		//Invoca método do serviço
		String retorno;
		if(pPaginacaoId.isEmpty()) {
			retorno = efetuarChamadaServicoYoutube("comments?part=snippet&parentId=" + pIdComentario + "&textFormat=plainText&key=" + apiKey + "&maxResults=" + String.valueOf(quantidadeRegistros), "GET");
		}
		else {
			retorno = efetuarChamadaServicoYoutube("comments?part=snippet&parentId=" + pIdComentario + "&textFormat=plainText&key=" + apiKey + "&pageToken=" + pPaginacaoId + "&maxResults=" + String.valueOf(quantidadeRegistros), "GET");
		}

	  	if(retorno == null || retorno.length() == 0)
	  	{
	  		((Activity) getContexto()).runOnUiThread(new Runnable() {
				public void run() {
					ComumHelper.ExibirMensagemRapida(getContexto(), getContexto().getString(R.string.Msg_Erro), Toast.LENGTH_LONG);
				}
			});
	  	}
		
	  	Log.d("retorno - respostas",retorno);
		//Tratar informações
		ComentarioAdapter colecaoRetorno = Comentario.buildAdapterYoutubeResposta(retorno, getContexto());

		return colecaoRetorno;
	}
	
	/**
	 * Posts a new top-level comment on pIdVideo for this channel. Nothing is sent without a stored
	 * token, and the reply is only logged.
	 */
	public void Comentar(String pIdVideo, String pComentario) {
		String accessToken = oInfo.obterYoutube_TokenUsuario();
		
		if(accessToken != null && !accessToken.isEmpty()) {
			VerificarTokenValido();
			accessToken = oInfo.obterYoutube_TokenUsuario();
			
			//Invoca método do serviço
			String retorno = efetuarChamadaServicoYoutube("commentThreads?part=snippet&access_token=" + accessToken, "POST", "{\"snippet\": {\"channelId\": \"" + idCanal + "\",\"videoId\": \"" + pIdVideo + "\",\"topLevelComment\": {\"snippet\": {\"textOriginal\": " + JSONObject.quote(pComentario) + "}}}}");
			Log.d("retorno - comentar",retorno);
		}
	}
	
	/**
	 * Posts a reply under pIdComentario, with the text escaped through JSONObject.quote. Nothing
	 * is sent without a stored token.
	 */
	public void Responder(String pIdComentario, String pResposta) {
		String accessToken = oInfo.obterYoutube_TokenUsuario();

		if(accessToken != null && !accessToken.isEmpty()) {
			VerificarTokenValido();
			accessToken = oInfo.obterYoutube_TokenUsuario();
			
			//Invoca método do serviço
			String retorno = efetuarChamadaServicoYoutube("comments?part=snippet&access_token=" + accessToken, "POST", "{\"snippet\": {\"parentId\": \"" + pIdComentario + "\",\"textOriginal\": " + JSONObject.quote(pResposta) + "}}");
			Log.d("retorno - repsonder",retorno);
		}
	}
	
	/**
	 * Lists the user's subscriptions filtered to this channel, and any returned item means the
	 * user is subscribed. It returns false when there is no token, when the items list is empty,
	 * or when parsing fails.
	 */
	public boolean VerificarInscritoCanal() {
		boolean inscrito = false;
		
		String accessToken = oInfo.obterYoutube_TokenUsuario();
		
		if(accessToken != null && !accessToken.isEmpty()) {
			VerificarTokenValido();
			accessToken = oInfo.obterYoutube_TokenUsuario();
			
			//Invoca método do serviço
			String retorno = efetuarChamadaServicoYoutube("subscriptions?part=id,snippet,contentDetails&mine=true&forChannelId=" + idCanal + "&access_token=" + accessToken + "&maxResults=50", "GET");
			try {
				JSONArray jsonArray = new JSONObject(retorno).getJSONArray("items");
				if(jsonArray != null && jsonArray.length() > 0) {
					inscrito = true;
				}
			} 
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return inscrito;
	}
	
	/**
	 * Subscribes the token owner to idCanal with a POST to subscriptions. Without a stored token
	 * nothing is sent.
	 */
	public void InscreverCanal() {
		String accessToken = oInfo.obterYoutube_TokenUsuario();
		
		if(accessToken != null && !accessToken.isEmpty()) {
			VerificarTokenValido();
			accessToken = oInfo.obterYoutube_TokenUsuario();
			//Invoca método do serviço
			String retorno = efetuarChamadaServicoYoutube("subscriptions?part=snippet&access_token=" + accessToken, "POST", "{\"snippet\":{\"resourceId\":{\"channelId\":\"" + idCanal + "\"}}}");
			
			Log.d("retorno - inscrever",retorno);
		}
	}
	
	/**
	 * Exchanges an authorization code for tokens with a form-encoded POST to the URL in the
	 * youtube_auth_token string resource. access_token, refresh_token and expires_in are each
	 * stored only when present and non-null, so a missing field leaves the earlier stored value in
	 * place.
	 */
	public void ObterGravarInfosToken(String pCodigo) {
		String clientId = oInfo.obterYoutube_ClientId();
		String clientSecret = oInfo.obterYoutube_ClientSecret();
		String redirectUri = oInfo.obterYoutube_RedirectUri();
		
		//Invoca método do serviço
		String urlAuthToken = super.getContexto().getString(R.string.youtube_auth_token);
		String retorno = efetuarChamadaTokenYoutube(urlAuthToken, "POST", "code=" + pCodigo + "&client_id=" + clientId + "&client_secret=" + clientSecret + "&redirect_uri=" + redirectUri + "&grant_type=authorization_code");

		//Tratar informações
		if(retorno != null && !retorno.isEmpty()) {
			JSONObject objeto;
			try {
				objeto = new JSONObject(retorno);
				if(objeto != null) {
					//Pegar token
					if(objeto.has("access_token") && !objeto.isNull("access_token")) {
						//Salvar nas preferências
						oInfo.setarYoutube_TokenUsuario(objeto.getString("access_token"));
					}
					//Pegar refresh token
					if(objeto.has("refresh_token") && !objeto.isNull("refresh_token")) {
						//Salvar nas preferências
						oInfo.setarYoutube_TokenRefresh(objeto.getString("refresh_token"));
					}
					//Pegar informação de expiração token
					if(objeto.has("expires_in") && !objeto.isNull("expires_in")) {
						// Expiry is stored as an absolute local time: now plus expires_in seconds,
						// in the format "yyyy-MM-dd HH:mm:ss". For example, 10:00:00 with
						// expires_in 3600 is stored as 11:00:00. VerificarTokenValido parses this
						// exact format.
						int expiraEmSegundos = objeto.getInt("expires_in");
						Date dataAtual = Calendar.getInstance().getTime();
						Calendar calendario = Calendar.getInstance();
						calendario.setTime(dataAtual);
						calendario.add(Calendar.SECOND, expiraEmSegundos);
						DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						oInfo.setarYoutube_ExpiraEm(inputFormat.format(calendario.getTime()));
						Log.d("expires_in",inputFormat.format(calendario.getTime()));
					}
				}
			} 
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Refreshes the access token only when a stored expiry exists and is earlier than now. A
	 * missing expiry does nothing. A value that does not parse with the format used in
	 * ObterGravarInfosToken ends in a caught ParseException, and nothing changes.
	 */
	public void VerificarTokenValido() {
		Date dataAtual = Calendar.getInstance().getTime();
		DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dataExpiraEmYoutubeString = oInfo.obterYoutube_ExpiraEm();
		if(dataExpiraEmYoutubeString != null && !dataExpiraEmYoutubeString.isEmpty()) {
			try {
				Date dataExpiraEmYoutube = inputFormat.parse(dataExpiraEmYoutubeString);
				// before is strict, so a token whose expiry equals the current second is still
				// used as is.
				if(dataExpiraEmYoutube.before(dataAtual)) {
					Log.d("expirado","entrou");
					String clientId = oInfo.obterYoutube_ClientId();
					String clientSecret = oInfo.obterYoutube_ClientSecret();
					String refreshToken = oInfo.obterYoutube_TokenRefresh();
					
					//Invoca método do serviço
					String urlAuthToken = super.getContexto().getString(R.string.youtube_auth_token);
					// The refresh grant sends the stored refresh token. Only access_token and
					// expires_in are read back, so the stored refresh token stays the same.
					String retorno = efetuarChamadaTokenYoutube(urlAuthToken, "POST", "client_id=" + clientId + "&client_secret=" + clientSecret + "&refresh_token=" + refreshToken + "&grant_type=refresh_token");

					//Tratar informações
					if(retorno != null && !retorno.isEmpty()) {
						JSONObject objeto;
						try {
							objeto = new JSONObject(retorno);
							if(objeto != null) {
								//Pegar token
								if(objeto.has("access_token") && !objeto.isNull("access_token")) {
									//Salvar nas preferências
									oInfo.setarYoutube_TokenUsuario(objeto.getString("access_token"));
								}
								//Pegar informação de expiração token
								if(objeto.has("expires_in") && !objeto.isNull("expires_in")) {
									int expiraEmSegundos = objeto.getInt("expires_in");
									Date dataAtualExpira = Calendar.getInstance().getTime();
									Calendar calendario = Calendar.getInstance();
									calendario.setTime(dataAtualExpira);
									calendario.add(Calendar.SECOND, expiraEmSegundos);
									// Reuses the same formatter, so the new expiry stays parseable
									// on the next check.
									oInfo.setarYoutube_ExpiraEm(inputFormat.format(calendario.getTime()));
								}
							}
						} 
						catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Finds and caches the id of the user's likes playlist. It calls the API only when no id is
	 * stored yet and a token exists. It stores the first item whose
	 * contentDetails.relatedPlaylists has a non-null likes entry, then stops. A missing
	 * relatedPlaylists raises a caught JSONException, which ends the scan.
	 */
	public void ObterListaLikes() {
		String apiKey = oInfo.obterYoutube_ApiKey();
		String playListLikes = oInfo.obterYoutube_PlaylistLikes();
		
		if(playListLikes == null || playListLikes.isEmpty()) {
			String accessToken = oInfo.obterYoutube_TokenUsuario();
			
			if(accessToken != null && !accessToken.isEmpty()) {
				VerificarTokenValido();
				accessToken = oInfo.obterYoutube_TokenUsuario();
				
				//Invoca método do serviço
				String retorno = efetuarChamadaServicoYoutube("channels?part=contentDetails&&mine=true&key=" + apiKey + "&access_token=" + accessToken, "GET");

				Log.d("retorno - listalikes",retorno);

				//Tratar informações
				if(retorno != null && !retorno.isEmpty()) {
					JSONArray jsonArray;
					try {
						jsonArray = new JSONObject(retorno).getJSONArray("items");
						if(jsonArray != null && jsonArray.length() > 0) {
							for(int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObjeto;
								jsonObjeto = (JSONObject)jsonArray.get(i);
								if(jsonObjeto.has("contentDetails") && !jsonObjeto.isNull("contentDetails")) {
									if(jsonObjeto.getJSONObject("contentDetails").getJSONObject("relatedPlaylists").has("likes") && !jsonObjeto.getJSONObject("contentDetails").getJSONObject("relatedPlaylists").isNull("likes")) {
										oInfo.setarYoutube_PlaylistLikes(jsonObjeto.getJSONObject("contentDetails").getJSONObject("relatedPlaylists").getString("likes"));
										break;
									}
								}
							}
						}
					} 
					catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Purely local check against the stored comma-separated liked ids, with no network call. With
	 * "abc,def" stored, "def" gives true and "de" gives false, since matching is exact. pVideoId
	 * must not be null, because equals is called on it.
	 */
	public boolean VerificarCurtiuVideo(String pVideoId) {
		String likes =  oInfo.obterYoutube_Likes();
		if(likes != null && !likes.isEmpty()) {
			String[] likesArray = likes.split(",");
			if(likesArray != null && likesArray.length > 0) {
				for(int j = 0; j < likesArray.length; j++) {
					if(pVideoId.equals(likesArray[j])) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Makes sure the likes playlist id is known, fetching it once through ObterListaLikes, and
	 * then inserts the video into that playlist. It does nothing if the id is still unknown or
	 * there is no token. The stored liked-id list read by VerificarCurtiuVideo is not changed
	 * here.
	 */
	public void EfetuarLikeVideo(String pVideoId) {
		String apiKey = oInfo.obterYoutube_ApiKey();
		String playListLikes = oInfo.obterYoutube_PlaylistLikes();
		
		if(playListLikes == null || playListLikes.isEmpty()) {
			ObterListaLikes();
			playListLikes = oInfo.obterYoutube_PlaylistLikes();
		}
		
		if(playListLikes != null && !playListLikes.isEmpty()) {
			String accessToken = oInfo.obterYoutube_TokenUsuario();
			
			if(accessToken != null && !accessToken.isEmpty()) {
				VerificarTokenValido();
				accessToken = oInfo.obterYoutube_TokenUsuario();
				
				//Invoca método do serviço
				String retorno = efetuarChamadaServicoYoutube("playlistItems?part=snippet&access_token=" + accessToken + "&key=" + apiKey, "POST", "{\"snippet\": {\"playlistId\": \"" + playListLikes + "\",\"resourceId\": {\"videoId\":\"" + pVideoId + "\",\"kind\": \"youtube#video\"}}}");
				
				Log.d("verificar - like",retorno);
			}
		}
	}
	
	/**
	 * Removes a like by looking up the playlist item id through ObterIdLikeVideo and deleting that
	 * item with an empty body. Nothing is sent when the item is not found or there is no token.
	 */
	public void ExcluirLikeVideo(String pVideoId) {
		String apiKey = oInfo.obterYoutube_ApiKey();
		String idLike = ObterIdLikeVideo(pVideoId);
		if(idLike != null && !idLike.isEmpty()) {
			String accessToken = oInfo.obterYoutube_TokenUsuario();
			if(accessToken != null && !accessToken.isEmpty()) {
				VerificarTokenValido();
				accessToken = oInfo.obterYoutube_TokenUsuario();
				
				//Invoca método do serviço
				String retorno = efetuarChamadaServicoYoutube("playlistItems?id=" + idLike + "&access_token=" + accessToken + "&key=" + apiKey, "DELETE", "");

				Log.d("verificar - unlike",retorno);
			}
		}
	}
	
	/**
	 * Uses only the API key and the cached likes playlist id, and never fetches that id itself. It
	 * returns the first matching playlist item id, or "" when the playlist id is unknown, no item
	 * matches, or parsing fails.
	 */
	public String ObterIdLikeVideo(String pVideoId) {
		String apiKey = oInfo.obterYoutube_ApiKey();
		
		String playListLikes = oInfo.obterYoutube_PlaylistLikes();
		
		if(playListLikes != null && !playListLikes.isEmpty()) {
			//Invoca método do serviço
			String retorno = efetuarChamadaServicoYoutube("playlistItems?part=id&maxResults=50&playlistId=" + playListLikes + "&videoId=" + pVideoId + "&key=" + apiKey, "GET");
			
			Log.d("verificar - idlike",retorno);
			
			try {
				JSONArray jsonArray = new JSONObject(retorno).getJSONArray("items");
				if(jsonArray != null && jsonArray.length() > 0) {
					JSONObject jsonObjeto;
					jsonObjeto = (JSONObject)jsonArray.get(0);
					return jsonObjeto.getString("id");
				}
			} 
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
	
	/**
	 * Searches this channel for up to 10 results. The hits are then passed through
	 * ObterInfoDetalhada, so each becomes a full video entry with its like flag.
	 */
	public YoutubePublicacaoAdapter ProcurarVideo(String pPesquisa) {
		int quantidadeRegistros = 10;
		String apiKey = oInfo.obterYoutube_ApiKey();

		//Invoca método do serviço
		// The search menu already joins the words with "+", so "+" is kept and the rest encoded.
		String retorno = efetuarChamadaServicoYoutube("search?part=id,snippet&channelId=" + idCanal + "&q=" + Uri.encode(pPesquisa, "+") + "&key=" + apiKey + "&maxResults=" + String.valueOf(quantidadeRegistros), "GET");
		
		//Tratar informações
		YoutubePublicacaoAdapter colecaoRetorno = YoutubePublicacao.buildAdapterPesquisa(retorno, getContexto(), idCanal);
		return ObterInfoDetalhada(colecaoRetorno);
	}
	
	/**
	 * Always returns a non-null AcaoPrincipal; its fields stay unset when the reply is empty or
	 * has no items. Because the id is set before the JSON is read, a reply missing snippet leaves
	 * the id set and the name empty.
	 */
	public AcaoPrincipal ObterCanal() {
		AcaoPrincipal oAcaoPrincipal = new AcaoPrincipal();
		String apiKey = oInfo.obterYoutube_ApiKey();
		String retorno = efetuarChamadaServicoYoutube("channels?part=snippet,statistics&id=" + idCanal + "&key=" + apiKey, "GET");
		
		if(retorno != null && !retorno.isEmpty()) {
			JSONArray jsonArray;
			try {
				jsonArray = new JSONObject(retorno).getJSONArray("items");
				//Apenas o primeiro canal retornado
				if(jsonArray.length() > 0) {
					JSONObject jsonObjeto;
					jsonObjeto = (JSONObject)jsonArray.get(0);
					
					oAcaoPrincipal.setId(idCanal);
					//Pegar o nome do canal
					oAcaoPrincipal.setNome(jsonObjeto.getJSONObject("snippet").getString("title"));
					
					//Pegar informação de quantidade de inscritos
					oAcaoPrincipal.setQuantidade(jsonObjeto.getJSONObject("statistics").getString("subscriberCount") + " " + getContexto().getString(R.string.Inscritos));
				}
			} 
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return oAcaoPrincipal;
	}
}
