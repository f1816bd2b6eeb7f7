/*
 * Carries only the server's status reply for a PIN change.
 */
package za.co.elrora.android.vida.model.dto;

public class ChangePinResponse {
	public VidaResponse response;
}
