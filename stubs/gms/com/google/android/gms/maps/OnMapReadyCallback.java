// Stand-in for Google Play Services maps (com.google.android.gms.maps); the map renderer is not
// rebuilt here.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap map);
}
