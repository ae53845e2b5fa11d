// Stand-in for Google Play Services analytics (com.google.android.gms.analytics); the analytics
// service is not rebuilt here: trackers only log their hits.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    /** The tracker settings resource is not read; every tracker only logs. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
