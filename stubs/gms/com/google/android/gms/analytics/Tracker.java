// Stand-in for Google Play Services analytics (com.google.android.gms.analytics); the analytics
// service is not rebuilt here: a hit is written to the log instead of being sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private String screenName;

    /** Sets the screen name that the following hits carry. */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Sends a hit: logged under the tag "Analytics". */
    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(hit);
        if (screenName != null)
            sent.put("&cd", screenName);
        Log.i("Analytics", sent.toString());
    }
}
