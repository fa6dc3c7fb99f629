/*
 * Downloads pages of a store website, cleans them with HtmlCleaner, and turns them into listing
 * and detail entries for the app's adapters, plus a side menu. The static strings at the top
 * select nodes by tag name, class or id. They take a comma list, and an item may be written as
 * "tag|classOrId". ObterPublicacoes fetches a page into siteCompleto, which the build methods then
 * read, so it must run before montarVitrinePublicacoes, montarVitrineDetalhe or
 * montarVitrinePublicacao. A description body is walked node by node into shared text fields,
 * which concluirTextoCorpoNode turns into styled Spannable entries. Images and iframes become
 * media entries scaled to _larguraTela.
 */
package com.valsatro.blogonapp.proxy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;

import com.valsatro.blogonapp.entity.BlogLink;
import com.valsatro.blogonapp.entity.BlogPublicacaoDescricao;
import com.valsatro.blogonapp.entity.MenuDetalheAdapter;
import com.valsatro.blogonapp.entity.MenuLateral;
import com.valsatro.blogonapp.entity.TipoMidia;
import com.valsatro.blogonapp.entity.VitrinePublicacao;
import com.valsatro.blogonapp.entity.VitrinePublicacaoAdapter;
import com.valsatro.blogonapp.util.EstilosApp;
import com.valsatro.blogonapp.util.ImagemHelper;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.htmlcleaner.BaseToken;
import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.ContentNode;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

/**
 * The parse state lives in instance fields and is overwritten by each fetch and each description
 * walk, so one instance works on one page at a time.
 */
public class ProxyVitrine {

	//Informar a url do site de destino com / no final 
	public static String VITRINE_NOME = "";
	/**
	 * Passed as the second constructor argument of every VitrinePublicacaoAdapter built in this
	 * class.
	 */
	public static int VITRINE_PAGINAS_QUANTIDADE = 20;
	public static String VITRINE_URL_PRINCIPAL = "http://www.loja-exemplo.example/";
	/**
	 * Base for listing fetches and the page that ObterCategorias scrapes when
	 * VITRINE_HTML_CATEGORIAS is set.
	 */
	public static String VITRINE_URL_PUBLICACOES = "http://www.loja-exemplo.example/";
	public static String VITRINE_URL_SUBURL_INICIAL = "roupas";
	public static String VITRINE_URL_PAGINACAO = "?p=";
	public static String VITRINE_URL_BUSCAR = "catalogsearch/result/?q=";

	//categorias configuradas manualmente (texto e valor na mesma ordem):
	static String VITRINE_CATEGORIAS_TEXTO = "Roupas,Acess\u00f3rios,Sapatos";
	/**
	 * Paired with VITRINE_CATEGORIAS_TEXTO by index, so this list needs at least as many comma
	 * items as the text list. Otherwise ObterCategorias reads past the end of the array.
	 */
	static String VITRINE_CATEGORIAS_VALOR = "roupas,acessorios,sapatos"; 
	/**
	 * When non-empty, the menu is scraped from the page instead of using the two manual lists
	 * above.
	 */
	static String VITRINE_HTML_CATEGORIAS = "";//categorias (campo para buscar na URL caso não seja manualmente)
	

	//Atributos padrões de qualquer site, informados como class, id ou nome da tag para obterNodePorClassIdTagName
	static String VITRINE_HTML_PUBLICACOES_CONSIDERAR = "scroller-wrapper1";
	/**
	 * When non-empty, each listing child yields one entry per direct child that matches, instead
	 * of one entry for itself.
	 */
	static String VITRINE_HTML_PUBLICACOES_CONSIDERAR_SEGUNDO_NIVEL = ""; //sintaxe para internos: TextBlock|col-md-8,...
	/**
	 * Checked only against direct children of the listing container; a child that matches is
	 * skipped.
	 */
	static String VITRINE_HTML_PUBLICACOES_DESCONSIDERAR = "center,text,comment,toolbar,script,toolbar-bottom,scroller-tit";
	static String VITRINE_HTML_DETALHE_CONSIDERAR = "page-scroll-wrapper";
	static String VITRINE_HTML_DETALHE_DESCONSIDERAR = "center,text,comment,script";
	/**
	 * Items are not trimmed, so "h3, h2" would look for a tag named " h2". Whichever item matches
	 * first in document order wins, not whichever comes first in this list.
	 */
	static String VITRINE_HTML_TITULO = "h3,h2"; //sintaxe para internos: TextBlock|col-md-8,...
	static String VITRINE_HTML_VALOR_INICIAL = "price"; //sintaxe para internos: TextBlock|col-md-8,...
	static String VITRINE_HTML_VALOR_ATUAL = "price"; //sintaxe para internos: TextBlock|col-md-8,...
	static String VITRINE_HTML_IMAGEM_MINIATURA = "img";
	static String VITRINE_HTML_CODIGO_REFERENCIA = "product-name";
	static String VITRINE_HTML_IMAGENS = "product_gallery"; 
	/**
	 * Tag part and attribute part for gallery images. A value without "|" yields no gallery
	 * images.
	 */
	static String VITRINE_HTML_IMAGENS_URL = "img|src";
	static String VITRINE_HTML_DESCRICAO = "product__description"; //sintaxe para internos: TextBlock|col-md-8,...
	/**
	 * Empty means only nodes named, classed or with id "comment" are skipped in description
	 * bodies.
	 */
	static String VITRINE_HTML_CORPO_DESCONSIDERAR = "";
	
	
	
	private String _textoAtual;
	private String _textoCompleto;
	/**
	 * Parallel lists for the current text run: the type, start and end at the same index describe
	 * one styled range. _listaTextoUrl only grows for "a" entries and is read in order.
	 */
	private ArrayList<String> _listaTextoTipo ;
	private ArrayList<Integer> _listaTextoPosicaoInicial ;
	private ArrayList<Integer> _listaTextoPosicaoFinal ;
	private ArrayList<String> _listaTextoUrl ;
	
	
	/**
	 * The Activity is used for adapters, style helpers and string resources. The Context
	 * constructor below sets neither _activity nor _larguraTela, and the listing, detail and menu
	 * methods pass _activity on.
	 */
	public ProxyVitrine(Activity pActivity, int pLarguraTela){
		_activity = pActivity;		
		_larguraTela = pLarguraTela;
		_htmlCleaner  = new HtmlCleaner();
		
		// With comments omitted, comment nodes never reach the token walks, which handle only
		// TagNode and ContentNode.
		CleanerProperties props = _htmlCleaner.getProperties();
		props.setAllowHtmlInsideAttributes(true);
		props.setAllowMultiWordAttributes(true);
		props.setRecognizeUnicodeChars(true);
		props.setOmitComments(true);
	}
	
