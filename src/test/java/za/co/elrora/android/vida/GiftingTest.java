/*
 * Exercises gifting from drawer group 4: choosing a gift on a pager, picking a friend by hand or
 * from contacts, choosing a quantity, and paying with the loyalty balance or with a linked card
 * behind a PIN. Loyalty comes from cash paid at the till through payCash, which waits for the
 * balance to rise, and each test signs in a newly registered number. The Contacts provider is
 * registered only in the first test, just before the chooser is tapped, and it keeps the cursor it
 * last returned in a static field so the test can check that the app closed it. chooseGift runs
 * the plain path through the screens and returns the payment method screen.
 */
package za.co.elrora.android.vida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import za.co.elrora.android.vida.model.dto.VidaToken;
import za.co.elrora.android.vida.ui.activities.GiftPinActivity;
import za.co.elrora.android.vida.ui.activities.HomeActivity;

public class GiftingTest extends AppDriver {

    /** The phone's contacts: one friend with a +27 number. */
    public static class Contacts extends ContentProvider {
        /**
         * Static so the test can reach the cursor the app received after the query returns; each
         * query replaces it.
         */
        static MatrixCursor cursor;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns the same single row, whatever the URI or selection, with only
            // the display name and number columns.
            cursor = new MatrixCursor(new String[] {Phone.DISPLAY_NAME, Phone.NUMBER});
            cursor.addRow(new Object[] {"Nomsa Khumalo", "+27 82 444 0099"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void loyaltyGiftFromTheDrawerReachesTheFriendAndLowersTheBalance() throws Exception {
        registerOnServer("0824440001", "1357", "Ayanda");
        Activity home = signIn("0824440001", "1357");
        drawer(home, 4, -1);
        tapBar(next(), R.id.gifting_activity_action, true);
        // The gifts are not loaded yet, so the action button starts no screen.
        assertNull(shadowOf(app).peekNextStartedActivity());
        // payCash returns a tenth of R2000 as loyalty, which the payment screen later shows as R
        // 200.00.
        payCash(home, 2000);
        waitUntil(() -> app.getUserStore().getGifts() != null);

        drawer(home, 4, -1);
        Activity gifting = next();
        // R30 is also the bold span inside the description.
        assertEquals("R30", text(gifting, R.id.gift_fragment_amount));
        Spanned description = (Spanned) ((TextView) gifting.findViewById(R.id.gift_fragment_description)).getText();
        StyleSpan bold = description.getSpans(0, description.length(), StyleSpan.class)[0];
        assertTrue(description.subSequence(description.getSpanStart(bold), description.getSpanEnd(bold)).toString().equals("R30"));
        ViewPager pager = (ViewPager) gifting.findViewById(R.id.gifting_activity_pager);
        // The pager holds three gifts; item 1 is chosen, which the quantity screen shows as the
        // R75 treat.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1, false);
        tapBar(gifting, R.id.gifting_activity_action, true);

        Activity picker = next();
        // A zero inside the name and a five-digit number are expected to fail their checks, with
        // no screen started.
        type(picker, R.id.friend_picker_activity_name, "N0msa");
        type(picker, R.id.friend_picker_activity_number, "08244");
        tapBar(picker, R.id.friend_picker_activity_action, true);
        assertEquals(app.getString(R.string.err019), ((TextView) picker.findViewById(R.id.friend_picker_activity_name)).getError());
        assertEquals(app.getString(R.string.err021), ((TextView) picker.findViewById(R.id.friend_picker_activity_number)).getError());
        assertNull(shadowOf(app).peekNextStartedActivity());
        // Registers the provider under the contacts authority, so the picked content URI resolves
        // to its one row.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        click(picker, R.id.friend_picker_activity_friend_chooser);
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/7")));
        assertEquals("Nomsa Khumalo", text(picker, R.id.friend_picker_activity_name));
        // The +27 number comes back in local form: +27 82 444 0099 becomes 0824440099.
        assertEquals("0824440099", text(picker, R.id.friend_picker_activity_number));
        assertTrue(Contacts.cursor.isClosed());
        tapBar(picker, R.id.friend_picker_activity_action, true);

        Activity quantity = next();
        assertEquals("Breakfast Treat", text(quantity, R.id.gift_quantity_title));
        assertEquals("R75", text(quantity, R.id.gift_quantity_amount));
        // One treat at R75 totals R 75.00; spinner position 1 is two treats, so the total becomes
        // R 150.00.
        assertEquals("R 75.00", text(quantity, R.id.gift_quantity_total));
        ((Spinner) quantity.findViewById(R.id.gift_quantity_spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("R 150.00", text(quantity, R.id.gift_quantity_total));
        tapBar(quantity, R.id.gift_quantity_action, true);

        Activity method = next();
        // R200 of loyalty covers the R150 gift, so the loyalty option is enabled.
        assertEquals("R 200.00", text(method, R.id.payment_loyalty_balance));
        assertTrue(method.findViewById(R.id.payment_loyalty).isEnabled());
        click(method, R.id.payment_loyalty);
        Activity purchase = next();
        waitUntil(() -> purchase.findViewById(R.id.gift_success_fragment_method) != null);
        assertEquals("LOYALTY", text(purchase, R.id.gift_success_fragment_method));
        assertEquals("R 150.00", text(purchase, R.id.gift_success_fragment_amount));
        assertTrue(backend.outbox().stream().anyMatch(sms -> sms.startsWith("SMS to 0824440099: Ayanda sent you 2 x Breakfast Treat")));
        // The purchase marks cached transactions stale; running the services refreshes them, and
        // the balance becomes 5000, shown on home as R 50.00, which is R200 less R150.
        assertFalse(app.getUserStore().isTransactionsFresh());
        runServices();
        waitUntil(() -> app.getUserStore().getLoyaltyBalance() == 5000 && app.getUserStore().isTransactionsFresh());
        tapBar(purchase, R.id.gift_success_fragment_action, true);
        assertEquals("R 50.00", text(next(), R.id.home_loyalty));
        assertTrue(purchase.isFinishing());
    }

    @Test
    public void cardGiftNeedsALinkedCardAndThePinAndAFailureOffersARetry() throws Exception {
        registerOnServer("0824440002", "1357", "Kagiso");
        Activity home = signIn("0824440002", "1357");
        runServices();
        waitUntil(() -> app.getUserStore().getGifts() != null);

        Activity method = chooseGift(home);
        assertFalse(method.findViewById(R.id.payment_loyalty).isEnabled());
        click(method, R.id.payment_mobile);
        // Confirming the dialog opens the add-card screen, where a card is saved before paying
        // again.
        answerDialog(true);
        saveCard(next());
        click(method, R.id.payment_mobile);
        Activity pin = next();
        assertTrue(pin instanceof GiftPinActivity);
        enterPin(pin, "2468");
        Activity failed = next();
        waitUntil(() -> failed.findViewById(R.id.gift_payment_failed_action) != null);
        // Keeps the current fragment, so the wait can tell when the retry replaces it.
        Object screen = failed.getFragmentManager().findFragmentById(android.R.id.content);
        tapBar(failed, R.id.gift_payment_failed_action, false);
        waitUntil(() -> failed.getFragmentManager().findFragmentById(android.R.id.content) != screen);
        tapBar(failed, R.id.gift_payment_failed_action, true);
        assertTrue(failed.isFinishing());

        // The screen started when the failed screen closed serves as home for a fresh choice.
        click(chooseGift(next()), R.id.payment_mobile);
        enterPin(next(), "1357");
        Activity bought = next();
        waitUntil(() -> bought.findViewById(R.id.gift_success_fragment_method) != null);
        assertEquals("CARD", text(bought, R.id.gift_success_fragment_method));
        // The first gift at quantity one costs R 30.00.
        assertEquals("R 30.00", text(bought, R.id.gift_success_fragment_amount));
    }

    @Test
    public void aBalanceSpentSinceItWasShownEndsInTheInsufficientFundsDialog() throws Exception {
        registerOnServer("0824440003", "1357", "Palesa");
        Activity home = signIn("0824440003", "1357");
        // R500 cash gives R50 of loyalty.
        payCash(home, 500);
        // R40 of the R50 is spent at a till, which the app hears of only on its next refresh.
        VidaToken token = new VidaToken();
        token.transactionType = "PAYMENT";
        token.tenderType = "LOYALTY";
        // Gets a loyalty-payment WiCode straight from the API and has the till take R40 with it;
        // the till is expected to answer S.
        assertEquals("S", backend.till(app.getApiManager().getWiCode(token, null).token.wiCode, 40));

        Activity method = chooseGift(home);
        // The app still holds the old R50, so the loyalty option stays enabled.
        assertTrue(method.findViewById(R.id.payment_loyalty).isEnabled());
        click(method, R.id.payment_loyalty);
        Activity purchase = next();
        assertEquals("You do not have enough funds for this purchase.", dialogMessage());
        answerDialog(true);
        assertTrue(purchase.isFinishing());
        assertTrue(next() instanceof HomeActivity);
    }

    /** From the drawer: the first gift, for a typed-in friend, one of it; gives the payment methods. */
    private Activity chooseGift(Activity home) throws Exception {
        // Goes through the drawer, so the screen passed in must have one.
        drawer(home, 4, -1);
        Activity gifting = next();
        tapBar(gifting, R.id.gifting_activity_action, true);
        Activity picker = next();
        type(picker, R.id.friend_picker_activity_name, "Thabo Mokoena");
        type(picker, R.id.friend_picker_activity_number, "0824440098");
        tapBar(picker, R.id.friend_picker_activity_action, true);
        Activity quantity = next();
        tapBar(quantity, R.id.gift_quantity_action, true);
        return next();
    }
}
