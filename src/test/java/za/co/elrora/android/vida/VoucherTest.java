/*
 * Drives the voucher screens end to end through AppDriver. Each test registers a user on the test
 * backend, signs in, and runs the app's services so the user store fills with campaigns. It then
 * opens the voucher list from the home menu. The helpers vouchers and redeem chain those steps in
 * that order. The backend's till and decline calls act as the cashier and return a status letter,
 * which the tests compare: "R" after a sale and "D" after a decline.
 */
package za.co.elrora.android.vida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

public class VoucherTest extends AppDriver {

    /** Signs in, lets the data service fetch the campaigns and opens them from home's icon. */
    private Activity vouchers(String number) throws Exception {
        // Each test uses its own phone number, so each one gets a fresh user on the backend with
        // no coupons issued yet.
        registerOnServer(number, "1357", "Zanele");
        Activity home = signIn(number, "1357");
        runServices();
        // Opening the list before the store holds campaigns shows the empty view instead, as the
        // second test checks.
        waitUntil(() -> app.getUserStore().getVouchers() != null);
        shadowOf(home).clickMenuItem(R.id.home_vouchers);
        return next();
    }

    private static ListView list(Activity vouchers) {
        return (ListView) vouchers.findViewById(R.id.store_locator_list_view);
    }

    /** Opens a campaign, taps redeem, and returns the WiCode screen once it shows a code. */
    private Activity redeem(Activity vouchers, int row) throws Exception {
        // Row positions start at zero and follow the campaign order the tests assert: row 2 is R20
        // OFF A SMOOTHIE.
        list(vouchers).performItemClick(null, row, 0);
        tapBar(next(), R.id.voucher_detail_redeem, true);
        Activity wiCode = next();
        // The code view can be missing or empty while the coupon is fetched. The null check runs
        // first, so text() is only read from a view that exists.
        waitUntil(() -> wiCode.findViewById(R.id.token_otp_fragment_code) != null
                && !text(wiCode, R.id.token_otp_fragment_code).isEmpty());
        return wiCode;
    }

    @Test
    public void redeemAVoucherFromTheListAtTheTillAndItsCountFalls() throws Exception {
        registerOnServer("0821120001", "1357", "Zanele");
        Activity home = signIn("0821120001", "1357");
        // A cappuccino coupon taken on an earlier visit and not used yet.
        app.getApiManager().getVoucherWicode(1);
        runServices();
        waitUntil(() -> app.getUserStore().getVouchers() != null);
        shadowOf(home).clickMenuItem(R.id.home_vouchers);
        Activity vouchers = next();
        assertEquals("1", count(vouchers, 0));
        list(vouchers).performItemClick(null, 0, 0);
        Activity detail = next();
        // (?s) lets the final .* span the remaining lines. The expiry date is matched only by its
        // shape.
        assertTrue(texts(detail.getWindow().getDecorView()).matches(
                "(?s)FREE CAPPUCCINO\nValid until \\d\\d/\\d\\d/20\\d\\d\nONE FREE REGULAR CAPPUCCINO\nREDEEM\n.*"));

        tapBar(detail, R.id.voucher_detail_redeem, true);
        assertTrue(detail.isFinishing());
        Activity wiCode = next();
        // A shown code has six characters, so a shorter text means it is still loading.
        waitUntil(() -> text(wiCode, R.id.token_otp_fragment_code).length() == 6);
        assertEquals("R", backend.till(text(wiCode, R.id.token_otp_fragment_code), 40));
        // The success view appears only once the app learns of the till's result, so the
        // assertions below must wait for it.
        waitPolling(() -> wiCode.findViewById(R.id.success_fragment_amount) != null);

        assertEquals("R 28.00", text(wiCode, R.id.success_fragment_amount));
        assertEquals("VIDA V&A WATERFRONT", text(wiCode, R.id.success_fragment_store));
        tapBar(wiCode, R.id.gift_success_fragment_action, true);
        assertTrue(wiCode.isFinishing());

        runServices();
        // After the sale the refreshed campaign reports 0 coupons issued, and the list then hides
        // its count, so count gives "".
        waitUntil(() -> app.getUserStore().getVouchers().campaigns.get(0).totalCouponsIssued == 0);
        shadowOf(home).clickMenuItem(R.id.home_vouchers);
        assertEquals("", count(next(), 0));
    }

