/*
 * Covers sign-up from the login screen. The details form is followed by choosing and confirming a
 * PIN in RegisterActivity, then the SMS code in OtpActivity, then Home with the Overlay on top.
 * fillForm opens the register screen and calls fill, which types the four fields and taps the
 * submit bar. Tests check which fields the form flags, how back and mismatches move between steps,
 * and what the server's refusals show. One case follows a profile photo taken before the form
 * through to the registered user's file name.
 */
package za.co.elrora.android.vida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import za.co.elrora.android.vida.ui.activities.HomeActivity;
import za.co.elrora.android.vida.ui.activities.LogInActivity;
import za.co.elrora.android.vida.ui.activities.OtpActivity;
import za.co.elrora.android.vida.ui.activities.Overlay;
import za.co.elrora.android.vida.ui.activities.ProfileActivity;
import za.co.elrora.android.vida.ui.activities.RegisterActivity;
import za.co.elrora.profileutils.lib.ImageEditActivity;

public class SignUpTest extends AppDriver {

    /** From the login screen's register action, the details form filled in and sent. */
    private Activity fillForm(String first, String number) throws Exception {
        click(toLogin(), R.id.login_register_action);
        Activity register = next();
        assertTrue(register instanceof RegisterActivity);
        fill(register, first, number);
        return register;
    }

    private void fill(Activity register, String first, String number) {
        // Last name and email are fixed here, so tests vary only the first name and the number,
        // and retype the others when they need a bad value.
        type(register, R.id.register_step_1_fragment_first_name, first);
        type(register, R.id.register_step_1_fragment_last_name, "Nkosi");
        type(register, R.id.register_step_1_fragment_email, "new@example.com");
        type(register, R.id.register_step_1_fragment_mobile_number, number);
        // The form's submit bar carries the id home_pay_action.
        tapBar(register, R.id.home_pay_action, true);
    }

    @Test
    public void newUserSignsUpWithTheSmsCodeAndLandsHomeWithTheOverlay() throws Exception {
        Activity register = fillForm("Zanele", "0831110001");
        assertEquals(app.getString(R.string.pin_hint_1), text(register, R.id.pin_fragment_hint));
        enterPin(register, "2468");
        assertEquals(app.getString(R.string.pin_hint_2), text(register, R.id.pin_fragment_hint));
        enterPin(register, "2468");

        // Confirming the PIN starts OtpActivity and finishes the register screen.
        Activity otp = next();
        assertTrue(otp instanceof OtpActivity);
        assertTrue(register.isFinishing());
        // Sign-up titles the code step inf006, where recovery uses inf002.
        assertEquals(app.getString(R.string.inf006), text(otp, R.id.otp_fragment_title));
        enterCode(otp, backend.lastCode("0831110001"));

        Activity home = next();
        assertTrue(home instanceof HomeActivity);
        assertTrue(otp.isFinishing());
        assertEquals("ZANELE!", text(home, R.id.home_user_name));
        assertEquals("R 0.00", text(home, R.id.home_loyalty));
        // After Home, the Overlay is started as well.
        assertTrue(next() instanceof Overlay);
        assertEquals("0831110001", app.getUserStore().getUserName());
        // The chosen PIN, not just the code, now signs in on the server.
        assertEquals(200, app.getApiManager().loginWithPassword("0831110001", "2468").response.httpCode);
    }

    @Test
    public void theFormAndThePinStepsCatchBadEntries() throws Exception {
        // J0hn holds a digit and 08311 is too short, so both are flagged while the last name
        // passes.
        Activity register = fillForm("J0hn", "08311");
        assertNotNull(((TextView) register.findViewById(R.id.register_step_1_fragment_first_name)).getError());
        assertNull(((TextView) register.findViewById(R.id.register_step_1_fragment_last_name)).getError());
        assertNotNull(((TextView) register.findViewById(R.id.register_step_1_fragment_mobile_number)).getError());
        // A last name of spaces only is refused.
        type(register, R.id.register_step_1_fragment_last_name, "   ");
        tapBar(register, R.id.home_pay_action, true);
        assertNotNull(((TextView) register.findViewById(R.id.register_step_1_fragment_last_name)).getError());
        type(register, R.id.register_step_1_fragment_last_name, "Nkosi");
        type(register, R.id.register_step_1_fragment_email, "not-an-email");
        // A hyphenated first name is accepted, as the check after the next submit shows.
        type(register, R.id.register_step_1_fragment_first_name, "Mary-Jane");
        type(register, R.id.register_step_1_fragment_mobile_number, "0831110002");
        tapBar(register, R.id.home_pay_action, true);
        assertNotNull(((TextView) register.findViewById(R.id.register_step_1_fragment_email)).getError());
        assertNull(((TextView) register.findViewById(R.id.register_step_1_fragment_first_name)).getError());
        type(register, R.id.register_step_1_fragment_email, "mj@example.com");
        tapBar(register, R.id.home_pay_action, true);

        // A mismatched confirmation goes back to choosing, with the hint err009.
        enterPin(register, "1234");
        enterPin(register, "4321");
        assertEquals(app.getString(R.string.err009), text(register, R.id.pin_fragment_hint));
        // A mismatch sends no SMS; a code is only requested once both PINs match.
        assertNull(backend.lastCode("0831110002"));
        // Back steps back from confirming to choosing to the form.
        enterPin(register, "1234");
        // Back from the confirm step goes to the choose step, which still reads err009.
        back(register);
        assertEquals(app.getString(R.string.err009), text(register, R.id.pin_fragment_hint));
        back(register);
        // A second back returns to the form, found by its email field.
        assertNotNull(register.findViewById(R.id.register_step_1_fragment_email));
        // The form keeps what the user typed; the PINs are asked again.
        tapBar(register, R.id.home_pay_action, true);
        enterPin(register, "1234");
        enterPin(register, "1234");
        assertTrue(next() instanceof OtpActivity);
        assertNotNull(backend.lastCode("0831110002"));
    }

