package com.pridevo.android.reserve;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pridevo.android.R;
import com.pridevo.android.activity.BaseActivity;
import com.pridevo.android.location.PropertyInfo;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * Collects stay dates, guest count and an optional corporate number for one property and asks the
 * server for availability.
 */
public class ReserveAvailabilityActivity extends BaseActivity
{
  //** element refs
  public Button checkInButton;
  public Button checkOutButton;
  
  //** intent data
  private ReservationData reservation;
  private PropertyInfo property;
  
    //! ***********************************************************************
    //! Activity Lifecycle
    //! ***********************************************************************
    
    //! Called when the activity is created
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
		//** turn off the availability handler, since this is availability screen
		suppressAvailability = true;
		
		setContentView(R.layout.reserve_availability);
		setupViews();
    }
    
    //! ***********************************************************************
    //! GUI Setup Methods
    //! ***********************************************************************
    
    private void setupViews()
    {
        //** setup the header & navigation
        LinearLayout headerView = (LinearLayout) findViewById(R.id.navigationWidget_ref);
        setHeaderView(headerView);
        setTitleResource(R.string.title_reserve_availability);
        
        //** get intent data
        Bundle extras = getIntent().getExtras();
        
        property = new PropertyInfo();
        // The "property" extra is required; "reservation" is optional and only refills fields
        // chosen earlier.
        PropertyInfo.deserialize(property, extras.getString("property"));
        
        String strReservation = extras.getString("reservation");
        reservation = new ReservationData();
        if (strReservation != null)
          ReservationData.parse(reservation, strReservation);
        
        //** Set Property Name title
        TextView propertyText = (TextView) findViewById(R.id.text_available_property);
		// Title reads as the property name followed by "#" and its id.
		propertyText.setText(property.getPropertyName()+" #"+property.getPropertyId());
		
		//** setup the search button
        Button searchButton = (Button) findViewById(R.id.button_available);
        searchButton.setOnClickListener(new ReserveAvailabilityClickListener(this));
        
        //** setup the date button views & listeners
        this.checkInButton = (Button) findViewById(R.id.form_available_button_checkin);
        this.checkOutButton = (Button) findViewById(R.id.form_available_button_checkout);
        // Both date buttons open the calendar dialog through pickDate.
        this.checkInButton.setOnClickListener(new ReserveAvailabilityFirstRateClickListener(this));
        this.checkOutButton.setOnClickListener(new ReserveAvailabilitySecondRateClickListener(this));
        
        //** initialize the dates if we have no previous date values, or set them according to previous date values
        if (reservation.getCheckIn().equals("") || reservation.getCheckOut().equals("")) {
          // get date for today & tomorrow
          Calendar calendar = Calendar.getInstance();
          // This display pattern must match the one pickDate and submitAvailability parse back, or
          // those parses fail.
          SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM d, yyyy");
          String strCIO = dateFormat.format(calendar.getTime());
          this.checkInButton.setText(strCIO);
          // Adding one day rolls over month and year ends, e.g. Dec 31 gives Jan 1.
          calendar.add(Calendar.DATE, 1);
          strCIO = dateFormat.format(calendar.getTime());
          this.checkOutButton.setText(strCIO);
        } else {
          // use the last chosen dates
          this.checkInButton.setText(reservation.getCheckIn());
          this.checkOutButton.setText(reservation.getCheckOut());
        }
        
        //** populate the guest spinner
        Spinner guestSpinner = (Spinner) findViewById(R.id.form_available_spinner_guests);
        String[] items = getResources().getStringArray(R.array.form_guests_array);
        ArrayAdapter<String> adapterGuest = new ArrayAdapter<String>(this, R.layout.cell_selected_spinner, items);
	    adapterGuest.setDropDownViewResource(R.layout.cell_spinner);
	    guestSpinner.setAdapter(adapterGuest);
	    if (!reservation.getAdults().equals("")) {
	      // The spinner is zero-based and starts at one guest, so a stored "2" adults selects
	      // position 1.
	      int selectedIndex = Integer.parseInt(reservation.getAdults()) - 1;
	      guestSpinner.setSelection(selectedIndex);
	    }
    }
    
    // pick date over a calendar
  	void pickDate (Button btn) {
  	  // This is a reference comparison, not a string comparison, so it matches only when both
  	  // sides are the same instance; in every other case the button text goes to the parser below.
  	  if (btn.getText().toString() == getResources().getString(R.string.form_button_date_hint)) {
  	    Calendar calendar = Calendar.getInstance();
  		  // Initialize the calendar with today's date
        helper.year = calendar.get(Calendar.YEAR);
        helper.month = calendar.get(Calendar.MONTH);
        helper.day = calendar.get(Calendar.DAY_OF_MONTH);
  	    
  	  } else {
  	    try {
		    SimpleDateFormat parserSDF=new SimpleDateFormat("EEEE, MMMM d, yyyy");
		    Date date = parserSDF.parse(btn.getText().toString());
		    
		    // Initialize the calendar with the value of the input field
		    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
		    // The dialog expects a zero-based month, hence the -1 below; e.g. "March" formats as
		    // "03" and gives 2.
		    helper.year  = Integer.parseInt(dateFormat.format(date));
		    dateFormat = new SimpleDateFormat("MM");
		    helper.month = Integer.parseInt(dateFormat.format(date)) - 1;
		    dateFormat = new SimpleDateFormat("d");
		    helper.day   = Integer.parseInt(dateFormat.format(date));
	        
	  	    } catch (Exception e) {}
  	  }
  		
  		// Setup the button that gets updated by the dialog
  		if (btn == this.checkInButton) {
  		  // Picking check-in also links the check-out button so the dialog can update it; picking
  		  // check-out links nothing.
  		  helper.setReturnDateButton(this.checkOutButton);
  		} else {
  		  helper.setReturnDateButton(null);
  		}
  		
  		//** pass the selected button ref into the helper
        helper.setDateButton(btn);
        
        //Show the calendar dialog, built anew so it opens on this button's date
        removeDialog(2);
        showDialog(2);
	}
  	
  //! ***********************************************************************
  //! GUI Event Processors
  //! ***********************************************************************
  
    final void submitAvailability()
    {
      //** this goes to Available List
      
      //** The controls of interest
      Button checkInBut  = (Button)   findViewById(R.id.form_available_button_checkin);
      Button checkOutBut = (Button)   findViewById(R.id.form_available_button_checkout);
      Spinner guestSpin  = (Spinner)  findViewById(R.id.form_available_spinner_guests);
      EditText corpText  = (EditText) findViewById(R.id.form_available_edittext_corporateid);
      
      //** Get the strings out of the controls
      String[] guest = getResources().getStringArray(R.array.form_guests_array);
      String checkIn = checkInBut.getText().toString();    //** these are dates
      String checkOut= checkOutBut.getText().toString();   //** these are dates
      String adults  = guest[guestSpin.getSelectedItemPosition()];    //** these are numbers
      // The corporate number is trimmed and then URL-encoded, and it is always sent, even when
      // empty.
      String corpNum = URLEncoder.encode(corpText.getText().toString().trim());
      
      try {
        // If a date button still shows text that does not parse, this throws and the catch at the
        // end drops the search without any message.
        SimpleDateFormat parserSDF = new SimpleDateFormat("EEEE, MMMM d, yyyy");
        Date checkInDate  = parserSDF.parse(checkIn);
        Date checkOutDate = parserSDF.parse(checkOut);
        
        //** unroll the dates into strings we'll send over a request data
        SimpleDateFormat dateSDF = new SimpleDateFormat("MM-dd-yyyy");
        String checkInParam  = dateSDF.format(checkInDate);
        String checkOutParam = dateSDF.format(checkOutDate);
        
        //** check the validity of the search parameters (dates are reasonable)
        int error = queryInt(checkIn, checkOut);
        if (checkIn != null && checkOut != null && !checkIn.equals("- optional -") && !checkOut.equals("- optional -")) {
          if (error != 0) {
          	switch (error) {
          	  case 1: helper.setDialogMessage("Check-in date cannot be before today"); break;
              case 2: helper.setDialogMessage("Check-out date cannot be before Check-in"); break;
              case 3: helper.setDialogMessage("A maximum of 28 days may be confirmed for an online reservation. If request is for more than 28 days, please call 1-800-555-0100 for assistance."); break;
              case 4: helper.setDialogMessage("Reservations may only be made 364 days in advance. Please select an earlier arrival date."); break;
          	}
          	helper.setDialogTitle("Check-in/out dates invalid!");
      		helper.setDialogPositiveLabel("OK");
            showDialog(0);
          	return;
          }
        } else {
          helper.setDialogMessage("Must select a Check-in/out date");
          helper.setDialogTitle("Check-in/out dates invalid!");
          helper.setDialogPositiveLabel("OK");
          showDialog(0);
          return;
        }
        
        //** init the params string
        String strParams = "&checkInDate=" + checkInParam +
                             "&checkOutDate=" + checkOutParam +
                             "&numberOfAdults=" + adults;
        
        //** Add the optional corporate Plus Number
        strParams += "&corporatePlusNumber=" + corpNum;
        
        //** Add property ID to the params
        strParams += "&propertyId=" + property.getPropertyId();
        
        //** store data to our reservation data object
        reservation.setStay(checkInParam, checkOutParam, adults, corpNum, property.getPropertyId());
        
        String req = "/mb/app/check-availability-post.do";
        // "+" is turned into "%20", so spaces encoded by URLEncoder reach the server as %20.
        String reqParams = strParams.replace("+", "%20");
        
        //** request availability
        requestData(req, reqParams, false, "Searching Please Wait");
        // Starts a 30-minute timer, 30*60*1000 ms, with id 1, after the request is sent.
        startTimer(30*60*1000L, 1);
      } catch(Exception e) {
      }
    }
    
    //! ***********************************************************************
    //! Dispatched Data Event Handlers
    //! ***********************************************************************
    
    //! onDataReceived called when a pending  operation completes successfully
    @Override public void onDataReceived(JSONObject json)
    {
        //** get response from check-availability-post
        if (json != null) {
        	try {
                if (json.getJSONArray("error_list") != null) {
                  helper.setDialogTitle("");
                  helper.setDialogMessage(json.getJSONArray("error_list").getString(0));
                  helper.setDialogPositiveLabel("OK");
                  showDialog(0);
                  return;
                }
              } catch (Exception e) {}
        	try {
	        	if (json.getJSONObject("availability") != null) {
        	    
        		  // make sure the corporate plus # starts with an upper-case "CP"
			      String cpn = reservation.getIdNumber();
			      // The corporate number is shown with an upper-case "CP" prefix: "cp123" and
			      // "123" both become "CP123", and an empty value is left alone.
			      if (cpn.length()>0) {
			      	if (cpn.startsWith("cp")) {
			      		cpn = "CP" + cpn.substring(2);
			      	} else if (!cpn.startsWith("CP")) {
			      		cpn = "CP" + cpn;
			      	}
			      	// The fifth argument here is getRoomCount, while submitAvailability passes the
			      	// property id in that position.
			      	reservation.setStay(reservation.getCheckIn(),
			      			            reservation.getCheckOut(),
			      			            reservation.getAdults(),
			      			            cpn,
			      			            reservation.getRoomCount());
			      }
        	      
		          Intent intent = new Intent(ReserveAvailabilityActivity.this, ReserveAvailableListActivity.class);
		          Bundle bundle = new Bundle();
		          JSONObject jsonObj = json.getJSONObject("availability");
		          bundle.putString("json", jsonObj.toString());
		          bundle.putString("property", PropertyInfo.serialize(property));
		          bundle.putString("reservation", ReservationData.serialize(reservation));
		          intent.putExtras(bundle);
		          startActivityForResult(intent, 0);
		        }
        	} catch (Exception e) {}
		}
    }
    
}
