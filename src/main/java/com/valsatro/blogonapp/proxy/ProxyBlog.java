/*
 * Scrapes a blog's HTML pages with HtmlCleaner and turns them into adapters of posts, partner
 * links and side-menu categories. The site layout is described by the static parameters, whose
 * comma-separated identifiers verificarNodeProcurado compares with a node's tag name, class or id.
 * ObterPublicacoes fetches a page into the shared siteCompleto field and hands it to one of the
 * three montar methods. Those methods read each post's title, author, date and tags through
 * obterLink, obterLinks and preencherUrlTitulo, and its body through obterCorpoPublicacao. The
 * body walk keeps its pending text, ranges and link URLs in instance fields, which
 * concluirTextoCorpoNode turns into a styled Spannable and then clears, so these steps run one
 * after another on an instance.
 */
package com.valsatro.blogonapp.proxy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;

import com.valsatro.blogonapp.entity.BlogLink;
import com.valsatro.blogonapp.entity.BlogLinkAdapter;
import com.valsatro.blogonapp.entity.BlogPublicacao;
import com.valsatro.blogonapp.entity.BlogPublicacaoAdapter;
import com.valsatro.blogonapp.entity.BlogPublicacaoDescricao;
import com.valsatro.blogonapp.entity.MenuDetalheAdapter;
import com.valsatro.blogonapp.entity.MenuLateral;
import com.valsatro.blogonapp.entity.TipoMidia;
import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.blogonapp.util.ImagemHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.htmlcleaner.BaseToken;
import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.ContentNode;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;


/**
 * Holds the site parameters as static fields shared by every instance, plus per-instance parser
 * settings and body-parsing state.
 */
public class ProxyBlog {

    //region Variaveis Parâmetros Blog
    // INICIO - PARAMETROS
    static int BLOG_PAGINAS_QUANTIDADE = 4;
    /**
     * Page size handed to the BlogPublicacaoAdapter for category and tag lists;
     * BLOG_PAGINAS_QUANTIDADE is handed over for the main list and for the detail.
     */
    static int BLOG_PAGINAS_CATEGORIASTAG_QUANTIDADE = 10;
    /**
     * Base address that non-paging subsite paths are appended to after a '/', that is put before
     * image sources lacking 'http', and that is removed from every stored href, so titles, tags,
     * menu values and image links on the blog keep only what follows it.
     */
    public static String BLOG_URL_PRINCIPAL = "";
    /**
     * Address fetched for the main list and, followed by '/' and the path, for paging paths
     * starting with 'page' or 'pagina'; ObterBlogParceiros and ObterCategorias also load their
     * links from this page.
     */
    static String BLOG_URL_PUBLICACOES = "http://blog.example/";
    public static String BLOG_URL_PAGINACAO = "page/";
    public static String BLOG_URL_BUSCAR = "?s=";
    public static boolean BLOG_EXIBE_COMENTARIOS = true;

    /**
     * Appended to BLOG_URL_PRINCIPAL with no separator by ObterSobre, so any '/' between them must
     * be part of one of the two values.
     */
    static String BLOG_URL_SOBRE = "";

    /**
     * Identificadores HTML
     *
     * Cada parâmetro pode conter vários itens separados por ',' (vírgula).
     * Um item é comparado com o nome da tag, com o class ou com o id do node.
     * No formato TAG|CLASS_OU_ID o nome da tag e o class ou id precisam coincidir.
     */

    /**
     * Menu Lateral
     * BLOG_HTML_CATEGORIAS = identificador HTML de onde as categorias serão carregadas
     * BLOG_CATEGORIAS_TEXTO = quando BLOG_HTML_CATEGORIAS estiver vazio, nomes das categorias, separados por ',' (virgula)
     * BLOG_CATEGORIAS_VALOR = quando BLOG_HTML_CATEGORIAS estiver vazio, valores das categorias, na mesma ordem dos nomes
     */
    static String BLOG_CATEGORIAS_TEXTO = "Beleza,Boa Forma";
    /**
     * Split on ',' and paired by index with BLOG_CATEGORIAS_TEXTO, so here 'Boa Forma' gets
     * 'categoria/boa-forma'; each name needs a value at the same position, and spaces are not
     * trimmed.
     */
    static String BLOG_CATEGORIAS_VALOR = "categoria/beleza-2,categoria/boa-forma";

    /**
     * Publicações
     * BLOG_HTML_PUBLICACOES_CONSIDERAR = identificadores das publicações consideradas (lista de publicação)
     * BLOG_HTML_DETALHE_CONSIDERAR = identificador do node que contém o detalhe da publicação
     * BLOG_HTML_PUBLICACOES_BUSCAPORTAG = true: todos os nodes encontrados são publicações; false: os filhos do primeiro node encontrado são as publicações
     * BLOG_HTML_PUBLICACOES_DESCONSIDERAR = identificadores dos nodes desconsiderados (lista de publicação)
     */
    static String BLOG_HTML_PUBLICACOES_CONSIDERAR = "post impar,post par";
    /**
     * With true, obterListaNodePorClassIdTagName collects every matching node in the page, nested
     * matches included; with false, only the direct element children of the first match in
     * depth-first order are taken as posts.
     */
    static boolean BLOG_HTML_PUBLICACOES_BUSCAPORTAG = true;
    /**
     * Checked against each candidate node on its own, by tag, class or id; a listed identifier on
     * a descendant does not drop the candidate.
     */
    static String BLOG_HTML_PUBLICACOES_DESCONSIDERAR = "center,text,comment,navigation,clear";

    /**
     * Compared with the whole class value, ignoring case, so a node with class 'hold conteudo
     * extra' would not match. When empty, a detail request in ObterPublicacoes falls through to
     * list parsing.
     */
    static String BLOG_HTML_DETALHE_CONSIDERAR = "hold conteudo";
    /**
     * Applied to each direct element child of the detail node; children matching it produce no
     * publication.
     */
    static String BLOG_HTML_DETALHE_DESCONSIDERAR = "center,text,comment,destaques,singleajax";

    /**
     * Contéudo por Categoria ou Tag
     * BLOG_HTML_CATEGORIASTAG_CONSIDERAR = identificadores das publicações consideradas
     * BLOG_HTML_CATEGORIASTAG_BUSCAPORTAG = true: todos os nodes encontrados são publicações; false: os filhos do primeiro node encontrado são as publicações
     * BLOG_HTML_CATEGORIASTAG_DESCONSIDERAR = identificadores dos nodes desconsiderados
     */
    static String BLOG_HTML_CATEGORIASTAG_CONSIDERAR = "post impar,post par";
    /**
     * Same choice as BLOG_HTML_PUBLICACOES_BUSCAPORTAG, used when a non-paging subsite path is
     * loaded.
     */
    static boolean BLOG_HTML_CATEGORIASTAG_BUSCAPORTAG = true;
    static String BLOG_HTML_CATEGORIASTAG_DESCONSIDERAR = "center,text,comment,navigation,clear";


    /**
     * Interno Blog - identificadores dos elementos de cada publicação e dos nodes desconsiderados no corpo
     */
    static String BLOG_HTML_TITULO = "h2";
    /**
     * When empty, verificarNodeProcurado never matches it, so obterLink finds no node and the
     * author stays a link with empty text and url, and the body exclusion gets no extra match from
     * it.
     */
    static String BLOG_HTML_AUTOR = "";
    static String BLOG_HTML_DATA = "data";
    /**
     * Tags are read by obterLinks from the direct element children of the first node matching this
     * value, keeping only those that yield both text and a url.
     */
    static String BLOG_HTML_TAGS = "categoria";
    /**
     * A body node matching one of these at any depth is left out with its whole subtree, as are
     * nodes matching 'comment' or the title, author, date and tags identifiers.
     */
    static String BLOG_HTML_CORPO_DESCONSIDERAR = "meta,share,clear,relacionados,singleajax,script,comments";

