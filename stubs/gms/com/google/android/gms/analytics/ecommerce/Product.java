// Stand-in for Google Play Services analytics (com.google.android.gms.analytics), not rebuilt
// here: an e-commerce product, added to a hit by HitBuilders.ScreenViewBuilder.addProduct.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class Product {

    /** The product's fields, keyed by the suffix each takes after "&prN". */
    public final Map<String, String> fields = new HashMap<String, String>();

    /** The product's id. */
    public Product setId(String id) {
        fields.put("id", id);
        return this;
    }

    /** The product's name. */
    public Product setName(String name) {
        fields.put("nm", name);
        return this;
    }

    /** The product's price. */
    public Product setPrice(double price) {
        fields.put("pr", Double.toString(price));
        return this;
    }

    /** The quantity bought. */
    public Product setQuantity(int quantity) {
        fields.put("qt", Integer.toString(quantity));
        return this;
    }
}
