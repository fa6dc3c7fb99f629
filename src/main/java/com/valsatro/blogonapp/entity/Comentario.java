package com.valsatro.blogonapp.entity;

import android.content.Context;

import com.valsatro.blogonapp.util.InfosAplicativoLocal;
import com.valsatro.febatistacraft.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Classe utilizada para trabalhar com a obtenção dos dados dos comentários
 */
public class Comentario 
{
	private String Id;
	private String UsuarioId;
	private String UsuarioNome;
	private String UsuarioFotoPerfil;
	/**
	 * This first holds the raw API timestamp, then is replaced by dd.MM.yyyy. If the YouTube parse
	 * fails, the raw value stays.
	 */
	private String DataPublicacao;
	private String Mensagem;
	//propriedades que serão utilizadas dependendo do tipo de comentário
	private int Largura;
	private int Altura;
	private double Reducao;
	private String ObjetoId;
	private String Imagem;
	/**
	 * A non-null PaginacaoId marks a "load more" row with every other field unset. It holds the
	 * next-page URL for Facebook and the nextPageToken for YouTube. Rows with all fields unset are
	 * also added as blank filler.
	 */
	private String PaginacaoId;
	
	/**
	 * YouTube builders also use this Facebook enum and always set status.
	 */
	private TipoPostFacebook TipoPost;

	// caso seja usuário logado, poderá saber se curtiu ou não o post	
	private int TotalCurtir;
	/**
	 * Only the Facebook builder fills this, from the locally stored list of liked ids.
	 */
	private boolean Curtiu;
	private int TotalRespostas;
	
	
	public String getId() 
	{
		return Id;
	}
	public void setId(String id)
	{
		Id = id;
	}
	public String getUsuarioId() 
	{
		return UsuarioId;
	}
	public void setUsuarioId(String usuarioId)
	{
		UsuarioId = usuarioId;
	}
	public String getUsuarioNome() 
	{
		return UsuarioNome;
	}
	public void setUsuarioNome(String usuarioNome) 
	{
		UsuarioNome = usuarioNome;
	}
	public String getUsuarioFotoPerfil() 
	{
		return UsuarioFotoPerfil;
	}
	public void setUsuarioFotoPerfil(String usuarioFotoPerfil) 
	{
		UsuarioFotoPerfil = usuarioFotoPerfil;
	}
	public String getDataPublicacao() 
	{
		return DataPublicacao;
	}
	public void setDataPublicacao(String dataPublicacao) 
	{
		DataPublicacao = dataPublicacao;
	}
	public String getMensagem() 
	{
		return Mensagem;
	}
	public void setMensagem(String mensagem) 
	{
		Mensagem = mensagem;
	}	
	
	
	