	public ProxyVitrine(Context pContexto) {
		_contexto = pContexto;
		_htmlCleaner  = new HtmlCleaner();
		
		CleanerProperties props = _htmlCleaner.getProperties();
		props.setAllowHtmlInsideAttributes(true);
		props.setAllowMultiWordAttributes(true);
		props.setRecognizeUnicodeChars(true);
		props.setOmitComments(true);
	}
	
	private HtmlCleaner _htmlCleaner;
	private Activity _activity;
	private Context _contexto;
	private TagNode siteCompleto;
	/**
	 * Target width for media. Every scale ratio is _larguraTela divided by a width, so with 0
	 * every ratio is 0.
	 */
	private int _larguraTela = 0; 
	
 	/**
 	 * Returns null when the fetch throws IOException or the cleaner returns no root. Otherwise it
 	 * returns an adapter, which is empty when the configured container is missing. pUrlSubSite
 	 * must be non-null, since replace is called on it before any check.
 	 */
 	public VitrinePublicacaoAdapter ObterPublicacoes(String pUrlSubSite, Boolean detalhe) {
		VitrinePublicacaoAdapter oRetorno = null;
	    try
	    {
	    	String urlBuscaPublicacoes;
	    	if (detalhe){
	    		urlBuscaPublicacoes = VITRINE_URL_PRINCIPAL + "/" + pUrlSubSite.replace("//", "/");// utilizando a url principal para poder acessar a própria url, que é a descrição
	    	}
	    	else{
	    		urlBuscaPublicacoes = VITRINE_URL_PUBLICACOES + "/" + pUrlSubSite.replace("//", "/");// utilizando a url de publicações para acessar a listagem
	    	}
	    	URL url = new URL(urlBuscaPublicacoes);
	        // Stored in the field because montarVitrinePublicacao later searches the whole page
	        // for the gallery, not only the entry node.
	        siteCompleto = _htmlCleaner.clean(url);
	        if (siteCompleto != null) {
	        	// A detail request with an empty detail selector falls through to the listing
	        	// build.
	        	if (detalhe && !VITRINE_HTML_DETALHE_CONSIDERAR.isEmpty()){
	        		oRetorno = montarVitrineDetalhe();
	        	}
	        	else {
	        		// True for an empty sub-URL, i.e. the publications base page itself.
	        		oRetorno = montarVitrinePublicacoes(pUrlSubSite == null || pUrlSubSite.isEmpty());	
	        	}	   
	        	//acertar a url
	        	if (oRetorno != null && oRetorno.getCount() > 0 && detalhe) {
	        		VitrinePublicacao oPublicacao = oRetorno.getItem(0);
	        		if (oPublicacao.getTitulo() != null) {
	        			oPublicacao.getTitulo().setUrl(pUrlSubSite);
	        		}
	        	}
	        }
	    } 
	    catch (IOException e) {
	        // MalformedURLException is also an IOException, so a bad URL ends here too and null is
	        // returned.
	        e.printStackTrace();
	    }
	    return oRetorno;
	}
	
	/**
	 * Finds the first node matching VITRINE_HTML_PUBLICACOES_CONSIDERAR and builds one entry per
	 * non-excluded direct child element. The trailing empty entry is added whenever the container
	 * has at least one child element, even if all were skipped. With no container, the adapter
	 * stays empty.
	 */
	public VitrinePublicacaoAdapter montarVitrinePublicacoes(Boolean pPaginaPrincipal) {
		TagNode nodePublicacoes = obterNodePorClassIdTagName(siteCompleto, VITRINE_HTML_PUBLICACOES_CONSIDERAR);
		VitrinePublicacaoAdapter oRetorno = new VitrinePublicacaoAdapter(_activity, ProxyVitrine.VITRINE_PAGINAS_QUANTIDADE);
		if (nodePublicacoes != null && nodePublicacoes.hasChildren()) {
			// getAllElements(false) returns only direct child elements, so text between products
			// is never visited.
			TagNode filhosPublicacao [] = nodePublicacoes.getAllElements(false);                   
			if (filhosPublicacao != null && filhosPublicacao.length > 0) {
				for (int i = 0; i < filhosPublicacao.length; i++) {
					TagNode publicacao = filhosPublicacao[i];
					if (verificarNodeProcurado(publicacao, VITRINE_HTML_PUBLICACOES_DESCONSIDERAR)) {
						continue;
					}
					// This instance is replaced by the result of montarVitrinePublicacao in both
					// branches below.
					VitrinePublicacao publicacaoObjeto = new VitrinePublicacao();
					//2º nível
					if (!VITRINE_HTML_PUBLICACOES_CONSIDERAR_SEGUNDO_NIVEL.isEmpty()) {
						// Only direct children of the entry are tested; a matching node nested
						// deeper is not found.
						TagNode filhosPublicacaoSegundoNivel [] = publicacao.getAllElements(false);
						for (int j = 0; j < filhosPublicacaoSegundoNivel.length; j ++) {
							TagNode publicacaoSegundoNivel = filhosPublicacaoSegundoNivel[j];
							//verificar se ja faz parte da publicação inicial
							if (verificarNodeProcurado(publicacaoSegundoNivel, VITRINE_HTML_PUBLICACOES_CONSIDERAR_SEGUNDO_NIVEL)) {	
								publicacaoObjeto = montarVitrinePublicacao(publicacaoSegundoNivel, false);
								oRetorno.add(publicacaoObjeto);
							}
						}
					}
					else {
						publicacaoObjeto = montarVitrinePublicacao(publicacao, false);
						oRetorno.add(publicacaoObjeto);
					}						
				}	
				//campo complementar para completar a tela
				oRetorno.add(new VitrinePublicacao());	
			}
		}
		return oRetorno;
	}
	
