/*
 * Gives every screen built on Activity a shared base. onCreate binds an ActivityHelper of type 0
 * to this activity and refreshes the process-wide analytics tracker, and most public methods
 * simply forward to that helper. Subclasses override onDataReceived to consume fetched JSON, and
 * set the suppress flags to block navigation targets. Child screens report back through result
 * extras: for request code 0, onActivityResult reads them and either finishes this screen with a
 * forwarded extra or asks the helper to navigate, so a close or navigation request unwinds through
 * the stack one activity at a time.
 */
package com.pridevo.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.pridevo.android.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseActivity extends Activity implements Reloadable {
	
	public static String analyticsId = "UA-XXXXXXXX-X";
	
	/**
	 * Static, so one pair is shared by every instance, and each onCreate of any BaseActivity or
	 * subclass replaces both analytics and globalTracker.
	 */
	static GoogleAnalytics analytics;
	static Tracker globalTracker;
	
	/**
	 * Null until onCreate runs, so each forwarding method below needs onCreate to have happened
	 * first.
	 */
	protected ActivityHelper helper;
	
	/**
	 * Returns null until some BaseActivity has run onCreate.
	 */
	public static Tracker getGlobalTracker() {
		return globalTracker;
	}
	
	// all these are about suppressing certain navigation buttons or certain
	// activities based on what screen is being displayed
	protected boolean suppressHome = false;
	protected boolean suppressDashboard = false;
	protected boolean suppressAccount = false;
	protected boolean suppressSearch = false;
	protected boolean suppressAvailability = false;
	protected boolean suppressRooms = false;
	protected boolean suppressLocation = false;
	protected boolean suppressReserves = false;

	public int queryInt(String date1, String date2) {
		return helper.classifyDateRange(date1, date2);
	}
	
	
	public String queryString(String input, String[] values, String[] keys) {
		return helper.replacePlaceholders(input, values, keys);
	}
	
	
	public JSONArray queryArray(String source) {
		return helper.parseJsonArray(source);
	}

	
	public void setTitleResource(int id) {
		helper.setTitleResource(id);
	}

	
	public void startTimer(long duration, int timerId) {
		helper.setCacheExpiry(duration, timerId);
	}

	
	public void setHeaderView(LinearLayout widget) {
		helper.setNavigationWidget(widget);
	}

	
	/**
	 * Makes the same helper call as the fixed fetch methods below, but passes true as the fourth
	 * argument and a caller-supplied progress message, where they pass false and null.
	 */
	public void requestData(String path, String query, boolean https, String progressMessage) {
		helper.fetchPage(path, query, https, true, progressMessage);
	}

	
	/**
	 * Empty hook for subclasses; ServerRequestTask calls it with the parsed JSON on success and
	 * with null after a failed or empty response.
	 */
	public void onDataReceived(JSONObject json) {
		
	}

	
	public boolean isSessionExpired(int timerId, boolean checkTimer) {
		return helper.handleSessionTimeout(timerId, checkTimer);
	}


	public JSONObject loadObject(String source) {
		return helper.parseJsonObject(source);
	}
	
	
	protected void processResponse(JSONObject json) {
		FormOptions.populate(json);
	}
	
	
	public void showMessage(String errorMsg) {
		helper.showTitleBar(errorMsg);
	}
	
	
	@Override
	public void reload() {
		// Finishing with close_application set makes a parent that uses onActivityResult below
		// finish as well, so the close passes up the whole chain.
		Intent resultIntent = new Intent();
		resultIntent.putExtra("close_application", true); // tell parent to close
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}
	
	
	public void refresh() {
		helper.goAvailability();
	}
	
	
	public void resetNavigation() {
		helper.goRooms();
	}
	
    /**
     * The only fixed fetch here that passes false for https; the three profile fetches pass true.
     */
    protected void fetchStaticData() {
    	helper.fetchPage("/mb/app/get-static-data.do", "", false, false, null);
    }   
    
    
    protected void fetchContactProfile() {
    	helper.fetchPage("/mb/app/get-profile-contact.do", "", true, false, null);
    }

    
    protected void fetchCreditCardProfile() {
    	helper.fetchPage("/mb/app/get-profile-creditcard.do", "", true, false, null);
    }
    
    
	protected void fetchPasswordProfile() {
		helper.fetchPage("/mb/app/get-profile-password.do", "", true, false, null);
	}
	
	

	/** Called when an activity you launched exits, giving you the requestCode 
	 * you started it with, the resultCode it returned, and any additional data from it
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	    // Only request code 0 with RESULT_OK acts; request code 1 and every other result code do
	    // nothing.
	    if (requestCode == 0) {
        	switch(resultCode) {
	    		case RESULT_OK: {
	    			// check for navigation intents
	    			boolean goHome = data.getBooleanExtra("navigation_go_home", false);
	    			boolean goAccount = data.getBooleanExtra("navigation_go_account", false);
	    			boolean goLocation = data.getBooleanExtra("navigation_go_location", false);
	    			boolean goReserves = data.getBooleanExtra("navigation_go_reserves", false);
	    			
	    			// Re-sends the close request upward so each ancestor finishes in turn.
	    			if (data.getBooleanExtra("close_application", false)) {
	    				Intent resultIntent = new Intent();
	    				resultIntent.putExtra("close_application", true); // tell parent to close
	    				setResult(Activity.RESULT_OK, resultIntent);
	    				finish();
	    			}
	    			
	    			boolean goSearch = data.getBooleanExtra("navigation_go_search", false);
	    			boolean goAvailability = data.getBooleanExtra("navigation_go_availability", false);
	    			boolean goRooms = data.getBooleanExtra("navigation_go_rooms", false);

	    			// if any of these are true and the related flag to suppress doing that is not set
	    			if ((goSearch && !suppressSearch) || (goAvailability && !suppressAvailability) || (goRooms && !suppressRooms)) {
	    				// Only one extra is forwarded, picked in the order search, availability,
	    				// rooms by the raw flags, not by the suppress flags; e.g. goSearch with
	    				// suppressSearch set plus goRooms still finishes, but forwards
	    				// navigation_go_search.
	    				Intent resultIntent = new Intent();
	    				if (goSearch)
	    					resultIntent.putExtra("navigation_go_search", true);
	    				else if (goAvailability)
	    					resultIntent.putExtra("navigation_go_availability", true);
	    				else if (goRooms)
	    					resultIntent.putExtra("navigation_go_rooms", true);
	    				setResult(Activity.RESULT_OK, resultIntent);
	    				finish();
	    			}
	    			
	    			// At most one branch runs. A suppressed goHome falls through to the account,
	    			// location and reserves checks, while a suppressed account, location or
	    			// reserves target ends the chain with no action. The helper receives 2 for
	    			// account, 1 for location and 3 for reserves.
	    			if (!suppressHome && goHome) {
	    				helper.goHome();
	    			} else if (goAccount) {
	    				if (!suppressAccount)
	    					helper.finishWithNavigation(2);
	    			} else if (goLocation) {
	    				if (!suppressLocation)
	    					helper.finishWithNavigation(1);
	    			} else if (goReserves) {
	    				if (!suppressReserves)
	    					helper.finishWithNavigation(3);
	    			}
	    			break;
	    		} case RESULT_CANCELED: { 
	
	    		} default:{}
	    	}
	    } else if (requestCode == 1) {
	    	switch(resultCode) {
		    	case RESULT_OK: {
		    		
		    	} case RESULT_CANCELED: {
		    		
		    	} default:{}
	        }
	    }
	}
	

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Type 0 marks a plain activity; BaseListActivity passes 1 and LocationActivity passes 2.
		helper = new ActivityHelper();
		helper.setActivity(this);
		helper.setActivityType(0);

		analytics = GoogleAnalytics.getInstance(this);
		// Built from the R.xml.global_tracker configuration and stored in the static field,
		// replacing any tracker made by an earlier activity.
		globalTracker = analytics.newTracker(R.xml.global_tracker);
    }

	
	@Override
	protected Dialog onCreateDialog(int id) {
		// The helper builds the dialogs for each id; ServerRequestTask shows id 1 as its progress
		// dialog and id 0 as its connection error.
		return helper.createDialog(id);
	}
	
	
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
}
