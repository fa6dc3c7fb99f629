/*
 * Showcase item passed whole to the detail screen as a Serializable Intent extra. It holds a title
 * link, prices as ready-to-show text, a thumbnail, image and description lists and a like flag;
 * montarStringDescricao flattens the description list into plain text.
 */
package com.valsatro.blogonapp.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class VitrinePublicacao implements Serializable{
	
	private static final long serialVersionUID = 1L;

	private BlogLink Titulo;
	private String ValorInicial;
	private String ValorAtual;
	private BlogPublicacaoDescricao ImagemMiniatura;
	private String CodigoReferencia;
	
	private ArrayList<BlogPublicacaoDescricao> Imagens;
	private ArrayList<BlogPublicacaoDescricao> Descricao;
	private boolean Curtiu;
	
	
	public BlogLink getTitulo() {
		return Titulo;
	}
	public void setTitulo(BlogLink titulo) {
		Titulo = titulo;
	}
	
	public String getValorInicial() {
		return ValorInicial;
	}
	public void setValorInicial(String valorInicial) {
		ValorInicial = valorInicial;
	}
	
	public String getValorAtual() {
		return ValorAtual;
	}
	public void setValorAtual(String valorAtual) {
		ValorAtual = valorAtual;
	}
	
	public BlogPublicacaoDescricao getImagemMiniatura() {
		return ImagemMiniatura;
	}
	public void setImagemMiniatura(BlogPublicacaoDescricao imagemMiniatura) {
		ImagemMiniatura = imagemMiniatura;
	}
	
	public String getCodigoReferencia() {
		return CodigoReferencia;
	}
	public void setCodigoReferencia(String codigoReferencia) {
		CodigoReferencia = codigoReferencia;
	}
	
	public ArrayList<BlogPublicacaoDescricao> getImagens() {
		return Imagens;
	}
	public void setImagens(ArrayList<BlogPublicacaoDescricao> imagens) {
		Imagens = imagens;
	}
	
	public ArrayList<BlogPublicacaoDescricao> getDescricao() {
		return Descricao;
	}
	public void setDescricao(ArrayList<BlogPublicacaoDescricao> descricao) {
		Descricao = descricao;
	}
	
	public boolean isCurtiu() {
		return Curtiu;
	}
	public void setCurtiu(boolean curtiu) {
		Curtiu = curtiu;
	}
	
	/**
	 * Appends the Texto of each item whose media type is TipoMidia.Texto, each followed by a
	 * newline, in list order; other media types are skipped. A null or empty list gives "".
	 * Example: [Texto "a", image, Texto "b"] gives "a\nb\n". Text items must carry a non-null
	 * Texto, since toString() is called on it.
	 */
	public String montarStringDescricao(){
        
        String retorno = "";
        
        if(Descricao != null && Descricao.size() > 0){
        	
            for (int i = 0; i < Descricao.size(); i++)
            {
                BlogPublicacaoDescricao itemDescricao = Descricao.get(i);
                
                if (itemDescricao.getTipoMidia() == TipoMidia.Texto)
                {
                    retorno += itemDescricao.getTexto().toString() + "\n";
                }
            }
        }
        
        return retorno;
    }
}