	/**
	 * Same shape as the listing build, but each non-excluded child is built in detail mode.
	 * Several entries can result, and ObterPublicacoes adjusts only the first.
	 */
	public VitrinePublicacaoAdapter montarVitrineDetalhe() {
		TagNode nodePublicacoes = obterNodePorClassIdTagName(siteCompleto, VITRINE_HTML_DETALHE_CONSIDERAR);
		VitrinePublicacaoAdapter oRetorno = new VitrinePublicacaoAdapter(_activity, ProxyVitrine.VITRINE_PAGINAS_QUANTIDADE);
		if (nodePublicacoes != null && nodePublicacoes.hasChildren()) {
			TagNode filhosPublicacao [] = nodePublicacoes.getAllElements(false);                   
			if (filhosPublicacao != null && filhosPublicacao.length > 0) {
				for (int i = 0; i < filhosPublicacao.length; i++) {
					TagNode publicacao = filhosPublicacao[i];
					//ignora os nodes da lista de desconsiderados
					if (verificarNodeProcurado(publicacao, VITRINE_HTML_DETALHE_DESCONSIDERAR)) {
						continue;
					}
					VitrinePublicacao publicacaoObjeto = new VitrinePublicacao();
					publicacaoObjeto = montarVitrinePublicacao(publicacao, true);
					oRetorno.add(publicacaoObjeto);
				}
				
				//campo complementar para completar a tela
				oRetorno.add(new VitrinePublicacao());	
			}
		}
		return oRetorno;
	}
		
	//procurar o exato node
	private TagNode obterNodePorClassIdTagName(TagNode pNode, String pClassIdTagName) {
		if (!verificarNodeProcurado(pNode, pClassIdTagName)) {
			TagNode retorno = null;
			TagNode filhos [] = pNode.getAllElements(false);
			if (filhos != null && filhos.length > 0) {
				for (int i = 0; i < filhos.length; i++) {
					retorno = obterNodePorClassIdTagName(filhos[i], pClassIdTagName);						
					if (retorno != null) {
						break;
					}
				}
			}
			// Stays null when no child subtree held a match.
			pNode = retorno;
		}
		return pNode;
	}
	
	/**
	 * Matches are case-insensitive and compare the whole attribute value. <div class="price big">
	 * does not match "price", while "div|price" matches <div class="PRICE"> but not <span
	 * class="price">. Null or empty criteria always give false.
	 */
	private Boolean verificarNodeProcurado(TagNode pNode, String pClassIdTagName) {
		Boolean isNodeProcurado = false;
		if (pClassIdTagName != null && !pClassIdTagName.isEmpty()) {
			String verificarItens [] = pClassIdTagName.split(",");
			String tagName = pNode.getName();			
			String className = pNode.getAttributeByName("class");
			String idName = pNode.getAttributeByName("id"); 
			if (verificarItens != null && verificarItens.length > 0) {
				for (int i = 0; i < verificarItens.length; i++) {
					String item = verificarItens[i];
					// The bar is escaped because split takes a regex. Parts after a second bar are
					// ignored.
					String tagClassId [] = item.split("\\|");
					if (tagClassId != null && tagClassId.length > 1) {
						String itemTag = tagClassId[0];
						String itemClassId = tagClassId[1];
						if (tagName != null && tagName.equalsIgnoreCase(itemTag) && 
						    ((className != null && className.equalsIgnoreCase(itemClassId)) || (idName != null && idName.equalsIgnoreCase(itemClassId)))) {
							isNodeProcurado = true;
							break;
						}
					}
					else if ((tagName != null && tagName.equalsIgnoreCase(item)) || (className != null && className.equalsIgnoreCase(item)) || (idName != null && idName.equalsIgnoreCase(item))) {
						isNodeProcurado = true;
						break;
					}
                 }
			}
		}
		
		return isNodeProcurado;
	}
	
	/**
	 * The returned link is never null and starts with "" text and URL. preencherLink visits every
	 * anchor under the found node and the last one wins. When the text is still empty, the found
	 * node's whole text is used, and the URL stays "".
	 */
	private BlogLink obterLink(TagNode pNode, String pClassIdTagName, Boolean pUrlObrigatorio, Boolean pConsiderarTituloLink) {
		BlogLink retorno = new BlogLink();	
		retorno.setTexto("");
		retorno.setUrl("");
		TagNode pNodeLink = obterNodePorClassIdTagName(pNode, pClassIdTagName);
		if (pNodeLink != null) {
			// An empty exclusion list makes preencherLink visit every node.
			String desconsiderar = "";				
			preencherLink(pNodeLink, retorno, pUrlObrigatorio, desconsiderar, pConsiderarTituloLink);
			//caso não encontre pegar o conteúdo do node mesmo
			if (retorno.getTexto() == null || retorno.getTexto().isEmpty()) {
				retorno.setTexto(tratarTexto(pNodeLink.getText()));
			}
		}
		return retorno;
	}
	
	/**
	 * One link per direct child element of the found node. A child holding several anchors yields
	 * only its last one, and children without both text and URL are dropped. For a list of li
	 * elements each wrapping one a, this gives one link per li.
	 */
	private ArrayList<BlogLink> obterLinks(TagNode pNode, String pClassIdTagName) {
		ArrayList<BlogLink> retorno = new ArrayList<BlogLink>();
		TagNode pNodeLink = obterNodePorClassIdTagName(pNode, pClassIdTagName);
		if (pNodeLink != null) {
			TagNode links [] = pNodeLink.getAllElements(false);
			for (int i = 0; i < links.length; i++) {
				BlogLink tagObjeto = new BlogLink();	
				tagObjeto.setTexto("");
				tagObjeto.setUrl("");
				preencherLink(links[i], tagObjeto, false, "", false);
				if (tagObjeto.getTexto() != null && !tagObjeto.getTexto().isEmpty() && tagObjeto.getUrl() !=null && !tagObjeto.getUrl().isEmpty()) {
					retorno.add(tagObjeto);
				}
			}
		}
		return retorno;
	}
	
