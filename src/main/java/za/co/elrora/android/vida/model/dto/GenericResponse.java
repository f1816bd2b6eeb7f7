/*
 * Wraps a bare status reply for calls that return no other data.
 */
package za.co.elrora.android.vida.model.dto;

public class GenericResponse {

	public VidaResponse response;
	
}
