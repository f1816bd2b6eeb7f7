/*
 * Pairs a status reply with a key and certificate pair.
 */
package za.co.elrora.android.vida.model.dto;

public class UserKeyResponse {
	public VidaKey key;
	
	public VidaResponse response;
}
