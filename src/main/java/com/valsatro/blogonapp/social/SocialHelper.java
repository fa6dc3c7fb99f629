/*
 * Wraps the Facebook SDK's static Session.openActiveSession for the two steps of login, the read
 * request and then the publish request. Both methods pass their arguments straight through and
 * return whatever session the SDK opens; only the permission list the caller gives tells the two
 * steps apart.
 */
package com.valsatro.blogonapp.social;

import java.util.List;

import android.app.Activity;

import com.facebook.Session;

/**
 * Abre a sessão ativa do Facebook, primeiro para leitura e depois com a permissão de publicar.
 * O callback recebe a sessão quando ela muda de estado.
 */
public class SocialHelper 
{
	private Activity oActivity;
	private Object oFragment;
	private String _idObjeto;
	
	/**
	 * Keeps the activity, fragment and object id it is given; the open methods work only from
	 * their own arguments.
	 */
	public SocialHelper(Activity pActivity, Object pFragment, String pIdObjeto)
	{
		oActivity = pActivity;
		oFragment = pFragment;
		_idObjeto = pIdObjeto;
	}
	
	/**
	 * Abre a sessão pedindo as permissões de leitura (ex.: "email").
	 */
	public Session openActiveSessionLeitura(Activity pActivity, boolean pPermitirLogin, Session.StatusCallback pCallback, List<String> pPermissoes)
	{
		return Session.openActiveSession(pActivity, pPermitirLogin, pPermissoes, pCallback);
	}
	
	/**
	 * Pede as permissões de publicar (ex.: "publish_actions"); chamado depois que a sessão de
	 * leitura abriu.
	 */
	public Session openActiveSessionEscrita(Activity pActivity, boolean pPermitirLogin, Session.StatusCallback pCallback, List<String> pPermissoes)
	{
		return Session.openActiveSession(pActivity, pPermitirLogin, pPermissoes, pCallback);
	}
}