    /**
     * obterLinks reads partner anchors from the direct element children of the first node matching
     * this value; when it is empty no node matches and the list stays empty.
     */
    static String BLOG_HTML_PARCEIROS = "";
    /**
     * When empty, ObterCategorias builds the menu from BLOG_CATEGORIAS_TEXTO and
     * BLOG_CATEGORIAS_VALOR instead of fetching a page.
     */
    static String BLOG_HTML_CATEGORIAS = "";
    /**
     * Identifier of the node whose body ObterSobre converts; no match makes ObterSobre return
     * null.
     */
    static String BLOG_HTML_SOBRE = "";

    // FIM - PARAMETROS
    //endregion

    //region Properties
    private HtmlCleaner _htmlCleaner;
    /**
     * Handed to every adapter and to the EstilosApp styling calls; the Context constructor leaves
     * it null.
     */
    private Activity _activity;
    private Context _contexto;
    /**
     * Screen width used to scale images and embeds; it stays 0 when the instance is built from a
     * Context.
     */
    private int _larguraTela = 0;
    /**
     * _textoAtual holds the normalized text of the node being handled and _textoCompleto the
     * pending block. The start, end and type lists are parallel by index, one entry per recorded
     * range, while _listaTextoUrl holds one href per range of type 'a', in the order those ranges
     * were recorded.
     */
    private String _textoAtual;
    private String _textoCompleto;
    private ArrayList<Integer> _listaTextoPosicaoInicial;
    private ArrayList<Integer> _listaTextoPosicaoFinal;
    private ArrayList<String> _listaTextoTipo;
    private ArrayList<String> _listaTextoUrl;
    /**
     * Tree of the page last loaded by ObterPublicacoes; the three montar methods read it, so they
     * work on whatever page that call fetched.
     */
    private TagNode siteCompleto;
    //endregion

    //region Construtor
    public ProxyBlog(Activity pActivity, int pLarguraTela) {
        _activity = pActivity;
        _larguraTela = pLarguraTela;
        _htmlCleaner = new HtmlCleaner();
        CleanerProperties props = _htmlCleaner.getProperties();
        props.setAllowHtmlInsideAttributes(true);
        props.setAllowMultiWordAttributes(true);
        props.setRecognizeUnicodeChars(true);
        props.setOmitComments(true);
    }

    /**
     * Leaves _activity null and _larguraTela 0, so image ratios and embed sizes are computed
     * against a width of 0.
     */
    public ProxyBlog(Context pContexto) {
        _contexto = pContexto;
        _htmlCleaner = new HtmlCleaner();
        CleanerProperties props = _htmlCleaner.getProperties();
        props.setAllowHtmlInsideAttributes(true);
        props.setAllowMultiWordAttributes(true);
        props.setRecognizeUnicodeChars(true);
        props.setOmitComments(true);
    }
    //endregion

    //region Obter Dados

    public BlogPublicacaoAdapter ObterPublicacoes(String pUrlSubSite, Boolean detalhe)
    {
        // Stays null when the address is malformed or the page cannot be read; otherwise an
        // adapter, possibly empty, is returned.
        BlogPublicacaoAdapter oRetorno = null;
        try
        {
            String urlBuscaPublicacoes = BLOG_URL_PUBLICACOES;
            // A path beginning with 'page' or 'pagina' is a page of the main list and is resolved
            // against BLOG_URL_PUBLICACOES; any other path is resolved against BLOG_URL_PRINCIPAL.
            // In both cases the replace only collapses '//' inside the given path.
            Boolean paginacaoPrincipal = verificarPaginacaoPaginaPrincipal(pUrlSubSite);
            if(pUrlSubSite != null && !pUrlSubSite.isEmpty())
            {
                if(paginacaoPrincipal)
                {
                    urlBuscaPublicacoes = BLOG_URL_PUBLICACOES + "/" + pUrlSubSite.replace("//","/");
                }
                else
                {
                    urlBuscaPublicacoes = BLOG_URL_PRINCIPAL + "/" + pUrlSubSite.replace("//","/");
                }
            }

            // new URL throws MalformedURLException, an IOException, so a bad address ends in the
            // catch below.
            URL url = new URL(urlBuscaPublicacoes);
            // Replaces the tree of any earlier call; the montar methods below read it from the
            // field.
            siteCompleto = _htmlCleaner.clean(url);
            if(siteCompleto != null)
            {
                // A detail request wins when a detail identifier is set. Otherwise a non-paging
                // subsite such as 'categoria/beleza-2' is parsed with the category/tag rules. For
                // no path, or a path like 'page/3', the main list is parsed, and true is passed
                // only when no path was given.
                if(detalhe && !BLOG_HTML_DETALHE_CONSIDERAR.isEmpty())
                {
                    oRetorno = montarDetalhe();
                }
                else if(!paginacaoPrincipal && pUrlSubSite != null && !pUrlSubSite.isEmpty() && !BLOG_HTML_CATEGORIASTAG_CONSIDERAR.isEmpty())
                {
                    oRetorno = montarPublicacoesCategoriasTag();
                }
                else
                {
                    oRetorno = montarPublicacoes(pUrlSubSite == null || pUrlSubSite.isEmpty()?true:false);
                }

                // The first item's title url is set to the requested path, so a detail keeps the
                // address it was loaded from. When every candidate was skipped, item 0 is the
                // trailing BlogPublicacao whose title was never set, which is why it is checked
                // for null.
                if(oRetorno != null && oRetorno.getCount() > 0 && detalhe)
                {
                    BlogPublicacao oPublicacao = oRetorno.getItem(0);
                    if(oPublicacao.getTitulo() != null)
                    {
                        oPublicacao.getTitulo().setUrl(pUrlSubSite);
                    }
                }
            }
        }
        catch (IOException e)
        {
            // Failures to build the address or to fetch the page are printed, and the method
            // returns null.
            e.printStackTrace();
        }

        return oRetorno;
    }

    /**
     * Builds the main list from siteCompleto; each candidate not dropped by
     * BLOG_HTML_PUBLICACOES_DESCONSIDERAR becomes one BlogPublicacao, in document order. When
     * there was at least one candidate, an extra BlogPublicacao with nothing set is appended, even
     * if all candidates were dropped. With no candidate the adapter is empty.
     */
    public BlogPublicacaoAdapter montarPublicacoes(Boolean pPaginaPrincipal)
    {
        TagNode[] filhosPublicacao = null;
        if(BLOG_HTML_PUBLICACOES_BUSCAPORTAG)
        {
            ArrayList<TagNode> filhosPublicacaoAR = new ArrayList<TagNode>();
            obterListaNodePorClassIdTagName(siteCompleto, BLOG_HTML_PUBLICACOES_CONSIDERAR, filhosPublicacaoAR);
            if(filhosPublicacaoAR != null && filhosPublicacaoAR.size() > 0)
            {
                filhosPublicacao = filhosPublicacaoAR.toArray(new TagNode[filhosPublicacaoAR.size()]);
            }
        }
        else
        {
            TagNode nodePublicacoes = obterNodePorClassIdTagName(siteCompleto, BLOG_HTML_PUBLICACOES_CONSIDERAR);
            if (nodePublicacoes != null && nodePublicacoes.hasChildren())
            {
                // getAllElements(false) gives direct element children only, so text lying between
                // them is not a candidate.
                filhosPublicacao = nodePublicacoes.getAllElements(false);
            }
        }

        BlogPublicacaoAdapter oRetorno = new BlogPublicacaoAdapter(_activity, BLOG_PAGINAS_QUANTIDADE);
        if(filhosPublicacao != null && filhosPublicacao.length > 0)
        {
            for (int i = 0;i < filhosPublicacao.length; i++)
            {
                TagNode publicacao = filhosPublicacao[i];
                if(!verificarNodeProcurado(publicacao, BLOG_HTML_PUBLICACOES_DESCONSIDERAR))
                {

                    BlogPublicacao publicacaoObjeto = new BlogPublicacao();
                    // When no anchor inside the title node gives a url, preencherUrlTitulo looks
                    // next to the title and then in the whole post.
                    publicacaoObjeto.setTitulo(obterLink(publicacao, BLOG_HTML_TITULO, true, true));
                    preencherUrlTitulo(publicacaoObjeto, publicacao);
                    publicacaoObjeto.setAutor(obterLink(publicacao, BLOG_HTML_AUTOR, false, false));
                    publicacaoObjeto.setDataPublicacao(obterLink(publicacao, BLOG_HTML_DATA, false, false));
                    publicacaoObjeto.setTags(obterLinks(publicacao, BLOG_HTML_TAGS));
                    // The body is taken from the whole post node; nodes matching the title,
                    // author, date or tags identifiers are left out there, so those fields are not
                    // repeated in the text.
                    publicacaoObjeto.setDescricao(obterCorpoPublicacao(publicacao));
                    oRetorno.add(publicacaoObjeto);

                }

            }
            // Appended after the posts, so getCount is one more than the number of posts kept.
            oRetorno.add(new BlogPublicacao());
        }

        return oRetorno;
    }

