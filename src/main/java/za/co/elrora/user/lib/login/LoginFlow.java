/*
 * Supplies the login screen's field checks, sign-in, saving and navigation targets. It is
 * Serializable so it can travel as an intent extra, and login is called off the UI thread.
 */
package za.co.elrora.user.lib.login;

import android.content.Context;

import java.io.Serializable;

import za.co.elrora.user.lib.ValidationResult;

public interface LoginFlow extends Serializable {

    void attachContext(Context context);

    ValidationResult validateIdentifier(String identifier);

    ValidationResult validatePassword(String password);

    AuthOutcome login(String identifier, String password);

    void saveLogin(AuthOutcome loginOutcome);

    void notifyLoggedIn(AuthOutcome loginOutcome);

    Class getForgotPasswordActivity();

    Class getRegisterActivity();

    boolean isForgotPasswordEnabled();
}
