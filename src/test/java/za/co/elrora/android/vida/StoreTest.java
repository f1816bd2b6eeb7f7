/*
 * Covers the store locator, the vouchers, the map and the transaction history for a signed-in
 * user. The helper home registers a number, signs in and runs the background services, then waits
 * for transactions as the sign that loading is done. Tests read lists through rows and texts and
 * compare them with expected text, including an order sorted by a simulated location. The last
 * test makes a cash payment, a voucher redemption and a gift, marks the stored history stale, and
 * checks that a relaunch shows all three.
 */
package za.co.elrora.android.vida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import za.co.elrora.android.vida.model.dto.Gift;
import za.co.elrora.android.vida.model.dto.StoresResponse;
import za.co.elrora.android.vida.ui.activities.MapsActivity;
import za.co.elrora.android.vida.ui.activities.VoucherActivity;
import za.co.elrora.android.vida.ui.views.MapInfoView;

public class StoreTest extends AppDriver {

    /**
     * The full store list as rows() joins it: eight names in alphabetical order, each followed by
     * a newline.
     */
    private static final String ALL = "VIDA BOARDWALK\nVIDA KLOOF STREET\nVIDA MENLYN\nVIDA ROSEBANK\n"
            + "VIDA SANDTON CITY\nVIDA STELLENBOSCH\nVIDA UMHLANGA\nVIDA V&A WATERFRONT\n";

    private Activity home(String number) throws Exception {
        registerOnServer(number, "1357", "Zanele");
        Activity home = signIn(number, "1357");
        runServices();
        waitUntil(() -> app.getUserStore().getTransactions() != null);
        return home;
    }

    private static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    @Test
    public void theStoreListLeadsToTheStoreItsMapAndItsVouchers() throws Exception {
        drawer(home("0821140001"), 6, -1);
        Activity stores = next();
        assertEquals(ALL, rows(list(stores, R.id.store_locator_list_view)));
        // Loading the list is recorded under getStores with the result Network: Success.
        assertEquals("Network: Success", tracked("getStores"));

        // Row 7 is the last of the eight alphabetical rows, the V&A Waterfront store.
        list(stores, R.id.store_locator_list_view).performItemClick(null, 7, 0);
        Activity detail = next();
        assertEquals("V&A WATERFRONT\nShop 6107\nVictoria Wharf\nV&A Waterfront\nCape Town\n8001\nTRADING HOURS\n"
                + "Mon-Sun 07:00-21:00\nCONTACT NUMBER\n021 419 0001\nVIEW VOUCHERS\n", texts(detail.findViewById(android.R.id.content)));
        // The detail's map fragment holds one child view once the map is drawn.
        assertEquals(1, map(detail, R.id.store_detail_map).getChildCount());

        click(detail, R.id.store_detail_map_click);
        Activity maps = next();
        assertTrue(maps instanceof MapsActivity);
        ViewGroup map = map(maps, R.id.map);
        // Tapping the map's first child shows an info view, which find then digs out of the map's
        // view tree.
        map.getChildAt(0).performClick();
        View info = find(map, MapInfoView.class);
        assertEquals("VIDA V&A WATERFRONT", ReflectionHelpers.getField(info, "text"));

        // Viewing vouchers closes the detail and opens VoucherActivity, whose list fills after a
        // load, hence the wait for three rows.
        tapBar(detail, R.id.store_detail_promotions, true);
        assertTrue(detail.isFinishing());
        Activity vouchers = next();
        assertTrue(vouchers instanceof VoucherActivity);
        waitUntil(() -> list(vouchers, R.id.store_locator_list_view).getCount() == 3);
        assertTrue(rows(list(vouchers, R.id.store_locator_list_view)).contains("R20 OFF A SMOOTHIE"));
    }

    private static ViewGroup map(Activity activity, int id) {
        // The view of the fragment with this id; findFragmentById returns null when there is none,
        // and getView then throws.
        return (ViewGroup) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(id).getView();
    }

    private static View find(View view, Class<?> type) {
        // Depth first: each child's subtree is searched before the view itself, so the first match
        // in the earliest branch wins, and a parent is returned only when none of its children
        // match.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(view) ? view : null;
    }

