/*
 * Shows the rooms available for a chosen stay and forwards a picked rate to the details screen.
 * setupViews reads three extras: the availability JSON, a serialized PropertyInfo and a serialized
 * ReservationData. It fills a summary of property, dates, night count, adults and id number, then
 * turns each available room into a map that a SimpleAdapter binds to one list row. When a response
 * carrying a "rates" object arrives, onDataReceived forwards it to ReserveDetailsActivity,
 * together with the property and reservation serialized again.
 */
package com.pridevo.android.reserve;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pridevo.android.R;
import com.pridevo.android.activity.BaseActivity;
import com.pridevo.android.location.PropertyInfo;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReserveAvailableListActivity extends BaseActivity
{
  //** element refs
  private ListView roomList;
  /**
   * Holds one HashMap per room row. It is package-private; setupViews replaces it with a new list
   * before filling it, and the adapter is built over that new list.
   */
  List rooms = new ArrayList();
  //** data intent
  private JSONObject availabilityJson;
  private PropertyInfo property;
  ReservationData reservation;
  
  private void setupViews()
  {
    //** setup the header & navigation
    LinearLayout headerView = (LinearLayout) findViewById(R.id.navigationWidget_ref);
    setHeaderView(headerView);
    setTitleResource(R.string.title_reserve_availability);
    
    Button backButton = (Button) findViewById(R.id.button_change_date);
    backButton.setOnClickListener(new ReserveAvailableListClickListener(this));
    
    //** we pull the rooms json out of the intent
    Bundle extras = getIntent().getExtras();
    // If loadObject yields null, the summary is still filled but the room list gets no adapter
    // (see the null check below).
    availabilityJson = loadObject(extras.getString("json"));
    
    //** the property info
    property = new PropertyInfo();
    PropertyInfo.deserialize(property, extras.getString("property"));
    
    //** the reservation info
    reservation = new ReservationData();
    ReservationData.parse(reservation, extras.getString("reservation"));
    
    //** set up the view info here
    String checkInDate  = "";
    String checkOutDate = "";
    String numNights    = "";
    // Reservation dates are stored as MM-dd-yyyy and shown as EEE, MMM d, yyyy. If either fails to
    // parse, both date labels and the night count stay empty.
    try {
      SimpleDateFormat parserSDF=new SimpleDateFormat("MM-dd-yyyy");
      Date checkInD = parserSDF.parse(reservation.getCheckIn());
      Date checkOutD = parserSDF.parse(reservation.getCheckOut());
      SimpleDateFormat iPhoneDateFormat = new SimpleDateFormat("EEE, MMM d, yyyy");
      checkInDate  = iPhoneDateFormat.format(checkInD);
      checkOutDate = iPhoneDateFormat.format(checkOutD);
      Calendar dateOne = Calendar.getInstance();
      Calendar dateTwo = Calendar.getInstance();
      dateOne.setTime(checkInD);
      dateTwo.setTime(checkOutD);
      
      // Stepping one calendar day at a time keeps a daylight-saving shift between the dates from
      // changing the count, as dividing the millisecond gap could. A check-out three days after
      // check-in takes three passes and gives "3"; equal dates, or a check-out before check-in,
      // give "0".
      long timeSpan = 0;
      while (dateOne.before(dateTwo)) {
        dateOne.add(Calendar.DATE, 1);
        timeSpan += 1;
      }
      
      numNights = String.valueOf(timeSpan);
      
    } catch (Exception e) {}
	TextView propertyText = (TextView) findViewById(R.id.text_available_property);
	propertyText.setText(property.getPropertyName()+" #"+property.getPropertyId());
	
	TextView checkInText = (TextView) findViewById(R.id.text_available_rooms_checkin);
	checkInText.setText(checkInDate);
	
	TextView checkOutText = (TextView) findViewById(R.id.text_available_rooms_checkout);
	checkOutText.setText(checkOutDate);
	
	TextView adultsText = (TextView) findViewById(R.id.text_available_rooms_adults);
	adultsText.setText(reservation.getAdults());
	
	TextView nightsText = (TextView) findViewById(R.id.text_available_rooms_nights);
	nightsText.setText(numNights);
	
    TextView idNumberText = (TextView) findViewById(R.id.text_available_rooms_idnumber);
    idNumberText.setText(reservation.getIdNumber());
    
	//** initialize the data structures
	rooms = new ArrayList();
    
	//** get the various gui elements
	roomList = (ListView) findViewById(R.id.available_rooms_list);
	roomList.setOnItemClickListener(new ReserveAvailableListItemClickListener(this));
	
	//** populate the list with json data
    if (availabilityJson != null)
    {
      // Parallel arrays: SimpleAdapter puts the map value under keys[k] into the text view
      // vals[k]. A key missing from a row's map, such as rate_special for a room without a special
      // rate, shows as empty text.
      String[] keys = {"room_description", "rate_standard", "rate_special", "show_rate_change_status"};
      int[] vals = {R.id.text_available_rooms_room_type, R.id.text_available_rooms_rate_standard, R.id.text_available_rooms_rate_special, R.id.text_available_rooms_show_rate_change};
      try
      {
        
        // Any missing field throws and ends the whole loop. Rooms already added stay listed, and
        // the failing room's half-built map is dropped because add comes last.
        JSONArray roomsJson = availabilityJson.getJSONArray("available_rooms");
        //** parse the json into key/value data
        for (int i = 0; i < roomsJson.length(); i++)
        {
          JSONObject roomJo = roomsJson.getJSONObject(i);
          
          HashMap map = new HashMap();
          map.put("room_description", roomJo.getString("room_description"));
          map.put("index_in_session", roomJo.getString("index_in_session"));
          
          JSONArray rateArray = roomJo.getJSONArray("rates");
          for (int j = 0; j < rateArray.length(); j++)
          {
        	  JSONObject rateJo = rateArray.getJSONObject(j);
        	  // Two fixed decimals: a per_night_rate of 89.5 for a rate named "Standard Rate" in
        	  // USD becomes "Standard Rate $89.50 USD".
        	  DecimalFormat df = new DecimalFormat();
              df.setMinimumFractionDigits(2);
              df.setMaximumFractionDigits(2);
        	  // map the standard pricing by matching for the word "standard"
        	  if (rateJo.getString("rate_name").toLowerCase(Locale.ENGLISH).contains("standard")) {
              	// Names are lowercased with Locale.ENGLISH so the match doesn't depend on the
              	// device's locale case rules. Both "standard" and "negotiated" names fill
              	// rate_standard, so when a room has one of each, the later rate in the array wins.
              	// Names matching none of the three words are not displayed.
              	map.put("rate_standard", rateJo.getString("rate_name") + " $" + df.format(rateJo.getDouble("per_night_rate")) + " " + rateJo.getString("currency_code"));
              } else if (rateJo.getString("rate_name").toLowerCase(Locale.ENGLISH).contains("negotiated")) {
            	  map.put("rate_standard", rateJo.getString("rate_name") + " $" + df.format(rateJo.getDouble("per_night_rate")) + " " + rateJo.getString("currency_code"));
              } else if (rateJo.getString("rate_name").toLowerCase(Locale.ENGLISH).contains("special")) {
              	map.put("rate_special", rateJo.getString("rate_name") + " $" + df.format(rateJo.getDouble("per_night_rate")) + " " + rateJo.getString("currency_code"));
              }
        	  //** save these values in case they select this room-type, in which case we have to pull it forward
        	  map.put("currency_code", rateJo.getString("currency_code"));
        	  // These two keys are overwritten on every pass, so after the loop they hold the last
        	  // rate in the array, whatever its name. per_night_rate is the raw string form, e.g.
        	  // "89.5", not the formatted price.
        	  map.put("per_night_rate", rateJo.getString("per_night_rate"));
          }
          
          // getString turns a JSON boolean into its text, so both true and "true" match here.
          if (roomJo.getString("show_rate_change_status").equals("true")) {
        	  map.put("show_rate_change_status", getResources().getString(R.string.text_reserve_available_show_rate_change));
          } else {
        	  map.put("show_rate_change_status", "");
          }
          rooms.add(map);
        }
      }
      catch (Exception e) {}
      
      //** add the list items to the gui
      SimpleAdapter adapter = new SimpleAdapter(this, rooms, R.layout.cell_available_rooms, keys, vals);
      roomList.setAdapter(adapter);
    }
	
    
  }
  //! ***********************************************************************
  //! Dispatched Data Event Handlers
  //! ***********************************************************************
  
  //! onDataReceived called when a pending load object has loaded
  //! @param json The loaded json object
  @Override public void onDataReceived(JSONObject json)
  {
    if (json != null) {
	  //** check for errors
	  try {
	    // Without error_list, getJSONArray throws and the empty catch moves on to the rates check;
	    // with it, only the first message is shown.
	    if (json.getJSONArray("error_list") != null) {
	      helper.setDialogTitle("");
	      helper.setDialogMessage(json.getJSONArray("error_list").getString(0));
	      helper.setDialogPositiveLabel("OK");
	      showDialog(0);
	      return;
	    }
	  } catch (Exception e) {}
      //** get rates details
      try {
        // The rates object is forwarded as a string under "json". Property and reservation are
        // serialized again from the fields filled in setupViews, so the next screen gets the same
        // stay.
        if (json.getJSONObject("rates")!=null) {
          Intent intent = new Intent(ReserveAvailableListActivity.this, ReserveDetailsActivity.class);
          Bundle bundle = new Bundle();
          JSONObject jsonObj = json.getJSONObject("rates");
          bundle.putString("json", jsonObj.toString());
          bundle.putString("property", PropertyInfo.serialize(property));
          bundle.putString("reservation", ReservationData.serialize(reservation));
          intent.putExtras(bundle);
          startActivityForResult(intent, 0);
        }
      } catch (Exception e) {}
    }
  }
  
  //! ***********************************************************************
  //! Activity Lifecycle
  //! ***********************************************************************
  
  //! Called when the activity is created
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    //** turn off the rooms handler, since this is the rooms screen
    suppressRooms = true;
    //** setup the main content
    setContentView(R.layout.reserve_available);
    
    //** setup the views
    setupViews();
    
  }
  
  @Override
	public void onResume(){
		// send the view to Google Analytics
		getGlobalTracker().setScreenName("/android-app/Available_Rooms");
		getGlobalTracker().send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
	  	super.onResume();
	}
  
}
