/*
 * Builds a JSON parameter object for each operation of the remote "Usuario" service and sends it
 * through the inherited efetuarChamadaServicoSocialBox. The same method-name string is passed both
 * to that call and to the parser of the reply. Login and registration return RetornoLoginCadastro,
 * ObterUsuario returns UsuarioSocialBox, and the rest return an int from jsonIntegerRetorno.
 * Several calls take the device id, social ids or logged-in user id from InfosAplicativoLocal
 * instead of from their arguments. A JSONException while filling the parameters is only printed,
 * and the request is still sent with whatever keys were added before it.
 */
package com.valsatro.blogonapp.proxy;

import android.content.Context;

import com.valsatro.blogonapp.entity.RetornoLoginCadastro;
import com.valsatro.blogonapp.entity.UsuarioSocialBox;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ProxyUsuario extends Proxy {
    
	/**
	 * Service name shared by every request in this class.
	 */
	private static final String NOME_SERVICO = "Usuario";
	
	public ProxyUsuario(Context pContexto) 
	{
		super(pContexto);
	}
	
	public RetornoLoginCadastro EfetuarLogin(String pLoginEmail, String pSenha)
	{
		JSONObject oParametros = new JSONObject();
		String nomeMetodo = "EfetuarLogin";
		
		try
		{
			InfosAplicativoLocal oInfo = new InfosAplicativoLocal(super.getContexto());

			String dispositivo = oInfo.obterGeral_IdDispositivo();
			
			// A missing stored device id is sent as "0", so the key is always present.
			if (dispositivo == null)
			{
				dispositivo = "0";
			}
			
			oParametros.put("pLoginEmail", pLoginEmail);
			oParametros.put("pSenha", pSenha);
			oParametros.put("pIdDispositivo", dispositivo);
			// The application id comes from a string resource, not from local storage.
			oParametros.put("pIdAplicacao", super.getContexto().getString(R.string.id_aplicacao));
		}

		catch (JSONException e)
		{
			e.printStackTrace();
		}

		// nomeMetodo is passed to both the call and the builder, so both must use the server's
		// method name.
		String retorno = efetuarChamadaServicoSocialBox(NOME_SERVICO, nomeMetodo, oParametros);

		return RetornoLoginCadastro.buildObjeto(retorno, getContexto(), nomeMetodo);
	}

	public RetornoLoginCadastro CadastrarUsuario(String pLogin, String pEmail, String pNome, String pSobreNome, String pGenero, String pSenha)
	{
		JSONObject oParametros = new JSONObject();
		String nomeMetodo = "CadastrarUsuario";

		try
		{
			InfosAplicativoLocal oInfo = new InfosAplicativoLocal(super.getContexto());

			String pIdFacebook = oInfo.obterGeral_IdUsuarioLogadoFacebook();
			String pIdTwitter = oInfo.obterGeral_IdUsuarioLogadoTwitter();
			String pIdInstagram = oInfo.obterGeral_IdUsuarioLogadoInstagram();
			String pIdGoogle = oInfo.obterGeral_IdUsuarioLogadoGoogle();
			
			// Each missing social id is sent as an empty string rather than left out. Device id
			// uses "0" instead.
			if (pIdFacebook == null)
			{
				pIdFacebook = "";
			}
			
			if (pIdTwitter == null)
			{
				pIdTwitter = "";
			}
			
			if (pIdInstagram == null)
			{
				pIdInstagram = "";
			}
			
			if (pIdGoogle == null)
			{
				pIdGoogle = "";
			}
			
			String dispositivo = oInfo.obterGeral_IdDispositivo();
			
			if (dispositivo == null)
			{
				dispositivo = "0";
			}

			oParametros.put("pLogin", pLogin);
			oParametros.put("pEmail", pEmail);
			oParametros.put("pNome", pNome);
			oParametros.put("pSobreNome", pSobreNome);
			oParametros.put("pGenero", pGenero);
			oParametros.put("pIdFacebook", pIdFacebook);
			oParametros.put("pIdTwitter", pIdTwitter);
			oParametros.put("pIdInstagram", pIdInstagram);
			oParametros.put("pIdGoogle", pIdGoogle);
			oParametros.put("pIdDispositivo", dispositivo);
			oParametros.put("pIdAplicacao", super.getContexto().getString(R.string.id_aplicacao));
			// The password is added last, after the stored ids and application id.
			oParametros.put("pSenha", pSenha);
		}

		catch (JSONException e)
		{
			e.printStackTrace();
		}

		String retorno = efetuarChamadaServicoSocialBox(NOME_SERVICO, nomeMetodo, oParametros);

		return RetornoLoginCadastro.buildObjeto(retorno, getContexto(), nomeMetodo);
	}
	
	public int AtualizarUsuario(String pEmail, String pNome, String pSobreNome, String pImagem)
	{
		JSONObject oParametros = new JSONObject();
		String nomeMetodo = "AtualizarUsuario";

		try
		{
			InfosAplicativoLocal oInfo = new InfosAplicativoLocal(super.getContexto());

			// The user id comes from the stored logged-in user, not from an argument, so this
			// depends on a prior login having saved it.
			oParametros.put("pIdUsuario", oInfo.obterDesafios_IdUsuarioLogado());
			oParametros.put("pEmail", pEmail);
			oParametros.put("pNome", pNome);
			oParametros.put("pSobreNome", pSobreNome);
			oParametros.put("pImagem", pImagem);
		}

		catch (JSONException e)
		{
			e.printStackTrace();
		}

		String retorno = efetuarChamadaServicoSocialBox(NOME_SERVICO, nomeMetodo, oParametros);

		return jsonIntegerRetorno(retorno, nomeMetodo);
	}
	
	public int IncluirFotoPerfilUsuario(String pNomeArquivo)
	{
		JSONObject oParametros = new JSONObject();
		String nomeMetodo = "IncluirFotoPerfilUsuario";

		try
		{
			InfosAplicativoLocal oInfo = new InfosAplicativoLocal(super.getContexto());

			// Uses the stored logged-in user id, as AtualizarUsuario does, and sends only the file
			// name, not image data.
			oParametros.put("pIdUsuario", oInfo.obterDesafios_IdUsuarioLogado());
			oParametros.put("pNomeArquivo", pNomeArquivo);
		}

		catch (JSONException e)
		{
			e.printStackTrace();
		}

		String retorno = efetuarChamadaServicoSocialBox(NOME_SERVICO, nomeMetodo, oParametros);

		return jsonIntegerRetorno(retorno, nomeMetodo);
	}
	
	public int AtualizarSenhaUsuario(String pSenhaAtual, String pNovaSenha)
	{
		JSONObject oParametros = new JSONObject();
		String nomeMetodo = "AtualizarSenhaUsuario";

		try
		{
			InfosAplicativoLocal oInfo = new InfosAplicativoLocal(super.getContexto());

			// Again the user id is read from storage, and both the current and the new password go
			// to the server.
			oParametros.put("pIdUsuario", oInfo.obterDesafios_IdUsuarioLogado());
			oParametros.put("pSenhaAtual", pSenhaAtual);
			oParametros.put("pNovaSenha", pNovaSenha);
		}

		catch (JSONException e)
		{
			e.printStackTrace();
		}

		String retorno = efetuarChamadaServicoSocialBox(NOME_SERVICO, nomeMetodo, oParametros);

		return jsonIntegerRetorno(retorno, nomeMetodo);
	}
	
	public int RedefinirSenha(String pEmail)
	{
		JSONObject oParametros = new JSONObject();
		String nomeMetodo = "RedefinirSenha";

		try
		{
			// Sends only the email, with no stored user id, device id or application id.
			oParametros.put("pEmail", pEmail);
		}

		catch (JSONException e)
		{
			e.printStackTrace();
		}

		String retorno = efetuarChamadaServicoSocialBox(NOME_SERVICO, nomeMetodo, oParametros);

		return jsonIntegerRetorno(retorno, nomeMetodo);
	}
	
	public int ExcluirDispositivosUsuario(int pIdUsuario)
	{
		JSONObject oParametros = new JSONObject();
		String nomeMetodo = "ExcluirDispositivosUsuario";

		try
		{
			// Unlike the update calls, the user id here is taken from the caller rather than from
			// storage.
			oParametros.put("pIdUsuario", pIdUsuario);
		}

		catch (JSONException e)
		{
			e.printStackTrace();
		}

		String retorno = efetuarChamadaServicoSocialBox(NOME_SERVICO, nomeMetodo, oParametros);

		return jsonIntegerRetorno(retorno, nomeMetodo);
	}
	
	public UsuarioSocialBox ObterUsuario(int pIdUsuario)
	{
		JSONObject oParametros = new JSONObject();
		String nomeMetodo = "ObterUsuario";

		try
		{
			oParametros.put("pIdUsuario", pIdUsuario);
			// pLogin is always sent as an empty string alongside the numeric id.
			oParametros.put("pLogin", "");
		}

		catch (JSONException e)
		{
			e.printStackTrace();
		}

		String retorno = efetuarChamadaServicoSocialBox(NOME_SERVICO, nomeMetodo, oParametros);

		// Parsing of the reply, including any failure handling, is done by
		// UsuarioSocialBox.buildObjeto with the same method name.
		return UsuarioSocialBox.buildObjeto(retorno, super.getContexto(), nomeMetodo);
	}
}