    @Test
    public void aVouchersStoresComeFromTheServerAndTheFilterPicksTheVoucherShown() throws Exception {
        Activity home = home("0821140002");
        shadowOf(home).clickMenuItem(R.id.home_vouchers);
        Activity vouchers = next();
        // Opening voucher row 3, then its store menu item, lists only the stores the server gives
        // for that voucher.
        list(vouchers, R.id.store_locator_list_view).performItemClick(null, 3, 0);
        shadowOf(next()).clickMenuItem(R.id.store);
        Activity stores = next();
        ListView list = list(stores, R.id.store_locator_list_view);
        waitUntil(() -> list.getCount() == 3);
        assertEquals("VIDA MENLYN\nVIDA ROSEBANK\nVIDA SANDTON CITY\n", rows(list));
        list.performItemClick(null, 0, 0);
        // A detail reached from a voucher's store list hides the promotions button.
        assertEquals(View.GONE, next().findViewById(R.id.store_detail_promotions).getVisibility());

        shadowOf(stores).clickMenuItem(R.id.filter);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.store_dialog_search)).setText("smoothie");
        ListView campaigns = (ListView) dialog.findViewById(R.id.store_dialog_list);
        assertEquals("R20 OFF A SMOOTHIE\n", rows(campaigns));
        campaigns.performItemClick(null, 0, 0);
        waitUntil(() -> rows(list).startsWith("VIDA KLOOF STREET\n"));
        assertEquals("VIDA KLOOF STREET\nVIDA STELLENBOSCH\nVIDA V&A WATERFRONT\n", rows(list));

        shadowOf(stores).clickMenuItem(R.id.filter);
        // Declining the filter dialog clears the filter and restores all eight stores.
        answerDialog(false);
        assertEquals(ALL, rows(list));
    }

    @Test
    public void withALocationFixStoresGoNearestFirstWithDistancesAndSearchNameOrAddress() throws Exception {
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(-33.9040);
        here.setLongitude(18.4210);
        // With this network fix, stores sort nearest first with a distance line; the rows show
        // metres under a kilometre, for example 57 m, and kilometres to one decimal otherwise, for
        // example 3.1 km.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        drawer(home("0821140003"), 6, -1);
        Activity stores = next();
        ListView list = list(stores, R.id.store_locator_list_view);
        assertTrue(rows(list).startsWith("VIDA V&A WATERFRONT\n57 m\nVIDA KLOOF STREET\n3.1 km\nVIDA STELLENBOSCH\n40.8 km\n"));

        search(stores, "ROSEBANK");
        assertEquals("VIDA ROSEBANK\n1264.2 km\n", rows(list));
        // The search matches addresses as well as names and ignores case, since the lower-case
        // church street finds one store.
        search(stores, "church street");
        assertEquals("VIDA STELLENBOSCH\n40.8 km\n", rows(list));
        search(stores, "");
        assertEquals(8, list.getCount());

        StoresResponse twins = new Gson().fromJson("{stores: [{name: 'VIDA MENLYN'}, {name: 'VIDA MENLYN'}]}", StoresResponse.class);
        // Two stores with the same name both stay in the alphabetic list.
        assertEquals(2, twins.getAlphabeticStores().size());
    }

    @Test
    public void paymentsVouchersAndGiftsAppearInTheHistoryOnceItsCopyIsStale() throws Exception {
        Activity home = home("0821140004");
        tapBar(home, R.id.home_pay_action, true);
        click(next(), R.id.payment_cash);
        Activity cash = next();
        waitUntil(() -> cash.findViewById(R.id.token_otp_fragment_code) != null
                && !text(cash, R.id.token_otp_fragment_code).isEmpty());
        // The backend's till takes the token and an amount of 400 and must answer S.
        assertEquals("S", backend.till(text(cash, R.id.token_otp_fragment_code), 400));
        waitPolling(() -> cash.findViewById(R.id.success_fragment_amount) != null);
        // A voucher of a Sandton store redeemed at its till.
        assertEquals("R", backend.till(app.getApiManager().getVoucherWicode(4).coupon.wicode, 40));
        // A gift for a friend, paid from the loyalty earned.
        Gift gift = new Gift();
        gift.campaignId = 101;
        gift.quantity = 1;
        gift.mobileNumber = "0821149999";
        // The gift is paid with the LOYALTY tender, and the next call expects 200.
        gift.setTender("LOYALTY");
        assertEquals(200, app.getApiManager().buyGift(null, gift).response.httpCode);

        backend.message("0821140004", "News", "Fresh data", null, null);
        // Marking the stored history stale makes the relaunch fetch it again, so the three new
        // entries can appear.
        stale("TRANSACTIONS");
        launch();
        home = next();
        runServices();
        waitUntil(() -> app.getUserStore().getTransactions().transactions.size() == 3);
        assertEquals(1, app.getUserStore().getMessages().messages.size());
        drawer(home, 7, -1);
        Activity history = next();
        ListView list = list(history, R.id.transaction_history_activity_list);
        // The rows list the gift, the voucher and the cash payment, the reverse of the order they
        // were made; only the cash row's time and date are matched exactly, and it shows R 40.00
        // of loyalty earned on R 400.00.
        assertTrue(rows(list).matches("VIDA LOVE\n[^\n]+\nR 30.00\nVIDA SANDTON CITY\n[^\n]+\nR 22.00\n"
                + "VIDA V&A WATERFRONT\n\\d\\d:\\d\\d \\| \\d\\d/\\d\\d/20\\d\\d\nLoyalty earned: R 40.00\nR 400.00\n"));
        assertEquals(R.drawable.ic_payment_method_loyalty, icon(list, 0));
        assertEquals(R.drawable.ic_payment_method_vouchers, icon(list, 1));
        assertEquals(R.drawable.ic_payment_method_cash, icon(list, 2));

        // A search on the history keeps only rows that match, here the single cash payment.
        search(history, "waterfront");
        assertTrue(rows(list).startsWith("VIDA V&A WATERFRONT\n") && list.getCount() == 1);
    }

    private static int icon(ListView list, int row) {
        // A fresh row view is built with no view to reuse, and the shadow gives the resource id
        // its icon came from.
        ImageView icon = list.getAdapter().getView(row, null, list).findViewById(R.id.transaction_view_icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
