/*
 * Location-aware variant of BaseActivity that keeps a second ActivityHelper, helper2 of type 2,
 * and a second set of suppress flags, and routes its overridden forwarding methods, dialogs and
 * navigation through them. Because super.onCreate runs first, the inherited type-0 helper and the
 * analytics tracker also exist. Inherited methods not overridden here, such as the fixed fetch
 * methods, showMessage and processResponse, still use that inherited helper. onLocationChanged and
 * onMessage are empty hooks for subclasses, alongside onDataReceived.
 */
package com.pridevo.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationActivity extends BaseActivity implements Reloadable {
	
	// all these are about suppressing certain navigation buttons or certain
	// activities based on what screen is being displayed
	protected boolean suppressHome2 = false;
	/**
	 * Only onActivityResult below reads these *2 flags; the inherited suppress flags still govern
	 * BaseActivity's handling of the same result, which runs first through super.
	 */
	protected boolean suppressDashboard2 = false;
	protected boolean suppressAccount2 = false;
	protected boolean suppressSearch2 = false;
	protected boolean suppressAvailability2 = false;
	protected boolean suppressRooms2 = false;
	protected boolean suppressLocation2 = false;
	protected boolean suppressReserves2 = false;

	/**
	 * Created in onCreate after the inherited helper; ServerRequestTask sets dialog text through
	 * it when the task was set up with setLocationActivity.
	 */
	protected ActivityHelper helper2;


	@Override
	public int queryInt(String date1, String date2) {
		return helper2.classifyDateRange(date1, date2);
	}
	
	
	@Override
	public String queryString(String input, String[] values, String[] keys) {
		return helper2.replacePlaceholders(input, values, keys);
	}

	
	@Override
	public JSONArray queryArray(String source) {
		return helper2.parseJsonArray(source);
	}


	@Override
	public void setTitleResource(int id) {
		helper2.setTitleResource(id);
	}


	@Override
	public void startTimer(long duration, int timerId) {
		helper2.setCacheExpiry(duration, timerId);
	}
	

	@Override
	public void setHeaderView(LinearLayout widget) {
		helper2.setNavigationWidget(widget);
	}
	
	
	@Override
	public void requestData(String path, String query, boolean https, String progressMessage) {
		helper2.fetchPage(path, query, https, true, progressMessage);
	}

	
	/**
	 * Hook called by ServerRequestTask with the parsed JSON, or with null after any failure.
	 */
	@Override
	public void onDataReceived(JSONObject json) {
		
	}

	
	@Override
	public boolean isSessionExpired(int timerId, boolean checkTimer) {
		return helper2.handleSessionTimeout(timerId, checkTimer);
	}


	@Override
	public JSONObject loadObject(String source) {
		return helper2.parseJsonObject(source);
	}
	
	
	/**
	 * Empty hook left for subclasses to override.
	 */
	public void onLocationChanged(Location location) {
		
	}
	
	
	public void onMessage(String message) {
		
	}
	
	
	@Override
	public void reload() {
		// Setting close_application makes each parent handling the result finish too, closing the
		// stack.
		Intent resultIntent = new Intent();
		resultIntent.putExtra("close_application", true); // tell parent to close
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}


	@Override
	public void refresh() {
		helper2.goAvailability();
	}

	
	@Override
	public void resetNavigation() {
		helper2.goRooms();
	}
	

	/** Called when an activity you launched exits, giving you the requestCode 
	 * you started it with, the resultCode it returned, and any additional data from it
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This super call runs BaseActivity's full handling of the same result first, using the
		// inherited flags and helper. The code below then acts on it again with the *2 flags and
		// helper2, so blocking a target takes setting both flag sets.
		super.onActivityResult(requestCode, resultCode, data);
		
	    if (requestCode == 0) {
        	switch(resultCode) {
	    		case RESULT_OK: {
	    			// check for navigation intents
	    			boolean goHome = data.getBooleanExtra("navigation_go_home", false);
	    			boolean goAccount = data.getBooleanExtra("navigation_go_account", false);
	    			boolean goLocation = data.getBooleanExtra("navigation_go_location", false);
	    			boolean goReserves = data.getBooleanExtra("navigation_go_reserves", false);
	    			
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
	    			if ((goSearch && !suppressSearch2) || (goAvailability && !suppressAvailability2) || (goRooms && !suppressRooms2)) {
	    				// Forwards one extra only, chosen in the order search, availability, rooms
	    				// by the raw flags rather than the *2 suppress flags.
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
	    			
	    			// At most one branch runs: a suppressed home falls through, and a suppressed
	    			// account, location or reserves target ends with no action; the codes are 2
	    			// account, 1 location, 3 reserves.
	    			if (!suppressHome2 && goHome) {
	    				helper2.goHome();
	    			} else if (goAccount) {
	    				if (!suppressAccount2)
	    					helper2.finishWithNavigation(2);
	    			} else if (goLocation) {
	    				if (!suppressLocation2)
	    					helper2.finishWithNavigation(1);
	    			} else if (goReserves) {
	    				if (!suppressReserves2)
	    					helper2.finishWithNavigation(3);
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
        // Builds the inherited type-0 helper and replaces the shared tracker before helper2
        // exists.
        super.onCreate(savedInstanceState);

		helper2 = new ActivityHelper();
		helper2.setActivity(this);
		// Type 2 tells the helper this is a location screen.
		helper2.setActivityType(2);
    }

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialogs come from helper2, the helper whose text ServerRequestTask sets for a location
		// target.
		return helper2.createDialog(id);
	}

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
