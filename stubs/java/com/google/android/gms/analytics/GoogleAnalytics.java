// Stand-in for Google Play services analytics' GoogleAnalytics: makes Trackers that log their hits.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** The trackers only log their hits, so the config is not read. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
