/*
 * Stores and reads the app's settings as strings in one private SharedPreferences file, with a
 * getter and a setter per key, and every accessor goes through ObterValorGravadoAplicativo or
 * GravarValorGravadoAplicativo. Most values come back exactly as stored, and a missing key reads
 * as an empty string. A few getters convert the text to an int, where empty gives 0, or to a
 * boolean that is true only for "sim". Three keys hold packed lists: the main-action ids, the side
 * menu and the liked showcase posts. Each change to one of these lists reads the whole string,
 * rebuilds it and writes all of it back.
 */
package com.valsatro.blogonapp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.valsatro.blogonapp.entity.BlogLink;
import com.valsatro.blogonapp.entity.BlogPublicacaoDescricao;
import com.valsatro.blogonapp.entity.EnumModulo;
import com.valsatro.blogonapp.entity.MenuLateral;
import com.valsatro.blogonapp.entity.MenuLateralAdapter;
import com.valsatro.blogonapp.entity.VitrinePublicacao;
import com.valsatro.blogonapp.entity.VitrinePublicacaoAdapter;

public class InfosAplicativoLocal {
	/**
	 * Context used both to open the preferences file and to build the adapters returned by the
	 * list getters; it is kept as given.
	 */
	private Context _contexto;
	
	public InfosAplicativoLocal(Context pContexto){
		_contexto = pContexto;
	}
	
