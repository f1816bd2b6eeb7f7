/*
 * Pairs a status reply with one user record.
 */
package za.co.elrora.android.vida.model.dto;

public class UserResponse {
	public User user;
	
	public VidaResponse response;
}
