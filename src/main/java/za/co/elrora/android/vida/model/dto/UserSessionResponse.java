/*
 * Login result that counts as successful only when the reply's HTTP code is 200, reporting the
 * reply's message as its error and null user and password names.
 */
package za.co.elrora.android.vida.model.dto;

import za.co.elrora.user.lib.login.AuthOutcome;

public class UserSessionResponse implements AuthOutcome {
	public VidaResponse response;
	
	public UserSession userSession;
	
	public String getUserName() {
		return null;
	}

	public String getPasswordName() {
		return null;
	}

	@Override
	public boolean isSuccessful() {
		return response.httpCode == 200;
	}

	@Override
	public String getError() {
		return this.response.message;
	}

}
