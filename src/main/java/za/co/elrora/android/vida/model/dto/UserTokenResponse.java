/*
 * Pairs a status reply with one token.
 */
package za.co.elrora.android.vida.model.dto;

public class UserTokenResponse {

	public VidaResponse response;
	
	public VidaToken token;
}
