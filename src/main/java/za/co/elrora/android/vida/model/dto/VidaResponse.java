/*
 * Status reply with HTTP code, a code, and message and desc text.
 */
package za.co.elrora.android.vida.model.dto;

public class VidaResponse {
	
	public int httpCode, code;
	
	public String message, desc;
	
}