    @Test
    public void aNumberTheServerHasGoesBackToTheFormWithTheServersMessage() throws Exception {
        registerOnServer("0831110003", "1357", "Bongani");
        Activity register = fillForm("Bongi", "0831110003");
        enterPin(register, "2468");
        // The app goes to the background while the server answers.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(register, new Bundle());
        enterPin(register, "2468");

        // The form is rebuilt when the step goes back, so the test waits for its error view to
        // exist.
        waitUntil(() -> register.findViewById(R.id.register_step_1_fragment_error) != null);
        assertEquals(View.VISIBLE, register.findViewById(R.id.register_step_1_fragment_error).getVisibility());
        // The server's refusal is shown on the form as it came.
        assertEquals("This mobile number is already registered", text(register, R.id.register_step_1_fragment_error));
        // The private step indicator is back at position 0, the form.
        assertEquals(0, (int) ReflectionHelpers.getField(register.findViewById(R.id.register_step_view_indicator), "currentPosition"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // The refused sign-up stored nothing, so the new PIN gets 401.
        assertEquals(401, app.getApiManager().loginWithPassword("0831110003", "2468").response.httpCode);
    }

    @Test
    public void theCodeScreenChecksLengthShowsTheServersMessageAndResends() throws Exception {
        Activity register = fillForm("Palesa", "0831110004");
        enterPin(register, "2468");
        enterPin(register, "2468");
        Activity otp = next();
        String first = backend.lastCode("0831110004");
        int sent = backend.outbox().size();
        // The action's label is kept to show later that a server refusal does not change it.
        String label = texts(otp.findViewById(R.id.otp_fragment_action));

        enterCode(otp, "123");
        assertEquals(app.getString(R.string.otp_error), ((TextView) otp.findViewById(R.id.otp_edit_text)).getError().toString());
        // A length error shows on the field only and leaves the info line hidden.
        assertEquals(View.GONE, otp.findViewById(R.id.otp_fragment_info).getVisibility());

        // Picks whichever of two codes the sent code is not, so the server must refuse it.
        enterCode(otp, first.equals("00000") ? "11111" : "00000");
        waitUntil(() -> text(otp, R.id.otp_fragment_info).equals("The one-time PIN is incorrect or has expired"));
        assertEquals(label, texts(otp.findViewById(R.id.otp_fragment_action)));

        click(otp, R.id.otp_resend_link);
        waitUntil(() -> text(otp, R.id.otp_fragment_info).equals(app.getString(R.string.inf007)));
        // Resending sends exactly one SMS, and it holds the newest code.
        assertEquals(sent + 1, backend.outbox().size());
        assertTrue(backend.outbox().get(sent).contains(backend.lastCode("0831110004")));

        // The resent code completes sign-up.
        enterCode(otp, backend.lastCode("0831110004"));
        assertTrue(next() instanceof HomeActivity);
    }

    @Test
    public void backFromTheCodeScreenReturnsToLogin() throws Exception {
        Activity register = fillForm("Karabo", "0831110005");
        enterPin(register, "2468");
        enterPin(register, "2468");
        Activity otp = next();

        // Back from the code step drops the sign-up and opens the login screen.
        back(otp);
        assertTrue(otp.isFinishing());
        assertTrue(next() instanceof LogInActivity);
    }

    @Test
    public void aPhotoChosenDuringSignUpIsTheUsersProfilePhotoAfterwards() throws Exception {
        click(toLogin(), R.id.login_register_action);
        Activity register = next();
        // The profile area on the form opens ProfileActivity before any details are typed.
        click(register, R.id.profile_include_wrapper);
        Activity profile = next();
        assertTrue(profile instanceof ProfileActivity);
        // The camera writes a photo big enough to edit; the editor hands back its crop.
        click(profile, R.id.camera);
        Intent camera = shadowOf(app).getNextStartedActivity();
        BufferedImage photo = new BufferedImage(800, 800, BufferedImage.TYPE_INT_RGB);
        // The camera's result carries no data, so the 800 by 800 PNG is written to the external
        // file the screen reads before the result is delivered.
        ImageIO.write(photo, "png", new File(Environment.getExternalStorageDirectory(), "tmp_profile"));
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        Intent edit = shadowOf(app).getNextStartedActivity();
        // The photo is sent on to ImageEditActivity for cropping.
        assertEquals(ImageEditActivity.class.getName(), edit.getComponent().getClassName());
        // The editor's result puts the cropped bitmap in the image extra.
        shadowOf(profile).receiveResult(edit, Activity.RESULT_OK,
                new Intent().putExtra("image", Bitmap.createBitmap(300, 300, Bitmap.Config.RGB_565)));
        tapBar(profile, R.id.walk_through_fragment_action, true);
        assertTrue(profile.isFinishing());
        // Saving before sign-up leaves the crop under the temporary name tmp_profile.jpg.
        assertTrue(new File(app.getFilesDir(), "tmp_profile.jpg").exists());

        fill(register, "Lindiwe", "0831110006");
        enterPin(register, "2468");
        enterPin(register, "2468");
        enterCode(next(), backend.lastCode("0831110006"));
        next();

        // Once sign-up completes, the photo is saved under the number's name and the temporary
        // file is gone.
        assertTrue(new File(app.getFilesDir(), "0831110006_profile.jpg").exists());
        assertFalse(new File(app.getFilesDir(), "tmp_profile.jpg").exists());
        assertTrue(app.getUserStore().hasProfileImage());
    }
}
