/*
 * Drives the PIN flows end to end against the backend. It covers changing the PIN from the home
 * drawer, resetting it with a prompt first when a card is linked, and recovering it from the login
 * screen through an SMS code. Each test registers a number on the server and walks the screens
 * with the driver's helpers. It reads the PIN step's hint after each entry to tell which step is
 * showing, then proves the result by signing in over the API with the old or the new PIN. The
 * helper forgot opens the recovery screen and hands off to askCode, which types the number, moves
 * focus to it and taps the bottom button.
 */
package za.co.elrora.android.vida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import za.co.elrora.android.vida.ui.activities.ChangePinActivity;
import za.co.elrora.android.vida.ui.activities.ForgotPinActivity;
import za.co.elrora.android.vida.ui.activities.HomeActivity;
import za.co.elrora.android.vida.ui.activities.ResetPinActivity;
import za.co.elrora.android.vida.ui.fragments.ForgotPinFragment;
import za.co.elrora.user.lib.LibLoginActivity;

public class PinTest extends AppDriver {

    /**
     * The hint is the only visible sign of which PIN step is active: current PIN (pin_hint_3), new
     * PIN (pin_hint_1), confirm (pin_hint_2), or an error text that replaces them.
     */
    private String hint(Activity activity) {
        return text(activity, R.id.pin_fragment_hint);
    }

    /**
     * Goes through the API manager rather than the UI, so it checks the PIN the server holds; any
     * status other than 200, such as 401, reads as false.
     */
    private boolean signsIn(String number, String pin) {
        return app.getApiManager().loginWithPassword(number, pin).response.httpCode == 200;
    }

    /** The login screen's forgot-PIN link, and a number asked for there. */
    private Activity forgot(Activity login, String number) throws Exception {
        click(login, R.id.login_forgot_password_link);
        Activity forgot = next();
        // next() yields the activity the click started, so a link that opened anything else fails
        // here rather than later.
        assertTrue(forgot instanceof ForgotPinActivity);
        askCode(forgot, number);
        return forgot;
    }

    private void askCode(Activity forgot, String number) {
        type(forgot, R.id.forgot_pin_mobile_number, number);
        // Robolectric keeps the activity's focus apart from the views': the field the user typed in has it.
        shadowOf(forgot).setCurrentFocus(forgot.findViewById(R.id.forgot_pin_mobile_number));
        tapBar(forgot, R.id.forgot_pin_bottom_button_action, true);
    }

    @Test
    public void changePinFromTheDrawerThenTheNewPinSignsIn() throws Exception {
        registerOnServer("0841110001", "1357", "Thabo");
        Activity home = signIn("0841110001", "1357");

        // Drawer position 0, 2 is the entry the next assertion expects to open ChangePinActivity.
        drawer(home, 0, 2);
        Activity change = next();
        assertTrue(change instanceof ChangePinActivity);
        // Changing starts by asking for the current PIN, unlike reset and recovery, which start at
        // pin_hint_1.
        assertEquals(app.getString(R.string.pin_hint_3), hint(change));
        // A fifth tap, before the next screen comes, is not a digit of a new PIN.
        for (int key : new int[] {R.id.pin1, R.id.pin3, R.id.pin5, R.id.pin7, R.id.pin9}) {
            change.findViewById(key).performClick();
        }
        // Running the main looper's queued work lets the step advance before the hint is read;
        // pin_hint_1 then shows that the first four taps were taken as the current PIN.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.pin_hint_1), hint(change));
        enterPin(change, "2468");
        assertEquals(app.getString(R.string.pin_hint_2), hint(change));
        enterPin(change, "2468");

        // The change goes to the server before the screen closes, so the test waits for finishing
        // and then checks the success toast.
        waitUntil(change::isFinishing);
        assertEquals(app.getString(R.string.inf003b), ShadowToast.getTextOfLatestToast());
        // The old PIN must now be refused, which shows the server replaced it rather than adding a
        // second one.
        assertFalse(signsIn("0841110001", "1357"));
        assertTrue(signsIn("0841110001", "2468"));
    }

