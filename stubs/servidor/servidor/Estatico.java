/*
 * Replacement server (stand-in for the maker's SocialBox service and the YouTube, Instagram,
 * Facebook and Twitter APIs):
 * static content the app loads. Images (/imagens/), the small blog (/blog) and shop (/loja) that
 * ProxyBlog and ProxyVitrine scrape, terms and privacy pages (/termos/), the Web module page (/web/)
 * and the store "details" page read by the new-version check.
 */
package servidor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.parser.Parser;

import servidor.Servidor.Requisicao;
import servidor.Servidor.Resposta;

final class Estatico
{
    private static final Pattern COMENTARIO = Pattern.compile("<!--.*?-->\\s*", Pattern.DOTALL);
    private static final Pattern CATEGORIA = Pattern.compile("/blog/categoria/([A-Za-z0-9_.-]+)");
    private static final Pattern TITULO = Pattern.compile("<h2>(.*?)</h2>", Pattern.DOTALL);
    private static final Pattern PRECO = Pattern.compile("<span class=\"price\">(.*?)</span>", Pattern.DOTALL);
    private static final Pattern IMAGEM = Pattern.compile("<img src=\"[^\"]*/imagens/([^\"]+)\"");
    private static final Pattern TAG = Pattern.compile("<[^>]*>");

    private static final Map<String, byte[]> cacheImagens = new HashMap<String, byte[]>();

    private Estatico()
    {
    }

    static Resposta tratar(Requisicao pRequisicao)
    {
        String caminho = pRequisicao.caminho;
        if (caminho.startsWith("/imagens/"))
        {
            return imagem(Servidor.decodificar(caminho.substring("/imagens/".length())));
        }
        if (caminho.equals("/blog") || caminho.startsWith("/blog/"))
        {
            return Resposta.html(blog(caminho, pRequisicao));
        }
        if (caminho.equals("/loja") || caminho.startsWith("/loja/"))
        {
            return Resposta.html(loja(caminho, pRequisicao));
        }
        if (caminho.startsWith("/termos/"))
        {
            String nome = caminho.contains("politica") ? "politica.html" : caminho.startsWith("/termos/app/") ? "termos.html" : "missoes.html";
            return pagina(new File(new File(Servidor.pastaDados(), "termos"), nome));
        }
        if (caminho.equals("/web") || caminho.startsWith("/web/"))
        {
            String nome = caminho.equals("/web") ? "index.html" : caminho.substring("/web/".length());
            return pagina(new File(new File(Servidor.pastaDados(), "web"), nome.contains("..") ? "index.html" : nome));
        }
        if (caminho.equals("/store/apps/details"))
        {
            // Only the softwareVersion element, taken from lojaAplicativos.versao; the real store
            // details page carries the whole listing.
            String versao = Servidor.objeto(Servidor.dados(), "lojaAplicativos").optString("versao");
            return Resposta.html("<html><head><title>Loja de aplicativos</title></head><body>"
                    + "<div itemprop=\"softwareVersion\">" + versao + "</div></body></html>");
        }
        if (caminho.startsWith("/instagram.com/p/") || caminho.startsWith("/t/"))
        {
            // Just the path in a paragraph; Instagram serves the post itself at /p/{code}.
            return Resposta.html("<html><body><p>" + caminho + "</p></body></html>");
        }
        return Resposta.json(Servidor.json("Erro", "Caminho desconhecido: " + caminho));
    }

    private static Resposta pagina(File pArquivo)
    {
        String texto = Servidor.lerTexto(pArquivo);
        return Resposta.html(texto == null ? "<html><body><p>Pagina inexistente</p></body></html>" : texto);
    }

    //region Imagens

    /** Uploaded file or data image; null when unknown. */
    static byte[] obterImagem(String pNome)
    {
        if (pNome == null || pNome.isEmpty() || pNome.contains("/") || pNome.contains(".."))
        {
            return null;
        }
        byte[] enviado = Servidor.arquivosEnviados().get(pNome);
        if (enviado != null)
        {
            return enviado;
        }
        synchronized (cacheImagens)
        {
            if (!cacheImagens.containsKey(pNome))
            {
                File arquivo = new File(new File(Servidor.pastaDados(), "imagens"), pNome);
                try
                {
                    cacheImagens.put(pNome, arquivo.isFile() ? Servidor.lerArquivo(arquivo) : null);
                }
                catch (IOException e)
                {
                    cacheImagens.put(pNome, null);
                }
            }
            return cacheImagens.get(pNome);
        }
    }

    private static Resposta imagem(String pNome)
    {
        byte[] conteudo = obterImagem(pNome);
        if (conteudo == null)
        {
            Resposta retorno = Resposta.texto("Imagem inexistente: " + pNome, "text/plain; charset=utf-8");
            retorno.status = 404;
            return retorno;
        }
        Resposta retorno = new Resposta();
        // Only the first byte is checked: 0x89, which opens the PNG signature, gives image/png,
        // and any other content is labelled image/jpeg whatever its format.
        retorno.tipo = (conteudo.length > 1 && (conteudo[0] & 0xFF) == 0x89) ? "image/png" : "image/jpeg";
        retorno.corpo = conteudo;
        return retorno;
    }