    /**
     * Same steps as montarPublicacoes, with the category/tag identifiers and
     * BLOG_PAGINAS_CATEGORIASTAG_QUANTIDADE as the adapter's page size; the extra empty item is
     * added under the same condition.
     */
    public BlogPublicacaoAdapter montarPublicacoesCategoriasTag()
    {
        TagNode[] filhosPublicacao = null;
        if(BLOG_HTML_CATEGORIASTAG_BUSCAPORTAG)
        {
            ArrayList<TagNode> filhosPublicacaoAR = new ArrayList<TagNode>();
            obterListaNodePorClassIdTagName(siteCompleto, BLOG_HTML_CATEGORIASTAG_CONSIDERAR, filhosPublicacaoAR);
            if(filhosPublicacaoAR != null && filhosPublicacaoAR.size() > 0)
            {
                filhosPublicacao = filhosPublicacaoAR.toArray(new TagNode[filhosPublicacaoAR.size()]);
            }
        }
        else
        {
            TagNode nodePublicacoes = obterNodePorClassIdTagName(siteCompleto, BLOG_HTML_CATEGORIASTAG_CONSIDERAR);
            if (nodePublicacoes != null && nodePublicacoes.hasChildren())
            {
                filhosPublicacao = nodePublicacoes.getAllElements(false);
            }
        }

        BlogPublicacaoAdapter oRetorno = new BlogPublicacaoAdapter(_activity, BLOG_PAGINAS_CATEGORIASTAG_QUANTIDADE);
        if(filhosPublicacao != null && filhosPublicacao.length > 0)
        {
            for (int i = 0;i < filhosPublicacao.length; i++)
            {
                TagNode publicacao = filhosPublicacao[i];
                if(!verificarNodeProcurado(publicacao, BLOG_HTML_CATEGORIASTAG_DESCONSIDERAR))
                {
                    BlogPublicacao publicacaoObjeto = new BlogPublicacao();
                    publicacaoObjeto.setTitulo(obterLink(publicacao, BLOG_HTML_TITULO, true, true));
                    preencherUrlTitulo(publicacaoObjeto, publicacao);
                    publicacaoObjeto.setAutor(obterLink(publicacao, BLOG_HTML_AUTOR, false, false));
                    publicacaoObjeto.setDataPublicacao(obterLink(publicacao, BLOG_HTML_DATA, false, false));
                    publicacaoObjeto.setTags(obterLinks(publicacao, BLOG_HTML_TAGS));
                    publicacaoObjeto.setDescricao(obterCorpoPublicacao(publicacao));
                    oRetorno.add(publicacaoObjeto);
                }
            }
            oRetorno.add(new BlogPublicacao());
        }

        return oRetorno;
    }

    /**
     * Detail pages always take the direct element children of the first node matching
     * BLOG_HTML_DETALHE_CONSIDERAR, with no search-by-tag option. Each child not dropped by
     * BLOG_HTML_DETALHE_DESCONSIDERAR becomes a BlogPublicacao, so title, date and body are looked
     * up within each child separately.
     */
    public BlogPublicacaoAdapter montarDetalhe()
    {
        TagNode nodePublicacoes = obterNodePorClassIdTagName(siteCompleto, BLOG_HTML_DETALHE_CONSIDERAR);

        BlogPublicacaoAdapter oRetorno = new BlogPublicacaoAdapter(_activity, BLOG_PAGINAS_QUANTIDADE);
        if(nodePublicacoes != null && nodePublicacoes.hasChildren())
        {
            TagNode[] filhosPublicacao = nodePublicacoes.getAllElements(false);
            if(filhosPublicacao != null && filhosPublicacao.length > 0)
            {
                for (int i = 0;i < filhosPublicacao.length; i++)
                {
                    TagNode publicacao = filhosPublicacao[i];

                    if(!verificarNodeProcurado(publicacao, BLOG_HTML_DETALHE_DESCONSIDERAR))
                    {
                        BlogPublicacao publicacaoObjeto = new BlogPublicacao();
                        publicacaoObjeto.setTitulo(obterLink(publicacao, BLOG_HTML_TITULO, true, true));
                        preencherUrlTitulo(publicacaoObjeto, publicacao);
                        publicacaoObjeto.setAutor(obterLink(publicacao, BLOG_HTML_AUTOR, false, false));
                        publicacaoObjeto.setDataPublicacao(obterLink(publicacao, BLOG_HTML_DATA, false, false));
                        publicacaoObjeto.setTags(obterLinks(publicacao, BLOG_HTML_TAGS));
                        publicacaoObjeto.setDescricao(obterCorpoPublicacao(publicacao));
                        oRetorno.add(publicacaoObjeto);
                    }

                }
                // Added only when the detail node had element children.
                oRetorno.add(new BlogPublicacao());
            }
        }

        return oRetorno;
    }
    //endregion

    //region Parsers/HtmlCaller

    //region Publicações
    private Boolean verificarPaginacaoPaginaPrincipal(String pUrlPaginacao)
    {
        // No path means the home page, which is not a paging path.
        if(pUrlPaginacao == null)
        {
            return false;
        }
        String urlPaginacao = pUrlPaginacao.replace("\\?","");
        // indexOf(...) == 0 tests for a prefix, so 'page/2' and 'pagina/2' pass but
        // 'categoria/page' does not.
        return (urlPaginacao.indexOf("page") == 0 || urlPaginacao.indexOf("pagina") == 0);
    }

    /**
     * Depth-first search in document order that returns the first node matching the identifier
     * list, pNode included, or null. Starting from a node that matches returns that node, so a
     * search for 'a' from an anchor gives the anchor itself. An empty list matches nothing and
     * yields null.
     */
    private TagNode obterNodePorClassIdTagName(TagNode pNode, String pClassIdTagName)
    {
        TagNode retorno = null;

        if(!verificarNodeProcurado(pNode, pClassIdTagName))
        {
            TagNode[] filhos =  pNode.getAllElements(false);
            if (filhos != null && filhos.length > 0)
            {
                for (int i = 0;i < filhos.length; i++)
                {
                    retorno = obterNodePorClassIdTagName(filhos[i], pClassIdTagName);
                    if (retorno != null)
                    {
                        break;
                    }
                }
            }

        }
        else
        {
            retorno = pNode;
        }

        return retorno;
    }

