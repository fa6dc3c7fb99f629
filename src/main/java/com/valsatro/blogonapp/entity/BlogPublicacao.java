/*
 * Plain holder for one blog post: the title, author and date as BlogLink values, plus lists of tag
 * links and description parts. It has no logic of its own. The list getters return the lists
 * themselves, so a change made through one is seen by everyone who holds the post.
 */
package com.valsatro.blogonapp.entity;

import java.util.ArrayList;

/*
 * Classe utilizada para definir os atributos de uma publicação do blog
 *
 */

public class BlogPublicacao
{
    /**
     * Every field starts null. The empty item that ends each page keeps a null Titulo, which is
     * how the adapter knows to draw it as an empty row.
     */
    private BlogLink Titulo;
    private BlogLink Autor;
    private BlogLink DataPublicacao;
    /**
     * Null until a proxy sets it, so readers must handle a post without tags.
     */
    private ArrayList<BlogLink> Tags;
    /**
     * Parts of the post body, as BlogPublicacaoDescricao values. Null until set.
     */
    private ArrayList<BlogPublicacaoDescricao> Descricao;

    public BlogLink getTitulo()
    {
        return Titulo;
    }

    public void setTitulo(BlogLink titulo)
    {
        Titulo = titulo;
    }

    public BlogLink getAutor()
    {
        return Autor;
    }

    public void setAutor(BlogLink autor)
    {
        Autor = autor;
    }

    public BlogLink getDataPublicacao()
    {
        return DataPublicacao;
    }

    public void setDataPublicacao(BlogLink dataPublicacao)
    {
        DataPublicacao = dataPublicacao;
    }

    public ArrayList<BlogLink> getTags()
    {
        return Tags;
    }

    public void setTags(ArrayList<BlogLink> tags)
    {
        Tags = tags;
    }

    public ArrayList<BlogPublicacaoDescricao> getDescricao()
    {
        return Descricao;
    }

    public void setDescricao(ArrayList<BlogPublicacaoDescricao> descricao)
    {
        Descricao = descricao;
    }
}
