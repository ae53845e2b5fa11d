// Stand-in for Google Play Services analytics (com.google.android.gms.analytics), not rebuilt
// here: the screen-view hit builder.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class s {

    private final Map<String, String> hit = new HashMap<String, String>();
    private int products = 0;

    public s() {
        hit.put("&t", "screenview");
    }

    /** Adds a product to the hit. */
    public s a(com.google.android.gms.analytics.a.a product) {
        products++;
        for (Map.Entry<String, String> e : product.fields.entrySet())
            hit.put("&pr" + products + e.getKey(), e.getValue());
        return this;
    }

    /** Sets the hit's product action. */
    public s a(com.google.android.gms.analytics.a.b action) {
        hit.putAll(action.fields);
        return this;
    }

    public Map<String, String> a() {
        return new HashMap<String, String>(hit);
    }
}
