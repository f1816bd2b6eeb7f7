/*
 * Holds just a status reply and no other data.
 */
package za.co.elrora.android.vida.model.dto;

public class PostPinOtp {

	public VidaResponse response;
}
