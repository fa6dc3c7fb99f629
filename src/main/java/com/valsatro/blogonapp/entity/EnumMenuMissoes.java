/*
 * Six constants, each carrying an integer code from 0 to 5 that getValue returns.
 */
package com.valsatro.blogonapp.entity;

public enum EnumMenuMissoes {
	Home(0),	 
	NomeLogin(1),
	NotificacoesMissoes(2),
	MinhasParticipacoes(3),
	EditarPerfil(4),
	LogOut(5);
	
	private final int value;
	
	private EnumMenuMissoes(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
}
