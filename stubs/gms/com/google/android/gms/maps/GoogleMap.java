// Stand-in for Google Play Services maps (com.google.android.gms.maps); the map renderer is not
// rebuilt here.
// The my-location layer reports the device's last known location; markers are kept in a list.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    /** Satellite pictures with roads and labels. */
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final Context context;
    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private boolean myLocationEnabled = false;
    private boolean locationPosted = false;
    private OnMyLocationChangeListener myLocationChangeListener;

    GoogleMap(Context context) {
        this.context = context;
    }

    /** Turns the my-location layer on or off. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        postLocation();
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
        postLocation();
    }

    /** Nothing is drawn here, so no tap reaches the listener. */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    /** Moves the camera: nothing is drawn here. */
    public void moveCamera(CameraUpdate update) {
    }

    /** Sets the map type: nothing is drawn here. */
    public void setMapType(int mapType) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + markers.size(), options);
        markers.add(marker);
        return marker;
    }

    /** The markers added so far, oldest first. */
    public List<Marker> getMarkers() {
        return markers;
    }

    /**
     * Delivers the last known location to the listener set at the time it runs, posted on the
     * main looper so that it never runs inside a setter.
     */
    private void postLocation() {
        if (!myLocationEnabled || myLocationChangeListener == null || locationPosted)
            return;
        locationPosted = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                locationPosted = false;
                if (!myLocationEnabled)
                    return;
                Location location = lastKnownLocation();
                if (location == null)
                    return;
                if (myLocationChangeListener != null)
                    myLocationChangeListener.onMyLocationChange(location);
            }
        });
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER }) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null)
                return location;
        }
        return null;
    }
}
