package za.co.elrora.android.vida;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import com.google.android.gms.analytics.Tracker;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.backend.VidaBackend;
import za.co.elrora.android.vida.model.VidaApplication;
import za.co.elrora.android.vida.model.dto.Card;
import za.co.elrora.android.vida.model.dto.User;
import za.co.elrora.android.vida.ui.activities.WalkThroughActivity;
import za.co.elrora.androidutils.ResourceIds;

/**
 * Drives the app the way a user does: from the launcher, following each screen the app starts,
 * against the stand-in backend on the port that api_endpoint names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {

    protected static VidaBackend backend;
    protected VidaApplication app;

    @Before
    public void startBackend() throws Exception {
        app = (VidaApplication) RuntimeEnvironment.getApplication();
        if (backend == null) {
            backend = VidaBackend.start(Uri.parse(app.getString(R.string.api_endpoint)).getPort());
        }
    }

    /** A user who signed up on another phone: registered and verified on the server. */
    protected void registerOnServer(String number, String pin, String name) {
        User user = new User();
        user.name = name;
        user.surname = "Dlamini";
        user.email = name.toLowerCase() + "@example.com";
        user.mobileNumber = number;
        user.password = pin;
        app.getApiManager().register(user);
        app.getApiManager().getOtp(user, backend.lastCode(number));
    }

    /** From the launcher through the walk-through and the login screen to home. */
    protected Activity signIn(String number, String pin) throws Exception {
        Activity login = toLogin();
        submitLogin(login, number, pin);
        return next();
    }

    protected void submitLogin(Activity login, String number, String pin) {
        type(login, R.id.login_identifier, number);
        type(login, R.id.login_password, pin);
        login.findViewById(R.id.login_password).requestFocus();
        click(login, R.id.login_action);
    }

    /** Taps an entry of the navigation drawer: a group, or a child of group 0 or 8. */
    protected void drawer(Activity activity, int group, int child) {
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.left_drawer);
        long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child);
        if (child >= 0) {
            list.expandGroup(group);
        }
        list.performItemClick(null, list.getFlatListPosition(packed), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the dialog on screen with its positive or negative button. */
    protected void answerDialog(boolean positive) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(positive ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that the manifest names as the launcher. */
    protected Activity launch() throws Exception {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @SuppressWarnings("unchecked")
    protected Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the next screen the app starts and opens it. */
    protected Activity next() throws Exception {
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return start(shadowOf(app).getNextStartedActivity());
    }

    /** Runs the services the app has started, as the system would. */
    @SuppressWarnings("unchecked")
    protected void runServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    protected void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the left or right button of a BottomButtonView. */
    protected void tapBar(Activity activity, int barId, boolean left) {
        View bar = activity.findViewById(barId);
        assertNotNull(bar);
        bar.findViewById(left ? ResourceIds.ViewIds.left_button_id : ResourceIds.ViewIds.right_button_id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** All the texts a screen shows, one a line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** From the launcher to the login screen, through the walk-through the first time. */
    protected Activity toLogin() throws Exception {
        launch();
        Activity first = next();
        if (!(first instanceof WalkThroughActivity)) {
            return first;
        }
        tapBar(first, R.id.walk_through_fragment_action, true);
        return next();
    }

    /** Taps a PIN on the PIN pad on screen. */
    protected void enterPin(Activity activity, String pin) {
        int[] keys = {R.id.pin0, R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4, R.id.pin5, R.id.pin6, R.id.pin7, R.id.pin8, R.id.pin9};
        for (char c : pin.toCharArray()) {
            click(activity, keys[c - '0']);
        }
    }

    /** Types an SMS code on the code screen and taps its button. */
    protected void enterCode(Activity activity, String code) {
        type(activity, R.id.otp_edit_text, code);
        tapBar(activity, R.id.otp_fragment_action, true);
    }

    protected void back(Activity activity) {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills AddCardActivity with a valid card and saves it; the screen closes once it is stored. */
    protected void saveCard(Activity add) throws Exception {
        type(add, R.id.add_card_name, "Thandi Dlamini");
        type(add, R.id.add_card_number, "4111222233334444");
        type(add, R.id.add_card_expiry, "07/29");
        type(add, R.id.add_card_cvv, "123");
        tapBar(add, R.id.add_card_action, true);
        waitUntil(add::isFinishing);
    }

    /** The till takes the WiCode on screen for an amount; waits until the screen shows the outcome. */
    protected String till(Activity screen, double rands) throws Exception {
        waitUntil(() -> screen.findViewById(R.id.token_otp_fragment_code).getVisibility() == View.VISIBLE);
        String state = backend.till(text(screen, R.id.token_otp_fragment_code), rands);
        waitPolling(() -> screen.findViewById(R.id.token_otp_fragment_code) == null);
        return state;
    }

    /** Pays cash from home at the till (a tenth comes back as loyalty) and closes the receipt. */
    protected void payCash(Activity home, double rands) throws Exception {
        int balance = app.getUserStore().getLoyaltyBalance();
        tapBar(home, R.id.home_pay_action, true);
        click(next(), R.id.payment_cash);
        Activity cash = next();
        till(cash, rands);
        tapBar(cash, R.id.success_fragment_action, true);
        runServices();
        waitUntil(() -> app.getUserStore().getLoyaltyBalance() > balance);
    }

    /** Waits for an alert (not a progress dialog) on screen and gives its message. */
    protected String dialogMessage() throws Exception {
        waitUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && !(d instanceof ProgressDialog);
        });
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** LocalBroadcastManager outlives the test's app: drop it with the receivers of screens left open. */
    @After
    public void dropReceivers() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /** The server restarts and forgets its sessions. */
    protected void restartBackend() throws Exception {
        int port = backend.port();
        backend.stop();
        backend = VidaBackend.start(port);
    }

    /** Links a card on this device, encrypted with the key the server issues. */
    protected void linkCard(String name) throws Exception {
        app.getApiManager().getKey();
        Card card = new Card();
        card.name = name;
        card.cardNumber = "4111222233334444";
        card.expiry = "12/30";
        card.cvv = "123";
        app.getUserStore().saveCard(card);
    }

    /** Frees the port for the next class, which may run in another sandbox (e.g. native graphics). */
    @AfterClass
    public static void stopBackend() {
        if (backend != null) {
            backend.stop();
            backend = null;
        }
    }

    /** Types a query into the SearchView of the screen's options menu. */
    protected void search(Activity activity, String query) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.search).getActionView()).setQuery(query, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits while a screen polls the server every two seconds, e.g. for the till's result. */
    protected void waitPolling(Callable<Boolean> condition) throws Exception {
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return condition.call();
        });
    }

    /** The system resumes a screen that comes back to the front. */
    protected void resume(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of every row the list's adapter gives, one row after another. */
    protected static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            out.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return out.toString();
    }

    /** Makes the user's cached data of one kind (MESSAGES, TRANSACTIONS...) stale, as time does. */
    protected void stale(String kind) {
        app.getSharedPreferences("CURRENT_USER", 0).edit().putLong(app.getUserStore().getUserName() + kind + "TIMESTAMP", 0).commit();
    }

    /** The analytics category ("Network: Success" or "Network: Failed") of an API call's latest hit. */
    protected String tracked(String action) {
        Map<VidaApplication.TrackerType, Tracker> trackers = ReflectionHelpers.getField(app, "trackers");
        String category = null;
        for (Map<String, String> hit : new ArrayList<>(trackers.get(VidaApplication.TrackerType.VIDA_TRACKER).hits)) {
            if (action.equals(hit.get("action"))) {
                category = hit.get("category");
            }
        }
        return category;
    }
}