    private static String tagImagem(String pNome)
    {
        int[] tamanho = Servidor.dimensoes(pNome.split("\\?")[0]);
        return "<img src=\"" + Servidor.urlImagem(pNome) + "\" width=\"" + tamanho[0] + "\" height=\"" + tamanho[1] + "\">";
    }

    //endregion

    //region Blog

    /** Post markup from dados/blog/<slug>.html with its date filled in. */
    private static String fragmentoPost(JSONObject pPost)
    {
        String texto = Servidor.lerTexto(new File(new File(Servidor.pastaDados(), "blog"), pPost.optString("slug") + ".html"));
        if (texto == null)
        {
            return "";
        }
        String data = Servidor.formatar("dd/MM/yyyy", Servidor.criado(pPost), "GMT-03:00");
        return COMENTARIO.matcher(texto).replaceAll("").replace("{{data}}", data).trim();
    }

    private static String categoria(String pFragmento)
    {
        Matcher busca = CATEGORIA.matcher(pFragmento);
        return busca.find() ? busca.group(1) : "";
    }

    /** The text as a reader sees it: no tags, entities such as &oacute; decoded. */
    private static String textoPlano(String pHtml)
    {
        return Parser.unescapeEntities(TAG.matcher(pHtml).replaceAll(" "), false).replaceAll("\\s+", " ").trim();
    }

    private static List<JSONObject> postsRecentes()
    {
        List<JSONObject> retorno = new ArrayList<JSONObject>();
        JSONArray posts = Servidor.lista(Servidor.objeto(Servidor.dados(), "blog"), "posts");
        for (int i = 0; i < posts.length(); i++)
        {
            retorno.add(posts.optJSONObject(i));
        }
        SocialBox.ordenarRecentes(retorno);
        return retorno;
    }

    private static int numero(String pTexto, int pPadrao)
    {
        Matcher busca = Pattern.compile("^\\d+").matcher(pTexto == null ? "" : pTexto);
        return busca.find() ? Math.max(1, Integer.parseInt(busca.group())) : pPadrao;
    }