    @Test
    public void changePinStepsBackOnAWrongCurrentPinAMismatchAndBack() throws Exception {
        registerOnServer("0841110002", "1357", "Mpho");
        drawer(signIn("0841110002", "1357"), 0, 2);
        Activity change = next();

        // A mismatched confirmation returns to the new PIN; back from there to the current PIN.
        enterPin(change, "1357");
        enterPin(change, "2222");
        enterPin(change, "3333");
        // After a mismatch the new-PIN step comes back, with err009 in place of its usual hint.
        assertEquals(app.getString(R.string.err009), hint(change));
        back(change);
        assertEquals(app.getString(R.string.pin_hint_3), hint(change));
        // Back from confirming goes to the new PIN.
        enterPin(change, "1357");
        enterPin(change, "2222");
        back(change);
        // Back from confirming lands on the new-PIN step, which here reads err009.
        assertEquals(app.getString(R.string.err009), hint(change));
        back(change);

        // A wrong current PIN: the server refuses it and the first step shows pin_hint_3_error.
        enterPin(change, "9999");
        enterPin(change, "1111");
        enterPin(change, "1111");
        waitUntil(() -> hint(change).equals(app.getString(R.string.pin_hint_3_error)));
        // A refused current PIN keeps the screen open on its first step; only a further back
        // closes it and returns to Home.
        assertFalse(change.isFinishing());
        back(change);
        assertTrue(change.isFinishing());
        assertTrue(next() instanceof HomeActivity);
        // None of the failed attempts changed the server's PIN.
        assertTrue(signsIn("0841110002", "1357"));
    }

    @Test
    public void resetPinFromTheDrawerFirstConfirmsClearingTheCard() throws Exception {
        registerOnServer("0841110003", "1357", "Lwazi");
        Activity home = signIn("0841110003", "1357");
        linkCard("T Mokoena");

        // Drawer position 0, 3 is the reset entry; with a card linked it first raises a dialog.
        drawer(home, 0, 3);
        // Declining leaves the card in the store and starts no activity.
        answerDialog(false);
        assertTrue(app.getUserStore().hasCard());
        assertNull(shadowOf(app).getNextStartedActivity());

        drawer(home, 0, 3);
        answerDialog(true);
        assertFalse(app.getUserStore().hasCard());
        // Accepting clears the card and finishes Home before the reset screen opens.
        assertTrue(home.isFinishing());
        Activity reset = next();
        assertTrue(reset instanceof ResetPinActivity);
        assertEquals(app.getString(R.string.pin_hint_1), hint(reset));
        enterPin(reset, "2468");
        assertEquals(app.getString(R.string.pin_hint_2), hint(reset));
        enterPin(reset, "2468");

        // A confirmed reset starts Home again and closes itself.
        assertTrue(next() instanceof HomeActivity);
        assertTrue(reset.isFinishing());
        assertEquals(app.getString(R.string.inf003b), ShadowToast.getTextOfLatestToast());
        assertTrue(signsIn("0841110003", "2468"));
    }

    @Test
    public void resetPinWithoutACardOpensAtOnceAndAMismatchStartsOver() throws Exception {
        registerOnServer("0841110004", "1357", "Sizwe");
        drawer(signIn("0841110004", "1357"), 0, 3);
        // With no card there is nothing to clear, so no dialog is raised and the reset screen is
        // the next activity.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Activity reset = next();

        enterPin(reset, "2468");
        enterPin(reset, "8642");
        // A mismatch leaves the screen open on the new-PIN step with err009, and the server keeps
        // 1357.
        assertEquals(app.getString(R.string.err009), hint(reset));
        assertFalse(reset.isFinishing());
        assertTrue(signsIn("0841110004", "1357"));
    }

    @Test
    public void forgotPinFromTheLoginScreenWipesTheCardAndSignsInWithTheNewPin() throws Exception {
        registerOnServer("0841110005", "1357", "Ntombi");
        Activity home = signIn("0841110005", "1357");
        linkCard("T Mokoena");
        // Position 0, 4 followed by a confirmed dialog signs out and shows the login screen, where
        // the card is still stored.
        drawer(home, 0, 4);
        answerDialog(true);
        Activity login = next();
        // The outbox size is taken here so the next check shows that asking for a code sends no
        // SMS while the card warning is still open.
        int sent = backend.outbox().size();

        Activity forgot = forgot(login, "0841110005");
        assertEquals(sent, backend.outbox().size());
        // Accepting the warning removes the card stored for this number before the PIN step
        // appears.
        answerDialog(true);
        assertFalse(app.getUserStore().hasCardForUser("0841110005"));
        waitUntil(() -> forgot.findViewById(R.id.pin_fragment_hint) != null);
        assertEquals(app.getString(R.string.pin_hint_1), hint(forgot));
        enterPin(forgot, "2468");
        enterPin(forgot, "2468");
        // In recovery, the code step follows the PINs inside the same activity, titled inf002.
        assertEquals(app.getString(R.string.inf002), text(forgot, R.id.otp_fragment_title));
        // The code the backend last sent to this number completes the reset and signs the user in.
        enterCode(forgot, backend.lastCode("0841110005"));

        assertTrue(next() instanceof HomeActivity);
        assertTrue(forgot.isFinishing());
        assertEquals("0841110005", app.getUserStore().getUserName());
        assertTrue(app.getUserStore().hasUserSession());
        assertTrue(signsIn("0841110005", "2468"));
    }

