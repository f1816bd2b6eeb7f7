/*
 * Robolectric tests that drive the home screen and its navigation drawer against the backend held
 * by the AppDriver base. Each test registers its own phone number and signs in. Most then run the
 * queued services and wait until the user store holds what the server sent. They check the header,
 * the action bar badges, the drawer's selection marks and counts, and which activity starts next.
 * The row and badges helpers read the live UI afresh on every call, so they can be called again
 * after the state has changed.
 */
package za.co.elrora.android.vida;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import za.co.elrora.android.vida.model.dto.VidaToken;
import za.co.elrora.android.vida.services.LoyaltyUpdate;
import za.co.elrora.android.vida.ui.activities.*;

/**
 * Native graphics makes the menu icons real bitmaps, so the badge check in badges reads actual
 * pixel colours.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest extends AppDriver {

    /** A drawer group's row as the drawer draws it now. */
    private View row(Activity activity, int group) {
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.left_drawer);
        // Passing a null convertView makes the adapter inflate a new row, so the row reflects the
        // adapter's current selection and counts rather than a view the list has recycled.
        return list.getExpandableListAdapter().getGroupView(group, false, null, list);
    }

    /** The action bar icons as home prepares them now: true where an icon carries a red badge. */
    private boolean[] badges(Activity home) {
        // A new menu on each call keeps icons from an earlier check out of this one;
        // create-then-prepare follows the order the framework uses.
        Menu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        home.onPrepareOptionsMenu(menu);
        boolean[] badged = new boolean[2];
        int[] items = {R.id.home_messages, R.id.home_vouchers};
        for (int i = 0; i < 2; i++) {
            Drawable icon = menu.findItem(items[i]).getIcon();
            // A badge is found by sampling one pixel three quarters of the way across the icon and
            // two pixels down; for a 48-pixel-wide icon that is x 36, y 2. An icon that isn't a
            // BitmapDrawable counts as unbadged.
            badged[i] = icon instanceof BitmapDrawable
                    && ((BitmapDrawable) icon).getBitmap().getPixel(icon.getIntrinsicWidth() * 3 / 4, 2) == Color.RED;
        }
        return badged;
    }

    @Test
    public void homeShowsWhatTheStoreAndServerHoldAndItsIconsOpenTheirScreens() throws Exception {
        registerOnServer("0825050001", "1357", "Zola");
        Activity home = signIn("0825050001", "1357");
        // The header shows the registered name upper-cased with an exclamation mark added.
        assertEquals("ZOLA!", text(home, R.id.home_user_name));
        assertEquals(R.drawable.img_profile_avatar, shadowOf(((ImageView) home.findViewById(R.id.home_profile_image)).getDrawable()).getCreatedFromResId());
        // Before any service has run, neither icon is badged.
        assertArrayEquals(new boolean[] {false, false}, badges(home));

        runServices();
        waitUntil(() -> app.getUserStore().getGifts() != null);
        assertArrayEquals(new boolean[] {true, true}, badges(home));
        // Once the services have filled the store, group 3 of the drawer shows a count of one.
        assertEquals("1", ((TextView) row(home, 3).findViewById(R.id.drawer_item_group_count)).getText().toString());

        VidaToken token = new VidaToken();
        token.transactionType = VidaToken.EARN;
        // An earn code is requested straight from the API, and the backend's till redeems it for
        // 250; the till answers S.
        String code = app.getApiManager().getWiCode(token, null).token.wiCode;
        assertEquals("S", backend.till(code, 250));
        home.startService(new Intent(home, LoyaltyUpdate.class));
        runServices();
        // A 250 sale leaves R 25.00 of loyalty, which appears on home only after the LoyaltyUpdate
        // service has run.
        waitUntil(() -> text(home, R.id.home_loyalty).equals("R 25.00"));

        tapBar(home, R.id.home_pay_action, true);
        assertTrue(next() instanceof PaymentMethodActivity);
        shadowOf(home).clickMenuItem(R.id.home_messages);
        assertTrue(next() instanceof InboxActivity);
        // Opening the inbox finishes home, so a new home is started before its vouchers icon is
        // tested.
        assertTrue(home.isFinishing());
        Activity home2 = start(new Intent(app, HomeActivity.class));
        shadowOf(home2).clickMenuItem(R.id.home_vouchers);
        assertTrue(next() instanceof VoucherActivity);
    }

    @Test
    public void drawerGroupsOpenTheirScreenMarkItAndBackReturnsHome() throws Exception {
        registerOnServer("0825050002", "1357", "Bongani");
        Activity home = signIn("0825050002", "1357");
        runServices();
        waitUntil(() -> app.getUserStore().getGifts() != null);
        // Indexed by group minus one; group 1 leads back to HomeActivity itself.
        Class<?>[] screens = {HomeActivity.class, VoucherActivity.class, InboxActivity.class, GiftingActivity.class,
                ShareActivity.class, StoreLocatorActivity.class, TransactionHistoryActivity.class};
        for (int group = 1; group <= 7; group++) {
            drawer(home, group, -1);
            // Each group entry finishes the screen it was opened from.
            assertTrue(home.isFinishing());
            Activity screen = next();
            assertEquals(screens[group - 1], screen.getClass());
            for (int other = 1; other <= 7; other++) {
                // Exactly one drawer row carries the selected mark: the row of the group just
                // opened.
                assertEquals(other == group, row(screen, other).findViewById(R.id.drawer_item_group_selected).getVisibility() == View.VISIBLE);
            }
            if (screen instanceof ShareActivity) {
                tapBar(screen, R.id.share_activity_action, true);
                // The share action starts a chooser, and the chooser carries the ACTION_SEND
                // intent in EXTRA_INTENT, the way Intent.createChooser wraps it.
                Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_SEND, share.getAction());
                assertEquals(app.getString(R.string.share_message), share.getStringExtra(Intent.EXTRA_TEXT));
            }
            screen.onBackPressed();
            assertTrue(screen.isFinishing());
            // Back from the home opened by group 1 starts nothing, so that screen serves as home
            // for the next round; back from every other screen starts a new home.
            home = group == 1 ? screen : next();
            assertTrue(home instanceof HomeActivity);
        }
    }

    @Test
    public void accountAndHelpEntriesFollowTheCardAndOpenTheirPages() throws Exception {
        registerOnServer("0825050003", "1357", "Precious");
        Activity home = signIn("0825050003", "1357");
        // How it works opens a home that shows the overlay once; a tap closes it.
        drawer(home, 8, 1);
        // The drawer entry only asked for a start, so the test builds that HomeActivity from the
        // started intent; setup takes it to resumed, which starts the overlay.
        ActivityController<HomeActivity> second = Robolectric.buildActivity(HomeActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        Activity overlay = next();
        assertTrue(overlay instanceof Overlay);
        click(overlay, R.id.overlay_activity_wrapper);
        assertTrue(overlay.isFinishing());
        // Pausing and resuming the second home starts nothing, so the overlay is shown only once.
        second.pause().resume();
        assertNull(shadowOf(app).getNextStartedActivity());

        Class<?>[] account = {UpdateDetailsActivity.class, AddCardActivity.class, ChangePinActivity.class};
        for (int child = 0; child < 3; child++) {
            drawer(home, 0, child);
            Activity screen = next();
            assertEquals(account[child], screen.getClass());
            // Card details (child 1) is the one account screen that doesn't open with the account
            // group expanded.
            assertTrue(child == 1 || ((ExpandableListView) screen.findViewById(R.id.left_drawer)).isGroupExpanded(0));
        }
        int[] pages = {R.string.setting_faq_url, R.string.setting_terms_url};
        // Children 2 and 3 of group 8 open the FAQ and terms pages through ACTION_VIEW intents,
        // not app screens.
        for (int child = 2; child <= 3; child++) {
            drawer(home, 8, child);
            Intent page = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(Uri.parse(app.getString(pages[child - 2])), page.getData());
        }
        // Neither the account screens nor the external pages finish home.
        assertFalse(home.isFinishing());

        // With a card, card details edits it.
        linkCard("P Mokoena");
        drawer(home, 0, 1);
        assertTrue(next() instanceof EditCardActivity);

        // A new home is started for the contact entry, and opening contact finishes it.
        home = start(new Intent(app, HomeActivity.class));
        drawer(home, 8, 4);
        Activity contact = next();
        assertTrue(contact instanceof ContactUsActivity);
        assertTrue(((ExpandableListView) contact.findViewById(R.id.left_drawer)).isGroupExpanded(8));
        assertTrue(home.isFinishing());
    }

    @Test
    public void anExpiredSessionAsksToSignInAgainAndOkGoesToTheSplash() throws Exception {
        registerOnServer("0825050005", "1357", "Musa");
        Activity home = signIn("0825050005", "1357");
        // After the restart the backend no longer knows the signed-in session, so the next call
        // made with it fails.
        restartBackend();

        // Opening update details makes a server call, and that call meets the expired session.
        drawer(home, 0, 0);
        next();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(app.getString(R.string.session_expired), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        answerDialog(true);
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // CLEAR_TASK makes the splash replace the whole task, so no signed-in screen remains
        // beneath it.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        start(splash);
        // With the session gone, the splash goes on to the log-in screen.
        assertTrue(next() instanceof LogInActivity);
    }
}
