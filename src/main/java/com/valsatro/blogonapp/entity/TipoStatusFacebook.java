/*
 * Maps Facebook status kinds to integer codes 0 to 12 and back. getValue gives a constant's code,
 * and fromInteger reverses it.
 */
package com.valsatro.blogonapp.entity;

/**
 * Tipos de status do facebook
 */
public enum TipoStatusFacebook {

	/**
	 * Code 0 is a real constant here, unlike the post and video enums, which start at 1.
	 */
	nenhum (0),
	mobile_status_update (1),
	created_note (2),
	added_photos (3),
	added_video (4),
	shared_story (5),
	created_group (6),
	created_event (7),
	wall_post (8),
	app_created_story (9),
	published_story (10),
	tagged_in_photo (11),
	approved_friend (12);

	/**
	 * Fixed per constant and matches the declaration order, so the ordinal and the code coincide.
	 */
	private final int value;
	
	private TipoStatusFacebook(int value)
	{
		this.value = value;
	}
	
	public int getValue() {
		return value;
		}
	
	/**
	 * Returns the matching constant for 0 to 12. Any other number, such as -1 or 13, returns null.
	 */
	public static TipoStatusFacebook fromInteger(int x) {
	        switch(x) {
	        case 0:
	            return nenhum;		        	
	        case 1:
	            return mobile_status_update;
	        case 2:
	            return created_note;
	        case 3:
	            return added_photos;
	        case 4:
	            return added_video;
	        case 5:
	            return shared_story;
	        case 6:
	            return created_group;
	        case 7:
	            return created_event;
	        case 8:
	            return wall_post;
	        case 9:
	            return app_created_story;
	        case 10:
	            return published_story;
	        case 11:
	            return tagged_in_photo;
	        case 12:
	            return approved_friend;		            
	        }
	        return null;
	    }	
}
