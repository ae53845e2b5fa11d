// Stand-in for Google Play Services maps (com.google.android.gms.maps); the map renderer is not
// rebuilt here.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
