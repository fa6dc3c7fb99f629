/*
 * Holds one post of a Facebook page feed and builds a page of such posts from the Graph JSON
 * reply. buildAdapter reads the user's saved likes and parses each object in "data" into a
 * FacebookPublicacao: its type, status, texts, counts, date and liked flag. It blanks the id of
 * status posts that have nothing to show and adds every post to a new FacebookPublicacaoAdapter
 * for the given page id. The other fields are plain values set through the setters. PaginacaoId
 * has no setter and is written only by buildAdapter.
 */
package com.valsatro.blogonapp.entity;

import android.content.Context;

import com.valsatro.blogonapp.util.InfosAplicativoLocal;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Classe utilizada para definir os atributos de uma publicação do facebook
 *
 */

public class FacebookPublicacao
{
    /**
     * The post's Graph id, matched against the saved likes. Set to "" for status posts that have
     * nothing to show.
     */
    private String Id;
    /**
     * The Graph "object_id" of the attached object, or null when the post has none.
     */
    private String ObjetoId;
    private String UsuarioNome;
    private String Mensagem;
    /**
     * The "picture" URL, or null when the post has no picture.
     */
    private String Imagem;
    private String Link;
    private String LinkTitulo;
    private String LinkDescricao;
    /**
     * The "source" URL, or null when the post has none.
     */
    private String Video;
    /**
     * Already formatted as "dd/MM/yyyy HH:mm". It is "" when the date could not be parsed and null
     * when "created_time" is absent.
     */
    private String DataPublicacao;
    /**
     * Only the trailing item of a page carries it: the complete URL of the next page.
     */
    private String PaginacaoId;

    /**
     * Stays null when the reply has no "type".
     */
    private TipoPostFacebook TipoPost;
    /**
     * buildAdapter always sets it, falling back to nenhum when the value is missing or unknown.
     */
    private TipoStatusFacebook TipoStatus;
    /**
     * Not filled by buildAdapter, so it stays null until a caller sets it.
     */
    private TipoVideoFacebook TipoVideo;

    /**
     * Largura and Altura are not filled by buildAdapter and stay 0 until a caller sets them.
     */
    private int Largura;
    private int Altura;
    /**
     * Stays 0 when the post has no "likes" summary.
     */
    private int TotalCurtir;
    private int TotalComentario;
    /**
     * Factor that scales the image to the screen width, for example 1080 / 720 = 1.5.
     */
    private double Reducao;
    /**
     * True when this post's id appears in the user's saved likes.
     */
    private boolean Curtiu;

    /**
     * Only the action cell placed at the top of the list carries it.
     */
    private AcaoPrincipal AcaoPrincipal;

    public String getId()
    {
        return Id;
    }

    public void setId(String id)
    {
        Id = id;
    }

    public String getObjetoId()
    {
        return ObjetoId;
    }

    public void setObjetoId(String objetoId)
    {
        ObjetoId = objetoId;
    }

    public String getUsuarioNome()
    {
        return UsuarioNome;
    }

    public void setUsuarioNome(String usuarioNome)
    {
        UsuarioNome = usuarioNome;
    }

    public String getMensagem()
    {
        return Mensagem;
    }

    public void setMensagem(String mensagem)
    {
        Mensagem = mensagem;
    }

    public String getImagem()
    {
        return Imagem;
    }

    public void setImagem(String imagem)
    {
        Imagem = imagem;
    }

    public String getLink()
    {
        return Link;
    }

    public void setLink(String link)
    {
        Link = link;
    }

    public String getLinkTitulo()
    {
        return LinkTitulo;
    }

    public void setLinkTitulo(String linkTitulo)
    {
        LinkTitulo = linkTitulo;
    }

    public void setLinkDescricao(String linkDescricao)
    {
        LinkDescricao = linkDescricao;
    }

    public String getVideo()
    {
        return Video;
    }

    public void setVideo(String video)
    {
        Video = video;
    }

    public String getDataPublicacao()
    {
        return DataPublicacao;
    }

    public void setDataPublicacao(String dataPublicacao)
    {
        DataPublicacao = dataPublicacao;
    }

    public String getPaginacaoId()
    {
        return PaginacaoId;
    }

    public TipoPostFacebook getTipoPost()
    {
        return TipoPost;
    }

    public void setTipoPost(TipoPostFacebook tipoPost)
    {
        TipoPost = tipoPost;
    }

