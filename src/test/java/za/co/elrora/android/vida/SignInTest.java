/*
 * Checks signing in and out. The cases are launcher to Home, fields refused before any request, a
 * server refusal, session reuse across a launch, drawer logout proved against the server, and the
 * about screen. Each test registers its own number on the backend first when it needs an account.
 */
package za.co.elrora.android.vida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;

import za.co.elrora.android.vida.ui.activities.HomeActivity;
import za.co.elrora.android.vida.ui.activities.LogInActivity;
import za.co.elrora.android.vida.ui.activities.WalkThroughActivity;

public class SignInTest extends AppDriver {

    @Test
    public void userSignsInFromTheLauncherAndHomeShowsNameAndBalance() throws Exception {
        registerOnServer("0821110001", "1357", "Thandi");

        Activity home = signIn("0821110001", "1357");

        assertTrue(home instanceof HomeActivity);
        // Home shows the first name in capitals with an exclamation mark, and a zero balance as R
        // 0.00.
        assertEquals("THANDI!", text(home, R.id.home_user_name));
        assertEquals("R 0.00", text(home, R.id.home_loyalty));
        // Gifts, stores and messages arrive only after the background services run, so the test
        // starts them and waits for gifts.
        runServices();
        waitUntil(() -> app.getUserStore().getGifts() != null);
        assertNotNull(app.getUserStore().getStores());
        assertEquals(1, app.getUserStore().getMessages().messages.size());
    }

    @Test
    public void invalidFieldsShowErrorsWithoutARequest() throws Exception {
        launch();
        // On a fresh launch the walk-through comes first, and its button opens the login screen.
        tapBar(next(), R.id.walk_through_fragment_action, true);
        Activity login = next();

        // A five-digit number and an empty PIN are both refused on the fields.
        submitLogin(login, "08211", "");
        assertNotNull(((TextView) login.findViewById(R.id.login_identifier)).getError());
        assertNotNull(((TextView) login.findViewById(R.id.login_password)).getError());
        submitLogin(login, "", "1234");
        assertNotNull(((TextView) login.findViewById(R.id.login_identifier)).getError());
        // With a PIN present, only the empty number is flagged and the PIN field's earlier error
        // is cleared.
        assertNull(((TextView) login.findViewById(R.id.login_password)).getError());
        assertTrue(login.findViewById(R.id.login_action).isEnabled());
        // The button stays enabled and nothing is started, since no request was made.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void wrongPinShowsTheServersMessageAndTheFormIsUsableAgain() throws Exception {
        registerOnServer("0821110002", "1357", "Sipho");
        launch();
        tapBar(next(), R.id.walk_through_fragment_action, true);
        Activity login = next();

        submitLogin(login, "0821110002", "9999");
        // The action is disabled while a request runs, so its return to enabled marks the server's
        // answer.
        waitUntil(() -> login.findViewById(R.id.login_action).isEnabled());

        assertEquals(View.VISIBLE, login.findViewById(R.id.login_error).getVisibility());
        // The server's own message is shown as it came.
        assertEquals("Incorrect mobile number or PIN", text(login, R.id.login_error));
        assertTrue(login.findViewById(R.id.login_identifier).isEnabled());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void restartGoesHomeWhileTheServerKnowsTheSessionElseToLogin() throws Exception {
        registerOnServer("0821110003", "1357", "Lerato");
        signIn("0821110003", "1357");

        launch();
        // A launch with a stored session the server still knows goes straight to Home.
        assertTrue(next() instanceof HomeActivity);

        // After the backend restarts, the stored session no longer matches anything, so the launch
        // falls back to login.
        restartBackend();
        launch();
        assertTrue(next() instanceof LogInActivity);
    }

    @Test
    public void logOutFromTheDrawerEndsTheSessionAfterConfirming() throws Exception {
        registerOnServer("0821110004", "1357", "Ayanda");
        Activity home = signIn("0821110004", "1357");
        // Saved now, because logging out removes it from the store.
        String key = app.getUserStore().getSessionKey();

        // Position 0, 4 is the logout entry, guarded by a confirmation dialog.
        drawer(home, 0, 4);
        answerDialog(false);
        assertTrue(app.getUserStore().hasUserSession());
        assertFalse(home.isFinishing());

        drawer(home, 0, 4);
        answerDialog(true);
        assertTrue(next() instanceof LogInActivity);
        assertTrue(home.isFinishing());
        assertFalse(app.getUserStore().hasUserSession());
        // Calls the session endpoint directly with the old key; a 401 shows the server ended the
        // session, not only the phone.
        HttpURLConnection session = (HttpURLConnection) new URL(app.getString(R.string.api_endpoint) + "/app/users/me/session").openConnection();
        session.setRequestMethod("PUT");
        session.setRequestProperty("apiId", app.getString(R.string.api_id));
        session.setRequestProperty("apiPassword", app.getString(R.string.sha1_password));
        session.setRequestProperty("userName", "0821110004");
        session.setRequestProperty("sessionKey", key);
        assertEquals(401, session.getResponseCode());
    }

    @Test
    public void aboutTheAppOpensTheWalkThroughWhoseButtonJustClosesIt() throws Exception {
        registerOnServer("0821110005", "1357", "Naledi");
        Activity home = signIn("0821110005", "1357");

        // Position 8, 0 opens the walk-through as an about page.
        drawer(home, 8, 0);
        Activity walkThrough = next();
        assertTrue(walkThrough instanceof WalkThroughActivity);
        tapBar(walkThrough, R.id.walk_through_fragment_action, true);
        assertTrue(walkThrough.isFinishing());
        // From here the walk-through's button only finishes and starts no other screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
