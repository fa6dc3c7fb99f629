/*
 * Constants, grouped by name prefix, each carrying an integer code that getValue returns. Codes
 * are neither contiguous nor in declaration order, so any lookup by code must compare getValue
 * rather than rely on ordinal or list position.
 */
package com.valsatro.blogonapp.entity;

public enum EnumModuloConfiguracao {
	/////////////////////////////
	//Geral
	Geral_Nome(1),	
	Geral_IdiOS(2),
	Geral_IdAndroid(3),
	Geral_VersaoiOS(4),
	Geral_VersaoAndroid(5),  
	Geral_CorPrincipal(6), 
	Geral_CorBarraSuperior(7),
	Geral_CorMenuLateral(8),   
	/**
	 * Codes in this group leave sequence here: after 8 come 38, 45 and 53.
	 */
	Geral_GoogleAnalytics(38),
	Geral_GoogleAnalyticsCliente(45),   
	Geral_ExibeTimelineUnica(53),
	/**
	 * Propaganda codes 9 to 12 are declared after Geral codes 38, 45 and 53, so order here does
	 * not follow the numbers.
	 */
	Propaganda_GoogleAdSenseBanneriOS(9),
	Propaganda_GoogleAdSenseInterstialiOS(10),
	Propaganda_GoogleAdSenseBanneriAndroid(11),
	Propaganda_GoogleAdSenseInterstialiAndroid(12), 
	Propaganda_BlocoAnuncioDfp(58), 
	Propaganda_CategoriaDfp(59),
	Notificacao_GmcSenderId(13),
	Notificacao_GmcApiKey(14),
	Notificacao_ApnsCertificado(15),	
	Youtube_IdCanal(16),
	Youtube_ApiKey(17),
	Youtube_ClientId(18),
	Youtube_ClientSecret(19),
	Youtube_RedirectUri(20),
	Youtube_UltimoIdYoutube(34),
	Youtube_Nome(41), 
	Youtube_SambaAds_IdPublisher(54),
	Instagram_IdUsuario(21),
	Instagram_Hashtags(22),
	Instagram_ClientId(23),
	Instagram_ClientSecret(24),
	Instagram_RedirectUri(25),	
	Instagram_UltimoIdInstagram(35),
	Instagram_Username(42),
	Facebook_IdPagina(26),
	Facebook_ApiToken(27),
	Facebook_IdAplicativo(28),
	Facebook_UltimoIdFacebook(36),
	Facebook_Nome(43),  
	Twitter_IdUsuario(29),
	Twitter_ClientId(30),
	Twitter_ClientSecret(31),
	Twitter_RedirectUri(32),	
	Twitter_Username(44),
	Desafios_IdUsuario(33),
	Desafios_UltimoIdDesafio(38),
	Desafios_ExibeModulo(51),
	Web_Nome(55),
	Web_Url(56),
	Web_ExibeBarraNavegacao(57),
	Contatos_Email(39),
	Contatos_Site(40);
	
	
	/**
	 * Set once by the private constructor, so each constant's code is fixed for the life of the
	 * program.
	 */
	private final int value;
	
	private EnumModuloConfiguracao(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
}
