// Stand-in for Google Play Services maps (com.google.android.gms.maps); the map renderer is not
// rebuilt here.
package com.google.android.gms.maps;

public class UiSettings {

    /** Zoom controls: nothing is drawn here. */
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
