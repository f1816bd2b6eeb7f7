/*
 * Serializable user profile holding id, names, contact details and password.
 */
package za.co.elrora.android.vida.model.dto;

import java.io.Serializable;

public class User implements Serializable {
	public Long id;
	
	public String name, email, mobileNumber, surname, password;
}
