/*
 * Adds a follow call to the Twitter API client built for a session. getFollowService returns a new
 * FollowService on each call, and its create builds the request parameters and hands them to the
 * client's enviar as a POST to friendships/create.json, together with the user converter and the
 * caller's callback.
 */
package com.valsatro.blogonapp.social;

import java.util.LinkedHashMap;
import java.util.Map;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

/**
 * Cliente da API do Twitter com o serviço de seguir usuário (friendships/create), que o SDK não
 * traz.
 */
public class TwitterFollow extends TwitterApiClient 
{
	public TwitterFollow(TwitterSession pSessao) 
	{
		super(pSessao);
	}
	
	public FollowService getFollowService() 
	{
		return new FollowService();
	}
	
	public class FollowService 
	{
		/**
		 * Segue o usuário informado por pNomeUsuario ou pIdUsuario (o nulo não é enviado). O
		 * callback recebe o usuário seguido.
		 */
		public void create(String pNomeUsuario, String pIdUsuario, boolean pSeguir, Callback<User> pCallback)
		{
			// LinkedHashMap keeps the parameters in the order they are put.
			Map<String, String> parametros = new LinkedHashMap<String, String>();
			parametros.put("screen_name", pNomeUsuario);
			parametros.put("user_id", pIdUsuario);
			// The follow flag is sent as the text true or false.
			parametros.put("follow", String.valueOf(pSeguir));
			
			enviar("POST", "friendships/create.json", parametros, CONVERSOR_USER, pCallback);
		}
	}
}