    @Test
    public void forgotPinChecksTheNumberThePinsAndTheCodeAndResends() throws Exception {
        registerOnServer("0841110006", "1357", "Kagiso");
        // 08411 is too short and is refused on the field with err016.
        Activity forgot = forgot(toLogin(), "08411");
        assertEquals(app.getString(R.string.err016), ((TextView) forgot.findViewById(R.id.forgot_pin_mobile_number)).getError().toString());

        askCode(forgot, "0841119999");
        // A well-formed number the server does not know gets the server's own message in the error
        // view.
        waitUntil(() -> text(forgot, R.id.forgot_pin_error).equals("No account uses this mobile number"));
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.forgot_pin_error).getVisibility());
        // A reset after the idle state, which hides the message, shows its progress text.
        ForgotPinFragment form = (ForgotPinFragment) ((Object[]) ReflectionHelpers.getField(forgot, "fragments"))[0];
        form.showIdle();
        form.showResetting();
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.forgot_pin_error).getVisibility());

        // No card on this phone: no warning, straight to the code and the new PIN.
        askCode(forgot, "0841110006");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        waitUntil(() -> forgot.findViewById(R.id.pin_fragment_hint) != null);
        // Kept so a wrong code can be built that is certain to differ from it.
        String first = backend.lastCode("0841110006");
        enterPin(forgot, "2468");
        enterPin(forgot, "8642");
        // Recovery reports a mismatch with enter_pin_error, not the err009 used by change, reset
        // and sign-up.
        assertEquals(app.getString(R.string.enter_pin_error), hint(forgot));
        enterPin(forgot, "2468");
        enterPin(forgot, "2468");

        // A three-digit code is refused on the field with otp_error.
        enterCode(forgot, "123");
        assertEquals(app.getString(R.string.otp_error), ((TextView) forgot.findViewById(R.id.otp_edit_text)).getError().toString());
        // Picks whichever of two codes the sent code is not, so the server must reject it.
        enterCode(forgot, first.equals("00000") ? "11111" : "00000");
        waitUntil(() -> text(forgot, R.id.otp_fragment_info).equals("The one-time PIN is incorrect or has expired"));
        int sent = backend.outbox().size();
        click(forgot, R.id.otp_resend_link);
        waitUntil(() -> text(forgot, R.id.otp_fragment_info).equals(app.getString(R.string.inf007)));
        // Resending adds exactly one SMS, and that SMS carries the newest code for the number.
        assertEquals(sent + 1, backend.outbox().size());
        assertTrue(backend.outbox().get(sent).contains(backend.lastCode("0841110006")));
        // No code was accepted, so the PIN on the server is still 1357.
        assertTrue(signsIn("0841110006", "1357"));

        back(forgot);
        assertTrue(forgot.isFinishing());
        // Back from the code step closes recovery and returns to LibLoginActivity.
        assertTrue(next() instanceof LibLoginActivity);
    }

    @Test
    public void cancellingTheWarningKeepsTheCardAndReturnsToLogin() throws Exception {
        registerOnServer("0841110007", "1357", "Refilwe");
        Activity home = signIn("0841110007", "1357");
        linkCard("T Mokoena");
        drawer(home, 0, 4);
        answerDialog(true);
        int sent = backend.outbox().size();

        Activity forgot = forgot(next(), "0841110007");
        // Declining the warning abandons recovery: the screen closes, the card stays and no SMS is
        // sent.
        answerDialog(false);
        assertTrue(forgot.isFinishing());
        assertTrue(next() instanceof LibLoginActivity);
        assertTrue(app.getUserStore().hasCardForUser("0841110007"));
        assertEquals(sent, backend.outbox().size());
    }
}