	/**
	 * Writes one key and replaces any earlier value. Every setar* method and every list editor in
	 * this class ends here.
	 */
	public void GravarValorGravadoAplicativo(String pChave, String pValor) {		
		// The file name must match the one used in
		// ObterValorGravadoAplicativo, or writes and reads go to different files.
		SharedPreferences settings = _contexto.getSharedPreferences("BlogOnAppPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(pChave, pValor);
		// commit writes synchronously before returning, so a read made right after this call sees
		// the new value; its boolean result is not used here.
		editor.commit();
	}
	/**
	 * Reads one key from the same preferences file. It returns "" in three cases: when there is no
	 * context, when the preferences object is null, and when the key was never written. A key
	 * stored as "" therefore cannot be told apart from an absent one.
	 */
	public String ObterValorGravadoAplicativo(String pChave) {
		if(_contexto!=null) {
			SharedPreferences settings = _contexto.getSharedPreferences("BlogOnAppPreferences", Context.MODE_PRIVATE);
			if(settings!=null){
				// The "" default lets callers append to or test the result with isEmpty without
				// first checking for null.
				return settings.getString(pChave, "");
			}
		}
		
		return "";
	}

	public String obterGeral_Nome() {
		return ObterValorGravadoAplicativo("Geral_Nome");
	}

	public String obterGeral_IdAndroid() {
		return ObterValorGravadoAplicativo("Geral_IdAndroid");
	}

	public String obterGeral_IdiOS() {
		return ObterValorGravadoAplicativo("Geral_IdiOS");
	}

	public String obterGeral_VersaoAndroid() {
		return ObterValorGravadoAplicativo("Geral_VersaoAndroid");
	}

	/**
	 * Falls back to a fixed grey when no main colour was stored, so callers always get a non-empty
	 * colour string. Any other stored value is returned unchecked.
	 */
	public String obterGeral_CorPrincipal() {
		String valor = ObterValorGravadoAplicativo("Geral_CorPrincipal");
		if(valor==null || valor.length()==0){
			valor = "#666666";
		}
		
		return valor;
	}

	public String obterGeral_CorBarraSuperior() {
		return ObterValorGravadoAplicativo("Geral_CorBarraSuperior");
	}

	public String obterGeral_CorMenuLateral() {
		return ObterValorGravadoAplicativo("Geral_CorMenuLateral");
	}

	public String obterGeral_GoogleAnalytics() {
		return ObterValorGravadoAplicativo("Geral_GoogleAnalytics");
	}

	public String obterGeral_GoogleAnalyticsCliente() {
		return ObterValorGravadoAplicativo("Geral_GoogleAnalyticsCliente");
	}

	public String obterGeral_DataUltimaAtualizacaoAplicativo() {
		return ObterValorGravadoAplicativo("Geral_DataUltimaAtualizacaoAplicativo");
	}

	public String obterGeral_JaViuComoFunciona() {
		return ObterValorGravadoAplicativo("Geral_JaViuComoFunciona");
	}

	public String obterGeral_IdDispositivo() {
		return ObterValorGravadoAplicativo("Geral_IdDispositivo");
	}

	public String obterGeral_MenuSelecionadoNotificacao() {
		return ObterValorGravadoAplicativo("Geral_MenuSelecionadoNotificacao");
	}

	public String obterGeral_AcoesPrincipais() {
		return ObterValorGravadoAplicativo("Geral_AcoesPrincipais");
	}

	public void setarGeral_Nome(String pValor) {
		GravarValorGravadoAplicativo("Geral_Nome", pValor);
	}

	public void setarGeral_IdAndroid(String pValor) {
		GravarValorGravadoAplicativo("Geral_IdAndroid", pValor);
	}

	public void setarGeral_IdiOS(String pValor) {
		GravarValorGravadoAplicativo("Geral_IdiOS", pValor);
	}

	public void setarGeral_VersaoAndroid(String pValor) {
		GravarValorGravadoAplicativo("Geral_VersaoAndroid", pValor);
	}

	public void setarGeral_CorPrincipal(String pValor) {
		GravarValorGravadoAplicativo("Geral_CorPrincipal", pValor);
	}

	public void setarGeral_CorBarraSuperior(String pValor) {
		GravarValorGravadoAplicativo("Geral_CorBarraSuperior", pValor);
	}

	public void setarGeral_CorMenuLateral(String pValor) {
		GravarValorGravadoAplicativo("Geral_CorMenuLateral", pValor);
	}

	public void setarGeral_GoogleAnalytics(String pValor) {
		GravarValorGravadoAplicativo("Geral_GoogleAnalytics", pValor);
	}

	public void setarGeral_GoogleAnalyticsCliente(String pValor) {
		GravarValorGravadoAplicativo("Geral_GoogleAnalyticsCliente", pValor);
	}

	public void setarGeral_DataUltimaAtualizacaoAplicativo(String pValor) {
		GravarValorGravadoAplicativo("Geral_DataUltimaAtualizacaoAplicativo", pValor);
	}

	public void setarGeral_JaViuComoFunciona(String pValor) {
		GravarValorGravadoAplicativo("Geral_JaViuComoFunciona", pValor);
	}

	public void setarGeral_IdDispositivo(String pValor) {
		GravarValorGravadoAplicativo("Geral_IdDispositivo", pValor);
	}

	public void setarGeral_MenuSelecionadoNotificacao(String pValor) {
		GravarValorGravadoAplicativo("Geral_MenuSelecionadoNotificacao", pValor);
	}

	public void setarGeral_AcoesPrincipais(String pValor) {
		GravarValorGravadoAplicativo("Geral_AcoesPrincipais", pValor);
	}

	public String obterPropaganda_GoogleAdSenseBannerAndroid() {
		return ObterValorGravadoAplicativo("Propaganda_GoogleAdSenseBannerAndroid");
	}

	public String obterPropaganda_GoogleAdSenseInterstialAndroid() {
		return ObterValorGravadoAplicativo("Propaganda_GoogleAdSenseInterstialAndroid");
	}

	public void setarPropaganda_GoogleAdSenseBannerAndroid(String pValor) {
		GravarValorGravadoAplicativo("Propaganda_GoogleAdSenseBannerAndroid", pValor);
	}

	public void setarPropaganda_GoogleAdSenseInterstialAndroid(String pValor) {
		GravarValorGravadoAplicativo("Propaganda_GoogleAdSenseInterstialAndroid", pValor);
	}

	public String obterYoutube_ApiKey() {
		return ObterValorGravadoAplicativo("Youtube_ApiKey");
	}

	public String obterYoutube_ClientId() {
		return ObterValorGravadoAplicativo("Youtube_ClientId");
	}

	public String obterYoutube_ClientSecret() {
		return ObterValorGravadoAplicativo("Youtube_ClientSecret");
	}

	public String obterYoutube_RedirectUri() {
		return ObterValorGravadoAplicativo("Youtube_RedirectUri");
	}

	public String obterYoutube_TokenUsuario() {
		return ObterValorGravadoAplicativo("Youtube_TokenUsuario");
	}

	public String obterYoutube_TokenRefresh() {
		return ObterValorGravadoAplicativo("Youtube_TokenRefresh");
	}

	public String obterYoutube_ExpiraEm() {
		return ObterValorGravadoAplicativo("Youtube_ExpiraEm");
	}

	public String obterYoutube_PlaylistLikes() {
		return ObterValorGravadoAplicativo("Youtube_PlaylistLikes");
	}

	public String obterYoutube_Favoritos() {
		return ObterValorGravadoAplicativo("Youtube_Favoritos");
	}

	public String obterYoutube_Likes() {
		return ObterValorGravadoAplicativo("Youtube_Likes");
	}

	public void setarYoutube_ApiKey(String pValor) {
		GravarValorGravadoAplicativo("Youtube_ApiKey", pValor);
	}

	public void setarYoutube_ClientId(String pValor) {
		GravarValorGravadoAplicativo("Youtube_ClientId", pValor);
	}

	public void setarYoutube_ClientSecret(String pValor) {
		GravarValorGravadoAplicativo("Youtube_ClientSecret", pValor);
	}

	public void setarYoutube_RedirectUri(String pValor) {
		GravarValorGravadoAplicativo("Youtube_RedirectUri", pValor);
	}

	public void setarYoutube_TokenUsuario(String pValor) {
		GravarValorGravadoAplicativo("Youtube_TokenUsuario", pValor);
	}

	public void setarYoutube_TokenRefresh(String pValor) {
		GravarValorGravadoAplicativo("Youtube_TokenRefresh", pValor);
	}

	public void setarYoutube_ExpiraEm(String pValor) {
		GravarValorGravadoAplicativo("Youtube_ExpiraEm", pValor);
	}

	public void setarYoutube_PlaylistLikes(String pValor) {
		GravarValorGravadoAplicativo("Youtube_PlaylistLikes", pValor);
	}

	public void setarYoutube_Favoritos(String pValor) {
		GravarValorGravadoAplicativo("Youtube_Favoritos", pValor);
	}

	public void setarYoutube_Likes(String pValor) {
		GravarValorGravadoAplicativo("Youtube_Likes", pValor);
	}

	public String obterInstagram_ClientId() {
		return ObterValorGravadoAplicativo("Instagram_ClientId");
	}

	public String obterInstagram_ClientSecret() {
		return ObterValorGravadoAplicativo("Instagram_ClientSecret");
	}

	public String obterInstagram_RedirectUri() {
		return ObterValorGravadoAplicativo("Instagram_RedirectUri");
	}

	public String obterInstagram_TokenUsuario() {
		return ObterValorGravadoAplicativo("Instagram_TokenUsuario");
	}

	public void setarInstagram_ClientId(String pValor) {
		GravarValorGravadoAplicativo("Instagram_ClientId", pValor);
	}

	public void setarInstagram_ClientSecret(String pValor) {
		GravarValorGravadoAplicativo("Instagram_ClientSecret", pValor);
	}

	public void setarInstagram_RedirectUri(String pValor) {
		GravarValorGravadoAplicativo("Instagram_RedirectUri", pValor);
	}

	public void setarInstagram_TokenUsuario(String pValor) {
		GravarValorGravadoAplicativo("Instagram_TokenUsuario", pValor);
	}

	public String obterFacebook_ApiToken() {
		return ObterValorGravadoAplicativo("Facebook_ApiToken");
	}

	public String obterFacebook_IdAplicativo() {
		return ObterValorGravadoAplicativo("Facebook_IdAplicativo");
	}

	public String obterFacebook_Likes() {
		return ObterValorGravadoAplicativo("Facebook_Likes");
	}

	public void setarFacebook_ApiToken(String pValor) {
		GravarValorGravadoAplicativo("Facebook_ApiToken", pValor);
	}

	public void setarFacebook_IdAplicativo(String pValor) {
		GravarValorGravadoAplicativo("Facebook_IdAplicativo", pValor);
	}

	public void setarFacebook_Likes(String pValor) {
		GravarValorGravadoAplicativo("Facebook_Likes", pValor);
	}

	public String obterTwitter_ClientId() {
		return ObterValorGravadoAplicativo("Twitter_ClientId");
	}

	public String obterTwitter_ClientSecret() {
		return ObterValorGravadoAplicativo("Twitter_ClientSecret");
	}

	public String obterTwitter_RedirectUri() {
		return ObterValorGravadoAplicativo("Twitter_RedirectUri");
	}

	public String obterTwitter_Username() {
		return ObterValorGravadoAplicativo("Twitter_Username");
	}

	public String obterTwitter_Retweets() {
		return ObterValorGravadoAplicativo("Twitter_Retweets");
	}

	public void setarTwitter_ClientId(String pValor) {
		GravarValorGravadoAplicativo("Twitter_ClientId", pValor);
	}

	public void setarTwitter_ClientSecret(String pValor) {
		GravarValorGravadoAplicativo("Twitter_ClientSecret", pValor);
	}

	public void setarTwitter_RedirectUri(String pValor) {
		GravarValorGravadoAplicativo("Twitter_RedirectUri", pValor);
	}

	public void setarTwitter_Username(String pValor) {
		GravarValorGravadoAplicativo("Twitter_Username", pValor);
	}

	public void setarTwitter_Retweets(String pValor) {
		GravarValorGravadoAplicativo("Twitter_Retweets", pValor);
	}

	public String obterContatos_Email() {
		return ObterValorGravadoAplicativo("Contatos_Email");
	}

	public String obterContatos_Site() {
		return ObterValorGravadoAplicativo("Contatos_Site");
	}

	public void setarContatos_Email(String pValor) {
		GravarValorGravadoAplicativo("Contatos_Email", pValor);
	}

	public void setarContatos_Site(String pValor) {
		GravarValorGravadoAplicativo("Contatos_Site", pValor);
	}
	
	/**
	 * Answers whether pId appears in the comma-separated list kept under Geral_AcoesPrincipais.
	 * The match is exact and case-sensitive on each piece. For example, with the stored value
	 * "3,17", "17" returns true while "7" returns false. An id that itself contains a comma can
	 * never match.
	 */
	public boolean verificarEfetuouAcaoPrincipal(String pId){
		boolean retorno = false;
		String ids = obterGeral_AcoesPrincipais();
		if(ids != null && ids.length() > 0){
			String[] idsArray = ids.split(",");
			
			if(idsArray != null && idsArray.length > 0){
				for(int i = 0; i < idsArray.length; i++){
					// equals is called on the stored piece, so a null pId just yields false rather
					// than throwing.
					if(idsArray[i].equals(pId)){
						retorno = true;
						break;
					}
				}
			}
		}
		
		return retorno;
	}
	
	/**
	 * Appends pId to the main-action list. The first id is stored bare, and later ones are added
	 * after a comma: "" then "5" gives "5", and "5" then "9" gives "5,9". No duplicate check is
	 * made, so adding the same id twice stores it twice.
	 */
	public void IncluirAcaoPrincipal(String pId){
		String ids = obterGeral_AcoesPrincipais();
		if(ids != null && !ids.isEmpty()){
			ids += ("," + pId);
		}
		else {
			ids = pId;
		}
		
		setarGeral_AcoesPrincipais(ids);
	}

	/**
	 * Each entry ends with ';' and holds seven comma-separated fields: modulo, notificacoes, valor,
	 * texto, imagem, selecionado, exibeBarraNavegacao. For example, "2,0,x,Home,5,true,false;" gives one item. String.split
	 * drops the trailing empty piece after the last ';'. A non-numeric field throws
	 * NumberFormatException, and fewer than six fields throws ArrayIndexOutOfBoundsException (a missing seventh reads false).
	 */
	public MenuLateralAdapter obterGeral_MenuLateral() {
		String menuString = ObterValorGravadoAplicativo("Geral_MenuLateral");
		MenuLateralAdapter lista = new MenuLateralAdapter(_contexto);
		if(menuString!= null && !menuString.isEmpty()){
			// Splits the stored menu into entries, and each entry is then split on ',' into its
			// fields. The item text and value are stored raw, so a comma inside either shifts the
			// fields that follow it.
			String[] menuItemArray = menuString.split(";");
			
			for(int i = 0; i < menuItemArray.length; i++){
				String[] menuItemPropriedadesArray = menuItemArray[i].split(",");
				MenuLateral oMenu = new MenuLateral();
				oMenu.setModulo(Integer.valueOf(menuItemPropriedadesArray[0]));
				oMenu.setNotificacoes(Integer.valueOf(menuItemPropriedadesArray[1]));
				oMenu.setValor(menuItemPropriedadesArray[2]);
				oMenu.setTexto(menuItemPropriedadesArray[3]);
				oMenu.setImagem(Integer.valueOf(menuItemPropriedadesArray[4]));
				oMenu.setSelecionado(Boolean.valueOf(menuItemPropriedadesArray[5]));
				oMenu.setExibeBarraNavegacao(menuItemPropriedadesArray.length > 6 && Boolean.valueOf(menuItemPropriedadesArray[6]));
				
				lista.add(oMenu);
			}
		}
		
		return lista;
	}

	/**
	 * Replaces the whole packed menu string. The caller must supply the ';'-terminated format that
	 * obterGeral_MenuLateral parses.
	 */
	public void setarGeral_MenuLateral(String pValor) {
		GravarValorGravadoAplicativo("Geral_MenuLateral", pValor);
	}
	
	/**
	 * Clears the menu by storing "", which obterGeral_MenuLateral then reads as an empty adapter.
	 */
	public void RemoverMenuLateral(){
		setarGeral_MenuLateral("");
	}
	
	/**
	 * Appends to the end in the same seven-field format that obterGeral_MenuLateral parses. The
	 * field order here and there must stay the same.
	 */
	public void AdicionarMenuLateral(MenuLateral pMenu){
		// Starts from "" when nothing is stored, so the first call yields a string with a single
		// entry.
		String menuString = ObterValorGravadoAplicativo("Geral_MenuLateral");
		menuString += 	String.valueOf(pMenu.getModulo()) + "," + 
						String.valueOf(pMenu.getNotificacoes()) + "," + 
						pMenu.getValor() + "," + 
						pMenu.getTexto() + "," + 
						String.valueOf(pMenu.getImagem()) + "," + 
						String.valueOf(pMenu.isSelecionado()) + "," + 
						String.valueOf(pMenu.isExibeBarraNavegacao()) + ";";
		
		setarGeral_MenuLateral(menuString);
	}
	
	/**
	 * Rebuilds the stored menu with pMenu placed before the entry at pIndice. For example, stored
	 * "A;B;" with pIndice 1 becomes "A;" + new + "B;", and pIndice 0 puts the new item first. When
	 * pIndice is negative or not below the entry count, or when no menu is stored, the new item is
	 * not written.
	 */
	public void InserirMenuLateral(MenuLateral pMenu, int pIndice){
		String menuString = ObterValorGravadoAplicativo("Geral_MenuLateral");
		if(menuString != null && !menuString.isEmpty()){
			// The clear is overwritten by the save at the end of the method, because the old
			// entries were already read into menuString before it.
			RemoverMenuLateral();
			String[] menuItemArray = menuString.split(";");		
			String novoMenuString = "";
			
			for(int i = 0; i < menuItemArray.length; i++){
				// split dropped each ';', so it is added back here to keep every rebuilt entry
				// terminated the way the parser expects.
				String menuItem = menuItemArray[i] + ";";
				
				// The new item is appended before the current entry, so it lands at position
				// pIndice and the entries after it shift by one.
				if(i == pIndice){
					novoMenuString += 	String.valueOf(pMenu.getModulo()) + "," + 
										String.valueOf(pMenu.getNotificacoes()) + "," + 
										pMenu.getValor() + "," + 
										pMenu.getTexto() + "," + 
										String.valueOf(pMenu.getImagem()) + "," + 
					                	String.valueOf(pMenu.isSelecionado()) + "," + 
					                	String.valueOf(pMenu.isExibeBarraNavegacao()) + ";";
				}
				
				novoMenuString += menuItem;
			}
			
			setarGeral_MenuLateral(novoMenuString);
		}
	}

	public String obterNotificacao_GmcSenderId() {
		return ObterValorGravadoAplicativo("Notificacao_GmcSenderId");
	}

	public void setarNotificacao_GmcSenderId(String pValor) {
		GravarValorGravadoAplicativo("Notificacao_GmcSenderId", pValor);
	}

	public String obterNotificacao_GmcApiKey() {
		return ObterValorGravadoAplicativo("Notificacao_GmcApiKey");
	}

	public void setarNotificacao_GmcApiKey(String pValor) {
		GravarValorGravadoAplicativo("Notificacao_GmcApiKey", pValor);
	}

	/**
	 * Parses the whole stored menu on every call and reports whether any item's module equals
	 * pModulo.getValue(). The loop stops at the first match. A malformed stored menu throws from
	 * the parser here too.
	 */
	public boolean VerificarPossuiModulo(EnumModulo pModulo) {		
		boolean retorno = false;
		MenuLateralAdapter listaMenus = obterGeral_MenuLateral();
		if(listaMenus != null && listaMenus.getCount() > 0){
			for(int i = 0; i < listaMenus.getCount(); i++){
				MenuLateral menuSelecionado = listaMenus.getItem(i);
				if(menuSelecionado.getModulo() == pModulo.getValue()){
					retorno = true;
					break;
				}				
			}
		}
		
		return retorno;
	}

	/**
	 * An empty stored value gives 0. A non-empty value that is not a whole number makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	public int obterDesafios_IdUsuarioLogado() {
		String valor = ObterValorGravadoAplicativo("Desafios_IdUsuarioLogado");
		
		return valor != null && !valor.isEmpty() ? Integer.valueOf(valor) : 0;
	}

	public void setarDesafios_IdUsuarioLogado(int pValor) {
		GravarValorGravadoAplicativo("Desafios_IdUsuarioLogado", String.valueOf(pValor));
	}
	
	public String obterGeral_IdUsuarioLogadoGoogle() {
		return ObterValorGravadoAplicativo("Geral_IdUsuarioLogadoGoogle");
	}

	public void setarGeral_IdUsuarioLogadoGoogle(String pValor) {
		GravarValorGravadoAplicativo("Geral_IdUsuarioLogadoGoogle", pValor);
	}
	
	public String obterGeral_IdUsuarioLogadoInstagram() {
		return ObterValorGravadoAplicativo("Geral_IdUsuarioLogadoInstagram");
	}

	public void setarGeral_IdUsuarioLogadoInstagram(String pValor) {
		GravarValorGravadoAplicativo("Geral_IdUsuarioLogadoInstagram", pValor);
	}
	
	public String obterGeral_IdUsuarioLogadoFacebook() {
		return ObterValorGravadoAplicativo("Geral_IdUsuarioLogadoFacebook");
	}

	public void setarGeral_IdUsuarioLogadoFacebook(String pValor) {
		GravarValorGravadoAplicativo("Geral_IdUsuarioLogadoFacebook", pValor);
	}

	public String obterGeral_IdUsuarioLogadoTwitter() {
		return ObterValorGravadoAplicativo("Geral_IdUsuarioLogadoTwitter");
	}

	public void setarGeral_IdUsuarioLogadoTwitter(String pValor) {
		GravarValorGravadoAplicativo("Geral_IdUsuarioLogadoTwitter", pValor);
	}

	public String obterDesafios_NomeUsuarioLogado() {
		return ObterValorGravadoAplicativo("Desafios_NomeUsuarioLogado");
	}

	public void setarDesafios_NomeUsuarioLogado(String pValor) {
		GravarValorGravadoAplicativo("Desafios_NomeUsuarioLogado", pValor);
	}

	/**
	 * Same conversion as the other int getters: empty gives 0, non-numeric throws, and the setter
	 * below stores String.valueOf of the int.
	 */
	public int obterDesafios_QuantidadeNotificacoes() {		
		String valor = ObterValorGravadoAplicativo("Desafios_QuantidadeNotificacoes");
		
		return valor != null && !valor.isEmpty() ? Integer.valueOf(valor) : 0;
	}

	public void setarDesafios_QuantidadeNotificacoes(int pValor) {
		GravarValorGravadoAplicativo("Desafios_QuantidadeNotificacoes", String.valueOf(pValor));
	}

	/**
	 * Uses the same int conversion: missing gives 0, and the setter below writes the decimal form
	 * of the int.
	 */
	public int obterGeral_MenuSelecionadoNotificacaoModulo() {
		String valor = ObterValorGravadoAplicativo("Geral_MenuSelecionadoNotificacaoModulo");
		
		return valor != null && !valor.isEmpty() ? Integer.valueOf(valor) : 0;
	}

	public void setarGeral_MenuSelecionadoNotificacaoModulo(int pValor) {
		GravarValorGravadoAplicativo("Geral_MenuSelecionadoNotificacaoModulo", String.valueOf(pValor));
	}

	/**
	 * True only when the stored text is "sim" in any letter case, and false for empty or any other
	 * text.
	 */
	public boolean obterDesafios_PossuiModulo() {
		String valor = ObterValorGravadoAplicativo("Desafios_PossuiModulo");
		
		return valor != null && !valor.isEmpty() ? (valor.equalsIgnoreCase("sim")) : false;
	}

	/**
	 * Stores the text unchanged, so only a value equal to "sim" ignoring case makes
	 * obterDesafios_PossuiModulo return true.
	 */
	public void setarDesafios_PossuiModulo(String pValor) {
		GravarValorGravadoAplicativo("Desafios_PossuiModulo", pValor);
	}
	
	/**
	 * Parses the liked showcase posts. Each ';'-terminated entry holds eight comma fields:
	 * thumbnail url, width, height, reduction, title text, title url, initial value and current
	 * value. A width or height that is not a whole number, or a reduction that is not a number,
	 * throws NumberFormatException.
	 */
	public VitrinePublicacaoAdapter obterVitrine_Likes() {
		String likesString = ObterValorGravadoAplicativo("Vitrine_Likes");
		VitrinePublicacaoAdapter lista = new VitrinePublicacaoAdapter(_contexto, 10000);
		if(likesString!= null && !likesString.isEmpty()){
			String[] publicacaoArray = likesString.split(";");
			
			for(int i = 0; i < publicacaoArray.length; i++){
				// The -1 limit keeps trailing empty fields. For example, "u,10,20,0.5,T,l,a,"
				// splits into eight pieces with "" last, where a plain split would give seven and
				// the read of index 7 would throw.
				String[] publicacaoPropriedadesArray = publicacaoArray[i].split(",", -1);
				VitrinePublicacao oPublicacao = new VitrinePublicacao();
				
				BlogPublicacaoDescricao oImagem = new BlogPublicacaoDescricao();
				oImagem.setUrl(publicacaoPropriedadesArray[0]);
				oImagem.setLargura(Integer.valueOf(publicacaoPropriedadesArray[1]));
				oImagem.setAltura(Integer.valueOf(publicacaoPropriedadesArray[2]));
				oImagem.setReducao(Double.valueOf(publicacaoPropriedadesArray[3]));
				oPublicacao.setImagemMiniatura(oImagem);
				
				BlogLink oTitulo = new BlogLink();
				oTitulo.setTexto(publicacaoPropriedadesArray[4]);
				oTitulo.setUrl(publicacaoPropriedadesArray[5]);
				oPublicacao.setTitulo(oTitulo);
				
				// Turns the "|.|" marker back into ','. For example, a stored "1|.|5" becomes
				// "1,5". The two value fields are the only ones escaped this way, so a comma in
				// any other field shifts the fields that follow it.
				oPublicacao.setValorInicial(publicacaoPropriedadesArray[6].replace("|.|", ","));
				oPublicacao.setValorAtual(publicacaoPropriedadesArray[7].replace("|.|", ","));
				
				lista.add(oPublicacao);
			}
		}
		
		return lista;
	}

	public void setarVitrine_Likes(String pValor) {
		GravarValorGravadoAplicativo("Vitrine_Likes", pValor);
	}
	
	/**
	 * Appends one post in the eight-field layout that obterVitrine_Likes reads. The field order
	 * here and there must stay the same.
	 */
	public void AdicionarVitrine_Likes(VitrinePublicacao pPublicacao){
		String likesString = ObterValorGravadoAplicativo("Vitrine_Likes");
		// Commas in the two value fields are written as "|.|" so they do not split the entry. For
		// example, "1,5" is stored as "1|.|5".
		likesString += 	pPublicacao.getImagemMiniatura().getUrl() + "," + 
						String.valueOf(pPublicacao.getImagemMiniatura().getLargura()) + "," + 
						String.valueOf(pPublicacao.getImagemMiniatura().getAltura()) + "," + 
						String.valueOf(pPublicacao.getImagemMiniatura().getReducao()) + "," + 
						pPublicacao.getTitulo().getTexto() + "," + 
						pPublicacao.getTitulo().getUrl() + "," + 
						pPublicacao.getValorInicial().replace(",", "|.|") + "," +  
						pPublicacao.getValorAtual().replace(",", "|.|") + ";";
		
		setarVitrine_Likes(likesString);
	}
	
	/**
	 * Deletes every stored post whose title url equals pUrl, ignoring case. It does this by
	 * reading the full list, clearing the key and appending the remaining posts back in their
	 * original order.
	 */
	public void RemoverVitrine_Likes(String pUrl){
		VitrinePublicacaoAdapter likes = obterVitrine_Likes();
		// The clear must come before the loop, because AdicionarVitrine_Likes appends to whatever
		// is stored. Without it, the kept posts would be added a second time after the old list.
		setarVitrine_Likes("");
		if(likes != null && likes.getCount() > 0){
			for(int i = 0; i < likes.getCount(); i++){
				VitrinePublicacao oObjeto = likes.getItem(i);
				// Every post whose url matches is dropped, not only the first. If none matches,
				// the list is rewritten unchanged.
				if(!oObjeto.getTitulo().getUrl().equalsIgnoreCase(pUrl)){
					AdicionarVitrine_Likes(oObjeto);
				}
			}
		}
	}

	public String obterSambaAds_IdPublisher() {
		return ObterValorGravadoAplicativo("SambaAds_IdPublisher");
	}

	public void setarSambaAds_IdPublisher(String pValor) {
		GravarValorGravadoAplicativo("SambaAds_IdPublisher", pValor);
	}

	public String obterGeral_JaViuComoFuncionaPrincipal() {
		return ObterValorGravadoAplicativo("Geral_JaViuComoFuncionaPrincipal");
	}

	public void setarGeral_JaViuComoFuncionaPrincipal(String pValor) {
		GravarValorGravadoAplicativo("Geral_JaViuComoFuncionaPrincipal", pValor);
	}

	/**
	 * Follows the same "sim" rule as obterDesafios_PossuiModulo and returns false when the value
	 * is missing or holds other text. The result is always a non-null Boolean.
	 */
	public Boolean obterGeral_ExibeTimelineUnica() {
		String retorno = ObterValorGravadoAplicativo("Geral_ExibeTimelineUnica");
		return retorno != null && !retorno.isEmpty() ? retorno.equalsIgnoreCase("sim") : false;
	}

	/**
	 * Stores the text as given, so "sim" in any letter case turns the single-timeline flag on and
	 * any other text turns it off.
	 */
	public void setarGeral_ExibeTimelineUnica(String pValor) {
		GravarValorGravadoAplicativo("Geral_ExibeTimelineUnica", pValor);
	}

	public String obterInstagram_Likes() {
		return ObterValorGravadoAplicativo("Instagram_Likes");
	}

	public void setarInstagram_Likes(String pValor) {
		GravarValorGravadoAplicativo("Instagram_Likes", pValor);
	}
	
	public String obterPropaganda_CategoriaDfp() {
		return ObterValorGravadoAplicativo("Propaganda_CategoriaDfp");
	}

	public void setarPropaganda_CategoriaDfp(String pValor) {
		GravarValorGravadoAplicativo("Propaganda_CategoriaDfp", pValor);
	}
	
	public String obterPropaganda_BlocoAnuncioDfp() {
		return ObterValorGravadoAplicativo("Propaganda_BlocoAnuncioDfp");
	}

	public void setarPropaganda_BlocoAnuncioDfp(String pValor) {
		GravarValorGravadoAplicativo("Propaganda_BlocoAnuncioDfp", pValor);
	}

	public String obterGeral_JaViuComoFuncionaTimeline() {
		return ObterValorGravadoAplicativo("Geral_JaViuComoFuncionaTimeline");
	}

	public void setarGeral_JaViuComoFuncionaTimeline(String pValor) {
		GravarValorGravadoAplicativo("Geral_JaViuComoFuncionaTimeline", pValor);
	}
}