    /**
     * Splits the list on ',' and tests the items in turn. An item 'tag|value' needs both the tag
     * name and the whole class or id to match, while a plain item matches the tag name, the whole
     * class or the id. Comparisons ignore case but not spaces: 'DIV|post impar' matches <div
     * class="post impar"> but not <article class="post impar"> or <div class="post impar novo">,
     * and ' text' after a comma never equals 'text'. A null or empty list gives false.
     */
    private Boolean verificarNodeProcurado(TagNode pNode, String pClassIdTagName)
    {
        Boolean isNodeProcurado = false;

        if(pClassIdTagName != null && !pClassIdTagName.isEmpty())
        {

            // exemplo de item no formato tag|class: DIV|post impar
            String[] verificarItens= pClassIdTagName.split(",");
            String tagName = pNode.getName();
            String className = pNode.getAttributeByName("class");
            String idName = pNode.getAttributeByName("id");

            if(verificarItens != null &&  verificarItens.length > 0) {
                for (int i = 0; i < verificarItens.length; i++) {
                    String item = verificarItens[i];
                    // split takes a regular expression, so '|' is escaped; an item without '|'
                    // gives one element and is treated as a plain item.
                    String[] tagClassId = item.split("\\|");
                    if(tagClassId != null && tagClassId.length > 1)
                    {
                        String itemTag = tagClassId[0];
                        String itemClassId = tagClassId[1];
                        if (tagName != null && tagName.equalsIgnoreCase(itemTag)) {
                            if ((className != null && className.equalsIgnoreCase(itemClassId)) || (idName != null && idName.equalsIgnoreCase(itemClassId))) {
                                isNodeProcurado = true;
                                break;
                            }
                        }
                    }
                    else
                    {
                        if( (tagName != null && tagName.equalsIgnoreCase(item) ) ||
                                (className != null && className.equalsIgnoreCase(item) ) ||
                                (idName != null && idName.equalsIgnoreCase(item) ) )
                        {
                            isNodeProcurado = true;
                            break;
                        }
                    }
                }
            }
        }

        return isNodeProcurado;
    }

    /**
     * Returns a BlogLink that is never null, whose text and url start as empty strings. Each
     * non-empty title, date or author identifier other than the one searched is passed to
     * preencherLink as excluded, so an anchor inside a nested title or date node is not taken;
     * searching 'data' with the current values excludes 'h2'. When no anchor gives text, the
     * node's whole text is used.
     */
    private BlogLink obterLink(TagNode pNode, String pClassIdTagName, Boolean pUrlObrigatorio, Boolean pConsiderarTituloLink)
    {
        BlogLink retorno = new BlogLink();
        retorno.setTexto("");
        retorno.setUrl("");
        TagNode pNodeLink = obterNodePorClassIdTagName(pNode, pClassIdTagName);
        if(pNodeLink != null)
        {
            String desconsiderar = "";
            if(!BLOG_HTML_TITULO.isEmpty() && !pClassIdTagName.equalsIgnoreCase(BLOG_HTML_TITULO))
            {
                desconsiderar = BLOG_HTML_TITULO;
            }
            if(!BLOG_HTML_DATA.isEmpty() && !pClassIdTagName.equalsIgnoreCase(BLOG_HTML_DATA))
            {
                if(desconsiderar.isEmpty())
                {
                    desconsiderar = BLOG_HTML_DATA;
                }
                else
                {
                    desconsiderar = desconsiderar + "," + BLOG_HTML_DATA;
                }
            }
            if(!BLOG_HTML_AUTOR.isEmpty() && !pClassIdTagName.equalsIgnoreCase(BLOG_HTML_AUTOR))
            {
                if(desconsiderar.isEmpty())
                {
                    desconsiderar = BLOG_HTML_AUTOR;
                }
                else
                {
                    desconsiderar = desconsiderar + "," + BLOG_HTML_AUTOR;
                }
            }

            preencherLink(pNodeLink, retorno, pUrlObrigatorio, desconsiderar, pConsiderarTituloLink);
            if(retorno.getTexto() == null || retorno.getTexto().isEmpty())
            {
                retorno.setTexto(tratarTexto(pNodeLink.getText()));
            }
        }
        return retorno;
    }

    /**
     * Reads links from the direct element children of the first node matching the identifier,
     * keeping only children that yield both text and a url. A child holding several anchors keeps
     * the last one visited, since preencherLink overwrites the link at each anchor. No match gives
     * an empty list, not null.
     */
    private ArrayList<BlogLink> obterLinks(TagNode pNode, String pClassIdTagName)
    {
        ArrayList<BlogLink> retorno = new ArrayList<BlogLink>();
        TagNode pNodeLink = obterNodePorClassIdTagName(pNode, pClassIdTagName);

        if(pNodeLink != null)
        {
            TagNode[] links = pNodeLink.getAllElements(false);
            for (int i = 0;i < links.length; i++) {
                BlogLink tagObjeto = new BlogLink();
                tagObjeto.setTexto("");
                tagObjeto.setUrl("");
                preencherLink(links[i], tagObjeto, false, "", false);
                if(tagObjeto.getTexto() != null && !tagObjeto.getTexto().isEmpty() && tagObjeto.getUrl() != null && !tagObjeto.getUrl().isEmpty())
                {
                    retorno.add(tagObjeto);
                }
            }
        }

        return retorno;
    }

    /**
     * Walks the element tree from pNode and copies each anchor's text and href into pLink, so
     * later anchors overwrite earlier ones. A node matching pDesconsiderar is skipped along with
     * its subtree, and an anchor's own children are not visited.
     */
    private void preencherLink(TagNode pNode, BlogLink pLink, Boolean pUrlObrigatorio, String pDesconsiderar, Boolean pConsiderarTituloLink)
    {
        if(pDesconsiderar == null || pDesconsiderar.isEmpty() || !verificarNodeProcurado(pNode, pDesconsiderar))
        {
            if (pNode.getName().equalsIgnoreCase("a"))
            {
                pLink.setTexto(tratarTexto(pNode.getText().toString()));
                pLink.setUrl(pNode.getAttributeByName("href"));
                if(pLink.getUrl() !=  null && !pLink.getUrl().isEmpty())
                {
                    // Every occurrence of BLOG_URL_PRINCIPAL is removed, so hrefs on the blog keep
                    // only what follows the base address; links to other hosts are unchanged.
                    pLink.setUrl(pLink.getUrl().replace(BLOG_URL_PRINCIPAL,""));
                }
                // An anchor with no text, such as one wrapping only an image, falls back to its
                // title attribute.
                if((pLink.getTexto() == null || pLink.getTexto().isEmpty()) && pNode.hasAttribute("title"))
                {
                    pLink.setTexto(tratarTexto(pNode.getAttributeByName("title")));
                }

            }
            else
            {
                TagNode[] filhos = pNode.getAllElements(false);
                if (filhos != null && filhos.length > 0)
                {
                    for (int i = 0;i < filhos.length; i++)
                    {
                        preencherLink(filhos[i], pLink, pUrlObrigatorio, pDesconsiderar, pConsiderarTituloLink);
                    }
                }
            }

        }
    }

    /**
     * CR and LF are removed without inserting a space, so "a\nb" becomes "ab". The result is then
     * trimmed, and entities are decoded by Html.fromHtml, so "&amp;" becomes "&".
     */
    private String tratarTexto(CharSequence pTexto)
    {
        return Html.fromHtml(pTexto.toString().replace("\r","").replace("\n","").trim()).toString();
    }

    /**
     * Converts a post into an ordered list of body parts: styled text blocks, images and iframe
     * embeds. A node with no children gives an empty list.
     */
    private ArrayList<BlogPublicacaoDescricao> obterCorpoPublicacao(TagNode pPublicacao)
    {
        ArrayList<BlogPublicacaoDescricao> oRetorno = new ArrayList<BlogPublicacaoDescricao>();

        if(pPublicacao.getAllChildren() != null && pPublicacao.getAllChildren().size() > 0)
        {
            processarNodes(pPublicacao, oRetorno);
        }

        return oRetorno;
    }

