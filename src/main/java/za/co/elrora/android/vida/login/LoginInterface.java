package za.co.elrora.android.vida.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import za.co.elrora.android.vida.R;
import za.co.elrora.android.vida.model.VidaApplication;
import za.co.elrora.android.vida.services.DataService;
import za.co.elrora.android.vida.ui.activities.ForgotPinActivity;
import za.co.elrora.android.vida.ui.activities.HomeActivity;
import za.co.elrora.android.vida.ui.activities.RegisterActivity;
import za.co.elrora.user.lib.ValidationResult;
import za.co.elrora.user.lib.login.AuthOutcome;
import za.co.elrora.user.lib.login.LoginFlow;

/**
 * The app's login flow for the library login screen: the identifier is the 10-digit mobile number
 * and the password the 4-digit PIN. It travels in the "LOGIN_INTERFACE" extra, so the context is
 * transient and given again through attachContext.
 */
public class LoginInterface implements LoginFlow {

    private transient Context context;

    @Override
    public void attachContext(Context context) {
        this.context = context;
    }

    @Override
    public ValidationResult validateIdentifier(String identifier) {
        if (identifier.matches("[0-9]{10}")) {
            return new ValidationResult(true);
        }
        return new ValidationResult(false, context.getString(R.string.err006));
    }

    @Override
    public ValidationResult validatePassword(String password) {
        if (password.matches("[0-9]{4}")) {
            return new ValidationResult(true);
        }
        return new ValidationResult(false, context.getString(R.string.login_pin_error));
    }

    /**
     * Blocks on the network; the library calls it from a worker thread. The response is the
     * outcome, successful only on HTTP 200, with the server's message otherwise.
     */
    @Override
    public AuthOutcome login(String identifier, String password) {
        return ((VidaApplication) context.getApplicationContext()).getApiManager().loginWithPassword(identifier, password);
    }

    /**
     * Nothing left to save: loginWithPassword has already stored the session and the user name.
     */
    @Override
    public void saveLogin(AuthOutcome loginOutcome) {
    }

    @Override
    public void notifyLoggedIn(AuthOutcome loginOutcome) {
        context.startService(new Intent(context, DataService.class));

        Intent intent = new Intent(context, HomeActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);

        // The login screen is finished so back from home does not return to it.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    @Override
    public Class getForgotPasswordActivity() {
        return ForgotPinActivity.class;
    }

    @Override
    public Class getRegisterActivity() {
        return RegisterActivity.class;
    }

    @Override
    public boolean isForgotPasswordEnabled() {
        return true;
    }
}