	public TipoPostFacebook getTipoPost() 
	{
		return TipoPost;
	}
	public void setTipoPost(TipoPostFacebook tipoPost) 
	{
		TipoPost = tipoPost;
	}
	public String getImagem() 
	{
		return Imagem;
	}
	public void setImagem(String imagem)
	{
		Imagem = imagem;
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
	public String getObjetoId() 
	{
		return ObjetoId;
	}
	public void setObjetoId(String objetoId) 
	{
		ObjetoId = objetoId;
	}
	public String getPaginacaoId() 
	{
		return PaginacaoId;
	}
	public void setPaginacaoId(String paginacaoId) 
	{
		PaginacaoId = paginacaoId;
	}
	
	/*
	 * Utilizado para dizer a quantidade total de curtidas do comentário
	 */
	public int getTotalCurtir() 
	{
		return TotalCurtir;
	}
	public void setTotalCurtir(int totalCurtir) 
	{
		TotalCurtir = totalCurtir;
	}
	
	/*
	 * Propriedade utilizada para saber se o usuário logado curtiu o comentário ou não
	 */
	public boolean isCurtiu() 
	{
		return Curtiu;
	}
	public void setCurtiu(boolean curtiu) 
	{
		Curtiu = curtiu;
	}
	
	/*
	 * Utilizada para dizer a quantidade de respostas que o comentário possui
	 */
	public int getTotalRespostas()
	{
		return TotalRespostas;
	}
	public void setTotalRespostas(int totalRespostas) 
	{
		TotalRespostas = totalRespostas;
	}
	
	
	
	public double getReducao() 
	{
		return Reducao;
	}
	public void setReducao(double reducao) 
	{
		Reducao = reducao;
	}
	/*
	 * Retorna um adapter para comentários de post do Facebook
	 */
	public static ComentarioAdapter buildAdapterFacebook(String pJsonArray, Context pContext) 
	{
		ComentarioAdapter oRetorno = new ComentarioAdapter(pContext);
			
		try 
		{
			//obtendo a lista de curtidas do usuário, se tiver
			String[] likesArray = null;
			InfosAplicativoLocal oInfoLocal = new InfosAplicativoLocal(pContext);
			String likes = oInfoLocal.obterFacebook_Likes();
			if (likes != null && !likes.isEmpty())
				likesArray = likes.split(",");		
			
			JSONArray jsonArray = new JSONObject(pJsonArray).getJSONArray("data");

			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject jsonObjeto = (JSONObject) jsonArray.get(i);

				Comentario oObjeto = new Comentario();
				// "id", "created_time", "like_count" and "comment_count" are required. "from",
				// "message" and "attachment" are optional.
				oObjeto.setId(jsonObjeto.getString("id"));
				
				if (jsonObjeto.has("from") && !jsonObjeto.isNull("from"))
				{
					oObjeto.setUsuarioId(jsonObjeto.getJSONObject("from").getString("id"));
					oObjeto.setUsuarioNome(jsonObjeto.getJSONObject("from").getString("name"));
					oObjeto.setUsuarioFotoPerfil(String.format(pContext.getString(R.string.facebook_image_url), oObjeto.getUsuarioId()));
				}
				
				//obtenho a data da publicação
				oObjeto.setDataPublicacao(jsonObjeto.getString("created_time"));
				//reformatar a data de 2013-03-20T20:22:34+0000 para 20.03.2013
				DateFormat formatoDataGoogle = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZ");
				// Pattern ZZZZ reads the "+0000" offset, and a parsed offset takes precedence over
				// this zone.
				formatoDataGoogle.setTimeZone(TimeZone.getTimeZone("UTC"));
				
				Date dataFormatada = formatoDataGoogle.parse(oObjeto.getDataPublicacao());
				// Output uses the device's default zone. "2013-03-20T23:30:00+0000" shows
				// 20.03.2013 at UTC-3 but 21.03.2013 at UTC+2.
				DateFormat formatoDataAplicativo = new SimpleDateFormat("dd.MM.yyyy");
				oObjeto.setDataPublicacao(formatoDataAplicativo.format(dataFormatada));

				//mensagem
				if (jsonObjeto.has("message") && !jsonObjeto.isNull("message"))
					oObjeto.setMensagem(jsonObjeto.getString("message"));

				//quantidade de curtidas e respostas
				oObjeto.setTotalCurtir(jsonObjeto.getInt("like_count"));
				oObjeto.setTotalRespostas(jsonObjeto.getInt("comment_count"));
				
				//se a lista não está vazia, deve-se verificar se o usuário curtiu ou não este comentário
				oObjeto.setCurtiu(false);
				// Linear scan per comment, so cost grows with comments × stored likes.
				if (likesArray != null && likesArray.length > 0)
				{
					for (int j = 0; j < likesArray.length; j++)
					{
						if (oObjeto.getId().equals(likesArray[j]))
						{
							oObjeto.setCurtiu(true);
							break;
						}
					}
				}
				
				//por padrão, o tipo do post é status
				oObjeto.setTipoPost(TipoPostFacebook.status);
				
				//caso o post tenha um attachment de imagem/vídeo
				if (jsonObjeto.has("attachment") && !jsonObjeto.isNull("attachment"))
				{
					//attachment interno
					JSONObject itemAnexo = jsonObjeto.getJSONObject("attachment");
					
					//obtemos o tipo de post de acordo com o retornado da API do facebook
					oObjeto.setTipoPost(obterTipoPost(itemAnexo.getString("type")));

					//muitas vezes ele terá objeto, onde poderemos obter a URL da página do facebook
					if (itemAnexo.has("target") && !itemAnexo.isNull("target"))
						oObjeto.setObjetoId(itemAnexo.getJSONObject("target").getString("id"));
					
					//sem objetoid, usamos a url do anexo
					if (oObjeto.getObjetoId() == null || oObjeto.getObjetoId().isEmpty())
						oObjeto.setImagem(itemAnexo.getString("url"));
					
					//obtemos a imagem do POST
					if (itemAnexo.has("media") && !itemAnexo.isNull("media"))
					{
						// getJSONObject throws when "image" is absent, which aborts the rest of
						// the parse.
						JSONObject itemInfoImagem = itemAnexo.getJSONObject("media").getJSONObject("image");
						
						if (itemInfoImagem != null)
						{
							//definimos a largura e altura
							oObjeto.setLargura(itemInfoImagem.getInt("width"));
							oObjeto.setAltura(itemInfoImagem.getInt("height"));
						}
					}
				}
				
				//adicionar na lista de objetos
				oRetorno.add(oObjeto);
			}
			
			// The input is parsed a second time. A missing "paging" key throws here after all
			// comments were already added.
			JSONObject paginacao = new JSONObject(pJsonArray).getJSONObject("paging");
			if (paginacao != null && paginacao.has("next") && !paginacao.isNull("next"))
			{
				Comentario oObjeto = new Comentario();
				oObjeto.setPaginacaoId(paginacao.getString("next"));
				oRetorno.add(oObjeto);
			}

		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
		}

		return oRetorno;
	}

