/*
 * Gives tests a way to point ProxyBlog's static listing address at another server and get back the
 * previous address, so a test can put it back when it finishes.
 */
package com.valsatro.blogonapp.proxy;

/** Para os testes: o endereco da listagem do blog so e visivel no pacote do proxy. */
public final class EnderecoBlogTeste {

	private EnderecoBlogTeste() {
	}

	/** Troca ProxyBlog.BLOG_URL_PUBLICACOES e devolve o valor anterior. */
	public static String trocarUrlPublicacoes(String pUrl) {
		String anterior = ProxyBlog.BLOG_URL_PUBLICACOES;
		ProxyBlog.BLOG_URL_PUBLICACOES = pUrl;
		return anterior;
	}
}
