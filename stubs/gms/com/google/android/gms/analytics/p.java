// Stand-in for Google Play Services analytics (com.google.android.gms.analytics), not rebuilt
// here: the event hit builder.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class p {

    private final Map<String, String> hit = new HashMap<String, String>();

    public p() {
        hit.put("&t", "event");
    }

    /** The event's category. */
    public p a(String category) {
        hit.put("&ec", category);
        return this;
    }

    /** The event's action. */
    public p b(String action) {
        hit.put("&ea", action);
        return this;
    }

    /** The event's label. */
    public p c(String label) {
        hit.put("&el", label);
        return this;
    }

    /** The event's value. */
    public p a(long value) {
        hit.put("&ev", Long.toString(value));
        return this;
    }

    public Map<String, String> a() {
        return new HashMap<String, String>(hit);
    }
}
