/*
 * Holds behaviour shared by the app's activities: it builds and fetches request URLs, tracks
 * session timeouts through CacheTimer, drives the title bar, and creates the error, progress and
 * date-picker dialogs. An activity hands itself in with setActivity and its kind with
 * setActivityType (0 plain, 1 list, 2 map), and fetchPage and showTitleBar cast it to match.
 * Dialog text is staged with the setDialog setters and read once by createDialog, which then
 * clears it, so the setters must be called before showDialog. The navigation helpers finish the
 * activity with a result extra that names where the caller should go next.
 */
package com.pridevo.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pridevo.android.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityHelper {

	public FormOptions settings;
	private HeaderHolder navigationWidget;
	/**
	 * Staged dialog text; null keeps the dialog's default, and all four fields are cleared after
	 * each dialog is built.
	 */
	private String dialogTitle = null;
	private String dialogMessage = null;
	private String positiveLabel = null;
	private String negativeLabel = null;

	/**
	 * Appended to every fetchPage path, before the caller's form string; it carries the OS
	 * release.
	 */
	private static final String baseQuery = 
		"?appType=AccorMBApp&device=android&os=v"+Build.VERSION.RELEASE+"&version=v1.0.4";		

	/**
	 * The date currently held for the picker; month is zero-based, as DatePicker reports it.
	 */
	public int year, month, day;
	private Button dateButton = null;
	private Button returnDateButton = null;
	/**
	 * 0, 1 or 2 selects how activity is cast in fetchPage and showTitleBar; any other value skips
	 * those casts.
	 */
	private int activityType;	
	/**
	 * A newly picked date pushes the return date this field and amount past it, one day by
	 * default.
	 */
	private int calendarField = Calendar.DAY_OF_YEAR;
	private int calendarAmount = 1;
	Activity activity = null;

	public ActivityHelper(){
		settings = FormOptions.getInstance();
		navigationWidget = new HeaderHolder();
	}

	/**
	 * Upper-cases the first character and each character that follows a non-letter-or-digit,
	 * rescanning the string as it is rewritten; e.g. "new york-city" becomes "New York-City". An
	 * empty string comes back unchanged, and null throws.
	 */
	public static String capitalizeWords(String s) { 
		for (int i = 0; i < s.length(); i++) { 
			if (i == 0) { 
				s = String.format("%s%s", 
						Character.toUpperCase(s.charAt(0)), 
						s.substring(1)); 
			} 
			if (!Character.isLetterOrDigit(s.charAt(i))) { 
				if (i+1 < s.length()) { 
					s = String.format("%s%s%s", 
							s.subSequence(0, i+1), 
							Character.toUpperCase(s.charAt(i+1)), 
							s.substring(i+2)); 
				} 
			} 
		} 

		return s; 
	}

	/**
	 * Parses both strings in the date buttons' format and returns 0 for a valid range, 1 if start
	 * is before today, 2 if end is not after start, 3 for more than 28 nights, 4 if start is over
	 * 364 days ahead, and 5 if any parse fails.
	 */
	public int classifyDateRange(String start, String end){
		Date currDay = new Date();
		SimpleDateFormat df = new SimpleDateFormat("EEEE, MMMM d, yyyy");
		String cStr = df.format(currDay);
		int result = 0;
		Date nowDate;
        Date startDate;  
		Date endDate;
        try {
            // Today is formatted and parsed again so that it drops to midnight, like the parsed
            // start and end.
            nowDate = df.parse(cStr);
            startDate = df.parse(start);
            endDate = df.parse(end);
        }
        catch (Exception e) {
        	return 5;
        }
        
        // Whole days since the epoch, found by dividing milliseconds by 86,400,000, so only
        // calendar days are compared.
        int nowDays = (int) (nowDate.getTime() / (24 * 60 * 60 * 1000));
        int startDays = (int) (startDate.getTime() / (24 * 60 * 60 * 1000));  
        int endDays = (int) (endDate.getTime() / (24 * 60 * 60 * 1000));  

        // the order of these if statements matters
        if(startDays < nowDays){
        	result = 1;
        }
        else if(startDays >= endDays){
        	result = 2;
        }
        else if((endDays - startDays) > 28){
        	result = 3;
        }
        else if((startDays - nowDays) > 364){
        	result = 4;
        }
		return result;
	}

	/**
	 * Replaces each {placeholder} with the replacement at the same index, pair by pair; the
	 * surplus entries of the longer array are ignored.
	 */
	protected String replacePlaceholders(String value, String[] replacements, String[] placeholders){
		String result = value;
		int counter = placeholders.length > replacements.length ? replacements.length : placeholders.length; 

		for(int i = 0; i < counter; i++) {
			// e.g. placeholders {"name"} with replacements {"Ann"} turns "{name}" into "Ann".
			String ph = "{" + placeholders[i] + "}";
			String rp = replacements[i];
			int loc = 0;
			int my_index = 0;

			StringBuffer newtext = new StringBuffer();
			// Each pass rescans the whole result, so a replacement that contains a later
			// placeholder is replaced again by that later pair.
			while ( (my_index = result.indexOf(ph, loc) ) >= 0) {
				newtext.append( result.substring(loc, my_index) );
				newtext.append(rp);
				loc = my_index + ph.length();
			}

			newtext.append( result.substring(loc) );
			result = newtext.toString();
		}
		return result;
	}

	/**
	 * Returns null when the response does not parse as a JSON array.
	 */
	protected JSONArray parseJsonArray(String response) {
        JSONArray parsedResult = null;

        try {
        	parsedResult = new JSONArray(response);
        } catch (Exception e) {
  
        }

        return parsedResult == null ? null : parsedResult;
    }

	/**
	 * Finishes with RESULT_OK and navigation_go_home=true for the caller's onActivityResult to act
	 * on; setActivity must have been called first.
	 */
	protected void goHome() {
		Intent resultData = new Intent();
		resultData.putExtra("navigation_go_home", true);
		activity.setResult(Activity.RESULT_OK, resultData);
		activity.finish();
	}

	protected void setActivityType(int type){
		activityType = type;
	}
	
	protected void setCacheExpiry(long field, int type){
		CacheTimer.start(field, type);
	}
	
	protected void setActivity(Activity a){
		activity = a;
	}
	
	public void setDateButton(Button b){
		dateButton = b;
	}
	
	public void setNavigationWidget(LinearLayout value){
		navigationWidget.setHeaderLayout(value);
	}
	
	/**
	 * With no network, stages a no-internet message with only a negative label, which
	 * configureErrorDialog turns into a single Retry button, and shows dialog 0. Otherwise it
	 * joins host, path, baseQuery and forms, so path "/search" with forms "&city=x" gives
	 * "/search?...&city=x" on the chosen host, and runs a ServerRequestTask attached to the
	 * activity according to activityType.
	 */
	protected void fetchPage(String path, String forms, boolean https, boolean showProgress, String progressMessage){		
		if (isNetworkAvailable(activity) == false){
			this.setDialogTitle("No Internet!");
			this.setDialogMessage("You must be connected to the internet to use this application.");
			this.setDialogNegativeLabel("OK");
			activity.showDialog(0);
		}
		
		else {
			String url = "";
			if (https){
				url = "https://secure.m.lodging.example";
			}
			else {
				url = "http://m.lodging.example";
			}
			
			path = path + baseQuery + forms;
			url = url + path;
			ServerRequestTask jsonFetch = new ServerRequestTask();
			if (progressMessage != null){
				jsonFetch.setProgressMessage(progressMessage);
			}
			jsonFetch.showProgress = showProgress;
			// HTTPS requests set forceRefresh; plain HTTP ones clear it.
			jsonFetch.forceRefresh = https;
			
	
			// With an activityType other than 0, 1 or 2, no activity is attached to the task.
			switch (activityType){
				case 0: 
			    	Log.d("LODGING", "activity_type_activity");						
			    	jsonFetch.setActivity((BaseActivity) activity);
			    	break;
				case 1: 
					Log.d("LODGING", "activity_type_list");						
			    	jsonFetch.setListActivity((BaseListActivity) activity);
			    	break;
				case 2: 
					Log.d("LODGING", "activity_type_map");						
			    	jsonFetch.setLocationActivity((LocationActivity) activity);
			    	break;
			}

			jsonFetch.execute(new String[] {url});
		}
	}

	/**
	 * Only checks that an active network exists; its connection state is not inspected.
	 */
	public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager 
        	= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
	}
	
	/**
	 * When CacheTimer reports the type as expired, it optionally finishes with that type's
	 * navigation result, resets the timer, shows a timeout toast and returns true; otherwise it
	 * returns false and changes nothing.
	 */
	protected boolean handleSessionTimeout(int type, boolean clear){
		if(CacheTimer.isExpired(type)){
			if(clear){
				finishWithNavigation(type);
			}
			clearSession(type);
			Toast.makeText(activity, "Your session has timed out.", Toast.LENGTH_LONG).show();
			return true;
		}
		return false;
	}
	
	/**
	 * Returns null when the response does not parse as a JSON object.
	 */
	protected JSONObject parseJsonObject(String response) {
        JSONObject parsedResult = null;

        try {
            parsedResult = new JSONObject(response);
        } catch (Exception e) {
  
        }

        return parsedResult == null ? null : parsedResult;
    }
	protected void goAvailability() {
		Intent resultData = new Intent();
		resultData.putExtra("navigation_go_availability", true);
		activity.setResult(Activity.RESULT_OK, resultData);
		activity.finish();
	}
	
	protected void clearSession(int type){
		CacheTimer.reset(type);
	}
	
	public void setReturnDateButton(Button b){
		returnDateButton = b;
	}
	
	protected void goRooms() {
		Intent resultData = new Intent();
		resultData.putExtra("navigation_go_rooms", true);
		activity.setResult(Activity.RESULT_OK, resultData);
		activity.finish();
	}
	
	/**
	 * Does nothing when no header layout was set; otherwise the up button goes home unless the
	 * activity's suppress flag, read from the field that matches activityType, is set.
	 */
	protected void showTitleBar(String title){		
		View navigationWidget = this.navigationWidget.getHeaderLayout();

		if (navigationWidget != null){
			ImageButton button1 = (ImageButton) navigationWidget.findViewById(R.id.button_up);
			boolean suppressHome = false;
			
	    	switch (activityType){
				case 0: 
					suppressHome = ((BaseActivity) activity).suppressHome; 
					break;
				case 1:
					suppressHome = ((BaseListActivity) activity).suppressHome;
					break;
				case 2:
					suppressHome = ((LocationActivity) activity).suppressHome2;
					break;
	    	}

	    	if(!suppressHome){
				// go back to home on the click of this button
				button1.setOnClickListener(new GoHomeListener(this));
	    	}
			this.navigationWidget.setHeaderText(title);
		}
	}

	protected void setTitleResource(int id) {
		Resources res = activity.getResources();
		String title = res.getString(id);
		showTitleBar(title);
	}
	
	public void setDialogTitle(String title){
		dialogTitle = title;
	}
	
	/**
	 * Id 1 builds a progress spinner, 2 a date picker and any other id the error dialog; each
	 * reads the staged text and then clears it. Dialog 2 is null when no date button has been set.
	 */
	protected Dialog createDialog(int id) 
	{	
		Dialog dialogWrapper = null;

		switch(id) 
		{
			default:
				// We have our custom message dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				AlertDialog alert = builder.create();
				
				configureErrorDialog(alert);
				clearDialogFields();

				dialogWrapper = alert;
				break;
			
			case 1:
				// Our Progress Spinner dialog
				ProgressDialog spinner = new ProgressDialog(activity);
				dialogWrapper = spinner;
				
				configureProgressDialog(spinner);
				clearDialogFields();
				break;
			
			case 2:
				dialogWrapper = createDatePickerDialog();
				clearDialogFields();
				break;
		}
		
		return dialogWrapper;
	}

	public void setDialogMessage(String message){
		dialogMessage = message;
	}
	
	public void setDialogPositiveLabel(String label){
		positiveLabel = label;
	}
	
	public void setDialogNegativeLabel(String label){
		negativeLabel = label;
	}

	/**
	 * Types 1, 2 and 3 add the location, account or reserves flag to the result, and any other
	 * type finishes with a plain RESULT_OK; the type's session timer is reset before finishing.
	 */
	protected void finishWithNavigation(int type){
		String navigationDirection = "";

		switch(type){
			case 1:
				navigationDirection = "navigation_go_location";
				break;
			case 2:
				navigationDirection = "navigation_go_account";
				break;
			case 3:
				navigationDirection = "navigation_go_reserves";
				break;
		}

		if(navigationDirection.length() > 0){
			Intent resultData = new Intent();
			resultData.putExtra(navigationDirection, true);
			activity.setResult(Activity.RESULT_OK, resultData);
		}
		else{
			activity.setResult(Activity.RESULT_OK);
		}
		
		clearSession(type);
		activity.finish();
	}
	
	/**
	 * A positive label adds a button that removes dialog 1; without one the spinner has no button
	 * and is not cancelable.
	 */
	private void configureProgressDialog(ProgressDialog dialogWrapper) {
		dialogWrapper.setTitle("");
		dialogWrapper.setMessage("loading...");
		dialogWrapper.setCancelable(false);

		// Override the internal dialog parameters using the values cached
		if (this.dialogTitle != null) {
			dialogWrapper.setTitle(dialogTitle);
		}
		if (this.dialogMessage != null) {
			dialogWrapper.setMessage(dialogMessage);
		}
		if (this.positiveLabel != null) {
			dialogWrapper.setButton(positiveLabel, new DismissProgressListener(this));
		}
	}
		
	/**
	 * Positive and negative labels give Dismiss and Reload buttons, a negative label alone becomes
	 * a single Retry button, and with neither the default OK stays. Reload and Retry both cast the
	 * activity to Reloadable, so an activity that stages a negative label must implement it.
	 */
	private void configureErrorDialog(AlertDialog dialogWrapper) {
		dialogWrapper.setTitle("Error!");
		dialogWrapper.setMessage("An error occured!");
		dialogWrapper.setButton("OK", new OkDialogListener(this));
		dialogWrapper.setCancelable(true);
		dialogWrapper.setOnCancelListener(new OkDialogListener(this));

		// Override the internal dialog parameters using the values cached
		if (this.dialogTitle != null) {
			dialogWrapper.setTitle(this.dialogTitle);
		}
		if (this.dialogMessage != null) {
			dialogWrapper.setMessage(this.dialogMessage);
		}
		if (this.positiveLabel != null) {
			dialogWrapper.setButton(this.positiveLabel, new DismissDialogListener(this));

			if (this.negativeLabel != null) {
				dialogWrapper.setButton2(this.negativeLabel, new ReloadDialogListener(this));
			}
		}
		else {
			// If there is only one button, it should be a 'positive' button
			if (this.negativeLabel != null) {
				dialogWrapper.setButton(this.negativeLabel, new RetryDialogListener(this));
			}
		}

		dialogWrapper.show();
	}

	private void clearDialogFields() {
		this.dialogTitle = null;
		this.dialogMessage = null;
		this.positiveLabel = null;
		this.negativeLabel = null;
	}

	/**
	 * The picker opens on the year, month and day fields and reports back through
	 * DatePickedListener.
	 */
	private DatePickerDialog createDatePickerDialog() {
		if(dateButton != null) 
		{
			DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickedListener(this), year, month, day);
			return dialog;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Syncs the picker and shows the picked date on the date button; month is zero-based, so it is
	 * incremented before parsing.
	 */
	void updateDateDisplay(final DatePicker datePicker) 
	{
		datePicker.updateDate(year, month, day);

		try{
			Date dt = new SimpleDateFormat("yyyy/M/d").parse(year + "/" + (month+1) + "/" + day);
			SimpleDateFormat df = new SimpleDateFormat("EEEE, MMMM d, yyyy");
			dateButton.setText(df.format(dt));
			if(returnDateButton != null){
				// The return date moves to calendarAmount of calendarField past the new date when
				// it still shows the optional placeholder or is not after the new date; any parse
				// error is swallowed.
				if ((returnDateButton.getText().toString().equals("- optional -"))|| (dt.getTime() >= df.parse(returnDateButton.getText().toString()).getTime())){
					final java.util.Calendar calen = java.util.Calendar.getInstance();
					calen.setTime(dt);
					calen.add(calendarField, calendarAmount);
					Date dt2 = calen.getTime();
					returnDateButton.setText(df.format(dt2));
				}
			}
		}
		catch(Exception e){}
	}

}
