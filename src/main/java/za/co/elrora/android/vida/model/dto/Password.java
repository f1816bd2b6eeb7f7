/*
 * Wraps a single password string given to the constructor.
 */
package za.co.elrora.android.vida.model.dto;

public class Password {

	public String password;
	
	public Password(String password) {
		this.password = password;
	}
}
