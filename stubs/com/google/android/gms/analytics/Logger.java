/*
 * Stand-in for the logger Google Play services Analytics' GoogleAnalytics.getLogger() returns
 * (not served here).
 */
package com.google.android.gms.analytics;

public class Logger {

    private int logLevel;

    public void setLogLevel(int level) {
        logLevel = level;
    }
}