	/**
	 * An anchor fills the link and its children are not searched. Any other node recurses into all
	 * child elements, so each later anchor overwrites the text and URL. An anchor without href
	 * leaves the URL null.
	 */
	private void preencherLink(TagNode pNode, BlogLink pLink, Boolean pUrlObrigatorio, String pDesconsiderar, Boolean pConsiderarTituloLink) {
		if (pDesconsiderar == null || pDesconsiderar.isEmpty() || !verificarNodeProcurado(pNode, pDesconsiderar)) {
			if (pNode.getName().equalsIgnoreCase("a")){	
				pLink.setTexto(tratarTexto(pNode.getText().toString()));
				pLink.setUrl(pNode.getAttributeByName("href"));
				if (pLink.getUrl() != null && !pLink.getUrl().isEmpty()) {
					// The base URL is removed wherever it appears in the href, not only at its
					// start.
					pLink.setUrl(pLink.getUrl().replace(VITRINE_URL_PRINCIPAL, ""));
				}
				//Caso encontre um título na URL
				if ((pLink.getTexto() == null || pLink.getTexto().isEmpty()) && pNode.hasAttribute("title")) {
					pLink.setTexto(tratarTexto(pNode.getAttributeByName("title")));
				}
			}
			else{
				TagNode filhos [] = pNode.getAllElements(false);
				if (filhos != null && filhos.length > 0) {
					for (int i = 0; i < filhos.length; i++) {
						preencherLink(filhos[i], pLink, pUrlObrigatorio, pDesconsiderar, pConsiderarTituloLink);
					}
				}
			}	
		}
		
	}
	
	/**
	 * CR and LF are removed without a space before Html.fromHtml decodes entities and strips tags.
	 * For example, "  a &amp;\n b " becomes "a & b".
	 */
	private String tratarTexto(CharSequence pTexto) {
		return Html.fromHtml(pTexto.toString().replace("\r", "").replace("\n", "").trim()).toString();
	}
	
	/**
	 * Returns text, image and embed entries in the order they are flushed. A node without children
	 * gives an empty list.
	 */
	private ArrayList<BlogPublicacaoDescricao> obterCorpoPublicacao(TagNode pPublicacao) {
		ArrayList<BlogPublicacaoDescricao> oRetorno = new ArrayList<BlogPublicacaoDescricao>();
		if (pPublicacao.getAllChildren() != null && pPublicacao.getAllChildren().size() > 0) {			
			processarNodes(pPublicacao, oRetorno);		
		}
		return oRetorno;
	}	
	
	private Boolean verificarJaUtilzouOuIgnorarNode(TagNode pNode) {
		return verificarNodeProcurado(pNode, "comment") ||  verificarNodeProcurado(pNode, VITRINE_HTML_CORPO_DESCONSIDERAR);
	}
	
	/**
	 * Each direct child of the description, tag or text, is one run. It is walked, and then
	 * whatever text is still pending is flushed into one entry. p, ul and br tags inside also
	 * flush.
	 */
	private void processarNodes(TagNode pPublicacao, ArrayList<BlogPublicacaoDescricao> pRetorno) {
		for (int i = 0; i < pPublicacao.getAllChildren().size(); i++) {
			// The reset also serves the first run, where the fields are still null. It discards
			// what a skipped node would have left, since the continue below bypasses the flush.
			_textoAtual = "";
			_textoCompleto = "";
			_listaTextoTipo = new ArrayList<String>();
			_listaTextoPosicaoInicial = new ArrayList<Integer>();
			_listaTextoPosicaoFinal = new ArrayList<Integer>();
			_listaTextoUrl = new ArrayList<String>();
			// separar as tags dos conteúdos de texto
			if (pPublicacao.getAllChildren().get(i).getClass().equals(TagNode.class)) {
				TagNode paragrafoPai = (TagNode) pPublicacao.getAllChildren().get(i);
				if (verificarJaUtilzouOuIgnorarNode(paragrafoPai)) {
					continue;
				}
				List<? extends BaseToken> filhos = paragrafoPai.getAllChildren();
				if (filhos != null && filhos.size() > 0) {
					for (int j = 0; j < filhos.size(); j++) {
						tratarParagrafoRecursivo(filhos.get(j), pRetorno);					
					}
				} else {
					// A child tag without children, such as a lone img, is handled as the token
					// itself.
					tratarParagrafoRecursivo(paragrafoPai, pRetorno);
				}
			} 
			//pegar conteúdo caso o node não seja TAG
			else {
				processarNodeTexto((ContentNode) pPublicacao.getAllChildren().get(i));
			}
			concluirTextoCorpoNode(pRetorno);
		}
	}
	
	/**
	 * Post-order: children are handled before the node. The text of a strong or a is therefore
	 * already in _textoCompleto when the tag looks up its range, and a closing p flushes after its
	 * content.
	 */
	private void tratarParagrafoRecursivo(BaseToken baseToken, ArrayList<BlogPublicacaoDescricao> pRetorno) {
		if (baseToken.getClass().equals(TagNode.class)) {
			List<? extends BaseToken> filhos = ((TagNode) baseToken).getAllChildren();
			if (filhos != null && filhos.size() > 0) {
				for (int j = 0; j <  filhos.size(); j++) {
					tratarParagrafoRecursivo(filhos.get(j), pRetorno);
				}
			}
		}
		
		preencherCorpoNode(baseToken, pRetorno);
	}
	
