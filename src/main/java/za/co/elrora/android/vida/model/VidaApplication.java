/*
 * Application object holding app-wide services. It creates one ApiManager and one UserSessionStore
 * on first use, caches one analytics Tracker per TrackerType, and keeps the location from a single
 * network fix asked for at start-up. It also turns server timestamps into short display strings.
 * It builds two error dialogs whose OK buttons leave the current screen: to the splash screen for
 * an expired session and home for insufficient funds.
 */
package za.co.elrora.android.vida.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import za.co.elrora.android.vida.R;
import za.co.elrora.android.vida.ui.activities.HomeActivity;
import za.co.elrora.android.vida.ui.activities.SplashActivity;
import za.co.elrora.androidutils.DimensionUtils;
import za.co.elrora.android.vida.util.ErrorLogger;

public class VidaApplication extends Application {

    private ApiManager apiManager;
    /**
     * Created on the first getUserStore call; UserSessionStore keeps a reference back to this
     * application for its preferences and files.
     */
    private UserSessionStore userStore;

    /**
     * Null until the start-up request delivers a fix; written by the listener and read by
     * hasLocation and getLastLocation.
     */
    private Location lastLocation;

    public enum TrackerType {
        VIDA_TRACKER, INTERNAL_TRACKER
    }

    /**
     * Filled lazily by getTracker, which is synchronized so two callers cannot build trackers for
     * the same type at once.
     */
    HashMap<TrackerType, Tracker> trackers = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                lastLocation = location;
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {
            }

            @Override
            public void onProviderEnabled(String s) {

            }

            @Override
            public void onProviderDisabled(String s) {
            }
        };

        // Only one network-provider fix is requested, so later movement never updates
        // lastLocation.
        manager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, listener, null);
    }

    synchronized Tracker getTracker(TrackerType trackerType) {
        // The first request for each type builds a Tracker from that type's XML config and caches
        // it; later requests return the cached one. Opt-out is set on the shared GoogleAnalytics
        // instance each time a tracker is built.
        if (!trackers.containsKey(trackerType)) {
            GoogleAnalytics instance = GoogleAnalytics.getInstance(this);
            instance.getLogger().setLogLevel(0);
            instance.setAppOptOut(DimensionUtils.isAnalyticsDisabled(this));
            Tracker tracker;
            if (trackerType == TrackerType.VIDA_TRACKER) {
                tracker = instance.newTracker(R.xml.vida_tracker);
            } else {
                tracker = instance.newTracker(R.xml.internal_tracker);
            }
            trackers.put(trackerType, tracker);
        }

        return trackers.get(trackerType);
    }

    public ApiManager getApiManager() {
        if (apiManager == null) {
            apiManager = new ApiManager(this);
        }
        return apiManager;
    }

    public UserSessionStore getUserStore() {
        if (userStore == null) {
            userStore = new UserSessionStore(this);
        }
        return userStore;
    }

    public String formatTimestamp(String timestamp) {
        try {
            // The pattern needs a numeric zone such as +0200. Any other form throws
            // ParseException, which is logged, and the input string is returned unchanged.
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(timestamp);
            String returnTimestamp;
            // today keeps today's date with the hour and minute set to 0. Times since then show
            // HH:mm, and earlier times within the last year show day and month (dd MMM).
            Date today = new Date(System.currentTimeMillis());
            today.setHours(0);
            today.setMinutes(0);
            Date thisYear = new Date(System.currentTimeMillis());
            // Despite its name, thisYear is now minus one year; anything older gets the full
            // dd/MM/yyyy date.
            thisYear.setYear(thisYear.getYear() - 1);
            if (thisYear.after(date))
                returnTimestamp = new SimpleDateFormat("dd/MM/yyyy").format(date);
            else if (today.after(date))
                returnTimestamp = new SimpleDateFormat("dd MMM").format(date);
            else
                returnTimestamp = new SimpleDateFormat("HH:mm").format(date);
            return returnTimestamp;
        } catch (ParseException e) {
            ErrorLogger.log(this, "VidaApplication", e.getMessage(), e);
        }
        return timestamp;
    }

    public boolean hasLocation() {
        return lastLocation != null;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public AlertDialog createSessionExpiredDialog(final Context context) {
        return new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(R.string.error)
                .setMessage(getString(R.string.session_expired))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(context, SplashActivity.class);
                        // The dialog starts the activity through the application context, which
                        // needs FLAG_ACTIVITY_NEW_TASK. CLEAR_TASK then drops the existing back
                        // stack, so the splash screen is left as the only screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                }).create();
    }

    /**
     * Tells the user there are not enough funds for the purchase; OK closes the purchase screen and
     * goes home, as its other ways out do (the screens before it are finished).
     */
    public AlertDialog createInsufficientFundsDialog(final Activity activity) {
        return new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(R.string.error)
                .setMessage(getString(R.string.insufficient_funds))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Started from the activity itself, so no NEW_TASK flag is needed, unlike
                        // in the session-expired dialog.
                        activity.startActivity(new Intent(activity, HomeActivity.class));
                        activity.finish();
                    }
                }).create();
    }
}