	/*
	 * Método que define o tipo de post de acordo com o string retornado do webservice
	 */
	static TipoPostFacebook obterTipoPost(String pTipo) 
	{
		// Case-insensitive. Any type other than link, status or photo maps to video.
		return 
			(pTipo.equalsIgnoreCase("link"))
			? TipoPostFacebook.link
			: (pTipo.equalsIgnoreCase("status"))
				? TipoPostFacebook.status
				: (pTipo.equalsIgnoreCase("photo"))
					? TipoPostFacebook.photo 
					: TipoPostFacebook.video;
	}

	
	/*
	 * Adapter para os comentários de vídeos do Youtube
	 */
	public static ComentarioAdapter buildAdapterYoutubeComentario(String pJsonArray, Context pContext) 
	{
		// Expects an "items" array of comment threads. A JSONException stops parsing and keeps the
		// items added so far.
		ComentarioAdapter oRetorno = new ComentarioAdapter(pContext);
			
		try 
		{
			JSONArray jsonArray = new JSONObject(pJsonArray).getJSONArray("items");

			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject item = (JSONObject) jsonArray.get(i);

				Comentario oObjeto = new Comentario();
				
				//obtenho os dados do comentário principal
				if (item.has("snippet") && !item.isNull("snippet"))
				{
					JSONObject snippet = item.getJSONObject("snippet");
					if (snippet != null && snippet.has("topLevelComment") && !snippet.isNull("topLevelComment"))
					{
						JSONObject topLevelComment = snippet.getJSONObject("topLevelComment");
						if (topLevelComment != null && topLevelComment.has("snippet") && !topLevelComment.isNull("snippet"))
						{
							// The id comes from topLevelComment, not from the thread item.
							oObjeto.setId(topLevelComment.getString("id"));
							JSONObject snippetComentario = topLevelComment.getJSONObject("snippet");
							
							if (snippetComentario != null)
							{
								oObjeto.setUsuarioNome(snippetComentario.getString("authorDisplayName"));
								oObjeto.setUsuarioFotoPerfil(snippetComentario.getString("authorProfileImageUrl"));
								oObjeto.setDataPublicacao(snippetComentario.getString("publishedAt"));
								//reformatar a data de 2014-10-17T12:47:54.000Z para 17.10.2014
								DateFormat formatoDataGoogle = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
								formatoDataGoogle.setTimeZone(TimeZone.getTimeZone("UTC"));
								// A bad date only keeps the raw string and does not abort the
								// list.
								try
								{
									Date dataFormatada = formatoDataGoogle.parse(oObjeto.getDataPublicacao());
									DateFormat formatoDataAplicativo = new SimpleDateFormat("dd.MM.yyyy");
									oObjeto.setDataPublicacao(formatoDataAplicativo.format(dataFormatada));									
								}
								catch(ParseException pe)
								{
									pe.printStackTrace();
								}
								
								//mensagem
								oObjeto.setMensagem(snippetComentario.getString("textDisplay"));
								
								//quantidade de curtidas e respostas
								oObjeto.setTotalCurtir(snippetComentario.getInt("likeCount"));
								// The reply count is read from the thread snippet, not the comment
								// snippet.
								oObjeto.setTotalRespostas(snippet.getInt("totalReplyCount"));
								
								//por padrão, o tipo do post é status
								oObjeto.setTipoPost(TipoPostFacebook.status);
							}
						}
						
					}
					
					
				}
				
				
				//adicionar na lista de objetos
				oRetorno.add(oObjeto);
			}
			
			JSONObject paginacao = new JSONObject(pJsonArray);
			if (paginacao != null && paginacao.has("nextPageToken") && !paginacao.isNull("nextPageToken"))
			{
				//caso não tenha 20 elementos, é inserido faixas em branco para exibição
				while (oRetorno.getCount() < 20)
					oRetorno.add(new Comentario());
								
				Comentario oObjeto = new Comentario();
				oObjeto.setPaginacaoId(paginacao.getString("nextPageToken"));
				oRetorno.add(oObjeto);
			}

		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		} 

