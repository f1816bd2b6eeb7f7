/*
 * Stand-in for Google Play services Analytics' Tracker (not served here). Hits are kept in a list
 * instead of being sent; none are kept while the app is opted out.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {

    public final List<Map<String, String>> hits = new ArrayList<>();

    private final GoogleAnalytics analytics;
    final int configResId;

    Tracker(GoogleAnalytics analytics, int configResId) {
        this.analytics = analytics;
        this.configResId = configResId;
    }

    public void send(Map<String, String> hit) {
        if (!analytics.optOut) {
            hits.add(hit);
        }
    }
}
