// Stand-in for Google Play Services maps (com.google.android.gms.maps.model); the map renderer is
// not rebuilt here.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