    /**
     * True for nodes the body leaves out: those matching 'comment', BLOG_HTML_CORPO_DESCONSIDERAR,
     * or the title, author, date or tags identifiers, which are read into their own fields. An
     * empty identifier adds no match.
     */
    private Boolean verificarJaUtilzouOuIgnorarNode(TagNode pNode)
    {
        return (verificarNodeProcurado(pNode, "comment" ) ||
                verificarNodeProcurado(pNode, BLOG_HTML_CORPO_DESCONSIDERAR )
               ||
                verificarNodeProcurado(pNode, BLOG_HTML_TITULO )
               ||
                verificarNodeProcurado(pNode, BLOG_HTML_AUTOR )
               ||
                verificarNodeProcurado(pNode, BLOG_HTML_DATA )
               ||
                verificarNodeProcurado(pNode, BLOG_HTML_TAGS ));
    }

    /**
     * Handles each direct child of the post as its own block. The buffer is cleared, the child is
     * walked, and concluirTextoCorpoNode then emits whatever text is still pending, so text never
     * runs across two top-level children. A tag child with no children is handed over itself, so a
     * lone <img> or <br> at the top level is still handled.
     */
    private void processarNodes(TagNode pPublicacao, ArrayList<BlogPublicacaoDescricao> pRetorno)
    {

        for(int i=0;i<pPublicacao.getAllChildren().size();i++)
        {

            _textoAtual = "";
            _textoCompleto = "";
            _listaTextoTipo = new ArrayList<String>();
            _listaTextoPosicaoInicial = new ArrayList<Integer>();
            _listaTextoPosicaoFinal = new ArrayList<Integer>();
            _listaTextoUrl = new ArrayList<String>();

            // The check is on the exact class, so only plain TagNode instances are walked here;
            // every other token is cast to ContentNode.
            if(pPublicacao.getAllChildren().get(i).getClass().equals(TagNode.class))
            {
                TagNode paragrafoPai = (TagNode) pPublicacao.getAllChildren().get(i);
                if (verificarJaUtilzouOuIgnorarNode(paragrafoPai))
                {
                    // A skipped child produces nothing, and the buffer was already cleared above,
                    // so no flush is needed.
                    continue;
                }

                List<? extends BaseToken> filhos = paragrafoPai.getAllChildren();
                if(filhos != null && filhos.size() > 0)
                {
                    for (int j = 0, l =filhos.size(); j < l ; j++)
                    {
                        tratarParagrafoRecursivo(filhos.get(j), pRetorno);
                    }
                }
                else
                {
                    tratarParagrafoRecursivo(paragrafoPai, pRetorno);
                }
            }
            else
            {
                processarNodeTexto( (ContentNode) pPublicacao.getAllChildren().get(i));
            }

            concluirTextoCorpoNode(pRetorno);
        }
    }

    /**
     * Visits children before the node itself, so a node's text is already recorded as 'text'
     * ranges when preencherCorpoNode sees the node and can retype the matching range. For a
     * <p><strong>Oi</strong></p> inside a top-level child, 'Oi' is recorded as 'text' at 0..2, the
     * strong node turns that range into 'strong', and the p node then emits the bold block.
     * Skipped nodes and their subtrees are not visited.
     */
    private void tratarParagrafoRecursivo(BaseToken baseToken, ArrayList<BlogPublicacaoDescricao> pRetorno) {
        if(baseToken.getClass().equals(TagNode.class))
        {
            if (verificarJaUtilzouOuIgnorarNode((TagNode) baseToken))
            {
                return;
            }

            List<? extends BaseToken> filhos = ((TagNode) baseToken).getAllChildren();
            if(filhos != null && filhos.size() > 0)
            {
                for (int j = 0, l =filhos.size(); j < l ; j++)
                {
                    tratarParagrafoRecursivo(filhos.get(j), pRetorno);
                }
            }
        }
        preencherCorpoNode(baseToken, pRetorno);
    }

    /**
     * Acts on one node after its children. img and iframe become their own body parts; p, ul, ol,
     * li and br close the pending text block; strong, span, em, a, h2 and h3 record or retype a
     * styled range; other tags add nothing themselves, and a ContentNode adds its text. Images and
     * embeds go into pRetorno at once while pending text waits for its block to close, so in
     * <p>Olá<img></p> the image comes before 'Olá'.
     */
    private void preencherCorpoNode(BaseToken baseToken, ArrayList<BlogPublicacaoDescricao> pRetorno)
    {
        if(baseToken.getClass().equals(TagNode.class))
        {
            TagNode pParagrafoFilho = (TagNode) baseToken;

            if(!pParagrafoFilho.getName().isEmpty())
            {
                if(pParagrafoFilho.getName().equalsIgnoreCase("img"))
                {
                    pRetorno.add(tratarImagem(pParagrafoFilho));
                }
                else if(pParagrafoFilho.getName().equalsIgnoreCase("iframe"))
                {
                    pRetorno.add(tratarVideoConteudoHtml(pParagrafoFilho));
                }
                else if(pParagrafoFilho.getName().equalsIgnoreCase("p") || pParagrafoFilho.getName().equalsIgnoreCase("ul") || pParagrafoFilho.getName().equalsIgnoreCase("br") || pParagrafoFilho.getName().equalsIgnoreCase("li") || pParagrafoFilho.getName().equalsIgnoreCase("ul") || pParagrafoFilho.getName().equalsIgnoreCase("ol"))
                {
                    if(pParagrafoFilho.getName().equalsIgnoreCase("li"))
                    {
                        // List items are prefixed with "- " before their block is closed, and
                        // the ranges already recorded move with their text.
                        _textoCompleto = "- " + _textoCompleto;
                        for(int j = 0;j < _listaTextoPosicaoInicial.size() ;j++)
                        {
                            _listaTextoPosicaoInicial.set(j, _listaTextoPosicaoInicial.get(j) + 2);
                            _listaTextoPosicaoFinal.set(j, _listaTextoPosicaoFinal.get(j) + 2);
                        }
                    }
                    concluirTextoCorpoNode(pRetorno);

                }
                else if(pParagrafoFilho.getName().equalsIgnoreCase("strong") || pParagrafoFilho.getName().equalsIgnoreCase("span") || pParagrafoFilho.getName().equalsIgnoreCase("em") || pParagrafoFilho.getName().equalsIgnoreCase("a") || pParagrafoFilho.getName().equalsIgnoreCase("h2") || pParagrafoFilho.getName().equalsIgnoreCase("h3"))
                {
                    // getText covers the text of all descendants, so the range spans the element's
                    // whole text, normalized the same way as its children's ranges.
                    _textoAtual = tratarTexto(pParagrafoFilho.getText());
                    String tagNameTemp = pParagrafoFilho.getName();
                    String urlTemp = null;
                    // A non-anchor inside an anchor is recorded with type "a" and the ancestor's
                    // href, so it is styled as a link. concluirTextoCorpoNode takes one URL from
                    // _listaTextoUrl for each "a" entry, in order, so a URL is queued only when a
                    // link range is recorded, and the n-th URL belongs to the n-th link range.
                    if(!pParagrafoFilho.getName().equalsIgnoreCase("a"))
                    {
                        // The nearest anchor ancestor at any depth is used, so a span inside a
                        // strong inside an anchor still takes the anchor's type and href.
                        TagNode parentTemp = pParagrafoFilho.getParent();
                        while( parentTemp != null)
                        {
                            if(parentTemp.getName().equalsIgnoreCase("a"))
                            {
                                tagNameTemp = parentTemp.getName();
                                urlTemp = parentTemp.getAttributeByName("href");
                                break;
                            }
                            parentTemp = parentTemp.getParent();
                        }
                    }
                    else
                    {
                        urlTemp = pParagrafoFilho.getAttributeByName("href");
                    }


                    // An element whose text is empty, such as an empty span, records nothing.
                    if(!_textoAtual.isEmpty())
                    {

                        // indexOf gives the first occurrence, so a repeated phrase is placed at
                        // its earliest position in the block; text that is not found is placed at
                        // 0.
                        int posicaoInicial = _textoCompleto.indexOf(_textoAtual);
                        if(posicaoInicial < 0)
                        {
                            posicaoInicial = 0;
                        }

                        int posicaoFinal = posicaoInicial + _textoAtual.length();

                        // When the children left a range with exactly these bounds, it is retyped
                        // instead of a second range being added, and type 'a' is never replaced,
                        // so a link keeps link styling under an outer strong or span. In
                        // <a><strong>x</strong></a>, 'x' is 'text' at 0..1, the strong node
                        // retypes it to 'a' and queues the href, and the anchor then finds 'a' and
                        // queues nothing more. Returning here also skips the heading newline
                        // below.
                        for(int j = 0;j < _listaTextoPosicaoInicial.size() ;j++)
                        {
                            if(_listaTextoPosicaoInicial.get(j) == posicaoInicial && _listaTextoPosicaoFinal.get(j) == posicaoFinal)
                            {
                                if(!_listaTextoTipo.get(j).equalsIgnoreCase("a"))
                                {
                                    _listaTextoTipo.set(j, tagNameTemp);
                                    if(tagNameTemp.equalsIgnoreCase("a"))
                                    {
                                        _listaTextoUrl.add(urlTemp);
                                    }
                                }
                                return;
                            }
                        }

                        // A new range appends its type and, for a link, its URL, so the lists stay
                        // in step.
                        _listaTextoTipo.add(tagNameTemp);
                        if(tagNameTemp.equalsIgnoreCase("a"))
                        {
                            _listaTextoUrl.add(urlTemp);
                        }

                        // A newline is inserted right after the heading text, so the following
                        // text starts on its own line. The heading range takes in that newline.
                        if( pParagrafoFilho.getName().equalsIgnoreCase("h2") || pParagrafoFilho.getName().equalsIgnoreCase("h3"))
                        {
                            String preLongStr = _textoCompleto.substring(0, posicaoFinal);
                            String postLongStr = _textoCompleto.substring(posicaoFinal);
                            _textoCompleto = preLongStr + "\n" + postLongStr;
                            posicaoFinal = posicaoFinal + 1;
                        }

                        _listaTextoPosicaoInicial.add(posicaoInicial);
                        _listaTextoPosicaoFinal.add(posicaoFinal);

                    }
                }
            }
        }
        else if(baseToken.getClass().equals(ContentNode.class))
        {
            processarNodeTexto((ContentNode) baseToken);
        }
    }


