// Stand-in for Google Play Services maps (com.google.android.gms.maps.model); the map renderer is
// not rebuilt here.
package com.google.android.gms.maps.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