    public TipoStatusFacebook getTipoStatus()
    {
        return TipoStatus;
    }

    public void setTipoStatus(TipoStatusFacebook tipoStatus)
    {
        TipoStatus = tipoStatus;
    }

    public TipoVideoFacebook getTipoVideo()
    {
        return TipoVideo;
    }

    public void setTipoVideo(TipoVideoFacebook tipoVideo)
    {
        TipoVideo = tipoVideo;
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

    public int getTotalCurtir()
    {
        return TotalCurtir;
    }

    public void setTotalCurtir(int totalCurtir)
    {
        TotalCurtir = totalCurtir;
    }

    public int getTotalComentario()
    {
        return TotalComentario;
    }

    public void setTotalComentario(int totalComentario)
    {
        TotalComentario = totalComentario;
    }

    public double getReducao()
    {
        return Reducao;
    }

    public void setReducao(double reducao)
    {
        Reducao = reducao;
    }

    public boolean isCurtiu()
    {
        return Curtiu;
    }

    public void setCurtiu(boolean curtiu)
    {
        Curtiu = curtiu;
    }

    public AcaoPrincipal getAcaoPrincipal()
    {
        return AcaoPrincipal;
    }

    public void setAcaoPrincipal(AcaoPrincipal acaoPrincipal)
    {
        AcaoPrincipal = acaoPrincipal;
    }

    /**
     * Reads a page of the Graph "posts" reply ({"data":[...],"paging":{"next":...}}). "id" is
     * required in each post; the other keys are optional. When "paging" has a "next" URL, one
     * empty item carrying it is added after the posts, so a full page of 5 posts gives 6 items,
     * which is the adapter's page size. A JSON error returns the items read so far.
     */
    public static FacebookPublicacaoAdapter buildAdapter(String pJsonArray, Context pContext, String pIdPagina)
    {
        // The adapter is created before parsing, so posts read before a JSON error are still
        // returned.
        FacebookPublicacaoAdapter oRetorno = new FacebookPublicacaoAdapter(pContext, pIdPagina);

        try
        {
            //obtendo a lista de curtidas do usuário, se tiver
            String[] likesArray = null;
            // The saved likes are one comma-separated string of ids, so "1_2,1_3" gives two ids. A
            // null or empty value leaves likesArray null and no post is marked as liked.
            InfosAplicativoLocal oInfoLocal = new InfosAplicativoLocal(pContext);
            String likes = oInfoLocal.obterFacebook_Likes();
            if (likes != null && !likes.isEmpty())
                likesArray = likes.split(",");

            JSONObject jsonLista = new JSONObject(pJsonArray);
            // getJSONArray throws when "data" is missing, and the catch then returns an empty
            // adapter.
            JSONArray jsonArray = jsonLista.getJSONArray("data");

            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject jsonObjeto = (JSONObject) jsonArray.get(i);

                FacebookPublicacao oObjeto = new FacebookPublicacao();
                // getString throws when "id" is missing, which ends the loop. Earlier posts are
                // kept, but later ones and the paging item are lost.
                oObjeto.setId(jsonObjeto.getString("id"));

                if (jsonObjeto.has("from") && !jsonObjeto.isNull("from"))
                    oObjeto.setUsuarioNome(jsonObjeto.getJSONObject("from").optString("name"));

                //tipo do post: link, status, photo; qualquer outro é vídeo
                if (jsonObjeto.has("type") && !jsonObjeto.isNull("type"))
                    oObjeto.setTipoPost(Comentario.obterTipoPost(jsonObjeto.getString("type")));

                // The status type is matched by constant name; absent or unknown gives nenhum.
                oObjeto.setTipoStatus(TipoStatusFacebook.nenhum);
                if (jsonObjeto.has("status_type") && !jsonObjeto.isNull("status_type"))
                {
                    try
                    {
                        // valueOf needs the exact, case-sensitive constant name. Any other text is
                        // caught just below and becomes nenhum.
                        oObjeto.setTipoStatus(TipoStatusFacebook.valueOf(jsonObjeto.getString("status_type")));
                    }
                    catch (IllegalArgumentException e)
                    {
                        oObjeto.setTipoStatus(TipoStatusFacebook.nenhum);
                    }
                }

                if (jsonObjeto.has("message") && !jsonObjeto.isNull("message"))
                    oObjeto.setMensagem(jsonObjeto.getString("message"));
                if (jsonObjeto.has("picture") && !jsonObjeto.isNull("picture"))
                    oObjeto.setImagem(jsonObjeto.getString("picture"));
                if (jsonObjeto.has("link") && !jsonObjeto.isNull("link"))
                    oObjeto.setLink(jsonObjeto.getString("link"));
                if (jsonObjeto.has("name") && !jsonObjeto.isNull("name"))
                    oObjeto.setLinkTitulo(jsonObjeto.getString("name"));
                if (jsonObjeto.has("description") && !jsonObjeto.isNull("description"))
                    oObjeto.setLinkDescricao(jsonObjeto.getString("description"));
                if (jsonObjeto.has("source") && !jsonObjeto.isNull("source"))
                    oObjeto.setVideo(jsonObjeto.getString("source"));
                if (jsonObjeto.has("object_id") && !jsonObjeto.isNull("object_id"))
                    oObjeto.setObjetoId(jsonObjeto.getString("object_id"));

                //quantidade de curtidas e comentários
                if (jsonObjeto.has("likes") && !jsonObjeto.isNull("likes"))
                    oObjeto.setTotalCurtir(jsonObjeto.getJSONObject("likes").getJSONObject("summary").optInt("total_count"));
                if (jsonObjeto.has("comments") && !jsonObjeto.isNull("comments"))
                    oObjeto.setTotalComentario(jsonObjeto.getJSONObject("comments").getJSONObject("summary").optInt("total_count"));

                //reformatar a data de 2013-03-20T20:22:34+0000 para 20/03/2013 20:22
                if (jsonObjeto.has("created_time") && !jsonObjeto.isNull("created_time"))
                {
                    // The pattern letter Z reads offsets such as +0000, so
                    // "2013-03-20T20:22:34+0000" parses as that instant in UTC.
                    DateFormat formatoDataFacebook = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                    try
                    {
                        Date dataFormatada = formatoDataFacebook.parse(jsonObjeto.getString("created_time"));
                        // Shown in the device's zone, as the timeline does.
                        oObjeto.setDataPublicacao(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(dataFormatada));
                    }
                    catch (ParseException e)
                    {
                        // An unparsable date gives "", while a missing one leaves the field null.
                        oObjeto.setDataPublicacao("");
                    }
                }

                //se a lista não está vazia, deve-se verificar se o usuário curtiu ou não este post
                oObjeto.setCurtiu(false);
                if (likesArray != null && likesArray.length > 0)
                {
                    // Linear scan that stops at the first matching id.
                    for (int j = 0; j < likesArray.length; j++)
                    {
                        if (oObjeto.getId().equals(likesArray[j]))
                        {
                            oObjeto.setCurtiu(true);
                            break;
                        }
                    }
                }

                // Status posts of these kinds carry nothing to show: an empty id makes the adapter
                // draw them as empty rows. The like check above has already used the real id.
                if (oObjeto.getTipoPost() == TipoPostFacebook.status &&
                        (oObjeto.getTipoStatus() == TipoStatusFacebook.app_created_story ||
                        oObjeto.getTipoStatus() == TipoStatusFacebook.approved_friend ||
                        oObjeto.getTipoStatus() == TipoStatusFacebook.created_event ||
                        oObjeto.getTipoStatus() == TipoStatusFacebook.created_group ||
                        oObjeto.getTipoStatus() == TipoStatusFacebook.tagged_in_photo ||
                        oObjeto.getTipoStatus() == TipoStatusFacebook.nenhum))
                {
                    oObjeto.setId("");
                }

                // Blanked posts are still added, so a page keeps one item per post in "data".
                oRetorno.add(oObjeto);
            }

            //item final com a url da próxima página
            if (jsonLista.has("paging") && !jsonLista.isNull("paging"))
            {
                JSONObject jsonPaginacao = jsonLista.getJSONObject("paging");
                if (jsonPaginacao.has("next") && !jsonPaginacao.isNull("next"))
                {
                    FacebookPublicacao oObjeto = new FacebookPublicacao();
                    // Written to the field directly because there is no setter. This item has no
                    // id, so all its other fields stay null, zero or false.
                    oObjeto.PaginacaoId = jsonPaginacao.getString("next");
                    oRetorno.add(oObjeto);
                }
            }
        }
        catch (JSONException e)
        {
            // Printing the stack trace is the only sign of a bad reply. The caller gets a partial
            // or empty adapter.
            e.printStackTrace();
        }

        return oRetorno;
    }
}