	/**
	 * Media entries are added at once while text waits for the next flush. An image inside a
	 * paragraph is therefore listed before that paragraph's text.
	 */
	private void preencherCorpoNode(BaseToken baseToken, ArrayList<BlogPublicacaoDescricao> pRetorno){
		//separar a tag img dos outros
		if (baseToken.getClass().equals(TagNode.class)) {	
			TagNode pParagrafoFilho = (TagNode) baseToken;
			if (!pParagrafoFilho.getName().isEmpty()){
				if (pParagrafoFilho.getName().equalsIgnoreCase("img")){
					pRetorno.add(tratarImagem(pParagrafoFilho, "src", false));
				}
				else if (pParagrafoFilho.getName().equalsIgnoreCase("iframe")){	
					pRetorno.add(tratarVideoConteudoHtml(pParagrafoFilho));
				}
				else if (pParagrafoFilho.getName().equalsIgnoreCase("p") || 
  				         pParagrafoFilho.getName().equalsIgnoreCase("ul") ||
  				         pParagrafoFilho.getName().equalsIgnoreCase("br")	) {	 				
 					// Because of the post-order walk, this flush comes after the p, ul or br
 					// content has been appended.
 					concluirTextoCorpoNode(pRetorno); 					
				}
				else if (pParagrafoFilho.getName().equalsIgnoreCase("strong") ||
						 pParagrafoFilho.getName().equalsIgnoreCase("span") ||
						 pParagrafoFilho.getName().equalsIgnoreCase("em") ||
						 pParagrafoFilho.getName().equalsIgnoreCase("a") ||
     					 pParagrafoFilho.getName().equalsIgnoreCase("h2") || pParagrafoFilho.getName().equalsIgnoreCase("h3")) {
					// These tags only register a style range over text their ContentNode children
					// already appended; they do not append anything themselves.
					_textoAtual = tratarTexto(pParagrafoFilho.getText());
					String tagNameTemp = pParagrafoFilho.getName();
					String urlTemp = null;
					// A styled tag inside an anchor takes the type "a" and the href of the nearest
					// ancestor anchor, walking up through the whole tree.
					if (!pParagrafoFilho.getName().equalsIgnoreCase("a")) {
						TagNode parentTemp = pParagrafoFilho.getParent(); 
						while (parentTemp != null) {
							if (parentTemp.getName().equalsIgnoreCase("a")) {
								tagNameTemp = parentTemp.getName();
								urlTemp = parentTemp.getAttributeByName("href");
								break;
							}
							parentTemp = parentTemp.getParent();
						}
					}
					else {
						urlTemp = pParagrafoFilho.getAttributeByName("href");
					}
					// Empty text adds nothing to any list, which keeps the type, start and end
					// lists the same length.
					if (!_textoAtual.isEmpty() ) {
						_listaTextoTipo.add(tagNameTemp);
						// a url só entra na lista junto com o trecho de link que a usa
						if (tagNameTemp.equalsIgnoreCase("a")) {
							_listaTextoUrl.add(urlTemp);
						}
						//verifica a posição inicial do texto que será adicionado
						int posicaoInicial = _textoCompleto.indexOf(_textoAtual);
						if (posicaoInicial < 0)
						{
							posicaoInicial = 0;
						}
						//gera a posição final do texto que será adicionado
						int posicaoFinal = posicaoInicial + _textoAtual.length();
						// Caso seja tag h2 ou h3 colocar uma quebra de linha automática para separar o texto
						if (pParagrafoFilho.getName().equalsIgnoreCase("h2") || pParagrafoFilho.getName().equalsIgnoreCase("h3")){
							String[] tempString = new String[2];
							tempString[0] = _textoCompleto.substring(0, posicaoFinal);
							tempString[1] = _textoCompleto.substring(posicaoFinal);
							_textoCompleto = tempString[0] + "\n" + tempString[1];
							posicaoFinal += 1;
						}					
						//Salva os dados na lista - Utilizados posteriormente na aplicação de estilos de fonte do texto completo
						_listaTextoPosicaoInicial.add(posicaoInicial);
						_listaTextoPosicaoFinal.add(posicaoFinal);
					}
				}
			}
		}
		else {
			processarNodeTexto((ContentNode) baseToken); 
		}
	}
	
	/**
	 * Appends the cleaned text to _textoCompleto with one space separator and registers a "text"
	 * range. If the same text is already present, the range points to that earlier occurrence, and
	 * the text is still appended, so "Oi" then "Oi" gives "Oi Oi" with range 0 to 2.
	 */
	private void processarNodeTexto(ContentNode pParagrafoFilho) {
		_textoAtual = tratarTexto(pParagrafoFilho.getContent());
		if (!_textoAtual.isEmpty() ) {
			_listaTextoTipo.add("text");
			// Necessidade de verificar a posição inicial do texto para concatenar caso já existam textos adicionados
			int posicaoInicial = _textoCompleto.indexOf(_textoAtual);
			if (posicaoInicial < 0)
			{
				if (_textoCompleto.length() > 0) {
					// The start is the length before the separating space is added.
					posicaoInicial = _textoCompleto.length();
				}
				else {
					posicaoInicial = 0;
				}
			}
			//gera a posição final do texto que será adicionado
			int posicaoFinal = posicaoInicial + _textoAtual.length();
			//Salva os dados na lista - Utilizados posteriormente na aplicação de estilos de fonte do texto completo
			_listaTextoPosicaoInicial.add(posicaoInicial);
			_listaTextoPosicaoFinal.add(posicaoFinal);
			//Adiciona o conteúdo ao texto completo, separando com espaço caso já exista conteúdo
			if (_textoCompleto.isEmpty()){
				_textoCompleto = _textoAtual;
			}
			else{
				_textoCompleto = _textoCompleto + " " + _textoAtual;
			}			
		}
	}
	
