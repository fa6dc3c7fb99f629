/*
 * Maps the four Facebook post kinds to fixed integer codes 1 to 4, with getValue and fromInteger
 * converting in each direction.
 */
package com.valsatro.blogonapp.entity;

/**
 * Tipos de publicações do facebook
 */
public enum TipoPostFacebook {

	link (1),
	status (2),
	photo (3),
	video (4);
	
	private final int value;
	
	private TipoPostFacebook(int value)
	{
		this.value = value;
	}
	
	public int getValue() {
		return value;
		}
	
	/**
	 * Any code outside 1 to 4, including 0, returns null rather than throwing, so callers must
	 * null-check.
	 */
	public static TipoPostFacebook fromInteger(int x) {
	        switch(x) {
	        case 1:
	            return link;
	        case 2:
	            return status;
	        case 3:
	            return photo;
	        case 4:
	            return video;
	        }
	        return null;
	    }	
}
