/*
 * Two strings: a certificate and a Base64 key that Card decodes.
 */
package za.co.elrora.android.vida.model.dto;

public class VidaKey {
	
	public String certificate, key;
	
}
