// Stand-in for Google Play Services maps (com.google.android.gms.maps.model); the map renderer is
// not rebuilt here.
package com.google.android.gms.maps.model;

public class MarkerOptions {

    LatLng position;
    String title;
    String snippet;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /** The title, shown in the info window. */
    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    /** The snippet, shown under the title. */
    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