    /** The number of coupons the voucher list shows on a row, or "" when it shows none. */
    private static String count(Activity vouchers, int row) {
        // The row is built straight from the adapter with no recycled view, so it reflects the
        // current data even if the ListView was never laid out.
        TextView count = list(vouchers).getAdapter().getView(row, null, list(vouchers)).findViewById(R.id.voucher_count);
        // A hidden count reads as "" rather than as whatever stale text the view still holds.
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    @Test
    public void campaignsShowNewUntilTheListHasBeenSeenAndNoneSaysSo() throws Exception {
        registerOnServer("0821120002", "1357", "Sipho");
        Activity home = signIn("0821120002", "1357");
        shadowOf(home).clickMenuItem(R.id.home_vouchers);
        Activity vouchers = next();
        // Services have not run yet, so the store has no campaigns and the empty view is shown.
        assertEquals(View.VISIBLE, vouchers.findViewById(R.id.store_locator_empty_view).getVisibility());
        assertEquals("No vouchers found.", text(vouchers, R.id.store_locator_empty_view));

        runServices();
        waitUntil(() -> app.getUserStore().getVouchers() != null);
        // Pausing and resuming makes the screen show the campaigns that arrived after it opened.
        pause(vouchers);
        resume(vouchers);
        assertTrue(rows(list(vouchers)).matches("FREE CAPPUCCINO\nValid until ../../....\nNEW\nHALF-PRICE MUFFIN\n.*\nNEW\n"
                + "R20 OFF A SMOOTHIE\n.*\nNEW\nESPRESSO TWO FOR ONE\n.*\nNEW\n"));
        // One per campaign not yet seen: all four are new here.
        assertEquals("4", voucherBadge(vouchers));

        pause(vouchers);
        // Pausing the list marks the campaigns it showed as seen. That clears the badge and,
        // below, leaves 4 entries in the seen set.
        assertEquals("", voucherBadge(vouchers));
        resume(vouchers);
        assertTrue(!rows(list(vouchers)).contains("NEW"));
        pause(vouchers);
        assertEquals(4, app.getUserStore().getSeenVouchers().size());
        // Group 2 is the same drawer entry that voucherBadge reads.
        drawer(vouchers, 2, -1);
        Activity again = next();
        assertEquals(4, list(again).getCount());
        assertTrue(!rows(list(again)).contains("NEW"));
    }

    /** The system pauses a screen when another covers it or it closes. */
    private static void pause(Activity activity) {
        // Only onPause runs, without the rest of the lifecycle, so the test decides exactly when
        // the seen state is saved.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
    }

    /** The new-voucher count the drawer shows beside "Vouchers". */
    private static String voucherBadge(Activity activity) {
        ExpandableListView drawer = (ExpandableListView) activity.findViewById(R.id.left_drawer);
        // The group view is built with no convertView, so it reflects the adapter's current count.
        TextView count = drawer.getExpandableListAdapter().getGroupView(2, false, null, drawer).findViewById(R.id.drawer_item_group_count);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    @Test
    public void aStoreFilterFetchesThatStoresCampaignsAndClearBringsAllBack() throws Exception {
        Activity vouchers = vouchers("0821120003");
        shadowOf(vouchers).clickMenuItem(R.id.filter);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.store_dialog_search)).setText("stell");
        ListView stores = (ListView) dialog.findViewById(R.id.store_dialog_list);
        assertEquals(1, stores.getCount());
        stores.performItemClick(null, 0, 0);
        // Picking the store makes the app fetch only that store's campaigns. The wait is for the
        // list to shrink from 4 rows to 3.
        waitUntil(() -> list(vouchers).getCount() == 3);
        assertTrue(rows(list(vouchers)).matches("(?s)FREE CAPPUCCINO\n.*HALF-PRICE MUFFIN\n.*R20 OFF A SMOOTHIE\n.*"));

        list(vouchers).performItemClick(null, 2, 0);
        Activity detail = next();
        RoboMenu menu = new RoboMenu(detail);
        detail.onCreateOptionsMenu(menu);
        // A detail opened from a store-filtered list offers no store menu item.
        assertNull(menu.findItem(R.id.store));

        shadowOf(vouchers).clickMenuItem(R.id.filter);
        answerDialog(false);
        // Answering the filter dialog negatively clears the filter, so all 4 campaigns return.
        assertEquals(4, list(vouchers).getCount());
    }

    @Test
    public void anUnredeemedOrDeclinedCouponIsReusedAndTheServersLimitEndsInTheErrorDialog() throws Exception {
        Activity vouchers = vouchers("0821120004");
        Activity first = redeem(vouchers, 2);
        String code = text(first, R.id.token_otp_fragment_code);
        // Leaving the code screen without a sale leaves the coupon unredeemed.
        tapBar(first, R.id.token_otp_fragment_action, true);
        assertTrue(first.isFinishing());

        Activity again = redeem(vouchers, 2);
        // The same code comes back, so the unredeemed coupon is reused and no new one is issued.
        assertEquals(code, text(again, R.id.token_otp_fragment_code));
        // The cashier cancels the sale; the retry shows the same coupon for the till again.
        assertEquals("D", backend.decline(code));
        waitPolling(() -> again.findViewById(R.id.gift_payment_failed_action) != null);
        tapBar(again, R.id.gift_payment_failed_action, false);
        waitUntil(() -> again.findViewById(R.id.token_otp_fragment_code).getVisibility() == View.VISIBLE);
        // The failure view is gone once the retry shows the code again.
        assertNull(again.findViewById(R.id.gift_payment_failed_action));
        assertEquals(code, text(again, R.id.token_otp_fragment_code));
        // A sale of 50 with the smoothie coupon ends with R 20.00 shown on the success screen.
        assertEquals("R", backend.till(code, 50));
        waitPolling(() -> again.findViewById(R.id.success_fragment_amount) != null);
        assertEquals("R 20.00", text(again, R.id.success_fragment_amount));

        // One smoothie voucher a user: the redeemed coupon is not reused and no new one is issued.
        list(vouchers).performItemClick(null, 2, 0);
        tapBar(next(), R.id.voucher_detail_redeem, true);
        Activity refused = next();
        // The refusal comes from the server after the screen opens, so the test waits for the
        // dialog to show.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("No more of these vouchers can be issued to you",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answerDialog(true);
        assertTrue(refused.isFinishing());
    }
}