    private static boolean contemPalavras(String pTexto, String pBusca)
    {
        String texto = pTexto.toLowerCase(Locale.ROOT);
        for (String palavra : pBusca.toLowerCase(Locale.ROOT).trim().split("[\\s+]+"))
        {
            if (!texto.contains(palavra))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * /blog and /blog/page/N: 4 posts a page (10 when searching with ?s=);
     * /blog/categoria/{slug}[/page/N]: 10 a page; /blog/post/{slug}: detail.
     */
    private static String blog(String pCaminho, Requisicao pRequisicao)
    {
        String[] partes = pCaminho.split("/");
        if (partes.length == 4 && partes[2].equals("post"))
        {
            for (JSONObject post : postsRecentes())
            {
                if (post.optString("slug").equals(partes[3]))
                {
                    return "<html><head><title>Blog</title></head><body>\n<div class=\"hold conteudo\">\n<div class=\"post\">\n"
                            + fragmentoPost(post) + "\n<div class=\"share\"><a href=\"" + Servidor.BASE + "/blog/post/" + partes[3]
                            + "\">Compartilhar</a></div>\n</div>\n</div>\n</body></html>";
                }
            }
            return "<html><body><p>Post inexistente</p></body></html>";
        }

        String busca = pRequisicao.param("s");
        String categoria = "";
        int pagina = 1;
        int tamanho = busca.isEmpty() ? 4 : 10;
        boolean conhecida = true;
        if (partes.length >= 4 && partes[2].equals("categoria"))
        {
            categoria = partes[3];
            tamanho = 10;
            pagina = partes.length >= 6 && partes[4].equals("page") ? numero(partes[5], 1) : 1;
        }
        else if (partes.length >= 4 && partes[2].equals("page"))
        {
            pagina = numero(partes[3], 1);
        }
        else if (partes.length > 2)
        {
            conhecida = false;
        }
        if (!pRequisicao.param("paged").isEmpty())
        {
            pagina = numero(pRequisicao.param("paged"), pagina);
        }

        List<String> fragmentos = new ArrayList<String>();
        for (JSONObject post : conhecida ? postsRecentes() : new ArrayList<JSONObject>())
        {
            String fragmento = fragmentoPost(post);
            if ((categoria.isEmpty() || categoria(fragmento).equals(categoria))
                    && (busca.isEmpty() || contemPalavras(textoPlano(fragmento), busca)))
            {
                fragmentos.add(fragmento);
            }
        }
        StringBuilder html = new StringBuilder("<html><head><title>Blog</title></head><body>\n<div id=\"principal\">\n");
        for (int i = (pagina - 1) * tamanho; i < fragmentos.size() && i < pagina * tamanho; i++)
        {
            html.append("<div class=\"post ").append(i % 2 == 0 ? "impar" : "par").append("\">\n").append(fragmentos.get(i)).append("\n</div>\n");
        }
        if (pagina * tamanho < fragmentos.size())
        {
            html.append("<div class=\"navigation\"><a href=\"").append(Servidor.BASE).append("/blog/page/").append(pagina + 1).append("\">Mais</a></div>\n");
        }
        html.append("</div>\n");
        // Partner blogs (blog.parceiros: nome, url), when the state has any.
        JSONArray parceiros = Servidor.objeto(Servidor.dados(), "blog").optJSONArray("parceiros");
        if (parceiros != null && parceiros.length() > 0)
        {
            html.append("<ul class=\"parceiros\">\n");
            for (int i = 0; i < parceiros.length(); i++)
            {
                JSONObject parceiro = parceiros.optJSONObject(i);
                html.append("<li><a href=\"").append(parceiro.optString("url")).append("\">").append(parceiro.optString("nome")).append("</a></li>\n");
            }
            html.append("</ul>\n");
        }
        return html.append("</body></html>").toString();
    }

    /** SocialBox items (IdModulo 10): the post markup goes in "Html". */
    static List<JSONObject> itensTimelineBlog()
    {
        List<JSONObject> retorno = new ArrayList<JSONObject>();
        JSONArray posts = Servidor.lista(Servidor.objeto(Servidor.dados(), "blog"), "posts");
        for (int i = 0; i < posts.length(); i++)
        {
            JSONObject post = posts.optJSONObject(i);
            String fragmento = fragmentoPost(post);
            Matcher titulo = TITULO.matcher(fragmento);
            retorno.add(Servidor.json("Id", post.optInt("id", 100000 + i + 1), "IdAplicacao", 1, "IdModulo", 10,
                    "DataPublicacao", Servidor.dataWcf(Servidor.criado(post)),
                    "Titulo", titulo.find() ? textoPlano(titulo.group(1)) : "", "Html", fragmento,
                    "criado", Servidor.criado(post)));
        }
        return retorno;
    }

    //endregion

    //region Loja

    private static String fragmentoProduto(String pSlug)
    {
        String texto = Servidor.lerTexto(new File(new File(Servidor.pastaDados(), "loja"), pSlug + ".html"));
        return texto == null ? null : COMENTARIO.matcher(texto).replaceAll("").trim();
    }

    /** Listing cell built from the product page: title, price and first gallery image. */
    private static String celulaProduto(String pSlug, String pFragmento)
    {
        Matcher titulo = TITULO.matcher(pFragmento);
        Matcher preco = PRECO.matcher(pFragmento);
        Matcher imagem = IMAGEM.matcher(pFragmento);
        String url = Servidor.BASE + "/loja/produto/" + pSlug;
        return "<li class=\"item\"><a href=\"" + url + "\">" + (imagem.find() ? tagImagem(imagem.group(1)) : "") + "</a>"
                + "<h2><a href=\"" + url + "\">" + (titulo.find() ? titulo.group(1).trim() : pSlug) + "</a></h2>"
                + "<span class=\"price\">" + (preco.find() ? preco.group(1).trim() : "") + "</span></li>\n";
    }

    /**
     * /loja/{categoria}[?p=N], /loja/catalogsearch/result?q=...[&p=N], 20 products a page;
     * /loja/produto/{slug}: detail.
     */
    private static String loja(String pCaminho, Requisicao pRequisicao)
    {
        String[] partes = pCaminho.split("/");
        if (partes.length == 4 && partes[2].equals("produto"))
        {
            String fragmento = fragmentoProduto(partes[3]);
            if (fragmento == null)
            {
                return "<html><body><p>Produto inexistente</p></body></html>";
            }
            return "<html><head><title>Loja</title></head><body>\n<div class=\"page-scroll-wrapper\">\n" + fragmento + "\n</div>\n</body></html>";
        }

        String p = pRequisicao.param("p");
        int pagina = numero(p, 1);
        String busca = pRequisicao.param("q");
        String categoria = partes.length > 2 ? partes[2] : "roupas";

        List<String> celulas = new ArrayList<String>();
        JSONArray produtos = Servidor.lista(Servidor.objeto(Servidor.dados(), "loja"), "produtos");
        for (int i = 0; i < produtos.length(); i++)
        {
            JSONObject produto = produtos.optJSONObject(i);
            String fragmento = fragmentoProduto(produto.optString("slug"));
            if (fragmento == null)
            {
                continue;
            }
            boolean incluir = categoria.equals("catalogsearch") ? contemPalavras(textoPlano(fragmento), busca)
                    : partes.length <= 3 && produto.optString("categoria").equals(categoria);
            if (incluir)
            {
                celulas.add(celulaProduto(produto.optString("slug"), fragmento));
            }
        }
        StringBuilder html = new StringBuilder("<html><head><title>Loja</title></head><body>\n<ul class=\"scroller-wrapper1\">\n");
        for (int i = (pagina - 1) * 20; i < celulas.size() && i < pagina * 20; i++)
        {
            html.append(celulas.get(i));
        }
        return html.append("</ul>\n</body></html>").toString();
    }

    //endregion
}
