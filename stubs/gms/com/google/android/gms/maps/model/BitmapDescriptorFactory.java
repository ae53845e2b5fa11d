// Stand-in for Google Play Services maps (com.google.android.gms.maps.model); the map renderer is
// not rebuilt here.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
