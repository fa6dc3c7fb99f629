/*
 * Constants, each tied to a fixed integer code returned by getValue; codes run 1 to 11, then 100
 * to 107.
 */
package com.valsatro.blogonapp.entity;

public enum EnumModulo {
	Geral(1),
	Propaganda(2),
	Notificacao(3),
	Youtube(4),
	Instagram(5),
	Facebook(6),
	Twitter(7),
	Desafios(8),
	Contatos(9),
	Blog(10),
	Web(11),
	Configuracoes(100),
	AvaliarAplicativo(101),
	Vitrine(102),
	TimelineUnica(103),
	Anuncie(104),
	PoweredBy(105),
	TermosUso(106),
	PoliticaPrivacidade(107);	
	
	private final int value;
	
	private EnumModulo(int value) {
		this.value = value;
	}
	
	/**
	 * Returns the assigned code, which never equals ordinal(), so code lookups must compare
	 * getValue.
	 */
	public int getValue() {
		return value;
	}
}
