/*
 * Pairs a status reply with the single gift returned.
 */
package za.co.elrora.android.vida.model.dto;

public class PostUserGiftResponse {
	
	public Gift gift;

	public VidaResponse response;
}
