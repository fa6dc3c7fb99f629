/*
 * Holds one social network's main action shown in the first list cell: its id, its display name
 * and its count text. All three are strings set by whoever builds the object.
 */
package com.valsatro.blogonapp.entity;

import java.io.Serializable;

/**
 * Ação principal de uma rede social (seguir o perfil, inscrever-se no canal, curtir a página),
 * exibida na primeira célula das listas. Serializable because it travels inside a
 * YoutubePublicacao passed between screens.
 */
public class AcaoPrincipal implements Serializable
{
    /**
     * Fixed at 1. Changing the fields without changing this number would make instances serialized
     * under the old layout unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String Id;
    /**
     * Display name, for example "@usuario", the channel title or the page name.
     */
    private String Nome;
    /**
     * Display text with the number and its suffix, for example "150 Curtidas".
     */
    private String Quantidade;

    public void setId(String id)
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

    public String getQuantidade()
    {
        return Quantidade;
    }

    public void setQuantidade(String quantidade)
    {
        Quantidade = quantidade;
    }
}
