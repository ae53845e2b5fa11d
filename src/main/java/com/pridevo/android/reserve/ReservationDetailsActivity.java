/*
 * Shows one reservation from a JSON string passed in the intent and routes its buttons.
 * populateViews fills each section in its own try block, so a missing or malformed section leaves
 * only that section unfilled. Two flags record which request is in flight: viewPropertyDetails and
 * reload set one before calling requestData, and onDataReceived clears it and either opens
 * PropertyDetails with the response or, after a cancellation, sends an analytics event and opens
 * ReservationCancelActivity. Any error_list in a response is shown in a dialog instead.
 */
package com.pridevo.android.reserve;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridevo.android.R;
import com.pridevo.android.account.UserSession;
import com.pridevo.android.activity.BaseActivity;
import com.pridevo.android.location.PropertyDetails;
import com.pridevo.android.search.SearchActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReservationDetailsActivity extends BaseActivity {

	
	/**
	 * Parsed reservation, kept so onDataReceived can read its itinerary and total when reporting a
	 * cancellation.
	 */
	private JSONObject details;
	private String propertyId;
	/**
	 * Each flag is set just before its request and cleared when the reply is handled, which is how
	 * onDataReceived tells the two replies apart.
	 */
	boolean openingPropertyDetails = false;
	boolean cancelling = false;
	
	
	private void populateViews() {
		LinearLayout header = (LinearLayout) this.findViewById(R.id.navigationWidget_ref);
		setHeaderView(header);
		
		setTitleResource(R.string.title_reservation);
		
		
		Bundle b = this.getIntent().getExtras();
		String json = b.getString("json");
		details = loadObject(json);
		
		
		// A failure anywhere in this block stops the rest of it, e.g. a missing property_name
		// leaves the confirmation and cancellation fields unset.
		try{
			
			propertyId = details.getString("property_id");
			
			((TextView) this.findViewById(R.id.text_property)).setText(details.getString("property_name"));			
			((TextView) this.findViewById(R.id.text_confirmation)).setText(details.getString("confirmation_number"));
			
			// A JSON null cancellation_number counts as empty, which hides the whole cancellation
			// row.
			String number = details.isNull("cancellation_number") ? "" : details.getString("cancellation_number");		
			
			if (number != null && number.length() > 0){
				((TextView) this.findViewById(R.id.text_cancellation)).setText(number);
			}else{
				((LinearLayout) this.findViewById(R.id.text_cancellation_wrapper)).setVisibility(LinearLayout.GONE);
			}
		}catch (Exception e){			
		}
		
		
		try{
			
			JSONObject obj = details.getJSONObject("itinerary");
			((TextView) this.findViewById(R.id.text_checkin)).setText(obj.getString("check_in_date"));
			((TextView) this.findViewById(R.id.text_checkout)).setText(obj.getString("check_out_date"));
			((TextView) this.findViewById(R.id.text_adults)).setText(String.valueOf(obj.getInt("number_of_adults")));
			((TextView) this.findViewById(R.id.text_children)).setText(obj.getString("number_of_children"));
			((TextView) this.findViewById(R.id.text_nights)).setText(String.valueOf(obj.getInt("number_of_nights")));
			((TextView) this.findViewById(R.id.text_id)).setText(obj.getString("corporate_number"));
		}catch (Exception e){			
		}
		
		
		try{
			JSONObject obj = details.getJSONObject("guest");

			((TextView) this.findViewById(R.id.text_name)).setText(obj.getString("first_name") + " " + obj.getString("last_name"));
			((TextView) this.findViewById(R.id.text_phone)).setText(obj.getString("phone"));
			((TextView) this.findViewById(R.id.text_email)).setText(obj.getString("email"));
			((TextView) this.findViewById(R.id.text_address1)).setText(obj.getString("address1"));			
			((TextView) this.findViewById(R.id.text_address2)).setText(obj.getString("address2"));
			((TextView) this.findViewById(R.id.text_citystate)).setText(obj.getString("city") + ", " + obj.getString("state") + ", " + obj.getString("zip"));
			((TextView) this.findViewById(R.id.text_cctype)).setText(obj.getString("guarantee_type"));
			((TextView) this.findViewById(R.id.text_comment)).setText(obj.getString("comments"));
			
			// An empty address2 hides its line, and empty comments hide both the text and its
			// label, so no blank rows show.
			if (obj.getString("address2").equals(""))
				((TextView) this.findViewById(R.id.text_address2)).setVisibility(TextView.GONE);
			else
				((TextView) this.findViewById(R.id.text_address2)).setVisibility(TextView.VISIBLE);
			
			if (obj.getString("comments").equals("")) {
				((TextView) this.findViewById(R.id.text_comment)).setVisibility(TextView.GONE);
				((TextView) this.findViewById(R.id.text_comment_label)).setVisibility(TextView.GONE);
			} else {
				((TextView) this.findViewById(R.id.text_comment)).setVisibility(TextView.VISIBLE);
				((TextView) this.findViewById(R.id.text_comment_label)).setVisibility(TextView.VISIBLE);
			}
				
		}catch (Exception e){			
		}
		
		
		
		try{
			JSONObject obj = details.getJSONObject("policies");

			((TextView) this.findViewById(R.id.text_policy_cancel)).setText(obj.getString("cancellation_policy"));
			((TextView) this.findViewById(R.id.text_policy_guarantee)).setText(obj.getString("guarantee_policy"));
			
			String special = obj.getString("special_policies");
			
			// Start each lettered clause ("A) ", "B) ", ...) on its own line.
			String[] alphabet = {"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
			// Each letter is handled in turn, e.g. "Notes: A) No pets B) No smoking" becomes
			// "Notes:\nA) No pets\nB) No smoking"; the leading space in the pattern leaves a
			// clause at the very start of the text unchanged.
			for(int i = 0; i < alphabet.length; i++){			
				String searchItem = " " + alphabet[i] + ") ";
				String replaceItem = "\n" + alphabet[i] + ") ";
				
				StringBuffer sb = new StringBuffer();
				
				int pos = 0;
				int prevPos = 0 ;
				while(true){
					pos = special.indexOf(searchItem, prevPos);
					
					if (pos < 0)
						break;
					
					sb.append(special.substring(prevPos,pos));
					sb.append(replaceItem);
					// Resuming after the match keeps the search moving forward, so the loop always
					// ends.
					prevPos = pos + searchItem.length();
				}
				sb.append(special.substring(prevPos));
				
				special = sb.toString();
			}
			
			((TextView) this.findViewById(R.id.text_policy_special)).setText(special);	
		}catch (Exception e){			
		}
		
		
		
		
		try{
			// Each check_in_date is parsed as month-day-year and shown as weekday, month name, day
			// and year, with amount and currency on the next line and a blank line between
			// entries; one bad entry aborts the loop and nothing is shown.
			JSONArray arr = details.getJSONArray("rate_by_date");
			String listString = "";
			for (int i = 0; i < arr.length(); i++)
			{	if (i != 0)
					listString += "\n\n";
				
				JSONObject obj = arr.getJSONObject(i);
				
				Date resInDate = new SimpleDateFormat("MM-dd-yyyy").parse(obj.getString("check_in_date"));
				
				listString += new SimpleDateFormat("EEE, MMM d, yyyy").format(resInDate);
				
				listString += "\n";
				// String.valueOf on a double prints the shortest form, e.g. 89.5 rather than
				// 89.50.
				listString += "$" +  String.valueOf(obj.getDouble("amount")) + " " + obj.getString("currency");
						
			}
			((TextView) this.findViewById(R.id.text_daily_rates)).setText(listString);
		}catch (Exception e){			
		}
		
		
		try{
			JSONObject obj = details.getJSONObject("total");
			((TextView) this.findViewById(R.id.text_total_rates)).setText("Total $" + String.valueOf(obj.getDouble("amount")) + " " + obj.getString("currency"));
			
			Resources res = this.getResources();
			String temp = res.getString(R.string.text_reserve_taxes);
			String[] items = new String[1];
			// Percent signs are stripped, e.g. "9.5%" becomes "9.5", before the value is passed to
			// queryString under the tag "tax".
			items[0] = obj.getString("tax_rate").replaceAll("%", "");
			String[] tags = new String[1];
			tags[0] = "tax";
			
			String message = queryString(temp, items, tags);			
			
			((TextView) this.findViewById(R.id.text_taxes)).setText(message);
			
		}catch (Exception e){			
		}
		
		
		try{
			String status = details.getString("cancellation_status");
			boolean showCancellation = details.getBoolean("show_cancel_link");
			
			// The cancel button is hidden when the server disallows cancelling or reports a
			// status, and a non-empty status is shown as an error; if either key is missing the
			// block throws first and the button stays visible.
			if (!showCancellation || status.length() > 0){
				if (status.length() > 0){
					((TextView) this.findViewById(R.id.text_error)).setVisibility(TextView.VISIBLE);
					((TextView) this.findViewById(R.id.text_error)).setText(status);
				}
				((Button) this.findViewById(R.id.button_cancel_reservation)).setVisibility(Button.GONE);
			}					
		}catch (Exception e){			
		}
		
		
		Button b1 = (Button) this.findViewById(R.id.button_view_info);
		b1.setOnClickListener(new ReservationDetailsFirstClickListener(this));

		Button b2 = (Button) this.findViewById(R.id.button_make_another);
		b2.setOnClickListener(new ReservationDetailsSecondClickListener(this));

		Button b3 = (Button) this.findViewById(R.id.button_cancel_reservation);
		b3.setOnClickListener(new ReservationDetailsThirdClickListener(this));
		
	}
	
	final void viewPropertyDetails(){
		openingPropertyDetails = true;
		// The reply arrives in onDataReceived, which sees this flag and opens PropertyDetails with
		// it.
		this.requestData("/app/details/"+ propertyId, "", false, "Loading Please Wait" );	
	}
	
	final void goToSearch(){
		Intent intent = new Intent(this, SearchActivity.class);
    	this.startActivityForResult(intent, 0);		
	}
	
	/**
	 * Positive is labelled "No" and negative "Yes", so agreeing to cancel is the dialog's negative
	 * button.
	 */
	final void showCancelDialog(){
		helper.setDialogTitle("Cancel Reservation");
    	helper.setDialogMessage("Are you sure you want to cancel the reservation?");
    	helper.setDialogPositiveLabel("No");
    	helper.setDialogNegativeLabel("Yes");
    	showDialog(0);
	}
	
    @Override
    public void onDataReceived(JSONObject data) {

    	if (data != null){

    		try {    			
				// A reply without error_list throws here and goes on to the flag checks; one with
				// it shows its first message and returns before any flag is cleared.
				JSONArray errors = data.getJSONArray("error_list");
				if (errors != null){
	    			helper.setDialogTitle("");
	    	    	helper.setDialogMessage(errors.getString(0));
	    	    	helper.setDialogPositiveLabel("OK");
	    	    	showDialog(0);
	    	    	return;
	    		}    			
    		}catch (Exception e){   		
    		}

    		
    		if (openingPropertyDetails){
				openingPropertyDetails = false; 				
				try{
					Intent intent = new Intent(this, PropertyDetails.class);
					Bundle b = new Bundle();
					b.putString("json", data.toString());
					intent.putExtras(b);
					this.startActivityForResult(intent, 0);
				}catch(Exception e){
				}				
			} else if (cancelling) {
				cancelling = false; 
				try {
					// getString throws when cancellation_number is absent, so neither the event
					// nor the confirmation screen follows.
					if (data.getString("cancellation_number") != null) {
						JSONObject jsonItinerary = details.getJSONObject("itinerary");
						JSONObject jsonTotal = details.getJSONObject("total");
					
						String jsonString_numNights = jsonItinerary.getString("number_of_nights");
						String jsonString_totalAmount = jsonTotal.getString("amount");
					
						String jsonString_loggedIn = (UserSession.verified) ? "Yes" : "No";
					
						// The action text joins the itinerary's night count, the total amount and
						// whether the session is verified, each as text.
						getGlobalTracker().send(
							new com.google.android.gms.analytics.HitBuilders.EventBuilder()
						    	.setCategory("/android-app/Cancel_Reservation")
						    	.setAction("Number_of_Nights:" + jsonString_numNights + "_/Total_Cost:" + jsonString_totalAmount + "_/Logged_In:" + jsonString_loggedIn)
						    	.setLabel("Reservation")
						    	.setValue(-1L)
						    	.build()
						);
												 
						Intent intent = new Intent(this, ReservationCancelActivity.class);
						Bundle b = new Bundle();
						b.putString("confirmation_number", data.getString("cancellation_number").toString());
						intent.putExtras(b);
						this.startActivityForResult(intent, 0);
					}
				}catch(Exception e){}
			} 
    	}
    }	
	
	@Override
	public void reload() {
		// Setting cancelling before the request makes onDataReceived treat the reply as a
		// cancellation result.
		cancelling = true; 
		this.requestData("/mb/app/cancel-reservation.do", "", true, "Loading Please Wait" );
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reservation_details);
        populateViews();
    }
    
    @Override
    public void onResume(){
    	// The screen name is set on the shared tracker first so the screen view built next is
    	// recorded under it.
    	getGlobalTracker().setScreenName("/android-app/Reservation_Details");
		getGlobalTracker().send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    	super.onResume();
    }

}