	/**
	 * Turns the pending run into one Texto entry with a style span per registered range, then
	 * always resets the run state. Whitespace-only text adds no entry.
	 */
	private void concluirTextoCorpoNode(ArrayList<BlogPublicacaoDescricao> pRetorno) {
		//converte para SpannableString pois String não aceita formatações
		//Guarda a variável para controlar a qual link se refere no array de urls
		
		int iLinks = 0;
		
		if (!_textoCompleto.trim().isEmpty())
		{
			Spannable textoAlterado = new SpannableString(_textoCompleto);
			// Realiza a aplicação de estilo por posição em textos
			for (int x = 0; x < _listaTextoTipo.size(); x++) {							
				String tagNameTemp = _listaTextoTipo.get(x);
				int posicaoInicio = _listaTextoPosicaoInicial.get(x);
				int posicaoFim = _listaTextoPosicaoFinal.get(x);
				
				if (tagNameTemp.equalsIgnoreCase("text") || tagNameTemp.equalsIgnoreCase("em")) {
					EstilosApp.estilizarTextoNormal(_activity, textoAlterado, posicaoInicio, posicaoFim);
				}
				else if (tagNameTemp.equalsIgnoreCase("strong")) {
					EstilosApp.estilizarTextoNegrito(_activity, textoAlterado, posicaoInicio, posicaoFim);
				}
				else if (tagNameTemp.equalsIgnoreCase("span")) {
					EstilosApp.estilizarTextoDestaque(_activity, textoAlterado, posicaoInicio, posicaoFim);
				}
				else if (tagNameTemp.equalsIgnoreCase("h2") || tagNameTemp.equalsIgnoreCase("h3")) {
					EstilosApp.estilizarTextoDestaque(_activity, textoAlterado, posicaoInicio, posicaoFim);
				}
				else if (tagNameTemp.equalsIgnoreCase("a")) {
					// iLinks walks _listaTextoUrl in step with the "a" entries, which works
					// because a URL is added exactly when an "a" type is added.
					EstilosApp.estilizarTextoLink(_activity, textoAlterado, posicaoInicio, posicaoFim, _listaTextoUrl.get(iLinks));
					iLinks++;
				}
			}
			BlogPublicacaoDescricao oPublicacaoTexto = new BlogPublicacaoDescricao();
			oPublicacaoTexto.setTipoMidia(TipoMidia.Texto);
			oPublicacaoTexto.setTexto(textoAlterado);
			pRetorno.add(oPublicacaoTexto);
		}
		
		// This reset also happens at p, ul and br inside a child, so one top-level child can yield
		// several text entries.
		_textoAtual = "";
		_textoCompleto = "";
		_listaTextoTipo = new ArrayList<String>();
		_listaTextoPosicaoInicial = new ArrayList<Integer>();
		_listaTextoPosicaoFinal = new ArrayList<Integer>();
		_listaTextoUrl = new ArrayList<String>();
	}
		
	/**
	 * A URL without "http" is first replaced by any other attribute value containing "http", and
	 * otherwise prefixed with VITRINE_URL_PRINCIPAL. The last path segment, without its query, is URL-encoded, so
	 * "foto 1.jpg" becomes "foto%201.jpg", and escapes already in the name are kept.
	 */
	private BlogPublicacaoDescricao tratarImagem(TagNode pParagrafoFilho, String pAtributoUrlImagem, boolean pMiniatura) {
		BlogPublicacaoDescricao oPublicacaoImagem = new BlogPublicacaoDescricao();
		oPublicacaoImagem.setTipoMidia(TipoMidia.Imagem);
		oPublicacaoImagem.setUrl(pParagrafoFilho.getAttributeByName(pAtributoUrlImagem));
		if (oPublicacaoImagem.getUrl() != null && !oPublicacaoImagem.getUrl().isEmpty()) {
			//quando a url não for de internet tentar procurar nos demais atributos
			if (oPublicacaoImagem.getUrl().indexOf("http") == -1 && pParagrafoFilho.getAttributes() != null && pParagrafoFilho.getAttributes().size() > 0) {
				Iterator<String> iterador = pParagrafoFilho.getAttributes().values().iterator();
				while (iterador.hasNext()) {
				    String atributoValor = iterador.next();
				    if (atributoValor.indexOf("http") > -1) {
				    	oPublicacaoImagem.setUrl(atributoValor);
				    	break;
				    }
				}
			}
			
			if (oPublicacaoImagem.getUrl().indexOf("http") == -1) {
				oPublicacaoImagem.setUrl(VITRINE_URL_PRINCIPAL + oPublicacaoImagem.getUrl());
			}
			
			//se possuir caracteres especiais no nome da imagem, codificar
			String [] urls = oPublicacaoImagem.getUrl().split("/");
			if (urls != null && urls.length > 0) {
				// The query is dropped from the name only. The replace below swaps every
				// occurrence of that name anywhere in the URL.
				String nomeImagem = urls[urls.length-1].split("\\?")[0];
				try {
					oPublicacaoImagem.setUrl(oPublicacaoImagem.getUrl().replace(nomeImagem, URLEncoder.encode(nomeImagem, "UTF-8").replace("+", "%20").replace("%25", "%")));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					
				}
			}
		}
		
		// Only a width or height in plain pixels is read. If either is missing or given another
		// way, such as "100%", the image is downloaded on the calling thread to measure it.
		String largura = pParagrafoFilho.getAttributeByName("width");
		String altura = pParagrafoFilho .getAttributeByName("height");
		if (largura != null && largura.matches("\\d+")) {
			oPublicacaoImagem.setLargura(Integer.parseInt(largura));
		}
		if (altura != null && altura.matches("\\d+")) {
			oPublicacaoImagem.setAltura(Integer.parseInt(altura));
		}
		
		// Both dimensions must be known, so one missing attribute is enough to trigger the
		// download. A failed download leaves the values read above.
		if (oPublicacaoImagem.getLargura() == 0 || oPublicacaoImagem.getAltura() == 0) {
			Bitmap imagemTemp = ImagemHelper.efetuarDownloadImagem(oPublicacaoImagem.getUrl());	
			if (imagemTemp != null) {
				oPublicacaoImagem.setAltura(imagemTemp.getHeight());
				oPublicacaoImagem.setLargura(imagemTemp.getWidth());
			}
		}
		
		// Ratio of screen width to image width, for example 360 / 720 = 0.5. With width 0, the
		// double division gives Infinity instead of throwing.
		double porcentagemReducao= _larguraTela * 100.0 / oPublicacaoImagem.getLargura() / 100.0;
		oPublicacaoImagem.setReducao(porcentagemReducao);

		return oPublicacaoImagem;
	}
	
