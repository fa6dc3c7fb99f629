/*
 * Maps the two Facebook video kinds to codes 1 and 2, with getValue and fromInteger converting in
 * each direction.
 */
package com.valsatro.blogonapp.entity;

/**
 * Tipos de vídeo do facebook
 */
public enum TipoVideoFacebook 
{
	youtube (1),
	outros (2);

	private final int value;
	
	private TipoVideoFacebook(int value)
	{
		this.value = value;
	}
	
	public int getValue() {
		return value;
		}
	
	/**
	 * Codes other than 1 and 2 return null.
	 */
	public static TipoVideoFacebook fromInteger(int x) {
	        switch(x) {
	        case 1:
	            return youtube;		        	
	        case 2:
	            return outros;
	        }
	        return null;
	    }	
}
