/*
 * Turns a server JSON response of social-network posts into display items for one list adapter.
 * preencherRedeSocialPost copies each JSON object into a flat RedeSocialPost. buildLista then
 * inserts a day-header row whenever the publication day changes and converts each post, by its
 * module id, into a blog, YouTube, Instagram, Facebook or challenge item; buildListaSemDatas adds
 * the raw posts without headers or conversion. The Facebook, YouTube and Instagram builders mark
 * an item as liked or favourite when its network id appears in a comma-separated id list read from
 * InfosAplicativoLocal. Media builders scale sizes to the screen width that buildLista reads from
 * the Activity.
 */
package com.valsatro.blogonapp.entity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;

import com.valsatro.blogonapp.proxy.ProxyBlog;
import com.valsatro.blogonapp.util.ComumHelper;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One flat record that carries the fields of every module; each montar method reads only the
 * fields its module uses. The same type also serves as a day-header row (only DataPublicacaoCelula
 * set) and as the empty trailing row that both list builders append.
 */
public class RedeSocialPost {

    //region Variaveis Privadas
    private int Id;
    /**
     * Read only by montarMissao, which copies it into the challenge item.
     */
    private int IdAplicacao;
    private int IdModulo;
    private int IdAplicacaoModulo;
    /**
     * The post's id on the external network, kept as a string; the Facebook, YouTube and Instagram
     * items take it as their id and compare it against the stored like and favourite lists.
     */
    private String IdRedeSocial;
    private String Titulo;
    private String Descricao;
    private String Imagem;
    private String Video;
    /**
     * Raw duration text that montarYoutube strips of "PT" and reformats, so YouTube posts need it
     * present.
     */
    private String TempoDoVideo;
    /**
     * Source media width; montarFacebook and montarInstagram divide the screen width by it to get
     * the scale ratio.
     */
    private double Largura;
    private double Altura;
    private int TotalCurtir;
    private int TotalComentario;
    private int TotalVisualizacoes;
    /**
     * Copied unchanged into the challenge item by montarMissao.
     */
    private int TotalInteracoesPrincipais;
    /**
     * Drives the day grouping in buildLista and the formatted date text in every montar method, so
     * posts that reach them need a date.
     */
    private Date DataPublicacao;
    /**
     * Mapped through TipoPostFacebook.fromInteger; the resulting type picks the image-scaling
     * branch in montarFacebook.
     */
    private int IdTipoPostFacebook;
    private String ObjetoIdFacebook;
    /**
     * Mapped through TipoStatusFacebook.fromInteger; certain statuses make montarFacebook clear
     * the item id.
     */
    private int IdTipoStatusFacebook;
    private int IdTipoVideoFacebook;
    private String LinkFacebook;
    private String LinkFacebookTitulo;
    private String LinkFacebookDescricao;
    private String Html;
    private boolean Participou;
    private String NomeCanalUsuarioPaginaBlog;
    /**
     * Stays null when the JSON lacks the key or holds null there; an empty JSON array yields an
     * empty list instead.
     */
    private List<String> Participacoes;
    /**
     * Set only on header rows built by buildLista, holding either the "Hoje" string resource or
     * the "PublicacoesDe" text filled with a dd/MM/yyyy date.
     */
    private String DataPublicacaoCelula;
    //endregion