	/**
	 * src is required. A width or height that is missing or not in plain pixels stays 0.
	 */
	private BlogPublicacaoDescricao tratarVideoConteudoHtml(TagNode pParagrafoFilho) {
		BlogPublicacaoDescricao oPublicacaoConteudoHtml = new BlogPublicacaoDescricao();
		String largura = pParagrafoFilho.getAttributeByName("width");
		String altura = pParagrafoFilho.getAttributeByName("height");
		oPublicacaoConteudoHtml.setUrl(pParagrafoFilho.getAttributeByName("src"));
		if (largura != null && largura.matches("\\d+")) {
			oPublicacaoConteudoHtml.setLargura(Integer.parseInt(largura));
		}
		if (altura != null && altura.matches("\\d+")) {
			oPublicacaoConteudoHtml.setAltura(Integer.parseInt(altura));
		}
		//garante o protocolo na url
		if (oPublicacaoConteudoHtml.getUrl().indexOf("http") == -1) {
			oPublicacaoConteudoHtml.setUrl("http:" + oPublicacaoConteudoHtml.getUrl());
		}
		//tipo video youtube
		if (oPublicacaoConteudoHtml.getUrl().indexOf("youtube") > -1) {
			oPublicacaoConteudoHtml.setTipoMidia(TipoMidia.Video);
			//separar o id do video.
			String [] videoUrl = oPublicacaoConteudoHtml.getUrl().split("/");
			if (videoUrl != null && videoUrl.length > 0) {
				String idVideo = videoUrl[videoUrl.length-1];
				String [] idVideoLista = idVideo.split("\\?");
				if (idVideo != null && idVideo.length() > 1) {
					oPublicacaoConteudoHtml.setUrl(idVideoLista[0]);
				}
				else {
					oPublicacaoConteudoHtml.setUrl(idVideo);
				}
			}
			
			// The height comes from the original width at 310 by 177, and the width is then set to
			// the screen width. Width 620 gives a factor of 2 and height 354, while width 0 gives
			// height 0.
			if (oPublicacaoConteudoHtml.getLargura() == 0 || oPublicacaoConteudoHtml.getAltura() == 0) {
				//mantém a proporção padrão de largura 310 x altura 177
				double porcetagemLarguraEquivalente= oPublicacaoConteudoHtml.getLargura() * 100.0 / 310.0 / 100.0;
				oPublicacaoConteudoHtml.setLargura(_larguraTela);
				oPublicacaoConteudoHtml.setAltura((int) (177.0 * porcetagemLarguraEquivalente));
				
			}
			// Scales both sides so the width equals the screen width. A 720 by 405 frame on a 360
			// screen becomes 360 by 202.
			double porcentagemReducao = _larguraTela * 100.0 / oPublicacaoConteudoHtml.getLargura() / 100.0;
			oPublicacaoConteudoHtml.setLargura((int)(oPublicacaoConteudoHtml.getLargura() *  porcentagemReducao));
			oPublicacaoConteudoHtml.setAltura((int)(oPublicacaoConteudoHtml.getAltura() * porcentagemReducao));
		}
		else {
			oPublicacaoConteudoHtml.setTipoMidia(TipoMidia.ConteudoHtml);
			//video instagram
			if (oPublicacaoConteudoHtml.getUrl().indexOf("instagram") > -1) {
				//mantém a proporção padrão de largura 310 x altura 410
				double porcetagemLarguraEquivalente= oPublicacaoConteudoHtml.getLargura() * 100.0 / 310.0 / 100.0;
				oPublicacaoConteudoHtml.setLargura(_larguraTela);
				oPublicacaoConteudoHtml.setAltura((int) (410.0 * porcetagemLarguraEquivalente));
			}
			//outros tipos
			else {
				// Other embeds are scaled down only when wider than the screen; narrower ones keep
				// their size.
				if (oPublicacaoConteudoHtml.getLargura() > _larguraTela) {
					//converter 
					double porcentagemReducao = _larguraTela * 100.0 / oPublicacaoConteudoHtml.getLargura() / 100.0;
					oPublicacaoConteudoHtml.setLargura((int)(oPublicacaoConteudoHtml.getLargura() * porcentagemReducao));
					oPublicacaoConteudoHtml.setAltura((int)(oPublicacaoConteudoHtml.getAltura() * porcentagemReducao));
				}			}
		}
		return oPublicacaoConteudoHtml;
	}

	
	/**
	 * Always starts with Home, whose value is empty, and the wish list entry. When
	 * VITRINE_HTML_CATEGORIAS is set, scraped links follow, and a fetch failure leaves just those
	 * two. Otherwise the manual pairs are added.
	 */
	public MenuDetalheAdapter ObterCategorias() {
		MenuDetalheAdapter retorno = new MenuDetalheAdapter(_activity);
		//INICIO
		MenuLateral linkPrincipal = new MenuLateral();		
		linkPrincipal.setTexto("Home");
		linkPrincipal.setValor("");
		retorno.add(linkPrincipal);
		
		// LISTA DE DESEJOS
		MenuLateral linkListaDesejos = new MenuLateral();		
		linkListaDesejos.setTexto(_activity.getString(R.string.VitrineListaDesejos));
		linkListaDesejos.setValor("listadedesejos");
		retorno.add(linkListaDesejos);
		
		//MENUS VARIAVEIS
		if (!VITRINE_HTML_CATEGORIAS.isEmpty()) {
		    try
		    {
		    	String urlBuscaPublicacoes = VITRINE_URL_PUBLICACOES;
		    	URL url = new URL(urlBuscaPublicacoes);
		    	TagNode siteMenu = _htmlCleaner.clean(url);
		        if (siteMenu != null) {
		        	ArrayList<BlogLink> menus = obterLinks(siteMenu, VITRINE_HTML_CATEGORIAS);
		        	if (menus != null && menus.size() > 0) {
		        		for (int i = 0; i < menus.size(); i++) {
		        			MenuLateral linkMenu = new MenuLateral();		        			
		        			linkMenu.setTexto(menus.get(i).getTexto());
		        			// The URL has already had VITRINE_URL_PRINCIPAL removed by
		        			// preencherLink.
		        			linkMenu.setValor(menus.get(i).getUrl());
		        			retorno.add(linkMenu);
		        		}
		        	}
		        }
		    } 
		    catch (IOException e) {
		        e.printStackTrace();
		    }
		}
		else {
			String [] listaNomes = VITRINE_CATEGORIAS_TEXTO.split(",");
			String [] listaValores = VITRINE_CATEGORIAS_VALOR.split(",");
			for (int i = 0; i < listaNomes.length; i++) {
				MenuLateral linkMenu = new MenuLateral();		        
   			linkMenu.setTexto(listaNomes[i]);
				linkMenu.setValor(listaValores[i]);
				retorno.add(linkMenu);
			}
			
		}
		return retorno;
	}
		
