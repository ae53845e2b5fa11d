/*
 * When a suggested city row is tapped, builds a query string from that row's City and State
 * values. It adds stay dates and the adult count from the activity's reservation when both dates
 * are set, then has the activity request /app/search.
 */
package com.pridevo.android.search;

import android.view.View;
import android.widget.AdapterView;

import com.pridevo.android.reserve.ReservationData;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

class DidYouMeanCityListener implements AdapterView.OnItemClickListener
{
	final DidYouMeanListActivity activity;

	DidYouMeanCityListener(DidYouMeanListActivity activity) {
		this.activity = activity;
	}
        
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
    		String city = this.activity.items.get(position).get("City");
    		// Only the city is URL-encoded; the state value goes into the string exactly as stored
    		// in the row.
    		String arguments = "&searchtype=1&brand=m6,s6&state=" + this.activity.items.get(position).get("State") + "&city=" + URLEncoder.encode(city);
    		
    		ReservationData mReservation = new ReservationData();
    		
    		mReservation.parse(mReservation, this.activity.reservation);
    		
    		// Dates are added only when both the check-in and check-out strings have more than one
    		// character; otherwise the search runs without dates or adults.
    		if (mReservation.getCheckIn().length() > 1 && mReservation.getCheckOut().length() > 1) {
	        	try {
	        		//convert date objects to arguments
	        		SimpleDateFormat formatter = new SimpleDateFormat ("EEEE, MMMM d, yyyy");
	        		
	        		Date checkinDate = formatter.parse(mReservation.getCheckIn());
	        		Date checkoutDate = formatter.parse(mReservation.getCheckOut());
	        		
	        		// Turns the long display form (weekday, month name, day, year) into two-digit
	        		// month, day and year joined by dashes.
	        		SimpleDateFormat urlFormatter = new SimpleDateFormat("MM-dd-yyyy");
	        		
	        		String checkin = urlFormatter.format(checkinDate);
	        		String checkout = urlFormatter.format(checkoutDate);
	        		
	        		arguments += "&check_in=" + checkin + "&check_out=" + checkout + "&adults=" + mReservation.getAdults();
	        		
        	    } catch (ParseException e) {
	                // If either date fails to parse, nothing from this block is appended, and the
	                // request below still goes out without dates or adults.
	                e.printStackTrace();
	            }
    		}
    			
    		this.activity.requestData("/app/search", arguments, false, "Searching Please Wait");
    }
}
