/*
 * Shows one property on a map, with buttons to dial it or get driving directions. setupViews
 * rebuilds the PropertyInfo that PropertyDetails serialized under "property", wires the buttons
 * and requests the map asynchronously. onMapReady enables the location layer and registers this
 * activity as listener. The first location fix then centres the camera on the property and drops
 * its marker, after which the listener is removed.
 */
package com.pridevo.android.location;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pridevo.android.R;
import com.pridevo.android.activity.LocationActivity;

public class PropertyMapit extends LocationActivity implements GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMyLocationChangeListener, OnMapReadyCallback {

    private PropertyInfo propertyData = null;
    /**
     * Null until onMapReady stores the map; onMyLocationChange is registered only there.
     */
    private GoogleMap googleMap = null;

    private void setupViews() {
        LinearLayout titleWrapper = (LinearLayout) findViewById(R.id.navigationWidget_ref);
        setHeaderView(titleWrapper);

        setTitleResource(R.string.title_mapit);

        Bundle extras = getIntent().getExtras();
        propertyData = new PropertyInfo();
        PropertyInfo.deserialize(propertyData, extras.getString("property"));

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called back with the map later, so nothing here may touch googleMap.
        mapFragment.getMapAsync(this);

        if (propertyData.getBrand().equals("SS"))
            getResources().getDrawable(R.drawable.map_pin_studio6);
        else
            getResources().getDrawable(R.drawable.map_pin);

        Button phone = (Button) findViewById(R.id.button_mapit_phone);
        phone.setText(propertyData.getPhone());
        phone.setOnClickListener(new MapitClickListener(this));

        Button directions = (Button) findViewById(R.id.button_mapit_directions);
        directions.setOnClickListener(new MapitActionClickListener(this));
    }

    public void dialPhone()
    {
        // ACTION_DIAL only fills the dialer; if no app handles it, startActivity throws and the
        // catch shows a toast.
        Intent phone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + propertyData.getPhone()));
        try
        {
            startActivity(phone);
        } catch (Exception e) {
            Toast.makeText(this, "No app was found on this device to make a phone call.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onMyLocationChange(Location location) {
        // The camera centres on the property, not on the device's fix; the fix only signals that
        // the map is live. Removing the listener right away means the camera move and marker
        // happen once, on the first non-null location.
        if (location != null) {
            LatLng myCoordinates = new LatLng(propertyData.getLatitude(), propertyData.getLongitude());
            CameraPosition pos = new CameraPosition.Builder().target(myCoordinates).zoom(17.0F).build();
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(pos));
            googleMap.setOnMyLocationChangeListener(null);

            // Add pin for the property
            BitmapDescriptor bdf = null;
            // Only brand "STD" gets the alternative pin; any other brand gets the default one.
            if (propertyData.getBrand().equals("STD"))
                bdf = BitmapDescriptorFactory.fromResource(R.drawable.map_pin_studio6_default);
            else
                bdf = BitmapDescriptorFactory.fromResource(R.drawable.map_pin_default);
            googleMap.addMarker(new MarkerOptions()
                    .position(myCoordinates)
                    .title(propertyData.getDisplayName()).icon(bdf)
                    .snippet(propertyData.getPhoneLabel())).showInfoWindow();
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Turning on the location layer is what makes onMyLocationChange fire.
        map.setMyLocationEnabled(true);
        map.setOnMyLocationChangeListener(this);
        map.setOnMarkerClickListener(this);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        googleMap = map;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        marker.showInfoWindow();
        // Returning true consumes the click, so the map's default handling is skipped and only the
        // info window opens.
        return true;
    }

    public void openDirections() {
        try {
            // For latitude 40.5 and longitude -74.2 this gives google.navigation:q=40.5,-74.2, a
            // turn-by-turn request.
            Uri gmmIntentUri = Uri.parse("google.navigation:q="+propertyData.getLatitude()+","+propertyData.getLongitude());
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // With the package pinned, startActivity throws when that app is missing, and the
            // catch turns this into a toast.
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);
        } catch (Exception ex) {
            Toast.makeText(this, "Please install Google Maps to get directons to this hotel.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setupViews looks up views and the map fragment, so the layout must be set first.
        setContentView(R.layout.location_property_mapit);

        setupViews();
    }

    @Override
    public void onResume() {
        getGlobalTracker().setScreenName("/android-app/Motel_Map");
        getGlobalTracker().send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }
}