		return oRetorno;
	}

	
	/*
	 * Adapter para as respostas dos comentários de vídeos do Youtube
	 */
	public static ComentarioAdapter buildAdapterYoutubeResposta(String pJsonArray, Context pContext)
	{
		ComentarioAdapter oRetorno = new ComentarioAdapter(pContext);
			
		try 
		{
			JSONArray jsonArray = new JSONObject(pJsonArray).getJSONArray("items");

			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject item = (JSONObject) jsonArray.get(i);

				Comentario oObjeto = new Comentario();
				// "id" and "snippet" are required for every reply. A missing key aborts the
				// remaining items.
				oObjeto.setId(item.getString("id"));

				//obtenho os dados da resposta
				JSONObject snippetComentario = item.getJSONObject("snippet");
				if (snippetComentario != null)
				{
					oObjeto.setUsuarioNome(snippetComentario.getString("authorDisplayName"));
					oObjeto.setUsuarioFotoPerfil(snippetComentario.getString("authorProfileImageUrl"));
					oObjeto.setDataPublicacao(snippetComentario.getString("publishedAt"));
					//reformatar a data de 2014-10-17T12:47:54.000Z para 17.10.2014
					DateFormat formatoDataGoogle = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
					formatoDataGoogle.setTimeZone(TimeZone.getTimeZone("UTC"));
					try
					{
						Date dataFormatada = formatoDataGoogle.parse(oObjeto.getDataPublicacao());
						DateFormat formatoDataAplicativo = new SimpleDateFormat("dd.MM.yyyy");
						oObjeto.setDataPublicacao(formatoDataAplicativo.format(dataFormatada));									
					}
					catch(ParseException pe)
					{
						pe.printStackTrace();
					}
					
					//mensagem
					oObjeto.setMensagem(snippetComentario.getString("textDisplay"));
					
					//quantidade de curtidas
					oObjeto.setTotalCurtir(snippetComentario.getInt("likeCount"));
					
					//por padrão, o tipo do post é status
					oObjeto.setTipoPost(TipoPostFacebook.status);
				}
				
				
				//adicionar na lista de objetos
				oRetorno.add(oObjeto);
			}
			
			JSONObject paginacao = new JSONObject(pJsonArray);
			if (paginacao != null && paginacao.has("nextPageToken") && !paginacao.isNull("nextPageToken"))
			{
				//caso não tenha 20 elementos, é inserido faixas em branco para exibição
				while (oRetorno.getCount() < 20)
					oRetorno.add(new Comentario());
								
				Comentario oObjeto = new Comentario();
				oObjeto.setPaginacaoId(paginacao.getString("nextPageToken"));
				oRetorno.add(oObjeto);
			}

		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		} 

		return oRetorno;
	}
	
}
