/*
 * Turns Twitter SDK Tweet objects into display items and loads them into a
 * TwitterPublicacaoAdapter. For each tweet, buildAdapter copies counts and author data and unwraps
 * retweets to their original. It reformats the date, builds a styled Spannable from the tweet's
 * entity index ranges, and sorts the embedded content into image, Vine, Instagram or YouTube.
 * Instagram links are resolved through ProxyInstagram. The adapter is then padded with blank
 * items, and its last item is turned into a paging marker that carries the id of the last parsed
 * tweet.
 */
package com.valsatro.blogonapp.entity;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

import com.twitter.sdk.android.core.models.HashtagEntity;
import com.twitter.sdk.android.core.models.MediaEntity;
import com.twitter.sdk.android.core.models.MentionEntity;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.models.TweetEntities;
import com.twitter.sdk.android.core.models.UrlEntity;
import com.valsatro.blogonapp.proxy.ProxyInstagram;
import com.valsatro.blogonapp.util.EstilosApp;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TwitterPublicacao {
	
	/**
	 * Set only on the adapter's final item by buildAdapter, where it holds the id of the last
	 * parsed tweet, while that item's Id is blanked.
	 */
	private String IdPaginacao;
	private String Id;
	/**
	 * Author of the content shown. For a retweet this is the original author. It stays null when
	 * the tweet has no user.
	 */
	private InstagramUsuario UsuarioPublicador;
	private Spannable Mensagem;
	private String DataPublicacao;
	private int TotalCurtir;
	private int TotalRetweet;
	private boolean Curtiu;
	private boolean Reteweetou;
	/**
	 * Starts as Nenhum for every tweet and is overwritten by the media and link loops.
	 */
	private TipoConteudoTwitter TipoConteudo;
	private String Imagem;
	private String Video;
	private String ConteudoUrl;
	/**
	 * Width and height come from the media's large size for images. Vine and Instagram items use
	 * the screen width for both.
	 */
	private float Largura;
	private float Altura;
	/**
	 * Ratio of screen width to image width, or 1 for Vine and Instagram items. It stays 0 when no
	 * size is known.
	 */
	private double Reducao;
	/**
	 * The account that retweeted. It is null for ordinary tweets.
	 */
	private InstagramUsuario RetweetUsuario;
	
	public String getIdPaginacao() {
		return IdPaginacao;
	}

	public void setIdPaginacao(String idPaginacao) {
		IdPaginacao = idPaginacao;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public InstagramUsuario getUsuarioPublicador() {
		return UsuarioPublicador;
	}

	public void setUsuarioPublicador(InstagramUsuario usuarioPublicador) {
		UsuarioPublicador = usuarioPublicador;
	}

	public Spannable getMensagem() {
		return Mensagem;
	}

	public void setMensagem(Spannable mensagem) {
		Mensagem = mensagem;
	}

	public String getDataPublicacao() {
		return DataPublicacao;
	}

	public void setDataPublicacao(String dataPublicacao) {
		DataPublicacao = dataPublicacao;
	}

	public int getTotalCurtir() {
		return TotalCurtir;
	}

	public void setTotalCurtir(int totalCurtir) {
		TotalCurtir = totalCurtir;
	}

	public int getTotalRetweet() {
		return TotalRetweet;
	}

	public void setTotalRetweet(int totalRetweet) {
		TotalRetweet = totalRetweet;
	}

	public boolean isCurtiu() {
		return Curtiu;
	}

	public void setCurtiu(boolean curtiu) {
		Curtiu = curtiu;
	}

	public boolean isReteweetou() {
		return Reteweetou;
	}

	public void setReteweetou(boolean reteweetou) {
		Reteweetou = reteweetou;
	}

	public TipoConteudoTwitter getTipoConteudo() {
		return TipoConteudo;
	}

	public void setTipoConteudo(TipoConteudoTwitter tipoConteudo) {
		TipoConteudo = tipoConteudo;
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

	public String getConteudoUrl() {
		return ConteudoUrl;
	}

	public void setConteudoUrl(String conteudoUrl) {
		ConteudoUrl = conteudoUrl;
	}

	public float getLargura() {
		return Largura;
	}

	public void setLargura(float largura) {
		Largura = largura;
	}
	
	public float getAltura() {
		return Altura;
	}

	public void setAltura(float altura) {
		Altura = altura;
	}
	
	public InstagramUsuario getRetweetUsuario() {
		return RetweetUsuario;
	}

	public void setRetweetUsuario(InstagramUsuario retweetUsuario) {
		RetweetUsuario = retweetUsuario;
	}

	public double getReducao() {
		return Reducao;
	}

	public void setReducao(double reducao) {
		Reducao = reducao;
	}	
	
	/**
	 * Items are added in the order of pTweets. pVerificarLive and pPaginando are not read here.
	 * pLarguraTela is the screen width used to scale media.
	 */
	public static TwitterPublicacaoAdapter buildAdapter (Context pContext, List<Tweet> pTweets, boolean pVerificarLive, int pLarguraTela, boolean pPaginando, String pIdUsuario) 
	{
		// Minimum adapter size; blank items fill the gap.
		int quantidadeItens = 21;
		TwitterPublicacaoAdapter oRetorno = new TwitterPublicacaoAdapter(pContext, pIdUsuario);
		
		// A null or empty list returns an empty adapter, with no padding and no paging marker.
		if (pTweets != null && pTweets.size() > 0) 
		{
			ProxyInstagram proxyInstagram = new ProxyInstagram (pContext);
			
			int iInicial = 0; 
			
			// A page starts at the previous page's last tweet (max_id is inclusive), which was
			// drawn there as the blank paging item, so it is shown here.
			for(int i = iInicial; i < pTweets.size(); i++) 
			{
				Tweet tweetItem = pTweets.get(i);
				
				TwitterPublicacao oObjeto = new TwitterPublicacao();
				
				oObjeto.setId(tweetItem.idStr);
				
				// Likes and retweet counts, and the user's own flags, come from the outer tweet
				// before any retweet swap below.
				oObjeto.setTotalCurtir(tweetItem.favoriteCount);
				oObjeto.setCurtiu(tweetItem.favorited);
				oObjeto.setTotalRetweet(tweetItem.retweetCount);
				oObjeto.setReteweetou(tweetItem.retweeted);
				
				// For a retweet, the retweeting account is saved first. tweetItem is then replaced
				// by the original tweet, so the author, date, text and entities all come from the
				// original.
				if (tweetItem.retweetedStatus != null) 
				{
					InstagramUsuario oRetweetUsuario = new InstagramUsuario();
					
					if (tweetItem.user != null) {
						oRetweetUsuario.setId(tweetItem.user.idStr);
						oRetweetUsuario.setNome(tweetItem.user.name);
						oRetweetUsuario.setUserName(tweetItem.user.screenName);
						oRetweetUsuario.setFotoPerfil(tweetItem.user.profileImageUrl);
						oRetweetUsuario.setQuantidadeSeguidores(tweetItem.user.followersCount);
						oObjeto.setRetweetUsuario(oRetweetUsuario);
					}

					tweetItem = tweetItem.retweetedStatus;
				}
				
				InstagramUsuario oUsuarioPublicador = new InstagramUsuario();
				
				if (tweetItem.user != null) {
					oUsuarioPublicador.setId(tweetItem.user.idStr);
					oUsuarioPublicador.setNome(tweetItem.user.name);
					oUsuarioPublicador.setUserName(tweetItem.user.screenName);
					oUsuarioPublicador.setFotoPerfil(tweetItem.user.profileImageUrl);
					oUsuarioPublicador.setQuantidadeSeguidores(tweetItem.user.followersCount);
					oObjeto.setUsuarioPublicador(oUsuarioPublicador);
				}		
				
				try {
					// The raw createdAt string is stored first, so if parsing fails it stays as it
					// is. On success it becomes dd.MM.yyyy in the device's default time zone,
					// because only the parser is set to UTC.
					oObjeto.setDataPublicacao(tweetItem.createdAt);
					DateFormat formatoDataGoogle = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH); 											
					formatoDataGoogle.setTimeZone(TimeZone.getTimeZone("UTC"));
					Date dataFormatada = formatoDataGoogle.parse(oObjeto.getDataPublicacao());
					SimpleDateFormat  sdfDataAtual = new SimpleDateFormat("dd.MM.yyyy");						
					oObjeto.setDataPublicacao(sdfDataAtual.format(dataFormatada));
				} catch (ParseException e) {
					e.printStackTrace();
				}				
				
				oObjeto.setTipoConteudo(TipoConteudoTwitter.Nenhum);
				
				boolean imagemTwitter = false;
				
				String textoCompleto = tweetItem.text;
				Spannable textoAlterado = new SpannableString(textoCompleto);				
				// The whole text gets the normal style first, so the entity spans applied below
				// sit on top of it.
				EstilosApp.estilizarTextoNormal(pContext, textoAlterado, 0, textoCompleto.length() - 1);							
				
				if (tweetItem.entities != null) 
				{
					TweetEntities tweetEntities = tweetItem.entities;
					
					//Estiliza Imagem do Tweet
					if (tweetEntities.media != null && tweetEntities.media.size() > 0) 
					{
						// Each media entity overwrites the URL, image and size, so with several
						// photos the last one wins.
						for(int j = 0; j < tweetEntities.media.size(); j++) {		
							
							MediaEntity itemEntity = tweetEntities.media.get(j);  
							List<Integer> indices = itemEntity.indices;
							int posicaoInicial = indices.get(0);
							int posicaoFinal = indices.get(1);
							String linkCompleto = itemEntity.expandedUrl;
							
							oObjeto.setConteudoUrl(linkCompleto);
														
							EstilosApp.estilizarTextoLink(pContext, textoAlterado, posicaoInicial, posicaoFinal, linkCompleto);
							
							oObjeto.setTipoConteudo(TipoConteudoTwitter.Imagem);
							oObjeto.setImagem(itemEntity.mediaUrl);
							
							if (itemEntity.sizes != null && itemEntity.sizes.large != null) 
							{
								oObjeto.setLargura(itemEntity.sizes.large.w);
								oObjeto.setAltura(itemEntity.sizes.large.h);
								
								// Reduces to screen width divided by image width. For example, a
								// 1080 screen and a 2048-wide image give 1080/2048 ≈ 0.527.
								double porcentagemReducao = (((pLarguraTela * 100.0)/oObjeto.getLargura()) / 100.0);
								oObjeto.setReducao(porcentagemReducao);
							}
						}
					}					
										
					//Estiliza conteúdo que é hashtag
					if (tweetEntities.hashtags != null && tweetEntities.hashtags.size() > 0) 
					{
						// Each hashtag's [start, end] index pair marks the range of the text to
						// highlight.
						for(int j = 0; j < tweetEntities.hashtags.size(); j++) {		
							
							HashtagEntity itemEntity = tweetEntities.hashtags.get(j);
							String text = itemEntity.text;
							List<Integer> indices = itemEntity.indices;
							int posicaoInicial = indices.get(0);
							int posicaoFinal = indices.get(1);							
							EstilosApp.estilizarTextoDestaque(pContext, textoAlterado, posicaoInicial, posicaoFinal);
						}
					}
					
					//Estiliza conteúdo que é usuário
					if (tweetEntities.userMentions != null && tweetEntities.userMentions.size() > 0) 
					{
						// Mentions are highlighted the same way as hashtags, using their index
						// pair.
						for(int j = 0; j < tweetEntities.userMentions.size(); j++) {		
							
							MentionEntity itemEntity = tweetEntities.userMentions.get(j);
							List<Integer> indices = itemEntity.indices;
							int posicaoInicial = indices.get(0);
							int posicaoFinal = indices.get(1);							
							EstilosApp.estilizarTextoDestaque(pContext, textoAlterado, posicaoInicial, posicaoFinal);
						}
					}
					
					//Estiliza conteúdo que é link					
					if (tweetEntities.urls != null && tweetEntities.urls.size() > 0) 
					{
						// Every URL is styled as a link. The content classification below runs per
						// URL, so a later matching link overwrites the type and media fields set
						// by an earlier one.
						for(int j = 0; j < tweetEntities.urls.size(); j++) {		
							
							UrlEntity itemEntity = tweetEntities.urls.get(j);  
							List<Integer> indices = itemEntity.indices;
							int posicaoInicial = indices.get(0);
							int posicaoFinal = indices.get(1);
							String linkCompleto = itemEntity.expandedUrl;
														
							EstilosApp.estilizarTextoLink(pContext, textoAlterado, posicaoInicial, posicaoFinal, linkCompleto);
							
							if (imagemTwitter)
								continue;							
							
							int k = 0;
							
							// Vine links are shown as a square the width of the screen, and the
							// video id is taken from the link's path.
							if (linkCompleto.indexOf("vine.co") > -1) 
							{
								oObjeto.setTipoConteudo(TipoConteudoTwitter.Vine);
								oObjeto.setAltura(pLarguraTela);
								oObjeto.setLargura(pLarguraTela);								
								oObjeto.setReducao(1);
								oObjeto.setConteudoUrl(linkCompleto);
																
								String[] infoVideo = linkCompleto.split("/");
								
								if(infoVideo != null && infoVideo.length > 0) {
									// The last path piece is used as the video id, falling back to
									// the piece before it when the last is empty.
									oObjeto.setVideo(infoVideo[infoVideo.length - 1]);
								
                                    if(oObjeto.getVideo() == null || oObjeto.getVideo().length() == 0){
                                        oObjeto.setVideo(infoVideo[infoVideo.length - 2]);
                                    }
                                }
							}
							else if (linkCompleto.indexOf("instagram.com") > -1) 
							{
								// The last path piece of an Instagram link is kept in Imagem as a
								// short code until the lookup below replaces it.
								oObjeto.setTipoConteudo(TipoConteudoTwitter.InstagramFoto);
								oObjeto.setAltura(pLarguraTela);
								oObjeto.setLargura(pLarguraTela);								
								oObjeto.setReducao(1);
								oObjeto.setConteudoUrl(linkCompleto);
								
								String[] infoFoto = linkCompleto.split("/");
								
								if (infoFoto != null && infoFoto.length > 0) {
                                    if(infoFoto != null && infoFoto.length > 0) {
                                        oObjeto.setImagem(infoFoto[infoFoto.length - 1]);

                                        if(oObjeto.getImagem() == null || oObjeto.getImagem().length() == 0){
                                            oObjeto.setImagem(infoFoto[infoFoto.length - 2]);
                                        }
                                    }
                                }
								
								// If the lookup finds no post, or one with an empty id, Imagem
								// keeps the short code and the type stays InstagramFoto.
								InstagramPublicacao postInstagram = proxyInstagram.ObterPostShortCode(oObjeto.getImagem());
								
								if (postInstagram != null && postInstagram.getId() != null && postInstagram.getId().length() > 0) 
								{
									oObjeto.setImagem(postInstagram.getImagemGrande());
									
									// A post that has a video switches the type to InstagramVideo,
									// keeping the large image as a preview.
									if(postInstagram.getVideo() != null && postInstagram.getVideo().length() > 0) 
									{
										oObjeto.setTipoConteudo(TipoConteudoTwitter.InstagramVideo);
										oObjeto.setVideo(postInstagram.getVideo());
									}
								}
							}
							else if (linkCompleto.indexOf("youtube.com") > -1 || linkCompleto.indexOf("youtu.be") > -1 ) 
							{
								// YouTube is matched on either host. The id and thumbnail are
								// derived differently for each form.
								oObjeto.setTipoConteudo(TipoConteudoTwitter.Youtube);
								oObjeto.setConteudoUrl(linkCompleto);
								
								if (linkCompleto.indexOf("youtube.com") > -1 ) 
								{
									// For the long form, the query after "?" is searched for a
									// parameter named v, case-insensitively. For example, a query
									// "t=10&v=abc123" gives Video "abc123" and a thumbnail URL
									// built from it. Without a v parameter, Video and Imagem stay
									// unset.
									String[] infoFoto = linkCompleto.split("\\?");
									
									if (infoFoto != null && infoFoto.length > 1) 
									{
										String[] querystrings = infoFoto[1].split("&");
										
										if (querystrings != null && querystrings.length > 0) 
										{												
											for (k=0; k< querystrings.length; k++) 
											{
												String pair = querystrings[k];	
												String[] querystringsNomeValor = pair.split("=");												
												
												if(querystringsNomeValor != null && querystringsNomeValor.length > 1 && querystringsNomeValor[0].equalsIgnoreCase("v")) 
												{													
													oObjeto.setVideo(querystringsNomeValor[1]);
													oObjeto.setImagem("http://img.youtube.com/vi/" + oObjeto.getVideo() + "/0.jpg");
													break;
												}
											}
										}										
									}									
								}
								else 
								{
									// For the short form, the last path piece with any query
									// removed is the id: a piece "abc123?t=5" gives "abc123".
									String[] infoFoto = linkCompleto.split("/");
									
									if (infoFoto != null && infoFoto.length > 0) {
										String[] infoYoutube = infoFoto[infoFoto.length - 1].split("\\?");
										
										if (infoYoutube != null && infoYoutube.length > 0) {
											oObjeto.setVideo(infoYoutube[0]);
											oObjeto.setImagem("http://img.youtube.com/vi/" + oObjeto.getVideo() + "/0.jpg");
										}
									}									
								}
							}						
						}
					}
				}		
				
				// The message keeps every span applied above: normal, link and highlight.
				oObjeto.setMensagem(textoAlterado);
				oRetorno.add(oObjeto);
			}

            // Captured before padding, so it is the last real tweet.
            TwitterPublicacao ultimoTweetOriginal = oRetorno.getItem(oRetorno.getCount() - 1);

            //Adiciona as publicações vazias do adapter
            while (oRetorno.getCount() < quantidadeItens) {
                oRetorno.add(new TwitterPublicacao());
            }

            // The final item becomes the paging marker. With 5 tweets, 16 blanks are added and the
            // 21st, blank, item carries tweet 5's id. With 25 tweets, the 25th real tweet keeps
            // its content but its Id becomes "" and its own id moves into IdPaginacao.
            TwitterPublicacao ultimoTweetPreenchido = oRetorno.getItem(oRetorno.getCount() - 1);
            ultimoTweetPreenchido.setIdPaginacao(ultimoTweetOriginal.getId());
            ultimoTweetPreenchido.setId("");
           }

        return oRetorno;
    }
}
