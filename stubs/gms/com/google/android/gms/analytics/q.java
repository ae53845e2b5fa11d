// Stand-in for Google Play Services analytics (com.google.android.gms.analytics), not rebuilt
// here: the exception hit builder.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class q {

    private final Map<String, String> hit = new HashMap<String, String>();

    public q() {
        hit.put("&t", "exception");
    }

    /** Whether the exception was fatal. */
    public q a(boolean fatal) {
        hit.put("&exf", fatal ? "1" : "0");
        return this;
    }

    /** The exception's description. */
    public q a(String description) {
        hit.put("&exd", description);
        return this;
    }

    public Map<String, String> a() {
        return new HashMap<String, String>(hit);
    }
}
