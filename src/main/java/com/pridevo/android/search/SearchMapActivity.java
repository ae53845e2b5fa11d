/*
 * Shows a map that centres on the user's first reported location, searches /app/mapsearch around
 * it and drops one pin per returned property. onMapReady stores the map in a static field and
 * registers the marker and location callbacks. The first location fix moves the camera, starts the
 * search and unregisters itself. Server replies arrive in onDataReceived, which shows errors,
 * opens the details screen when a details request is pending, and adds markers. Tapping the same
 * marker twice requests that property's details.
 */
package com.pridevo.android.search;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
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
import com.pridevo.android.activity.BaseActivity;
import com.pridevo.android.activity.LocationActivity;
import com.pridevo.android.location.PropertyDetails;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchMapActivity extends LocationActivity implements GoogleMap.OnMarkerClickListener, GoogleMap.OnMyLocationChangeListener, OnMapReadyCallback {
 
    /**
     * Static, so it is shared across instances; it is assigned in onMapReady, and the location and
     * data callbacks depend on that having run first.
     */
    private static GoogleMap map;
    /**
     * Id of the last tapped marker. It starts empty, so the first tap on any marker only shows its
     * info.
     */
    private String lastMarkerId = "";
    /**
     * Maps marker ids to property ids; entries are added for each pin and never removed here.
     */
    private static HashMap<String, String> markerPropertyIds = new HashMap<String, String>();
    /**
     * Set when a details request is sent, so that the next server reply is routed to the details
     * screen.
     */
    boolean awaitingDetails = false;
    
    @Override
    public void onMyLocationChange(Location l) {
        if (l != null) {
        	//update map view
        	LatLng latLng = new LatLng(l.getLatitude(), l.getLongitude());
        	// Centres on the fix at zoom 10, with no tilt and a bearing of 90 degrees.
        	CameraPosition cp = new CameraPosition.Builder()
        		.target(latLng)
                .zoom(10.0f)
                .tilt(0.0f)
                .bearing(90.0f)
                .build();
        	SearchMapActivity.map.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
        	this.searchNearby(l);
        	
        	// Unregisters after the first fix, so later updates neither recentre the map nor
        	// repeat the search.
        	SearchMapActivity.map.setOnMyLocationChangeListener(null);
        }
    }
    
	@Override
	public void onMapReady(GoogleMap googleMap) {
        googleMap.setOnMarkerClickListener(this);
        googleMap.setMyLocationEnabled(true);
        googleMap.setOnMyLocationChangeListener(this);
        SearchMapActivity.map = googleMap;
    }
    
    @Override
    public void onDataReceived(JSONObject search) {
    	if (search != null) {
    		/* error check */
        	try {
        		// getJSONArray throws when "error_list" is missing, and the catch below treats
        		// that as no error; a present list shows its first message and stops processing.
        		JSONArray e = search.getJSONArray("error_list");
        		
        		if (e != null) {
        			this.helper2.setDialogTitle("");
        			// An empty error list makes getString(0) throw, and that same catch lets
        			// processing continue.
        			this.helper2.setDialogMessage(search.getJSONArray("error_list").getString(0));
        			this.helper2.setDialogPositiveLabel("OK");
        			this.showDialog(0);
        			return;
        		}
        	} catch (Exception ex) {
        		//no errors
			}
        	
    	// The flag is cleared first so that only one reply is routed to details. The raw JSON goes
    	// to the details screen as the "json" extra, and execution then falls through to the
    	// marker code.
    	if (this.awaitingDetails) {
			this.awaitingDetails = false;
			//navigate to details
			try {
				Intent intent = new Intent(this, PropertyDetails.class);
	            Bundle b = new Bundle();
	            b.putString("json", search.toString());
	            intent.putExtras(b);
	            this.startActivityForResult(intent, 0);
	        } catch (Exception ex) {
				//trouble moving to property details activity
	        }
		}
        	// Each property needs id, name, brand, distance, latitude and longitude. A missing key
        	// throws and is logged, and the rest of the list is skipped, but pins already added
        	// stay.
        	try {
        		JSONArray properties = search.getJSONArray("property_list");
        		
        		if (properties != null) {
    		        for (int i = 0; i < properties.length(); i++) {
    		        	JSONObject item = properties.getJSONObject(i);
    		        	String marker_propid = item.getString("id");
    		        	String marker_name = item.getString("name");
    		        	String marker_brand = item.getString("brand");
    		        	// For example, distance "3.2" becomes "3.2 Miles " in the snippet.
    		        	String marker_distance = item.getString("distance") + " Miles ";
    		        	Double marker_latitude = item.getDouble("latitude");
    		        	Double marker_longitude = item.getDouble("longitude");
    		        	
    		        	// Brand "STD" gets the studio pin; every other brand gets the default pin.
    		        	BitmapDescriptor bitmapDescriptor = marker_brand.equals("STD") ? BitmapDescriptorFactory.fromResource(R.drawable.map_pin_studio6_default) : BitmapDescriptorFactory.fromResource(R.drawable.map_pin_default);
    		        	
    		        	LatLng latLng = new LatLng(marker_latitude, marker_longitude);
    		            
    		            MarkerOptions mo = new MarkerOptions()
    		                .position(latLng)
    		                .title(marker_name)
    		                .icon(bitmapDescriptor)
    		                .snippet("Distance: " + marker_distance + "\n\nTap again to make a reservation");

    		            Marker m = SearchMapActivity.map.addMarker(mo);
    		            
    		            // Records which property this pin stands for, so onMarkerClick can look it
    		            // up by marker id.
    		            SearchMapActivity.markerPropertyIds.put(m.getId(), marker_propid);
    		        }
    	        }
        	} catch (Exception me) {
        		Log.e("ROADSTAY", me.getMessage(), me);
        	}
        } else {
        	// A null reply shows a dialog saying no properties were found.
        	this.helper2.setDialogTitle("Search Error");
        	this.helper2.setDialogMessage("Could not find any properties near you!");
        	this.helper2.setDialogPositiveLabel("OK");
        	this.showDialog(0);
        }
    }
    
    @Override
    public boolean onMarkerClick(Marker marker) {
    	// A second tap in a row on the same marker requests details for its property. A first tap
    	// remembers the marker, shows a hint toast and opens the marker's info window.
    	if (this.lastMarkerId.equals(marker.getId())) {
    		this.onMessage(SearchMapActivity.markerPropertyIds.get(marker.getId()));
    	} else {
    		this.lastMarkerId = marker.getId();
    		Toast.makeText(this, "Press the Roadstay logo again to make a reservation at this location.", Toast.LENGTH_LONG).show();
    		marker.showInfoWindow();
    	}
    	
    	// Returning true consumes the tap, so the map skips its default marker handling; that is
    	// why the info window is opened explicitly above.
    	return true;
    }

    @Override
    public void onLocationChanged(Location loc) {
        if (loc != null) {
        	// scaled coordinates are computed but not used
        	Double latitude = loc.getLatitude()*1E6;
        	Double longitude = loc.getLongitude()*1E6;
        }
    }
    
    /**
     * Does nothing for a null location; otherwise it sends the same brand filter as the coordinate
     * suggestions, using this fix's longitude and latitude.
     */
    public void searchNearby(Location loc) {
    	if (loc != null) {
    		requestData("/app/mapsearch", "&searchtype=1&brand=m6,s6&longitude="+loc.getLongitude()+"&latitude="+loc.getLatitude(), false, "Loading Please Wait");
    	}
    }
    
    @Override
    public void onMessage(String message) {
    	/* take action on recieve message */

            //move to property details activity
    		this.awaitingDetails = true;
            // The message is taken as a property id and appended to the details path; the reply
            // comes back through onDataReceived with awaitingDetails set.
            this.requestData("/app/details/"+message, "", false, "Loading Please Wait"); //async standby but once calledback will move to property details
    }
    
    @Override
    @SuppressWarnings("deprecation")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {    	
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// On return from a started activity, reads the last known location from a coarse,
    	// low-power provider and passes it to onLocationChanged.
    	LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    	
    	Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(true);
        
        // With enabledOnly true, this returns only a provider that is currently enabled, or null
        // when none is, which leaves no location.
        String provider = locationManager.getBestProvider(criteria, true);
        Location loc = provider == null ? null : locationManager.getLastKnownLocation(provider);
    	
        onLocationChanged(loc);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.search_map);
        
		LinearLayout ln = (LinearLayout)this.findViewById(R.id.navigationWidget_ref);
		this.setHeaderView(ln);
		
		this.setTitleResource(R.string.title_search_map);
        ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }
    
    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
 
    @Override
    public void onResume() {
        // Sends a screen view to the shared analytics tracker before the superclass resume runs.
        BaseActivity.getGlobalTracker().setScreenName("/android-app/Map_Search");
        BaseActivity.getGlobalTracker().send(new HitBuilders.ScreenViewBuilder().build());
        
        super.onResume();
    }    
    
    @Override
    public void onPause() {
    	super.onPause();
    }    
}