    /**
     * Adds a text node's normalized content to the pending block, joined to earlier text by one
     * space, and records it as a 'text' range. For an empty block, 'Olá' gets 0..3 and the block
     * becomes 'Olá'. When the text already occurs in the block, the range points at that earlier
     * occurrence. Text that is empty after normalization adds nothing.
     */
    private void processarNodeTexto(ContentNode pParagrafoFilho)
    {
        _textoAtual = tratarTexto(pParagrafoFilho.getContent());

        if(!_textoAtual.isEmpty())
        {
            _listaTextoTipo.add("text");
            int posicaoInicial = _textoCompleto.indexOf(_textoAtual);
            if(posicaoInicial < 0)
            {
                if(_textoCompleto.length() > 0)
                {
                    posicaoInicial = _textoCompleto.length();
                }
                else
                {
                    posicaoInicial = 0;
                }
            }
            int posicaoFinal = posicaoInicial + _textoAtual.length();
            _listaTextoPosicaoInicial.add(posicaoInicial);
            _listaTextoPosicaoFinal.add(posicaoFinal);
            if(_textoCompleto.isEmpty())
            {
                _textoCompleto= _textoAtual;
            }
            else
            {
                _textoCompleto = _textoCompleto + " " + _textoAtual;
            }
        }
    }

    /**
     * Turns the pending block into one Texto body part when it holds more than whitespace,
     * applying each range's style in recorded order. 'text', 'em' and 'span' get the normal style,
     * 'strong' bold, 'h2' and 'h3' the highlight style, and 'a' a link with the next queued URL.
     * The buffer is then cleared either way, so the next block starts empty.
     */
    private void concluirTextoCorpoNode(ArrayList<BlogPublicacaoDescricao> pRetorno)
    {
        if(!_textoCompleto.trim().isEmpty())
        {
            Spannable textoAlterado = new SpannableString(_textoCompleto);

            // Counts link ranges styled so far; the k-th 'a' range takes the k-th URL, so
            // _listaTextoUrl needs one entry per link range.
            int iLinks = 0;

            for(int x = 0 ; x < _listaTextoTipo.size();x++)
            {
                String tagNameTemp = _listaTextoTipo.get(x);
                int posicaoInicio = _listaTextoPosicaoInicial.get(x);
                int posicaoFim = _listaTextoPosicaoFinal.get(x);

                if(tagNameTemp.equalsIgnoreCase("text") || tagNameTemp.equalsIgnoreCase("em"))
                {
                    EstilosApp.estilizarTextoNormal(_activity, textoAlterado, posicaoInicio, posicaoFim);
                }
                else if(tagNameTemp.equalsIgnoreCase("strong"))
                {
                    EstilosApp.estilizarTextoNegrito(_activity, textoAlterado, posicaoInicio, posicaoFim);
                }
                else if(tagNameTemp.equalsIgnoreCase("span"))
                {
                    EstilosApp.estilizarTextoNormal(_activity, textoAlterado, posicaoInicio, posicaoFim);
                }
                else if(tagNameTemp.equalsIgnoreCase("h2") || tagNameTemp.equalsIgnoreCase("h3"))
                {
                    EstilosApp.estilizarTextoDestaque(_activity, textoAlterado, posicaoInicio, posicaoFim);
                }
                else if(tagNameTemp.equalsIgnoreCase("a"))
                {
                    EstilosApp.estilizarTextoLink(_activity, textoAlterado, posicaoInicio, posicaoFim, _listaTextoUrl.get(iLinks));
                    iLinks++;
                }
            }

            BlogPublicacaoDescricao oPublicacaoTexto = new BlogPublicacaoDescricao();
            oPublicacaoTexto.setTipoMidia(TipoMidia.Texto);
            oPublicacaoTexto.setTexto(textoAlterado);
            pRetorno.add(oPublicacaoTexto);
        }

        //reset var
        _textoAtual = "";
        _textoCompleto = "";
        _listaTextoTipo = new ArrayList<String>();
        _listaTextoPosicaoInicial = new ArrayList<Integer>();
        _listaTextoPosicaoFinal = new ArrayList<Integer>();
        _listaTextoUrl = new ArrayList<String>();
    }