    //region Getters Setters

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        this.Id = id;
    }

    public int getIdAplicacao() {
        return IdAplicacao;
    }

    public void setIdAplicacao(int idAplicacao) {
        this.IdAplicacao = idAplicacao;
    }

    public int getIdModulo() {
        return IdModulo;
    }

    public void setIdModulo(int idModulo) {
        this.IdModulo = idModulo;
    }

    public int getIdAplicacaoModulo() {
        return IdAplicacaoModulo;
    }

    public void setIdAplicacaoModulo(int idAplicacaoModulo) {
        this.IdAplicacaoModulo = idAplicacaoModulo;
    }

    public String getIdRedeSocial() {
        return IdRedeSocial;
    }

    public void setIdRedeSocial(String idRedeSocial) {
        this.IdRedeSocial = idRedeSocial;
    }

    public String getTitulo() {
        return Titulo;
    }

    public void setTitulo(String titulo) {
        Titulo = titulo;
    }

    public String getDescricao() {
        return Descricao;
    }

    public void setDescricao(String descricao) {
        Descricao = descricao;
    }

    public String getImagem() {
        return Imagem;
    }

    public void setImagem(String imagem) {
        Imagem = imagem;
    }

    public String getVideo() {
        return Video;
    }

    public void setVideo(String video) {
        Video = video;
    }

    public String getTempoDoVideo() {
        return TempoDoVideo;
    }

    public void setTempoDoVideo(String tempoDoVideo) {
        TempoDoVideo = tempoDoVideo;
    }

    public double getLargura() {
        return Largura;
    }

    public void setLargura(double largura) {
        Largura = largura;
    }

    public double getAltura() {
        return Altura;
    }

    public void setAltura(double altura) {
        Altura = altura;
    }

    public int getTotalCurtir() {
        return TotalCurtir;
    }

    public void setTotalCurtir(int totalCurtir) {
        TotalCurtir = totalCurtir;
    }

    public int getTotalComentario() {
        return TotalComentario;
    }

    public void setTotalComentario(int totalComentario) {
        TotalComentario = totalComentario;
    }

    public int getTotalVisualizacoes() {
        return TotalVisualizacoes;
    }

    public void setTotalVisualizacoes(int totalVisualizacoes) {
        TotalVisualizacoes = totalVisualizacoes;
    }

    public Date getDataPublicacao() {
        return DataPublicacao;
    }

    public void setDataPublicacao(Date dataPublicacao) {
        DataPublicacao = dataPublicacao;
    }

    public String getObjetoIdFacebook() {
        return ObjetoIdFacebook;
    }

    public void setObjetoIdFacebook(String objetoIdFacebook) {
        this.ObjetoIdFacebook = objetoIdFacebook;
    }

    public int getIdTipoPostFacebook() {
        return IdTipoPostFacebook;
    }

    public void setIdTipoPostFacebook(int idTipoPostFacebook) {
        this.IdTipoPostFacebook = idTipoPostFacebook;
    }

    public int getIdTipoStatusFacebook() {
        return IdTipoStatusFacebook;
    }

    public void setIdTipoStatusFacebook(int idTipoStatusFacebook) {
        this.IdTipoStatusFacebook = idTipoStatusFacebook;
    }

    public int getIdTipoVideoFacebook() {
        return IdTipoVideoFacebook;
    }

    public void setIdTipoVideoFacebook(int idTipoVideoFacebook) {
        this.IdTipoVideoFacebook = idTipoVideoFacebook;
    }

    public String getLinkFacebook() {
        return LinkFacebook;
    }

    public void setLinkFacebook(String linkFacebook) {
        this.LinkFacebook = linkFacebook;
    }

    public String getLinkFacebookTitulo() {
        return LinkFacebookTitulo;
    }

    public void setLinkFacebookTitulo(String linkFacebookTitulo) {
        this.LinkFacebookTitulo = linkFacebookTitulo;
    }

    public String getLinkFacebookDescricao() {
        return LinkFacebookDescricao;
    }

    public void setLinkFacebookDescricao(String linkFacebookDescricao) {
        this.LinkFacebookDescricao = linkFacebookDescricao;
    }

    public String getHtml() {
        return Html;
    }

    public void setHtml(String html) {
        this.Html = html;
    }

    public boolean isParticipou() {
        return Participou;
    }

    public void setParticipou(boolean participou) {
        this.Participou = participou;
    }

    public int getTotalInteracoesPrincipais() {
        return TotalInteracoesPrincipais;
    }

    public void setTotalInteracoesPrincipais(int totalInteracoesPrincipais) {
        this.TotalInteracoesPrincipais = totalInteracoesPrincipais;
    }

    public String getNomeCanalUsuarioPaginaBlog() {
        return NomeCanalUsuarioPaginaBlog;
    }

    public void setNomeCanalUsuarioPaginaBlog(String nomeCanalUsuarioPaginaBlog) {
        this.NomeCanalUsuarioPaginaBlog = nomeCanalUsuarioPaginaBlog;
    }

    public List<String> getParticipacoes() {
        return Participacoes;
    }

    public void setParticipacoes(List<String> participacoes) {
        this.Participacoes = participacoes;
    }

    public String getDataPublicacaoCelula() {
        return DataPublicacaoCelula;
    }

    public void setDataPublicacaoCelula(String dataPublicacaoCelula) {
        DataPublicacaoCelula = dataPublicacaoCelula;
    }


    //endregion

    //region Preenchimento Estatico

    public static RedeSocialPost preencherRedeSocialPost(JSONObject jsonItem) {
        // Copies only the keys present in the JSON, so absent keys leave Java defaults (0, null,
        // false); the optInt and optBoolean calls also give 0 or false for values that can't be
        // converted.
        RedeSocialPost oObjeto = new RedeSocialPost();
        try {
            // Each key is checked before reading because the getters used below throw
            // JSONException for a missing key.
            if (jsonItem.has("Id"))
                oObjeto.setId(jsonItem.optInt("Id"));
            if (jsonItem.has("IdAplicacao"))
                oObjeto.setIdAplicacao(jsonItem.optInt("IdAplicacao"));
            if (jsonItem.has("IdModulo"))
                oObjeto.setIdModulo(jsonItem.optInt("IdModulo"));
            if (jsonItem.has("IdAplicacaoModulo"))
                oObjeto.setIdAplicacaoModulo(jsonItem.optInt("IdAplicacaoModulo"));
            if (jsonItem.has("IdRedeSocial"))
                oObjeto.setIdRedeSocial(jsonItem.getString("IdRedeSocial"));
            if (jsonItem.has("Titulo"))
                oObjeto.setTitulo(jsonItem.getString("Titulo"));
            if (jsonItem.has("Descricao"))
                oObjeto.setDescricao(jsonItem.getString("Descricao"));
            if (jsonItem.has("Imagem"))
                oObjeto.setImagem(jsonItem.getString("Imagem"));
            // A JSON null video is skipped, leaving the field null; montarInstagram turns that
            // into "" and montarFacebook checks for null before using it.
            if (jsonItem.has("Video") && !jsonItem.isNull("Video"))
                oObjeto.setVideo(jsonItem.getString("Video"));
            if (jsonItem.has("TempoDoVideo"))
                oObjeto.setTempoDoVideo(jsonItem.getString("TempoDoVideo"));
            if (jsonItem.has("Largura"))
                oObjeto.setLargura(jsonItem.optDouble("Largura", 0));
            if (jsonItem.has("Altura"))
                oObjeto.setAltura(jsonItem.optDouble("Altura", 0));
            if (jsonItem.has("TotalCurtir"))
                oObjeto.setTotalCurtir(jsonItem.optInt("TotalCurtir"));
            if (jsonItem.has("TotalComentario"))
                oObjeto.setTotalComentario(jsonItem.optInt("TotalComentario"));
            if (jsonItem.has("TotalVisualizacoes"))
                oObjeto.setTotalVisualizacoes(jsonItem.optInt("TotalVisualizacoes"));
            if (jsonItem.has("ObjetoIdFacebook"))
                oObjeto.setObjetoIdFacebook(jsonItem.getString("ObjetoIdFacebook"));
            if (jsonItem.has("IdTipoPostFacebook"))
                oObjeto.setIdTipoPostFacebook(jsonItem.optInt("IdTipoPostFacebook"));
            if (jsonItem.has("IdTipoStatusFacebook"))
                oObjeto.setIdTipoStatusFacebook(jsonItem.optInt("IdTipoStatusFacebook"));
            if (jsonItem.has("IdTipoVideoFacebook"))
                oObjeto.setIdTipoVideoFacebook(jsonItem.optInt("IdTipoVideoFacebook"));
            if (jsonItem.has("LinkFacebook"))
                oObjeto.setLinkFacebook(jsonItem.getString("LinkFacebook"));
            if (jsonItem.has("LinkFacebookTitulo"))
                oObjeto.setLinkFacebookTitulo(jsonItem.getString("LinkFacebookTitulo"));
            if (jsonItem.has("LinkFacebookDescricao"))
                oObjeto.setLinkFacebookDescricao(jsonItem.getString("LinkFacebookDescricao"));
            if (jsonItem.has("Html"))
                oObjeto.setHtml(jsonItem.getString("Html"));
            if (jsonItem.has("Participou"))
                oObjeto.setParticipou(jsonItem.optBoolean("Participou"));
            if (jsonItem.has("TotalInteracoesPrincipais"))
                oObjeto.setTotalInteracoesPrincipais(jsonItem.optInt("TotalInteracoesPrincipais"));
            if (jsonItem.has("NomeCanalUsuarioPaginaBlog"))
                oObjeto.setNomeCanalUsuarioPaginaBlog(jsonItem.getString("NomeCanalUsuarioPaginaBlog"));
            if (jsonItem.has("DataPublicacao")) {
                // Conversion of the date text is left to ComumHelper.converterDataJson; if the key
                // is absent the date stays null.
                oObjeto.setDataPublicacao(ComumHelper.converterDataJson(jsonItem.getString("DataPublicacao")));
            }

            // The list is created before the array is read, so a present but empty array still
            // leaves a non-null, empty list.
            if (jsonItem.has("Participacoes") && !jsonItem.isNull("Participacoes")) {
                oObjeto.setParticipacoes(new ArrayList<String>());
                JSONArray jsonListaParticipacoes = jsonItem.getJSONArray("Participacoes");
                if (jsonListaParticipacoes != null && jsonListaParticipacoes.length() > 0) {
                    for (int i = 0; i < jsonListaParticipacoes.length(); i++) {
                        oObjeto.getParticipacoes().add(jsonListaParticipacoes.getString(i));
                    }

                }
            }


        } catch (JSONException e) {
            // A JSONException stops copying at the failing key, and the partly filled object is
            // still returned below.
            e.printStackTrace();
        }

        return oObjeto;
    }
    //endregion

    //region Gerais Estaticos
    public static RedeSocialPostAdapter buildLista(String pJsonArray, Context pContext, String pNomeMetodo) {
        // Stays null when the result array is empty or when parsing fails (a missing key makes
        // getJSONArray throw), so callers get null rather than an empty adapter.
        RedeSocialPostAdapter oLista = null;
        try {
            JSONObject jsonObject = new JSONObject(pJsonArray);
            // The array lives under the method name plus "Result", e.g. pNomeMetodo "Listar" reads
            // the key "ListarResult".
            JSONArray jsonLista = jsonObject.getJSONArray(pNomeMetodo + "Result");

            if (jsonLista != null && jsonLista.length() > 0) {

                // The cast needs pContext to be an Activity; size.x, the screen width in pixels,
                // is passed to the blog, Instagram and Facebook builders for scaling.
                Display display = ((Activity) pContext).getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                // The yyyyMMdd text is a comparison key: two posts on the same calendar day at
                // different hours give the same string, so only one header is added for them.
                SimpleDateFormat dateFormatterExibicacao = new SimpleDateFormat("yyyyMMdd");
                SimpleDateFormat dateFormatterExibicaoCelula = new SimpleDateFormat("dd/MM/yyyy");
                // Today's key is computed once, before the loop, and used only for the first post.
                String dataHoje = dateFormatterExibicacao.format(Calendar.getInstance().getTime());
                RedeSocialPost oObjeto;
                // An empty key means no header has been added yet, so the first post always gets
                // one.
                String dataAnteriorComparacao = "";

                oLista = new RedeSocialPostAdapter(pContext);

                for (int i = 0; i < jsonLista.length(); i++) {
                    oObjeto = preencherRedeSocialPost(jsonLista.getJSONObject(i));


                    // First post: a "Hoje" header if it was published today, otherwise
                    // "PublicacoesDe" with its dd/MM/yyyy date. Only this first header can be
                    // "Hoje"; later headers always use the date text.
                    if (dataAnteriorComparacao == null || dataAnteriorComparacao.isEmpty()) {
                        dataAnteriorComparacao = dateFormatterExibicacao.format(oObjeto.DataPublicacao);

                        if (dataHoje.equalsIgnoreCase(dataAnteriorComparacao)) {
                            RedeSocialPost oObjetoDataCelula = new RedeSocialPost();
                            oObjetoDataCelula.setDataPublicacaoCelula(pContext.getString(R.string.Hoje));
                            oLista.add(oObjetoDataCelula);
                        } else {
                            RedeSocialPost oObjetoDataCelula = new RedeSocialPost();
                            oObjetoDataCelula.setDataPublicacaoCelula(String.format(pContext.getString(R.string.PublicacoesDe), dateFormatterExibicaoCelula.format(oObjeto.getDataPublicacao())));
                            oLista.add(oObjetoDataCelula);
                        }
                    } else {
                        // Later posts get a header only when their day differs from the previous
                        // post's day, so a day that reappears after a different day gets a second
                        // header.
                        if (!dataAnteriorComparacao.equalsIgnoreCase(dateFormatterExibicacao.format(oObjeto.DataPublicacao))) {
                            RedeSocialPost oObjetoDataCelula = new RedeSocialPost();
                            oObjetoDataCelula.setDataPublicacaoCelula(String.format(pContext.getString(R.string.PublicacoesDe), dateFormatterExibicaoCelula.format(oObjeto.getDataPublicacao())));
                            oLista.add(oObjetoDataCelula);
                        }
                    }

                    // Updated after every post so each comparison is with the post just before it.
                    dataAnteriorComparacao = dateFormatterExibicacao.format(oObjeto.getDataPublicacao());


                    //region inserir feed
                    if (oObjeto.getIdModulo() == EnumModulo.Blog.getValue()) {
                        oLista.add(montarBlog((Activity) pContext, oObjeto, size.x));
                    } else if (oObjeto.getIdModulo() == EnumModulo.Youtube.getValue()) {
                        oLista.add(montarYoutube(pContext, oObjeto));
                    } else if (oObjeto.getIdModulo() == EnumModulo.Instagram.getValue()) {
                        oLista.add(montarInstagram(pContext, oObjeto, size.x));
                    } else if (oObjeto.getIdModulo() == EnumModulo.Facebook.getValue()) {
                        oLista.add(montarFacebook(pContext, oObjeto, size.x));
                    } else if (oObjeto.getIdModulo() == EnumModulo.Desafios.getValue()) {
                        oLista.add(montarMissao(pContext, oObjeto));
                    }
                    //endregion
                }

                //Item vazio ao final da lista
                oLista.add(new RedeSocialPost());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return oLista;
    }

    /**
     * Uses the same parsing path as buildLista but adds the raw RedeSocialPost objects, with no
     * headers and no module conversion, so any Context works here and no Activity cast is needed.
     */
    public static RedeSocialPostAdapter buildListaSemDatas(String pJsonArray, Context pContext, String pNomeMetodo) {
        RedeSocialPostAdapter oLista = null;
        try {
            JSONObject jsonObject = new JSONObject(pJsonArray);
            JSONArray jsonLista = jsonObject.getJSONArray(pNomeMetodo + "Result");

            if (jsonLista != null && jsonLista.length() > 0) {
                oLista = new RedeSocialPostAdapter(pContext);
                RedeSocialPost oObjeto;

                for (int i = 0; i < jsonLista.length(); i++) {
                    oObjeto = preencherRedeSocialPost(jsonLista.getJSONObject(i));

                    oLista.add(oObjeto);
                }

                //Item vazio ao final da lista
                oLista.add(new RedeSocialPost());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return oLista;
    }

    //endregion

    //region Montagem das Publicacoes
    /*
    Monta a publicação específica de acordo com o tipo de rede social
     */
    public static BlogPublicacao montarBlog(Activity pActivity, RedeSocialPost pObjeto, int pLarguraTela) {
        // Rendering of the post's Html is left to ProxyBlog, which is given the screen width.
        ProxyBlog proxyBlog = new ProxyBlog(pActivity, pLarguraTela);
        return proxyBlog.montarPublicacao(pObjeto.getHtml());
    }

    public static FacebookPublicacao montarFacebook(Context pContext, RedeSocialPost pObjeto, int pLarguraTela) {
        // The liked Facebook ids come back as one comma-separated string.
        InfosAplicativoLocal oInfo = new InfosAplicativoLocal(pContext);

        //region Variáveis likes para verificar
        String likes = oInfo.obterFacebook_Likes();
        //endregion

        FacebookPublicacao objeto = new FacebookPublicacao();
        // This id is used for the like check below and may later be replaced with "" for some
        // status types.
        objeto.setId(pObjeto.getIdRedeSocial());
        objeto.setTipoPost(TipoPostFacebook.fromInteger(pObjeto.getIdTipoPostFacebook()));
        objeto.setObjetoId(pObjeto.getObjetoIdFacebook());
        objeto.setUsuarioNome(pObjeto.getNomeCanalUsuarioPaginaBlog());
        objeto.setTipoStatus(TipoStatusFacebook.fromInteger(pObjeto.getIdTipoStatusFacebook()));
        objeto.setMensagem(pObjeto.getDescricao());
        objeto.setImagem(pObjeto.getImagem());
        objeto.setLink(pObjeto.getLinkFacebook());
        objeto.setLinkTitulo(pObjeto.getLinkFacebookTitulo());
        objeto.setLinkDescricao(pObjeto.getLinkFacebookDescricao());
        objeto.setVideo(pObjeto.getVideo());
        objeto.setTotalCurtir(pObjeto.getTotalCurtir());
        objeto.setTotalComentario(pObjeto.getTotalComentario());

        // A new formatter is built on each call; the date becomes text such as "dd/MM/yyyy HH:mm".
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        objeto.setDataPublicacao(dateFormatter.format(pObjeto.getDataPublicacao()));


        //region Verificar se curtiu
        objeto.setCurtiu(false);

        // The check uses exact string equality after splitting on commas, e.g. likes "a1,b2,c3"
        // and id "b2" give curtiu true, while "a1, b2" yields " b2" and does not match.
        if (likes != null && !likes.isEmpty()) {


            String likesArray[] = likes.split(",");

            for (int j = 0; j < likesArray.length; j++) {
                if (objeto.getId().equals(likesArray[j])) {
                    objeto.setCurtiu(true);
                    break;
                }
            }
        }
        //endregion

        objeto.setLargura((int) pObjeto.getLargura());
        // Facebook dimensions are truncated to int, unlike Instagram, which keeps doubles.
        objeto.setAltura((int) pObjeto.getAltura());

        //region Verifica o tipo do post e dependendo deles vai ajustar a imagem
        if (objeto.getTipoPost() == TipoPostFacebook.photo) {
            // The ratio is screen width over media width, e.g. screen 1080 and image 720 give
            // 1080*100/720/100 = 1.5.
            double porcentagemReducao = (double) (pLarguraTela * 100) / pObjeto.getLargura() / 100;
            objeto.setReducao(porcentagemReducao);
        } else if (objeto.getTipoPost() == TipoPostFacebook.video) {
            if (objeto.getVideo() != null) {
                // YouTube videos are detected by the substring "youtube" anywhere in the URL.
                if (objeto.getVideo().indexOf("youtube") > -1) {
                    objeto.setTipoVideo(TipoVideoFacebook.youtube);

                    //O id do vídeo é o último trecho da URL, sem a query string
                    String[] videoUrl = objeto.getVideo().split("/");
                    if (videoUrl != null && videoUrl.length > 0) {
                        String idVideo = videoUrl[videoUrl.length - 1];
                        // The last path segment may carry a query string, e.g.
                        // ".../embed/abc123?autoplay=1" ends in "abc123?autoplay=1", and the part
                        // before "?" gives "abc123".
                        String[] idVideoLista = idVideo.split("\\?");

                        if (idVideo != null && idVideo.length() > 1) {
                            objeto.setVideo(idVideoLista[0]);
                        } else {
                            objeto.setVideo(idVideo);
                        }
                    }

                    //Proporção baseada em uma largura de referência de 310 e altura de 177
                    double porcetagemLarguraEquivalente = (double) (pLarguraTela * 100) / 310 / 100;
                    // The width becomes the screen width and the height follows the 310:177
                    // reference, e.g. screen 620 gives a factor of 2.0 and a height of 354.
                    objeto.setLargura(pLarguraTela);
                    objeto.setAltura((int) (177 * porcetagemLarguraEquivalente));

                    double porcentagemReducao = (double) (pLarguraTela * 100) / (double) objeto.getLargura() / 100;
                    objeto.setLargura((int) (objeto.getLargura() * porcentagemReducao));
                    objeto.setAltura((int) (objeto.getAltura() * porcentagemReducao));

                } else {
                    // Non-YouTube videos are scaled by the same screen-to-media ratio as photos
                    // and links.
                    objeto.setTipoVideo(TipoVideoFacebook.outros);
                    double porcentagemReducao = (double) (pLarguraTela * 100) / pObjeto.getLargura() / 100;
                    objeto.setReducao(porcentagemReducao);
                }
            }

        } else if (objeto.getTipoPost() == TipoPostFacebook.link) {
            double porcentagemReducao = (double) (pLarguraTela * 100) / pObjeto.getLargura() / 100;
            objeto.setReducao(porcentagemReducao);
        } else if (objeto.getTipoStatus() == TipoStatusFacebook.app_created_story ||
                objeto.getTipoStatus() == TipoStatusFacebook.approved_friend ||
                objeto.getTipoStatus() == TipoStatusFacebook.created_event ||
                objeto.getTipoStatus() == TipoStatusFacebook.created_group ||
                objeto.getTipoStatus() == TipoStatusFacebook.tagged_in_photo ||
                objeto.getTipoStatus() == TipoStatusFacebook.nenhum) {
            // Reached only when the post type is not photo, video or link and the status is one of
            // those listed. The id is cleared after the like check, so curtiu was already computed
            // from the original id.
            objeto.setId("");
        }
        //endregion

        return objeto;
    }

    /*
    Monta a publicação específica de acordo com o tipo de rede social
     */
     public static YoutubePublicacao montarYoutube(Context pContext, RedeSocialPost pObjeto){
        // Reads two comma-separated id lists, liked videos and favourite videos, each checked by
        // exact equality against the video id.
        InfosAplicativoLocal oInfo = new InfosAplicativoLocal(pContext);

        //region Variáveis likes e favoritos para verificar
        String likes = oInfo.obterYoutube_Likes();
        String favoritos = oInfo.obterYoutube_Favoritos();
        //endregion

         YoutubePublicacao objeto = new YoutubePublicacao();
         objeto.setId(pObjeto.getIdRedeSocial());
         objeto.setCanal(pObjeto.getNomeCanalUsuarioPaginaBlog());

         //region Verificar se curtiu
         objeto.setCurtiu(false);
         if (likes != null && !likes.isEmpty()) {
             String likesArray[] = likes.split(",");

             for (int j = 0; j < likesArray.length; j++) {
                 if (objeto.getId().equals(likesArray[j])) {
                     //Abaixo é alterado somente se o vídeo é curtido
                     objeto.setCurtiu(true);
                     break;
                 }
             }
         }
         //endregion

         objeto.setTempoDoVideo(pObjeto.getTempoDoVideo().replace("PT",""));

         //Converte a duração (ex.: 1H2M3S) para o formato hh:mm:ss
        String tempo = objeto.getTempoDoVideo();
        int horas=0;
        int minutos=0;
        int segundos=0;

         // The -1 limit keeps trailing empty strings, so "1H" splits into ["1", ""] with length 2;
         // without it the result would be ["1"] and the hours would be lost.
         String[] tempoArray = tempo.split("H", -1);
         if(tempoArray!=null && tempoArray.length>1){
             horas = Integer.valueOf(tempoArray[0]);
             tempo = tempoArray[1];
         }

         // For "10M" the split gives ["10", ""], so minutes is 10 and the remaining text is empty,
         // which leaves seconds at 0.
         tempoArray = tempo.split("M", -1);
         if(tempoArray!=null && tempoArray.length>1){
             minutos = Integer.valueOf(tempoArray[0]);
             tempo = tempoArray[1];
         }

        // A part that is not a plain integer, e.g. fractional seconds, makes Integer.valueOf throw
        // NumberFormatException, which this method does not catch.
        if(tempo.indexOf("S")>-1){
            segundos = Integer.valueOf(tempo.replace("S",""));
        }

        // The hour field appears only when hours are present: 1H2M3S gives 01:02:03, 10M gives
        // 10:00 and 45S gives 00:45.
        if(horas>0){
            objeto.setTempoDoVideo(String.format("%02d:%02d:%02d", horas,minutos,segundos));
        }else if(minutos>0) {
            objeto.setTempoDoVideo(String.format("%02d:%02d", minutos, segundos));
        } else{
            objeto.setTempoDoVideo(String.format("00:%02d", segundos));
        }

         objeto.setTitulo(pObjeto.getTitulo());
         objeto.setDescricao(pObjeto.getDescricao());
         objeto.setImagem(pObjeto.getImagem());

        //region Insere Data Publicação
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        objeto.setDataPublicacao(dateFormatter.format(pObjeto.getDataPublicacao()));
        //endregion

         objeto.setQuantidadeVisualizacoes(pObjeto.getTotalVisualizacoes());

         // Likes and comments come from the shared counters that the JSON fills for every module.
         objeto.setTotalCurtidas(pObjeto.getTotalCurtir());
         objeto.setTotalComentarios(pObjeto.getTotalComentario());

        //region Verificar se é favorito
        objeto.setFavorito(false);
        // The favourite check follows the same exact-match, comma-split rule as the like check
        // above.
        if (favoritos != null && !favoritos.isEmpty()) {
            String favoritosArray[] = favoritos.split(",");

            for (int j = 0; j < favoritosArray.length; j++) {
                if (objeto.getId().equals(favoritosArray[j])) {
                    objeto.setFavorito(true);
                    break;
                }
            }
        }
        //endregion

         return objeto;
    }

    /*
    Monta a publicação específica de acordo com o tipo de rede social
     */
    public static InstagramPublicacao montarInstagram(Context pContext, RedeSocialPost pObjeto, int pLarguraTela){
        // Reads the liked Instagram ids as one comma-separated string.
        InfosAplicativoLocal oInfo = new InfosAplicativoLocal(pContext);

        //region Variáveis likes para verificar
        String likes = oInfo.obterInstagram_Likes();
        //endregion

        InstagramPublicacao objeto = new InstagramPublicacao();
        objeto.setId(pObjeto.getIdRedeSocial());
        objeto.setLegenda(pObjeto.getDescricao());
        // The same image URL is used for both the small and the large image.
        objeto.setImagemPequena(pObjeto.getImagem());
        objeto.setImagemGrande(pObjeto.getImagem());

        // A null or empty video becomes "", so the stored video is never null.
        if(pObjeto.getVideo()!=null && !pObjeto.getVideo().isEmpty()){
            objeto.setVideo(pObjeto.getVideo());
        }else{
            objeto.setVideo("");
        }

        objeto.setCurtidas(pObjeto.getTotalCurtir());
        //Em publicação é exibido o nome do canal
        objeto.setUsuarioUsername(pObjeto.getNomeCanalUsuarioPaginaBlog());
        // The raw dimensions are stored first and stay as they are (possibly 0) when the width is
        // not positive.
        objeto.setLargura(pObjeto.getLargura());
        objeto.setAltura(pObjeto.getAltura());

        //Redimensiona a imagem para caber na largura da tela
        if (pObjeto.getLargura() > 0) {
            // Scales both sides by screen width over image width, e.g. screen 1080 and a 640x800
            // image give a ratio of 1.6875 and a 1080x1350 result; the positive-width guard avoids
            // dividing by zero.
            double porcentagemReducao = (double) (pLarguraTela * 100) / pObjeto.getLargura() / 100;
            objeto.setLargura(pObjeto.getLargura() * porcentagemReducao);
            objeto.setAltura(pObjeto.getAltura() * porcentagemReducao);
        }

        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        objeto.setDataPublicacao(dateFormatter.format(pObjeto.getDataPublicacao()));

        //region Verificar se curtiu
        objeto.setCurtiu(false);
        // Same exact-match, comma-split like check as the other networks.
        if (likes != null && !likes.isEmpty()) {
            String likesArray[] = likes.split(",");

            for (int j = 0; j < likesArray.length; j++) {
                if (objeto.getId().equals(likesArray[j])) {
                    objeto.setCurtiu(true);
                    break;
                }
            }
        }
        //endregion



        return objeto;
    }

    /*
    Monta a publicação específica de acordo com o tipo de rede social
     */
    public static Missao montarMissao(Context pContext, RedeSocialPost pObjeto){


        // Unlike the network builders, this one uses the internal Id, not IdRedeSocial, and reads
        // nothing from InfosAplicativoLocal.
        Missao objeto;
        objeto = new Missao();
        objeto.setId(pObjeto.getId());
        objeto.setIdAplicacao(pObjeto.getIdAplicacao());
        objeto.setTitulo(pObjeto.getTitulo());
        objeto.setDescricao(pObjeto.getDescricao());
        objeto.setImagemPublicacao(pObjeto.getImagem());
        // Every challenge built here is marked open for interactions, whatever the JSON contained.
        objeto.setAbertoParaInteracoes(true);
        objeto.setParticipou(pObjeto.isParticipou());
        objeto.setTotalInteracoesPrincipais(pObjeto.getTotalInteracoesPrincipais());

        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        // The publication date is stored as the challenge's creation date, in dd/MM/yyyy HH:mm
        // form.
        objeto.setDataCriacao(dateFormatter.format(pObjeto.getDataPublicacao()));

        // The participation list is handed over as it is, and may be null when the JSON lacked it.
        objeto.setParticipacoes(pObjeto.getParticipacoes());


        return  objeto;
    }

    //endregion
}
