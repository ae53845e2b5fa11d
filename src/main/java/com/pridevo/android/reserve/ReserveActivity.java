/*
 * Runs the reservation lookup form. A button listener calls submitLookup, which reads first name,
 * last name and confirmation number, rejects the form if any field is empty, and posts the
 * URL-encoded values to get-reservation-post. onDataReceived then either shows the server's first
 * error in a dialog or forwards the returned reservation_list array, as a JSON string, to
 * ReservationsListActivity. JSON failures in the response go to the analytics tracker as non-fatal
 * exceptions instead of reaching the user.
 */
package com.pridevo.android.reserve;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pridevo.android.R;
import com.pridevo.android.activity.BaseActivity;

import java.net.URLEncoder;

import org.json.JSONObject;

public class ReserveActivity extends BaseActivity
{
    //** ***********************************************************************
    //** Activity Lifecycle
    //** ***********************************************************************
    
    //** Called when the activity is created
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		// The layout must be set before setupViews, which looks up the header and the button in
		// it.
		setContentView(R.layout.reservation_lookup);
		
		//** turn off the reserve handler, since this is a reserve screen
		suppressReserves = true;
		
		//** initialize the views & start listening for data events
		setupViews();
    }
    
    @Override
	public void onResume(){
		// send the view to Google Analytics
		getGlobalTracker().setScreenName("/android-app/Reservations_Home");
		getGlobalTracker().send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
	  	super.onResume();
	}
    
    //** ***********************************************************************
    //** GUI Setup Methods
    //** ***********************************************************************
    
    private void setupViews()
    {
        //** setup the header & navigation
        LinearLayout headerView = (LinearLayout) findViewById(R.id.navigationWidget_ref);
        setHeaderView(headerView);
        setTitleResource(R.string.title_reservation);
        
        //** setup the reservation button
        Button reservationButton = (Button) findViewById(R.id.button_reservation_lookup);
        reservationButton.setOnClickListener(new ReserveActivityClickListener(this));
    }
    
    //** ***********************************************************************
    //** GUI Event Processors
    //** ***********************************************************************
    
    final void submitLookup()
    {
      //** This goes to Reservation List
      
      //** Get form inputs
      String firstInput = ((EditText) findViewById(R.id.form_reservation_lookup_edittext_fname)).getText().toString();
      String lastInput  = ((EditText) findViewById(R.id.form_reservation_lookup_edittext_lname)).getText().toString();
      String orderInput = ((EditText) findViewById(R.id.form_reservation_lookup_edittext_confirm)).getText().toString();
      // Encoding each value turns characters such as '&', '=' and spaces into escapes (a space
      // becomes '+'), so each value stays inside its own parameter in the string built below.
      String firstParam = URLEncoder.encode(firstInput);
      String lastParam  = URLEncoder.encode(lastInput);
      String orderParam = URLEncoder.encode(orderInput);
      
      // verify form input
      if (firstParam.length()==0 || lastParam.length()==0 || orderParam.length()==0) {
        helper.setDialogTitle("Incomplete Form");
        helper.setDialogMessage("All fields are required");
        helper.setDialogPositiveLabel("OK");
        showDialog(0);
        return;
      }
      
      // Example: inputs A, B and 123 give "&firstName=A&lastName=B&number=123".
      String strParams = "&firstName="+firstParam+"&lastName="+lastParam+"&number="+orderParam;
      requestData("/mb/app/get-reservation-post.do", strParams, true, "Searching Please Wait");
    }
    
    //** ***********************************************************************
    //** Dispatched Data Event Handlers
    //** ***********************************************************************
    
    //** onDataReceived called when a pending  operation completes successfully
    @Override public void onDataReceived (JSONObject json)
    {
        
        if (json != null) {
            try {
              if (json.getJSONArray("error_list") != null) {
                helper.setDialogTitle("");
                helper.setDialogMessage(json.getJSONArray("error_list").getString(0));
                helper.setDialogPositiveLabel("OK");
                showDialog(0);
                return;
              }
            } catch (Exception e) {
              // A response without error_list makes getJSONArray throw, so this non-fatal
              // exception hit is also sent for every error-free response. Control then falls
              // through to the list check.
              getGlobalTracker().send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder()
                .setFatal(false)
                .setDescription(e.getMessage())
                .build());
            }
          
          try {
            if (json.getJSONArray("reservation_list") != null) {
              Intent intent = new Intent(ReserveActivity.this, ReservationsListActivity.class);
              Bundle bundle = new Bundle();
              // The list goes on as a string under "json", the extra that ReservationsListActivity
              // parses in populateReservations.
              bundle.putString("json", json.getJSONArray("reservation_list").toString());
              intent.putExtras(bundle);
              startActivityForResult(intent, 0);
            }
          } catch (Exception e) {
            // A response with no reservation_list array also lands here and is reported the same
            // way; the screen then stays as it is.
            getGlobalTracker().send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder()
              .setFatal(false)
              .setDescription(e.getMessage())
              .build());
          }
        }
    }
	
}
