// Stand-in for Google Play Services analytics (com.google.android.gms.analytics), not rebuilt
// here: the hit builders, each building the fields of one hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

public class HitBuilders {

    /** What every hit builder has: the hit's fields, starting with its type. */
    public static class HitBuilder {

        protected final Map<String, String> hit = new HashMap<String, String>();

        HitBuilder(String type) {
            hit.put("&t", type);
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(hit);
        }
    }

    /** The screen-view hit builder. */
    public static class ScreenViewBuilder extends HitBuilder {

        private int products = 0;

        public ScreenViewBuilder() {
            super("screenview");
        }

        /** Adds a product to the hit. */
        public ScreenViewBuilder addProduct(Product product) {
            products++;
            for (Map.Entry<String, String> e : product.fields.entrySet())
                hit.put("&pr" + products + e.getKey(), e.getValue());
            return this;
        }

        /** Sets the hit's product action. */
        public ScreenViewBuilder setProductAction(ProductAction action) {
            hit.putAll(action.fields);
            return this;
        }
    }

    /** The exception hit builder. */
    public static class ExceptionBuilder extends HitBuilder {

        public ExceptionBuilder() {
            super("exception");
        }

        /** Whether the exception was fatal. */
        public ExceptionBuilder setFatal(boolean fatal) {
            hit.put("&exf", fatal ? "1" : "0");
            return this;
        }

        /** The exception's description. */
        public ExceptionBuilder setDescription(String description) {
            hit.put("&exd", description);
            return this;
        }
    }

    /** The event hit builder. */
    public static class EventBuilder extends HitBuilder {

        public EventBuilder() {
            super("event");
        }

        /** The event's category. */
        public EventBuilder setCategory(String category) {
            hit.put("&ec", category);
            return this;
        }

        /** The event's action. */
        public EventBuilder setAction(String action) {
            hit.put("&ea", action);
            return this;
        }

        /** The event's label. */
        public EventBuilder setLabel(String label) {
            hit.put("&el", label);
            return this;
        }

        /** The event's value. */
        public EventBuilder setValue(long value) {
            hit.put("&ev", Long.toString(value));
            return this;
        }
    }
}