    /**
     * Builds an Imagem part from an <img>. It resolves and encodes the address, takes width and
     * height from the attributes or, failing that, from the downloaded bitmap, and stores the
     * ratio of screen width to image width. It also records the href of an enclosing anchor.
     */
    private BlogPublicacaoDescricao tratarImagem(TagNode pParagrafoFilho) {
        BlogPublicacaoDescricao oPublicacaoImagem = new BlogPublicacaoDescricao();
        oPublicacaoImagem.setTipoMidia(TipoMidia.Imagem);
        oPublicacaoImagem.setUrl( pParagrafoFilho.getAttributeByName("src"));

        if(oPublicacaoImagem.getUrl() != null && !oPublicacaoImagem.getUrl().isEmpty())
        {
            // src relativo: procura outro atributo com a url completa
            if(oPublicacaoImagem.getUrl().indexOf("http") == -1 && pParagrafoFilho.getAttributes() != null && pParagrafoFilho.getAttributes().size() > 0)
            {
                // The first attribute value containing 'http', in the order getAttributes()
                // iterates, replaces the relative src.
                for(String atributoValor : pParagrafoFilho.getAttributes().values())
                {
                    if(atributoValor.indexOf("http") > -1)
                    {
                        oPublicacaoImagem.setUrl(atributoValor) ;
                        break;
                    }
                }
            }

            // When the address still lacks 'http', the base address is put in front of the src as
            // it is.
            if(oPublicacaoImagem.getUrl().indexOf("http") == -1)
            {
                oPublicacaoImagem.setUrl( BLOG_URL_PRINCIPAL + oPublicacaoImagem.getUrl());
            }

            // Only the last path segment, without its query, is percent-encoded. "minha
            // foto.jpg?w=300" becomes "minha%20foto.jpg?w=300", and escapes already in the name
            // are kept. replace() changes every occurrence of that name in the URL.
            String[] urls = oPublicacaoImagem.getUrl().split("/");
            if(urls != null && urls.length > 0)
            {
                String nomeImagem = urls[urls.length - 1].split("\\?")[0];
                try
                {
                    oPublicacaoImagem.setUrl(oPublicacaoImagem.getUrl().replace(nomeImagem,URLEncoder.encode(nomeImagem, "UTF-8").replace("+", "%20").replace("%25", "%")));
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
            }
        }


        // Only plain digit strings are parsed, so values such as '300px' or '100%' are not taken
        // as sizes.
        String largura = pParagrafoFilho.getAttributeByName("width");
        String altura = pParagrafoFilho.getAttributeByName("height");
        if(largura != null && largura.matches("\\d+"))
        {
            oPublicacaoImagem.setLargura(Integer.parseInt(largura));
        }
        if(altura != null && altura.matches("\\d+"))
        {
            oPublicacaoImagem.setAltura(Integer.parseInt(altura));
        }

        // When a size attribute is missing or not a plain number of pixels, such as "100%", the
        // image is downloaded to read its real size.
        if (oPublicacaoImagem.getLargura() == 0 || oPublicacaoImagem.getAltura() == 0)
        {
            // A null bitmap leaves the sizes as they were.
            Bitmap imagemTemp = ImagemHelper.efetuarDownloadImagem(oPublicacaoImagem.getUrl());
            if(imagemTemp != null)
            {
                oPublicacaoImagem.setAltura(imagemTemp.getHeight());
                oPublicacaoImagem.setLargura(imagemTemp.getWidth());
            }
        }
        // Ratio of screen width to image width: a 540 px image on a 1080 px screen gives 2.0, and
        // a 2160 px one gives 0.5.
        double porcentagemReducao = (_larguraTela * 100.0) / oPublicacaoImagem.getLargura() / 100.0;
        oPublicacaoImagem.setReducao(porcentagemReducao);

        // The anchor search starts at the parent, which itself matches 'a', so the href is the
        // parent's; it is stored with BLOG_URL_PRINCIPAL removed, like other links.
        if(pParagrafoFilho.getParent() != null && pParagrafoFilho.getParent().getName() != null && pParagrafoFilho.getParent().getName().equalsIgnoreCase("a"))
        {
            TagNode urlImagemLink = obterNodePorClassIdTagName(pParagrafoFilho.getParent(),"a");
            if(urlImagemLink != null) {
                oPublicacaoImagem.setLinkImagem(urlImagemLink.getAttributeByName("href"));
                if (oPublicacaoImagem.getLinkImagem() != null) {
                    oPublicacaoImagem.setLinkImagem(oPublicacaoImagem.getLinkImagem().replace(BLOG_URL_PRINCIPAL, ""));
                }
            }

        }

        return oPublicacaoImagem;
    }

    /**
     * A width or height attribute that is missing or not a plain number of pixels stays 0.
     */
    private BlogPublicacaoDescricao tratarVideoConteudoHtml(TagNode pParagrafoFilho)
    {
        BlogPublicacaoDescricao oPublicacaoConteudoHtml = new BlogPublicacaoDescricao();

        String largura = pParagrafoFilho.getAttributeByName("width");
        String altura = pParagrafoFilho.getAttributeByName("height");
        oPublicacaoConteudoHtml.setUrl(pParagrafoFilho.getAttributeByName("src"));
        if(largura != null && largura.matches("\\d+"))
        {
            oPublicacaoConteudoHtml.setLargura(Integer.parseInt(largura));
        }
        if(altura != null && altura.matches("\\d+"))
        {
            oPublicacaoConteudoHtml.setAltura(Integer.parseInt(altura));
        }

        if(oPublicacaoConteudoHtml.getUrl().indexOf("http") == -1)
        {
            oPublicacaoConteudoHtml.setUrl("http:" + oPublicacaoConteudoHtml.getUrl());
        }

        // Any source containing 'youtube' becomes a Video part; all others become ConteudoHtml.
        if (oPublicacaoConteudoHtml.getUrl().indexOf("youtube") > -1)
        {
            oPublicacaoConteudoHtml.setTipoMidia(TipoMidia.Video);
            // a url passa a conter somente o id do vídeo
            String[] videoUrl = oPublicacaoConteudoHtml.getUrl().split("/");
            if(videoUrl != null && videoUrl.length > 0)
            {
                String idVideo = videoUrl[videoUrl.length - 1];
                String[] idVideoLista = idVideo.split("\\?");
                // The query is cut from the last segment only when that segment is longer than one
                // character: '.../embed/abc123?rel=0' gives 'abc123'.
                if(idVideo != null && idVideo.length() > 1)
                {
                    oPublicacaoConteudoHtml.setUrl(idVideoLista[0]);
                }
                else
                {
                    oPublicacaoConteudoHtml.setUrl(idVideo);
                }
            }
            // When a size is missing, height becomes 177 per 310 of the declared width and width
            // becomes the screen width: width 620 gives factor 2.0 and height 354. With no width
            // the height ends at 0.
            if (oPublicacaoConteudoHtml.getLargura() == 0 || oPublicacaoConteudoHtml.getAltura() == 0)
            {
                double porcetagemLarguraEquivalente = ((oPublicacaoConteudoHtml.getLargura() * 100.0) / 310.0 / 100.0);
                oPublicacaoConteudoHtml.setLargura(_larguraTela) ;
                oPublicacaoConteudoHtml.setAltura((int) ((177.0 * porcetagemLarguraEquivalente)));
            }

            // Scales both sizes by screen width over width, so the width lands on the screen
            // width: 540 x 304 on a 1080 px screen becomes 1080 x 608. After the branch above the
            // factor is 1.
            double porcentagemReducao = (_larguraTela * 100.0) / oPublicacaoConteudoHtml.getLargura() / 100.0;
            oPublicacaoConteudoHtml.setLargura((int)(oPublicacaoConteudoHtml.getLargura() * porcentagemReducao));
            oPublicacaoConteudoHtml.setAltura((int)(oPublicacaoConteudoHtml.getAltura() * porcentagemReducao));

        }
        else
        {
            oPublicacaoConteudoHtml.setTipoMidia(TipoMidia.ConteudoHtml);
            // Instagram embeds get the screen width and, as height, 410 per 310 of the declared
            // width, so width 310 gives height 410. Other embeds are scaled down only when wider
            // than the screen, and narrower ones keep their size.
            if (oPublicacaoConteudoHtml.getUrl().indexOf("instagram") > -1)
            {
                double porcetagemLarguraEquivalente = ((oPublicacaoConteudoHtml.getLargura() * 100.0) / 310.0 / 100.0);
                oPublicacaoConteudoHtml.setLargura( _larguraTela) ;
                oPublicacaoConteudoHtml.setAltura( (int) ((410.0 * porcetagemLarguraEquivalente)));
            }
            else if(oPublicacaoConteudoHtml.getLargura() > _larguraTela)
            {
                double porcentagemReducao = (_larguraTela * 100.0) / (oPublicacaoConteudoHtml.getLargura()) / 100.0;
                oPublicacaoConteudoHtml.setLargura( (int) (oPublicacaoConteudoHtml.getLargura() * porcentagemReducao)) ;
                oPublicacaoConteudoHtml.setAltura( (int) (oPublicacaoConteudoHtml.getAltura() * porcentagemReducao) );
            }
        }



        return oPublicacaoConteudoHtml;
    }

    //endregion

    //region Sobre
    public ArrayList<BlogPublicacaoDescricao> ObterSobre()
    {
        try
        {
            // The about page address is the two values joined with no separator. The method
            // returns the body parts of the first node matching BLOG_HTML_SOBRE, or null when the
            // page fails to load or nothing matches.
            String urlBuscaPublicacoes = BLOG_URL_PRINCIPAL + BLOG_URL_SOBRE;
            URL url = new URL(urlBuscaPublicacoes);
            TagNode siteSobre = _htmlCleaner.clean(url);
            if(siteSobre != null)
            {
                TagNode nodePublicacoes = obterNodePorClassIdTagName(siteSobre,BLOG_HTML_SOBRE);
                if(nodePublicacoes != null)
                {
                    return obterCorpoPublicacao(nodePublicacoes);
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }
    //endregion

    //region Parceiros
    public BlogLinkAdapter ObterBlogParceiros()
    {
        // The adapter is returned even when loading fails, and is empty in that case.
        BlogLinkAdapter retorno =   new BlogLinkAdapter(_activity);
        try
        {
            String urlBuscaPublicacoes = BLOG_URL_PUBLICACOES;
            URL url = new URL(urlBuscaPublicacoes);
            TagNode siteParceiros = _htmlCleaner.clean(url);

            if(siteParceiros != null)
            {
                ArrayList<BlogLink> parceiros = obterLinks(siteParceiros,BLOG_HTML_PARCEIROS);
                if(parceiros != null && parceiros.size() > 0)
                {
                    for(int i = 0; i < parceiros.size();i++)
                    {
                        retorno.add(parceiros.get(i));
                    }
                }

            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return retorno;
    }
    //endregion

    //region Categorias
    public MenuDetalheAdapter ObterCategorias() {
        MenuDetalheAdapter retorno =    new MenuDetalheAdapter(_activity);

        MenuLateral linkPrincipal = new MenuLateral();
        linkPrincipal.setTexto("Home");
        linkPrincipal.setValor("");

        retorno.add(linkPrincipal);

        if(!BLOG_HTML_CATEGORIAS.isEmpty()) {

            try {
                String urlBuscaPublicacoes = BLOG_URL_PUBLICACOES;
                URL url = new URL(urlBuscaPublicacoes);
                TagNode siteMenu = _htmlCleaner.clean(url);

                if (siteMenu != null) {
                    ArrayList<BlogLink> menus = obterLinks(siteMenu, BLOG_HTML_CATEGORIAS);
                    if (menus != null && menus.size() > 0) {
                        for (int i = 0; i < menus.size(); i++) {
                            // Anchors whose text is 'menu', in any case, are left out of the menu.
                            if (!menus.get(i).getTexto().equalsIgnoreCase("menu")) {
                                MenuLateral linkMenu = new MenuLateral();
                                linkMenu.setTexto(menus.get(i).getTexto());
                                linkMenu.setValor(menus.get(i).getUrl());
                                retorno.add(linkMenu);
                            }
                        }
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else
        {
            // Pairs the lists by index, so with the current values the menu gets 'Beleza' with
            // 'categoria/beleza-2' and 'Boa Forma' with 'categoria/boa-forma'. A value list
            // shorter than the name list makes listaValores[i] throw
            // ArrayIndexOutOfBoundsException.
            String[] listaNomes = BLOG_CATEGORIAS_TEXTO.split(",");
            String[] listaValores = BLOG_CATEGORIAS_VALOR.split(",");
            for(int i = 0;i<listaNomes.length;i++)
            {
                MenuLateral linkMenu = new MenuLateral();
                linkMenu.setTexto(listaNomes[i]);
                linkMenu.setValor(listaValores[i]);
                retorno.add(linkMenu);
            }
        }

        return retorno;
    }
    //endregion
    //endregion

    //region Métodos Auxiliares
    private void obterListaNodePorClassIdTagName(TagNode pNode, String pClassIdTagName, ArrayList<TagNode> pListaNodes) {

        // Pre-order walk over the whole tree: a matching node is added before its descendants are
        // searched, and matched nodes are still searched, so a match nested inside another match
        // is also collected, after it.
        if(verificarNodeProcurado(pNode, pClassIdTagName))
        {
            pListaNodes.add(pNode);
        }

        TagNode[] filhos =  pNode.getAllElements(false);
        if (filhos != null && filhos.length > 0)
        {
            for (int i = 0;i < filhos.length; i++)
            {
                obterListaNodePorClassIdTagName(filhos[i], pClassIdTagName, pListaNodes);
            }
        }
    }

    /**
     * Fills the title's url only when it has none. It takes the first anchor under the title
     * node's parent, a subtree that holds the title itself and its siblings, and otherwise the
     * first anchor anywhere in the post. The href is stored with BLOG_URL_PRINCIPAL removed, and a
     * post with no anchor keeps its url unchanged.
     */
    private void preencherUrlTitulo(BlogPublicacao publicacaoObjeto, TagNode publicacao) {

        if(publicacaoObjeto.getTitulo() != null && (publicacaoObjeto.getTitulo().getUrl() == null ||  publicacaoObjeto.getTitulo().getUrl().isEmpty()))
        {
            TagNode urlNodeTitulo = obterNodePorClassIdTagName(publicacao,BLOG_HTML_TITULO);
            TagNode urlNode = null;
            if(urlNodeTitulo != null && urlNodeTitulo.getParent() != null)
            {
                urlNode = obterNodePorClassIdTagName(urlNodeTitulo.getParent(),"a");
            }

            if(urlNode == null)
            {
                urlNode  = obterNodePorClassIdTagName(publicacao,"a");
            }

            if(urlNode != null)
            {
                publicacaoObjeto.getTitulo().setUrl(urlNode.getAttributeByName("href"));
                if(publicacaoObjeto.getTitulo().getUrl() !=  null && !publicacaoObjeto.getTitulo().getUrl().isEmpty())
                {
                    publicacaoObjeto.getTitulo().setUrl(publicacaoObjeto.getTitulo().getUrl().replace(BLOG_URL_PRINCIPAL,""));
                }
            }
        }


    }

    /**
     * Parses an HTML string and reads the whole parsed tree as one post, using the same field and
     * body steps as the list builders. It neither fetches a page nor reads or changes
     * siteCompleto.
     */
    public BlogPublicacao montarPublicacao(String pHtml) {
        TagNode nodePublicacao = _htmlCleaner.clean(pHtml);
        BlogPublicacao publicacao = null;
        if (nodePublicacao != null)
        {
            publicacao = new BlogPublicacao();

            publicacao.setTitulo(obterLink(nodePublicacao, BLOG_HTML_TITULO, true, true));
            preencherUrlTitulo(publicacao, nodePublicacao);
            publicacao.setAutor(obterLink(nodePublicacao, BLOG_HTML_AUTOR, false, false));
            publicacao.setDataPublicacao(obterLink(nodePublicacao, BLOG_HTML_DATA, false, false));
            publicacao.setTags(obterLinks(nodePublicacao, BLOG_HTML_TAGS));
            publicacao.setDescricao(obterCorpoPublicacao(nodePublicacao));
        }
        return publicacao;
    }
    //endregion
}
