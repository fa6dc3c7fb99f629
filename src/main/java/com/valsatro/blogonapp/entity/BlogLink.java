/*
 * A text together with its URL. It is Serializable so it can travel with the objects that hold it.
 * toString never returns null and gives "" when the text is missing.
 */
package com.valsatro.blogonapp.entity;

import java.io.Serializable;

/*
 * Classe utilizada para definir um texto com link (título, autor, data, tags) do blog e da vitrine
 *
 */

public class BlogLink implements Serializable
{
    /**
     * Fixed at 1, for Java serialization of this class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Both start null; the proxies set "" explicitly when a link has no text or url.
     */
    private String Texto;
    private String Url;

    public String getTexto()
    {
        return Texto;
    }

    public void setTexto(String texto)
    {
        Texto = texto;
    }

    public String getUrl()
    {
        return Url;
    }

    public void setUrl(String url)
    {
        Url = url;
    }

    /**
     * The link's text: BlogPublicacaoAdapter tells posts from the blank paging item by it.
     */
    @Override
    public String toString()
    {
        return Texto != null ? Texto : "";
    }
}