	/**
	 * Splits VITRINE_HTML_IMAGENS_URL into tag and attribute and collects every matching node
	 * under the gallery node.
	 */
	private ArrayList<BlogPublicacaoDescricao> tratarImagensProduto(BaseToken paragrafoImagens) {		
		ArrayList<BlogPublicacaoDescricao> listaImagens = new ArrayList<BlogPublicacaoDescricao>();
		String tagAtributo [] = VITRINE_HTML_IMAGENS_URL.split("\\|");
		if (tagAtributo != null && tagAtributo.length > 1) {
			String tagImagem = tagAtributo[0];
			String atributoImagem = tagAtributo[1];
			verificarPossuiTagImagem(tagImagem, atributoImagem, listaImagens, paragrafoImagens);	
		}
		return listaImagens;
	}
	
	/**
	 * Post-order walk over TagNodes. Every match becomes an image, including nested ones, not just
	 * the first. Entries whose attribute is missing end with a null URL and are dropped.
	 */
	private void verificarPossuiTagImagem(String tagImagem, String atributoImagem, ArrayList<BlogPublicacaoDescricao> listaImagens, BaseToken paragrafoImagens){
		if (paragrafoImagens.getClass().equals(TagNode.class)) {
			List<? extends BaseToken> filhos = ((TagNode) paragrafoImagens).getAllChildren();
			if (filhos != null && filhos.size() > 0) {
				for (int j = 0; j < filhos.size(); j++) {
					verificarPossuiTagImagem(tagImagem, atributoImagem, listaImagens, filhos.get(j));
				}
			}
			if (verificarNodeProcurado((TagNode) paragrafoImagens, tagImagem)) {
				BlogPublicacaoDescricao imagem = tratarImagem((TagNode) paragrafoImagens, atributoImagem, false);
				if (imagem != null && imagem.getUrl() != null && !imagem.getUrl().isEmpty()) {
					listaImagens.add(imagem);
				}
			}
		}
	}
	
	/**
	 * Fills title and both prices for every entry. In listing mode a thumbnail is added; in detail
	 * mode the reference code, description body, liked flag and gallery are added.
	 */
	public VitrinePublicacao montarVitrinePublicacao(TagNode publicacao, boolean pDetalhe) {
		VitrinePublicacao publicacaoObjeto = new VitrinePublicacao();	
		
		//TITULO - colocar o valor assim: TextBlock|col-md-8,...
		publicacaoObjeto.setTitulo(obterLink(publicacao, VITRINE_HTML_TITULO, true, true));
		
		// When the title selector found no URL, the first anchor anywhere in the entry supplies
		// it. Afterwards a URL written as javascript:setLocation('roupas/blusa');void(0); is
		// reduced to roupas/blusa.
		if (publicacaoObjeto.getTitulo() != null && (publicacaoObjeto.getTitulo().getUrl() == null || publicacaoObjeto.getTitulo().getUrl().isEmpty())) {
			TagNode urlNode = obterNodePorClassIdTagName(publicacao, "a");
			if (urlNode != null) {
				publicacaoObjeto.getTitulo().setUrl(urlNode.getAttributeByName("href"));
				if (publicacaoObjeto.getTitulo().getUrl() != null) {
					publicacaoObjeto.getTitulo().setUrl(publicacaoObjeto.getTitulo().getUrl().replace(VITRINE_URL_PRINCIPAL, ""));
				}
			}
		}
		//retira o javascript da url
		if (publicacaoObjeto.getTitulo().getUrl() != null)
			publicacaoObjeto.getTitulo().setUrl(publicacaoObjeto.getTitulo().getUrl().replace("javascript:setLocation('", "").replace("');void(0);", ""));
		
		//VALOR INICIAL
		BlogLink valorInicial = obterLink(publicacao, VITRINE_HTML_VALOR_INICIAL, false, false);
		// With both price selectors set to "price", the initial and current values come from the
		// same first matching node.
		if (valorInicial != null) {
			publicacaoObjeto.setValorInicial(valorInicial.getTexto());
		}
		
		//VALOR ATUAL
		BlogLink valorAtual = obterLink(publicacao, VITRINE_HTML_VALOR_ATUAL, false, false);
		if (valorAtual != null) {
			publicacaoObjeto.setValorAtual(valorAtual.getTexto());
		}
		
		if (!pDetalhe) {		
			//IMAGEM MINIATURA
			TagNode nodeImagemMiniatura = obterNodePorClassIdTagName(publicacao, VITRINE_HTML_IMAGEM_MINIATURA);
			if (nodeImagemMiniatura != null) {
				publicacaoObjeto.setImagemMiniatura(tratarImagem(nodeImagemMiniatura, "src", true));
			}			
		}
		else {				
			//CODIGO DE REFERENCIA
			BlogLink codigoReferencia = obterLink(publicacao, VITRINE_HTML_CODIGO_REFERENCIA, false, false);
			if (codigoReferencia != null) {
				publicacaoObjeto.setCodigoReferencia(codigoReferencia.getTexto());
			}
			
			//DESCRICAO
			TagNode nodeDescricao = obterNodePorClassIdTagName(publicacao, VITRINE_HTML_DESCRICAO);
			if (nodeDescricao != null) {
				publicacaoObjeto.setDescricao(obterCorpoPublicacao(nodeDescricao));
			}
			
			
			//SE CURTIU
			InfosAplicativoLocal oInfo = new InfosAplicativoLocal(_activity);
			publicacaoObjeto.setCurtiu(false);
			VitrinePublicacaoAdapter likes = oInfo.obterVitrine_Likes();
			if (likes != null && likes.getCount() > 0) {
				for (int i = 0; i < likes.getCount(); i++) {
					VitrinePublicacao likeItem = likes.getItem(i);
					if (likeItem.getTitulo().getTexto().equalsIgnoreCase(publicacaoObjeto.getTitulo().getTexto())) {
						publicacaoObjeto.setCurtiu(true);
						break;
					}
				}
			}
			
			//IMAGENS
			TagNode nodeImagens = obterNodePorClassIdTagName(siteCompleto, VITRINE_HTML_IMAGENS);
			if (nodeImagens != null) {
				publicacaoObjeto.setImagens(tratarImagensProduto(nodeImagens));				
			}
		}
		return publicacaoObjeto;
	}

}
