/*
 * Shows the policies, per-date rates and totals for a chosen stay, then passes the booking on to
 * guest entry. populateViews rebuilds propertyLocation and reservation from the property and
 * reservation extras and reads the json extra. It then fills the text views with formatted dates,
 * a night count, the policies, the daily rates, and the total with tax. Each JSON section is read
 * in its own try, so a missing or malformed part is logged, most also sent to the tracker as
 * non-fatal, and only its views stay unset. goToGuestInfo re-serializes the same two objects, so
 * it needs populateViews to have run in onCreate.
 */
package com.pridevo.android.reserve;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridevo.android.R;
import com.pridevo.android.activity.BaseActivity;
import com.pridevo.android.location.PropertyInfo;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReserveDetailsActivity extends BaseActivity
{  	
	private PropertyInfo propertyLocation;
	/**
	 * Built in populateViews and changed there by setConfirmation; goToGuestInfo serializes this
	 * same instance, so those changes travel on.
	 */
	private ReservationData reservation;
	/**
	 * Parsed from the json extra and read section by section in populateViews.
	 */
	private JSONObject detailsJson;

	/**
	 * Does nothing when the session has expired. Otherwise it sends property and reservation on
	 * as pipe-serialized strings and restarts the session timer.
	 */
	final void goToGuestInfo() {
		if (isSessionExpired(1, true))
			return;
		
		Intent intent = new Intent(this, ReserveGuestInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("property", PropertyInfo.serialize(propertyLocation));
		bundle.putString("reservation", ReservationData.serialize(reservation));
		intent.putExtras(bundle);
  		startActivityForResult(intent, 0);
  		
		// Restarted only after the hand-off, with 1800000 ms (thirty minutes) and the same 1 that
		// isSessionExpired was given.
		startTimer(1800000L, 1);
  	}
	private void populateViews() {		

		setHeaderView((LinearLayout)findViewById(R.id.navigationWidget_ref));
		setTitleResource(R.string.title_reserve_details);
		
		Button buttonChangeDate = (Button)findViewById(R.id.button_change_date);
		buttonChangeDate.setOnClickListener(new ReserveDetailsInfoClickListener(ReserveDetailsActivity.this));		
		Button buttonChangeRoom = (Button)findViewById(R.id.button_change_room);
		buttonChangeRoom.setOnClickListener(new ReserveDetailsRoomClickListener(ReserveDetailsActivity.this));		
		// The top and bottom continue buttons get separate listener classes, but both call
		// goToGuestInfo.
		Button buttonContinueTop = (Button)findViewById(R.id.button_continue_top);
		buttonContinueTop.setOnClickListener(new ReserveDetailsContinueTopClickListener(ReserveDetailsActivity.this));		
		Button buttonContinueBottom = (Button)findViewById(R.id.button_continue_bottom);
		buttonContinueBottom.setOnClickListener(new ReserveDetailsContinueBottomClickListener(ReserveDetailsActivity.this));		

		Bundle bundle = getIntent().getExtras();

		// deserialize and parse fill existing objects in place, which is why fresh instances are
		// created first.
		propertyLocation = new PropertyInfo();
		PropertyInfo.deserialize(propertyLocation, bundle.getString("property"));

		detailsJson = loadObject(bundle.getString("json"));
		
		String res = bundle.getString("reservation");
		
		reservation = new ReservationData();
		ReservationData.parse(reservation, res);
		
		// These start empty, so a failed date parse leaves the date and night views blank.
		String checkInDate = "";
		String checkOutDate = "";
		String nightCount = "";

		try {
			SimpleDateFormat sformat = new SimpleDateFormat("MM-dd-yyyy");

			Date checkIn = sformat.parse(reservation.getCheckIn());
			Date checkOut = sformat.parse(reservation.getCheckOut());
			
			SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d, yyyy");
			  
			checkInDate = sdf.format(checkIn);
			checkOutDate = sdf.format(checkOut);
			
            Calendar calendarStart = Calendar.getInstance();
            calendarStart.setTime(checkIn);

            Calendar calendarNextDay = Calendar.getInstance();
            calendarNextDay.setTime(checkOut);

			// Count the nights by stepping one day at a time up to check-out
			long diffDays = 0;
            // Stepping calendar days, rather than dividing milliseconds, keeps a daylight saving
            // change from shifting the count. A check-in on the 10th and check-out on the 13th
            // steps three times, giving 3; a check-out on or before check-in gives 0.
            while(calendarStart.before(calendarNextDay)) {
            	calendarStart.add(Calendar.DAY_OF_MONTH,1);
            	diffDays++;
            }
            
            nightCount = String.valueOf(diffDays);
		}
		catch(Exception e) {
			getGlobalTracker().send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder().setFatal(false).setDescription(e.getMessage()).build());
			Log.e("LODGING", e.getMessage(), e);			
		}
		
		((TextView)findViewById(R.id.text_reserve_details_property)).setText(propertyLocation.getPropertyName() + " #" + propertyLocation.getPropertyId());
		((TextView)findViewById(R.id.text_reserve_details_checkin)).setText(checkInDate);
		((TextView)findViewById(R.id.text_reserve_details_checkout)).setText(checkOutDate);
		((TextView)findViewById(R.id.text_reserve_details_adults)).setText(reservation.getAdults());
		((TextView)findViewById(R.id.text_reserve_details_nights)).setText(nightCount);
		((TextView)findViewById(R.id.text_reserve_details_idnumber)).setText(reservation.getIdNumber());
		((TextView)findViewById(R.id.text_reserve_details_roomtype)).setText(reservation.getRoomType());
		
		
		// A missing policies object is only logged, not sent to the tracker, and the three policy
		// views are then left untouched.
		JSONObject jsoPolicies = null;
		
		try {
			jsoPolicies = detailsJson.getJSONObject("policies");					
		}
		catch(Exception e) {
			Log.e("LODGING", e.getMessage(), e);			
		}
		
		if (jsoPolicies != null) {	
			// Each policy has its own try, so one missing key does not stop the others from
			// showing.
			try {
				String cPolicy = jsoPolicies.getString("cancellation_policy");
				((TextView)findViewById(R.id.text_cancellation_policy)).setText(cPolicy);
			}
			catch(Exception e) {
				getGlobalTracker().send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder().setFatal(false).setDescription(e.getMessage()).build());
				Log.e("LODGING", e.getMessage(), e);			
			}
			try {
				String gPolicy = jsoPolicies.getString("guarantee_policy");
				((TextView)findViewById(R.id.text_guarantee_policy)).setText(gPolicy);
			}
			catch(Exception e) {
				getGlobalTracker().send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder().setFatal(false).setDescription(e.getMessage()).build());
				Log.e("LODGING", e.getMessage(), e);			
			}	
			try {
				String s = jsoPolicies.getString("special_policies");
				
				String[] fon = {"A", "B", "C", "D", "E", "F", "G", "H", "I",
									"J", "K", "L", "M", "N", "O", "P", "Q",
									"R", "S", "T", "U", "V", "W", "X", "Y",
									"Z"};
				// Put every lettered clause ("  A) ", "  B) ", ...) on its own line
				int index = 0;
				// Each pass rebuilds s for one letter, so later letters see earlier replacements.
				// For example, "No pets.  B) No smoking" becomes "No pets." then a newline and "B)
				// No smoking". The marker needs two spaces before the letter, so a clause at the
				// very start of s is left as it is.
				for(int i = 0; i < fon.length; i++) {
					final String M = "  " + fon[i] + ") ";
					final String C = "\n" + fon[i] + ") ";

					StringBuffer b = new StringBuffer();
					int off = 0;
					
					while((index = s.indexOf(M, off)) >= 0) {
						b.append(s.substring(off, index));
						b.append(C);
						// Moving off past the marker makes the next search start after it, so the
						// same marker is never matched twice.
						off = index + M.length();
					}
					
					b.append(s.substring(off));
					s = b.toString();
				}
				
				((TextView)findViewById(R.id.text_special_policies)).setText(s);
			}
			catch(Exception e) {
				getGlobalTracker().send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder().setFatal(false).setDescription(e.getMessage()).build());
				Log.e("LODGING", e.getMessage(), e);			
			}
		}
		
		JSONArray jsaRates = null;
		try {
			jsaRates = detailsJson.getJSONArray("rate_by_date");					
		}
		catch(Exception e) {
			Log.e("LODGING", e.getMessage(), e);			
		}

		// Always two decimals: 89.5 prints as 89.50 and 89.456 as 89.46. Grouping follows the
		// default locale's pattern.
		DecimalFormat twoPlaces = new DecimalFormat();
		twoPlaces.setMinimumFractionDigits(2);
		twoPlaces.setMaximumFractionDigits(2);

		if (jsaRates != null) {	
			String sFullPrice = "";
			SimpleDateFormat dformat;
			JSONObject rObject = null;							
			
			for(int i = 0; i < jsaRates.length(); i++) {
				try {						
    				// Reset on each pass so that a failed lookup skips this entry instead of
    				// reusing the previous one.
    				rObject = null;
					rObject = jsaRates.getJSONObject(i);
					
			    }
				catch(Exception e) {
		            getGlobalTracker().send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder().setFatal(false).setDescription(e.getMessage()).build());
					Log.e("LODGING", e.getMessage(), e);
				}
				if (rObject != null) {
					try {
						// The date and rate lines are built in separate tries, so an entry whose
						// date won't parse still adds its rate line.
						dformat = new SimpleDateFormat("MM-dd-yyyy");
						Date checkInOn = dformat.parse(rObject.getString("check_in_date"));
						dformat = new SimpleDateFormat("EEE, MMM d, yyyy");
						sFullPrice = sFullPrice + dformat.format(checkInOn) + "\n";
					}
					catch(Exception e) {
		                getGlobalTracker().send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder().setFatal(false).setDescription(e.getMessage()).build());
						Log.e("LODGING", e.getMessage(), e);
					}
					
					try {
						// Each entry overwrites the reservation's confirmation with its rate_type,
						// so after the loop it holds the last entry's value, which goToGuestInfo
						// passes on. Each entry appends a line "<rate_type> $<amount> <currency>"
						// and a blank line.
						reservation.setConfirmation(rObject.getString("rate_type"));
						sFullPrice = sFullPrice + rObject.getString("rate_type") + " $" + twoPlaces.format(rObject.getDouble("amount")) + " " + rObject.getString("currency") + "\n\n";
					}
					catch(Exception e) {
		                getGlobalTracker().send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder().setFatal(false).setDescription(e.getMessage()).build());
						Log.e("LODGING", e.getMessage(), e);
					}
				}
			}
			
			
			((TextView)findViewById(R.id.text_daily_rates)).setText(sFullPrice);
		}	
		JSONObject jsoTotal = null;
		try {
			jsoTotal = detailsJson.getJSONObject("total");			
		}
		catch(Exception e) {
			getGlobalTracker().send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder().setFatal(false).setDescription(e.getMessage()).build());
			Log.e("LODGING", e.getMessage(), e);			
		}
		if (jsoTotal != null) {	
			try {
				String tRates = "Total: $" + twoPlaces.format(jsoTotal.getDouble("amount")) + " " + jsoTotal.getString("currency");
				((TextView)findViewById(R.id.text_total_rates)).setText(tRates);

				// tax_rate arrives as text. The percent sign is stripped before parsing, so
				// "12.5%" becomes 12.50. A non-numeric rate throws here, after the total view is
				// already set. The value and the key tax are paired by array position for
				// queryString.
				String[] vals = {twoPlaces.format(Double.parseDouble(jsoTotal.getString("tax_rate").replaceAll("%", "")))};
				String[] pos = {"tax"};

				String lTaxes = queryString(getResources().getString(R.string.text_reserve_taxes), vals, pos);

				((TextView)findViewById(R.id.text_taxes)).setText(lTaxes);
			}
			catch(Exception e) {
				getGlobalTracker().send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder().setFatal(false).setDescription(e.getMessage()).build());
				Log.e("LODGING", e.getMessage(), e);			
			}
		}			
  	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);           
					
		// The layout must be set before populateViews, because its findViewById calls look up
		// views in it.
		setContentView(R.layout.reserve_details);
        populateViews();
    }
	@Override
	public void onResume() {
		// The screen name is set before the hit is built, so the screen view is recorded under it.
		getGlobalTracker().setScreenName("/android-app/Policies");			
        getGlobalTracker().send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        super.onResume();
	}
}
