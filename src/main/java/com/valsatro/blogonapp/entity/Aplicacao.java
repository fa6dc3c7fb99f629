/*
 * Turns a JSON response into an Aplicacao with its modules and, for each module, its list of
 * configuration values. The data sits under the key built from the method name plus "Result". Id,
 * Nome and IdStatus are optional, but the module and configuration keys are required. Any
 * JSONException throws away the partly built object and returns null.
 */
package com.valsatro.blogonapp.entity;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Aplicacao 
{
	private int Id;
	private String Nome;
	private int IdStatus;
	private List<ModuloAplicacao> Modulos;
	
	public int getId()
	{
		return Id;
	}
	public void setId(int id) 
	{
		Id = id;
	}
	public String getNome() 
	{
		return Nome;
	}
	public void setNome(String nome) 
	{
		Nome = nome;
	}
	public int getIdStatus() 
	{
		return IdStatus;
	}
	public void setIdStatus(int idStatus) 
	{
		IdStatus = idStatus;
	}
	public List<ModuloAplicacao> getModulos()
	{
		return Modulos;
	}
	public void setModulos(List<ModuloAplicacao> modulos) 
	{
		Modulos = modulos;
	}


	/**
	 * For pNomeMetodo "X", the fields are read from the object at key "XResult" of the root object
	 * in pJsonArray.
	 */
	public static Aplicacao buildObjeto(String pJsonArray, Context pContext, String pNomeMetodo)
	{
		Aplicacao oRetorno = null;
		try 
		{
			//obtemos o objeto json base
			JSONObject oItemJsonBase = new JSONObject(pJsonArray);
			
			//seguir até o array principal
			JSONObject jsonItem = oItemJsonBase.getJSONObject(pNomeMetodo + "Result");
			
			oRetorno = new Aplicacao();
			// When a key is missing, the field keeps its default: 0 for the ints and null for
			// Nome.
			if (jsonItem.has("Id"))
				oRetorno.setId(jsonItem.getInt("Id"));
			if (jsonItem.has("Nome"))
				oRetorno.setNome(jsonItem.getString("Nome"));	
			if (jsonItem.has("IdStatus"))
				oRetorno.setIdStatus(jsonItem.getInt("IdStatus"));
			
			JSONArray jsonArrayModuloAplicacoes;
			// The list is created before "Modulos" is read, so an empty array gives an empty list
			// rather than null. A missing "Modulos" key throws, and the whole result becomes null.
			oRetorno.Modulos = new ArrayList<ModuloAplicacao>();
			//navegar pelo JSON de modulos e popular os objetos das classes
			jsonArrayModuloAplicacoes =	jsonItem.getJSONArray("Modulos");
			
			if (jsonArrayModuloAplicacoes != null && jsonArrayModuloAplicacoes.length() > 0)
			{
				for (int i = 0; i < jsonArrayModuloAplicacoes.length(); i++)
				{
					JSONObject jsonItemModulo = jsonArrayModuloAplicacoes.getJSONObject(i);
					
					ModuloAplicacao oModulo = new ModuloAplicacao(); 
					// Each module needs "Id" and "ModuloConfiguracoes"; a module with an empty
					// configuration array still gets an empty list.
					oModulo.setId(jsonItemModulo.getInt("Id"));
					
					List<ModuloConfiguracao> oModuloConfiguracoes = new ArrayList<ModuloConfiguracao>();
					//Navegar pelo JSON de configuracoes e popular os objetos da classe
					JSONArray jsonArrayModuloConfiguracoes= jsonItemModulo.getJSONArray("ModuloConfiguracoes");
					
					if (jsonArrayModuloConfiguracoes != null && jsonArrayModuloConfiguracoes.length() > 0)
					{
						for (int j = 0; j < jsonArrayModuloConfiguracoes.length(); j++)
						{
							JSONObject jsonItemModuloConfiguracao = jsonArrayModuloConfiguracoes.getJSONObject(j);
							
							ModuloConfiguracao oModuloConfiguracao = new ModuloConfiguracao();
							// The configuration id is read from "IdModuloConfiguracao", not "Id",
							// and "Valor" is required as well.
							oModuloConfiguracao.setId(jsonItemModuloConfiguracao.getInt("IdModuloConfiguracao"));
							oModuloConfiguracao.setValor(jsonItemModuloConfiguracao.getString("Valor"));
							
							oModuloConfiguracoes.add(oModuloConfiguracao);
						}
					}
					oModulo.setModuloConfiguracoes(oModuloConfiguracoes);
					
					oRetorno.Modulos.add(oModulo);
				}	
			}

		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			// Callers must check for null: a single missing required key anywhere in the tree
			// cancels the whole object.
			oRetorno = null;
		}

		return oRetorno;
	}
	
}
