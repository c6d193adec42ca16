/* Stand-in for Google Play services' analytics (it needs the Play services app): hands out Trackers that log their hits. */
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

    // configResId is the tracker's xml configuration
    public Tracker newTracker(int configResId) {
        // configResId is ignored here; Play services applies the tracker's settings from it.
        return new Tracker();
    }
}
