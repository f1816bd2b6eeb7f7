/*
 * Exercises the update-details screen opened from the drawer: saving a new name and email, moving
 * to a new mobile number through a code screen, setting a profile photo from the gallery or camera
 * through the crop screen, and the errors shown for bad fields, a taken number and a lost session.
 * Each test registers its own number on the backend, signs in from the launcher and opens details
 * through the private helper, which waits for the form to fill from the server. Started screens
 * are taken from the app's queue in order, with next() or getNextStartedActivity, so each tap that
 * starts a screen must be followed by one such call. Native graphics let the photos be drawn,
 * compressed and read back pixel by pixel.
 */
package za.co.elrora.android.vida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import za.co.elrora.android.vida.model.UserSessionStore;
import za.co.elrora.android.vida.ui.activities.HomeActivity;
import za.co.elrora.android.vida.ui.activities.UpdateDetailsActivity;
import za.co.elrora.android.vida.ui.activities.UpdateDetailsOtpActivity;
import za.co.elrora.androidutils.DimensionUtils;
import za.co.elrora.profileutils.lib.ImageEditView;
import za.co.elrora.profileutils.lib.ResourceIds;

/**
 * AppDriver stops the backend after each class because a class in this mode may run in another
 * sandbox.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailsTest extends AppDriver {

    /**
     * Opens details through drawer group 0, child 0, and waits until the mobile number field is
     * filled, which shows the user details have arrived; the analytics check then confirms that
     * the latest getUserDetails hit was a success.
     */
    private Activity details(Activity home) throws Exception {
        drawer(home, 0, 0);
        Activity details = next();
        assertTrue(details instanceof UpdateDetailsActivity);
        waitUntil(() -> text(details, R.id.register_step_1_fragment_mobile_number).length() > 0);
        assertEquals("Network: Success", tracked("getUserDetails"));
        return details;
    }

    /** A picture of the given size, red on its left half and blue on its right, in a file. */
    private File picture(File file, int width, int height) throws Exception {
        // ARGB_8888 keeps full colour, so the exact red and blue values can be compared later.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Canvas canvas = new Canvas(bitmap);
        // The whole bitmap is erased to red first, and the clip then limits drawColor to the right
        // half; for 600 by 400 that is x from 300 to 600.
        canvas.clipRect(width / 2, 0, width, height);
        canvas.drawColor(Color.BLUE);
        // Makes the parent directory so the file can be written to a camera output path whose
        // directory may not exist yet; the result is ignored because the directory may already be
        // there.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect and the pure colours survive
            // the round trip.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void detailsWithTheSameNumberSaveOnTheServerAndHomeShowsTheNewName() throws Exception {
        registerOnServer("0825120001", "1357", "Lindiwe");
        Activity details = details(signIn("0825120001", "1357"));
        assertEquals("Lindiwe", text(details, R.id.register_step_1_fragment_first_name));
        assertEquals("Dlamini", text(details, R.id.register_step_1_fragment_last_name));
        assertEquals("lindiwe@example.com", text(details, R.id.register_step_1_fragment_email));

        type(details, R.id.register_step_1_fragment_first_name, "Nomsa");
        type(details, R.id.register_step_1_fragment_email, "nomsa@example.com");
        tapBar(details, R.id.update_details_action, true);
        // Saving goes to the server, so the finish is waited for rather than checked at once.
        waitUntil(details::isFinishing);

        assertEquals(app.getString(R.string.details_updated), ShadowToast.getTextOfLatestToast());
        // The next started screen is home, whose greeting shows the first name upper-cased with an
        // exclamation mark.
        assertEquals("NOMSA!", text(next(), R.id.home_user_name));
        assertEquals("Nomsa", app.getUserStore().getUser().name);
        // Reads the details back from the server, so the change is proven stored there and not
        // only in the local store.
        assertEquals("nomsa@example.com", app.getApiManager().getUserDetails().user.email);
    }

    @Test
    public void aNewNumberIsSavedWithTheCodeSentToItAndTheDevicesDataMovesWithIt() throws Exception {
        registerOnServer("0825120002", "1357", "Themba");
        Activity home = signIn("0825120002", "1357");
        // Running the started services fills the cache, and the wait for gifts ensures there is
        // cached data to carry over.
        runServices();
        waitUntil(() -> app.getUserStore().getGifts() != null);
        // The linked card and the profile image give the move more per-user data to carry.
        linkCard("T Dlamini");
        app.getUserStore().saveProfileImage(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));

        Activity details = details(home);
        type(details, R.id.register_step_1_fragment_mobile_number, "0835120002");
        tapBar(details, R.id.update_details_action, true);
        // Checked with no wait: this screen finishes at once and hands off to the code screen.
        assertTrue(details.isFinishing());
        Activity otp = next();
        assertTrue(otp instanceof UpdateDetailsOtpActivity);
        waitUntil(() -> backend.lastCode("0835120002") != null);

        // A three-digit code gets a field error right away, with no wait for the server.
        type(otp, R.id.otp_edit_text, "123");
        tapBar(otp, R.id.otp_fragment_action, true);
        assertEquals(app.getString(R.string.otp_error), ((TextView) otp.findViewById(R.id.otp_edit_text)).getError().toString());
        // Picks a five-digit code that cannot match the one sent: if the real code is 00000 the
        // test sends 11111, otherwise 00000.
        String wrong = backend.lastCode("0835120002").equals("00000") ? "11111" : "00000";
        type(otp, R.id.otp_edit_text, wrong);
        tapBar(otp, R.id.otp_fragment_action, true);
        waitUntil(() -> text(otp, R.id.otp_fragment_info).equals("The one-time PIN is incorrect or has expired"));
        // A rejected code leaves the signed-in number unchanged.
        assertEquals("0825120002", app.getUserStore().getUserName());

        type(otp, R.id.otp_edit_text, backend.lastCode("0835120002"));
        tapBar(otp, R.id.otp_fragment_action, true);
        waitUntil(otp::isFinishing);
        assertEquals(app.getString(R.string.details_updated), ShadowToast.getTextOfLatestToast());
        home = next();
        assertTrue(home instanceof HomeActivity);
        assertEquals("0835120002", app.getUserStore().getUserName());
        UserSessionStore store = app.getUserStore();
        assertTrue(store.getMessages() != null && store.getVouchers() != null && store.getGifts() != null
                && store.getTransactions() != null && store.hasCard() && store.hasKey() && store.hasProfileImage());
        // The card no longer belongs to the old number.
        assertFalse(store.hasCardForUser("0825120002"));

        // Drawer group 0, child 4, confirmed by the dialog, leads to the login screen, where the
        // new number and the old PIN reach home.
        drawer(home, 0, 4);
        answerDialog(true);
        Activity login = next();
        submitLogin(login, "0835120002", "1357");
        assertTrue(next() instanceof HomeActivity);
    }

    @Test
    public void aGalleryPhotoGoesThroughTheCropAndHomeAndTheDrawerShowIt() throws Exception {
        registerOnServer("0825120003", "1357", "Ayanda");
        Activity details = details(signIn("0825120003", "1357"));
        click(details, R.id.profile_include_wrapper);
        Activity profile = next();

        File file = picture(new File(app.getCacheDir(), "pick.png"), 600, 400);
        Uri uri = Uri.parse("content://gallery.test/images/7");
        // The resolver gives this URI a cursor that reports index 0 for any column and returns the
        // file's path from getString, so whatever column the app reads resolves to the PNG.
        shadowOf(app.getContentResolver()).setCursor(uri, new BaseCursor() {
            public int getColumnIndexOrThrow(String column) { return 0; }
            public boolean moveToFirst() { return true; }
            public String getString(int column) { return file.getPath(); }
            public void close() { }
        });
        click(profile, R.id.gallery);
        // The gallery intent is taken off the queue and answered directly with the URI, as a
        // gallery app would.
        Intent pick = shadowOf(app).getNextStartedActivity();
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

        // Receiving the pick starts the crop screen; its intent is taken from the queue and
        // started by hand.
        Intent editIntent = shadowOf(app).getNextStartedActivity();
        Activity edit = start(editIntent);
        ImageEditView view = (ImageEditView) edit.findViewById(ResourceIds.Id.image_edit_view);
        // Reports the view's own size as its surface size before any touch is sent.
        view.surfaceChanged(view.getHolder(), 0, view.getWidth(), view.getHeight());
        // A finger drawn 200 pixels to the left pans the circle onto the blue half.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 200, 0));
        click(edit, ResourceIds.Id.save);
        // The crop screen returns the cropped bitmap in an extra named image.
        Bitmap crop = shadowOf(edit).getResultIntent().getParcelableExtra("image");
        // The crop is 100 dp wide, its corner pixel is transparent and its centre is blue, which
        // shows the pan moved the circle onto the right half.
        assertEquals(DimensionUtils.dpToPx(100), crop.getWidth());
        assertEquals(Color.TRANSPARENT, crop.getPixel(0, 0));
        assertEquals(Color.BLUE, crop.getPixel(crop.getWidth() / 2, crop.getHeight() / 2));
        // The crop result is handed back to the profile screen by hand, as the system would.
        shadowOf(profile).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals(crop, ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.image)).getDrawable()).getBitmap());
        profile.onBackPressed();
        assertTrue(profile.isFinishing());

        // A child of -1 taps group 1 itself, which opens home from details.
        drawer(details, 1, -1);
        Activity home = next();
        // Pixel 50, 50 of home's profile image is blue, so home shows the saved crop.
        assertEquals(Color.BLUE, ((BitmapDrawable) ((ImageView) home.findViewById(R.id.home_profile_image)).getDrawable()).getBitmap().getPixel(50, 50));
        ExpandableListView list = (ExpandableListView) home.findViewById(R.id.left_drawer);
        // The header is built through the adapter's group view 0, the same view the drawer draws.
        View header = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        assertTrue(((ImageView) header.findViewById(R.id.drawer_item_profile)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aPhotoTooSmallIsRefusedACancelledCropChangesNothingAndDeleteClearsIt() throws Exception {
        registerOnServer("0825120004", "1357", "Sizwe");
        Activity home = signIn("0825120004", "1357");
        app.getUserStore().saveProfileImage(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        click(details(home), R.id.profile_include_wrapper);
        Activity profile = next();
        ImageView image = (ImageView) profile.findViewById(R.id.image);
        Bitmap old = ((BitmapDrawable) image.getDrawable()).getBitmap();

        int least = DimensionUtils.dpToPx(200);
        // One pixel short in width, one pixel short in height, and exactly the least on both
        // sides; only the last is expected to start the crop screen.
        int[][] sizes = {{least - 1, 400}, {400, least - 1}, {least, least}};
        for (int[] size : sizes) {
            click(profile, R.id.camera);
            Intent camera = shadowOf(app).getNextStartedActivity();
            // Writes the photo to the file the camera intent names as EXTRA_OUTPUT, as a camera
            // app would, and then returns OK with no data.
            picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), size[0], size[1]);
            shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        }
        // The message names the least size for both width and height.
        assertEquals(app.getString(R.string.err024, least, least), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        Intent editIntent = shadowOf(app).getNextStartedActivity();
        // Only one crop screen was started, so neither of the two small photos started one.
        assertNull(shadowOf(app).getNextStartedActivity());
        Activity edit = start(editIntent);
        click(edit, ResourceIds.Id.cancel);
        // Cancel gives RESULT_CANCELED with no result intent.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
        assertNull(shadowOf(edit).getResultIntent());
        shadowOf(profile).receiveResult(editIntent, Activity.RESULT_CANCELED, null);
        // The bitmap shown before the crop is still shown.
        assertEquals(old, ((BitmapDrawable) image.getDrawable()).getBitmap());

        // Delete clears the view at once, while the store is checked only after the screen is
        // left.
        shadowOf(profile).clickMenuItem(R.id.profile_menu_delete);
        assertFalse(image.getDrawable() instanceof BitmapDrawable);
        profile.onBackPressed();
        assertFalse(app.getUserStore().hasProfileImage());
    }

    @Test
    public void invalidFieldsATakenNumberAndAnExpiredSessionAreReported() throws Exception {
        registerOnServer("0825120005", "1357", "Kabelo");
        registerOnServer("0825120006", "1357", "Palesa");
        Activity details = details(signIn("0825120005", "1357"));
        int[] fields = {R.id.register_step_1_fragment_first_name, R.id.register_step_1_fragment_last_name,
                R.id.register_step_1_fragment_email, R.id.register_step_1_fragment_mobile_number};
        // In field order: a name with an accented letter, an empty surname, an email with nothing
        // after the @, and a number of nine digits; each is expected to fail its field.
        String[] bad = {"José", "", "kabelo@", "082512000"};
        for (int i = 0; i < 4; i++) {
            type(details, fields[i], bad[i]);
        }
        tapBar(details, R.id.update_details_action, true);
        for (int field : fields) {
            assertEquals(app.getString(R.string.field_invalid), String.valueOf(((TextView) details.findViewById(field)).getError()));
        }
        // No screen is started while any field is invalid.
        assertNull(shadowOf(app).getNextStartedActivity());

        type(details, fields[0], "Kabelo");
        // A hyphenated surname is expected to pass.
        type(details, fields[1], "Mokoena-Dube");
        type(details, fields[2], "kabelo@example.com");
        // This number belongs to the second user registered above, so the code screen still opens
        // and the refusal comes only after the code is sent.
        type(details, fields[3], "0825120006");
        tapBar(details, R.id.update_details_action, true);
        Activity otp = next();
        waitUntil(() -> backend.lastCode("0825120006") != null);
        type(otp, R.id.otp_edit_text, backend.lastCode("0825120006"));
        tapBar(otp, R.id.otp_fragment_action, true);
        waitUntil(() -> text(otp, R.id.otp_fragment_info).equals("This mobile number is already registered"));
        assertEquals("0825120005", app.getUserStore().getUserName());

        // Counting the backend's outbox before and after proves that resend sends exactly one more
        // message.
        int sent = backend.outbox().size();
        click(otp, R.id.otp_resend_link);
        waitUntil(() -> text(otp, R.id.otp_fragment_info).equals(app.getString(R.string.inf007)));
        assertEquals(sent + 1, backend.outbox().size());
        // The restarted backend has forgotten the session, so the next resend fails with an
        // expired session.
        restartBackend();
        click(otp, R.id.otp_resend_link);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog's base context is the code screen, so the error is shown on the screen the
        // user is on.
        assertEquals(otp, ((ContextWrapper) dialog.getContext()).getBaseContext());
        assertEquals(app.getString(R.string.session_expired), shadowOf(dialog).getMessage());
    }
}
