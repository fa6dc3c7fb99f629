package com.valsatro.blogonapp.entity;

import android.text.Spannable;

import java.io.Serializable;

/*
 * Classe utilizada para definir os atributos da descrição de uma publicação do blog
 * 
 */

public class BlogPublicacaoDescricao implements Serializable 
{
	/**
	 * Must change if fields change incompatibly, or older serialized instances will be read with
	 * the wrong layout.
	 */
	private static final long serialVersionUID = 1L;

	// The spannable types are not serializable, so the text is not passed along with the object.
	private transient Spannable Texto;
	private TipoMidia TipoMidia;
	private String Url;
	
	//no caso de imagens
	private int Largura;
	private int Altura;
	/**
	 * Reducao is only stored here. Nothing in this class derives it from Largura or Altura.
	 */
	private double Reducao;

	/**
	 * LinkImagem is kept apart from Url, so an image can carry both its source and a link target.
	 */
	private String LinkImagem;	

	public Spannable getTexto() 
	{
		return Texto;
	}

	public void setTexto(Spannable texto) 
	{
		Texto = texto;
	}

	public TipoMidia getTipoMidia() 
	{
		return TipoMidia;
	}

	public void setTipoMidia(TipoMidia tipoMidia) 
	{
		TipoMidia = tipoMidia;
	}

	public String getUrl() 
	{
		return Url;
	}

	public void setUrl(String url) 
	{
		Url = url;
	}


	public int getLargura() 
	{
		return Largura;
	}

	public void setLargura(int largura)
	{
		Largura = largura;
	}

	public int getAltura() 
	{
		return Altura;
	}

	public void setAltura(int altura) 
	{
		Altura = altura;
	}

	public double getReducao() 
	{
		return Reducao;
	}

	public void setReducao(double reducao) 
	{
		Reducao = reducao;
	}

	public String getLinkImagem() 
	{
		return LinkImagem;
	}

	public void setLinkImagem(String linkImagem) 
	{
		LinkImagem = linkImagem;
	}

}
