// Stand-in for Google Play Services analytics (com.google.android.gms.analytics), not rebuilt
// here: an e-commerce product action, set on a hit by HitBuilders.ScreenViewBuilder.setProductAction.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class ProductAction {

    /** The action's hit fields. */
    public final Map<String, String> fields = new HashMap<String, String>();

    /** The action, e.g. "purchase". */
    public ProductAction(String action) {
        fields.put("&pa", action);
    }

    /** The transaction id. */
    public ProductAction setTransactionId(String transactionId) {
        fields.put("&ti", transactionId);
        return this;
    }

    /** The transaction's tax. */
    public ProductAction setTransactionTax(double tax) {
        fields.put("&tt", Double.toString(tax));
        return this;
    }

    /** The transaction's shipping. */
    public ProductAction setTransactionShipping(double shipping) {
        fields.put("&ts", Double.toString(shipping));
        return this;
    }
}
