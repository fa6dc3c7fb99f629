/*
 * Constants with integer codes from getValue; codes are unordered, e.g. Missoes_Curtiu is 1 but
 * declared sixth.
 */
package com.valsatro.blogonapp.entity;

public enum EnumNotificacao {
	Youtube(6),	
	Facebook(7),
	Instagram(8),
	Blog(9),
	
	Missoes_NovaMissao(5),
	Missoes_Curtiu(1),
	Missoes_Destaque(4);
	
	private final int value;
	
	private EnumNotificacao(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
}
