/*
 * Pairs a Google Mobile Ads native custom template ad with a URL string. It uses plain getters and
 * setters with no checks, and both fields start as null.
 */
package com.valsatro.blogonapp.entity;

import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

public class NativeCustomTemplateAdMsb {
	
	private NativeCustomTemplateAd Nativo;
	private String UrlJaVideoCarregado;
	
	public NativeCustomTemplateAd getNativo() {
		return Nativo;
	}
	public void setNativo(NativeCustomTemplateAd pNativo) {
		Nativo = pNativo;
	}
	public String getUrlJaVideoCarregado() {
		return UrlJaVideoCarregado;
	}
	public void setUrlJaVideoCarregado(String pUrlJaVideoCarregado) {
		UrlJaVideoCarregado = pUrlJaVideoCarregado;
	}
	


}
