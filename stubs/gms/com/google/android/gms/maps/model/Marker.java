// Stand-in for Google Play Services maps (com.google.android.gms.maps.model); the map renderer is
// not rebuilt here.
package com.google.android.gms.maps.model;

public class Marker {

    private final String id;
    private final MarkerOptions options;
    private boolean infoWindowShown = false;

    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.options = options;
    }

    /** The marker's id, unique on its map. */
    public String getId() {
        return id;
    }

    /** Shows the marker's info window. */
    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public String getTitle() {
        return options.title;
    }

    public LatLng getPosition() {
        return options.position;
    }
}
