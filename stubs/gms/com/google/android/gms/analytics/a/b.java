// Stand-in for Google Play Services analytics (com.google.android.gms.analytics), not rebuilt
// here: an e-commerce product action, set on a hit by s.a(b).
package com.google.android.gms.analytics.a;

import java.util.HashMap;
import java.util.Map;

public class b {

    /** The action's hit fields. */
    public final Map<String, String> fields = new HashMap<String, String>();

    /** The action, e.g. "purchase". */
    public b(String action) {
        fields.put("&pa", action);
    }

    /** The transaction id. */
    public b a(String transactionId) {
        fields.put("&ti", transactionId);
        return this;
    }

    /** The transaction's tax. */
    public b a(double tax) {
        fields.put("&tt", Double.toString(tax));
        return this;
    }

    /** The transaction's shipping. */
    public b b(double shipping) {
        fields.put("&ts", Double.toString(shipping));
        return this;
    }
}
