// Stand-in for Google Play Services maps (com.google.android.gms.maps); the map renderer is not
// rebuilt here.
package com.google.android.gms.maps;

import android.location.Location;

/** Listener for the my-location layer's location; set with GoogleMap.a(g). */
public interface g {

    void a(Location location);
}
