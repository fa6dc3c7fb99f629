/*
 * Constants without explicit codes; only their ordinals, from Nenhum at 0, distinguish them.
 */
package com.valsatro.blogonapp.entity;

public enum EnumTipoPropaganda {
	Nenhum,
	AppInstall,
	Content,
	VideoCustomizado;
}
