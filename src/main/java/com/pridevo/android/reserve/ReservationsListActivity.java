/*
 * Lists a guest's reservations under an "upcoming" heading and, when any exist, a "cancelled"
 * heading, building the rows by hand inside a LinearLayout. The reservations arrive as a JSON
 * array string in the "json" extra. populateReservations sorts them into two lists and inflates
 * one cell per entry, tagging each cell with its "index". selectReservation posts an index to the
 * server. onDataReceived then either shows the first server error in a dialog or opens
 * ReservationDetailsActivity with the returned reservation object. setContentView must run before
 * populateReservations, because every view lookup there depends on it.
 */
package com.pridevo.android.reserve;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridevo.android.R;
import com.pridevo.android.activity.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReservationsListActivity extends BaseActivity
{
  /**
   * Raw lists of JSONObject entries, cast back on read. Nothing clears them, so each call of
   * populateReservations appends to what earlier calls added.
   */
  private ArrayList upcomingReservations = new ArrayList();
  private ArrayList cancelledReservations = new ArrayList();
  private JSONArray reservationsJson;
  
  private void populateReservations() {
		//** setup the header & navigation
	    LinearLayout headerView = (LinearLayout) findViewById(R.id.navigationWidget_ref);
	    setHeaderView(headerView);
	    setTitleResource(R.string.title_reservation);
	    
	    //** we pull the reservations json out of the intent
	    Bundle extras = getIntent().getExtras();
	    reservationsJson = queryArray(extras.getString("json"));
	    
	    //** split the json into upcoming and cancelled reservations
	    for (int i=0;i < reservationsJson.length();i++) {
	    	// An element that getJSONObject can't return as an object throws here and is dropped
	    	// from both lists without notice.
	    	try {
	    		JSONObject reservationJson = reservationsJson.getJSONObject(i);
	    		// A non-empty cancellation number is what marks a reservation as cancelled; an
	    		// empty, null or missing one counts as upcoming.
	    		if(!reservationJson.isNull("cancellation_number") && !reservationJson.getString("cancellation_number").equals("")) {
	    			// Example: entries whose cancellation_number is "", null and "X1" put two in
	    			// upcoming and one in cancelled. The screen then shows the upcoming header,
	    			// two cells, the cancelled header and one cell.
	    			cancelledReservations.add(reservationJson);	// cancelled
	    		} else {
	    			upcomingReservations.add(reservationJson);	// upcoming
	    		}
	    	} catch (Exception e) {}
	    }
	    
	    LayoutInflater inflater = LayoutInflater.from(this);
	    LinearLayout listLayout = (LinearLayout) findViewById(R.id.wrapper_reservations);
	    
	    //** create the cell header "upcoming"
	    LinearLayout cellWrapper = new LinearLayout(this, null);
	    inflater.inflate(R.layout.cell_reservation_head, cellWrapper);
	    TextView headerText = (TextView) cellWrapper.findViewById(R.id.text_reservation_list_cell_header);
    	headerText.setText(getResources().getString(R.string.text_reservation_list_cell_head_upcoming));
    	listLayout.addView(cellWrapper);
    	
    	//** now create the upcoming reservation cells, if we have them
	    if(upcomingReservations.size()==0) {
	    	//** we have no upcoming reservations
	    	LinearLayout div = new LinearLayout(this, null);
	    	inflater.inflate(R.layout.cell_reservation_empty, div);
	    	listLayout.addView(div);
	    } else {
		    for (int i = 0; i < upcomingReservations.size(); i++) {
		    	JSONObject reservationJson = (JSONObject)upcomingReservations.get(i);
		    	LinearLayout div = new LinearLayout(this, null);
	    		inflater.inflate(R.layout.cell_reservation, div);
	    		String propertyName;
	    		String checkIn;
	    		// A missing property_name, check_in_date or index throws partway through. The cell
	    		// is still added after the try, but it keeps the layout's default text and may
	    		// lack its tag or click listener.
	    		try {
	    			propertyName = reservationJson.getString("property_name");
	    			checkIn = reservationJson.getString("check_in_date");
	    			TextView cellText = (TextView) div.findViewById(R.id.text_reservation_list_cell_location);
	    	    	cellText.setText(propertyName);
	    	    	TextView cellText2 = (TextView) div.findViewById(R.id.text_reservation_list_cell_date);
	    	    	cellText2.setText(checkIn);
	    	    	// The tag keeps the reservation's index string on the cell view itself, so it
	    	    	// stays attached to the row that receives the click.
	    	    	div.setTag(reservationJson.getString("index"));
	    	    	div.setOnClickListener(new ReservationsListFirstClickListener(ReservationsListActivity.this));
	    	    	}catch (Exception e) {}
	    	    	listLayout.addView(div);
		    	
		    }
	    }
	    
		//** create the cell header "cancelled"
	    if(cancelledReservations.size()==0) {
	    	// no cancelled reservations, so don't create the cancelled header
	    } else {
		    LinearLayout cellWrapper2 = new LinearLayout(this, null);
		    inflater.inflate(R.layout.cell_reservation_head, cellWrapper2);
		    TextView headerText2 = (TextView) cellWrapper2.findViewById(R.id.text_reservation_list_cell_header);
		    headerText2.setText(getResources().getString(R.string.text_reservation_list_cell_head_cancelled));
		    listLayout.addView(cellWrapper2);
	    
		    for (int i = 0; i < cancelledReservations.size(); i++) {
		    	JSONObject reservationJson = (JSONObject)cancelledReservations.get(i);
			    LinearLayout div = new LinearLayout(this, null);
			    inflater.inflate(R.layout.cell_reservation, div);
	    		String propertyName;
	    		String checkIn;
	    		try {
	    		    propertyName = reservationJson.getString("property_name");
	    		    checkIn = reservationJson.getString("check_in_date");
	    		    TextView cellText = (TextView) div.findViewById(R.id.text_reservation_list_cell_location);
	    	    	cellText.setText(propertyName);
	    	    	TextView cellText2 = (TextView) div.findViewById(R.id.text_reservation_list_cell_date);
	    	    	cellText2.setText(checkIn);
	    	    	div.setTag(reservationJson.getString("index"));
	    	    	// Cancelled rows get a different listener class from upcoming rows, so a tap
	    	    	// in either section can be handled differently.
	    	    	div.setOnClickListener(new ReservationsListSecondClickListener(ReservationsListActivity.this));
	    	    	}catch (Exception e) {}
	    	    	listLayout.addView(div);
		    	
		    }
	    }
  }
  
  final void selectReservation(String index) {
    // The index is appended as given, without URL encoding, after a leading "&".
    String strParams = "&index="+index;
    requestData("/mb/app/select-reservation-post.do", strParams, false, "Loading Please Wait");
  }
  
  @Override public void onDataReceived (JSONObject json)
  {
    if (json != null) {
      try {
        // When the response has no error_list, getJSONArray throws JSONException rather than
        // returning null. The empty catch swallows it and control moves on to the reservation
        // check.
        if (json.getJSONArray("error_list") != null) {
          helper.setDialogTitle("");
          helper.setDialogMessage(json.getJSONArray("error_list").getString(0));
          helper.setDialogPositiveLabel("OK");
          showDialog(0);
          return;
        }
      } catch (Exception e) {}
      //** get response from select-reservation-post
      try {
        // The reservation object is handed on as a string in the "json" extra; a response with
        // neither key does nothing.
        if (json.getJSONObject("reservation") != null) {
        Intent intent = new Intent(ReservationsListActivity.this, ReservationDetailsActivity.class);
        Bundle bundle = new Bundle();
        JSONObject jsonObj = json.getJSONObject("reservation");
        bundle.putString("json", jsonObj.toString());
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
        }
      } catch (Exception e) {}
    }
  }
  
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
      super.onCreate(savedInstanceState);
      
      //** setup the main content
      setContentView(R.layout.reservation_list);
      // Set before populateReservations runs, turning off the base class's reserve handler for
      // this screen.
      suppressReserves = true;
      
      //** populate the reservations list
      populateReservations();
      
    } // end onCreate

    @Override
	public void onResume(){
		// send the view to Google Analytics
		getGlobalTracker().setScreenName("/android-app/Reservation_List");
		// This screen view hit is reported under the screen name set on the line before;
		// super.onResume runs after it.
		getGlobalTracker().send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
	  	super.onResume();
	}
  
}
