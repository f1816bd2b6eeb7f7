package za.co.elrora.android.vida;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.backend.VidaBackend;
import za.co.elrora.android.vida.model.VidaApplication;
import za.co.elrora.android.vida.model.dto.User;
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
        app.getTrackerHelper().register(user);
        app.getTrackerHelper().getOtp(user, backend.lastCode(number));
    }

    /** From the launcher through the walk-through and the login screen to home. */
    protected Activity signIn(String number, String pin) throws Exception {
        launch();
        Activity walkThrough = next();
        tapBar(walkThrough, R.id.walk_through_fragment_action, true);
        Activity login = next();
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

    /** LocalBroadcastManager keeps one instance a process: drop the last test's, with its receivers. */
    @Before
    public void dropLastTestsReceivers() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }
}
