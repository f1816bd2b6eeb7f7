/*
 * Stand-in for Google Play services Analytics' GoogleAnalytics (not served here). It sends
 * nothing; its trackers keep their hits.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Logger logger = new Logger();
    boolean optOut;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    public void setAppOptOut(boolean optOut) {
        this.optOut = optOut;
    }

    /**
     * @param configResId the tracker's xml configuration, kept but not read
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(this, configResId);
    }
}
