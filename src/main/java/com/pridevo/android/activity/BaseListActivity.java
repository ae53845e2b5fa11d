/*
 * ListActivity counterpart of BaseActivity. onCreate binds an ActivityHelper of type 1,
 * onDataReceived is the hook that ServerRequestTask fills, and onActivityResult applies the same
 * navigation-extra rules, driven by the suppress flags. Unlike BaseActivity it creates no
 * analytics tracker and has no forwarding methods, so subclasses call helper directly. Saving and
 * restoring instance state only defer to ListActivity.
 */
package com.pridevo.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

public class BaseListActivity extends ListActivity implements Reloadable {
	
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
	
	/**
	 * Null until onCreate; ServerRequestTask reaches into it directly to set the text of the
	 * progress and error dialogs.
	 */
	protected ActivityHelper helper;
	
	
	/**
	 * Called by ServerRequestTask with the parsed JSON, or with null after any failure, including
	 * a null response.
	 */
	public void onDataReceived(JSONObject json) {
		
	}

	
	@Override
	public void reload() {
		// The close_application extra makes a parent using the handler below finish too, so the
		// request travels up the stack.
		Intent resultIntent = new Intent();
		resultIntent.putExtra("close_application", true); // tell parent to close
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}
	

	/** Called when an activity you launched exits, giving you the requestCode 
	 * you started it with, the resultCode it returned, and any additional data from it
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	    // Only request code 0 with RESULT_OK acts; request code 1 and all other result codes are
	    // ignored.
	    if (requestCode == 0) {
        	switch(resultCode) {
	    		case RESULT_OK: {
	    			// check for navigation intents
	    			boolean goHome = data.getBooleanExtra("navigation_go_home", false);
	    			boolean goAccount = data.getBooleanExtra("navigation_go_account", false);
	    			boolean goLocation = data.getBooleanExtra("navigation_go_location", false);
	    			boolean goReserves = data.getBooleanExtra("navigation_go_reserves", false);
	    			
	    			// Passes the close request up so each parent in the chain finishes as well.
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
	    				// Forwards a single extra, chosen in the order search, availability, rooms
	    				// by the raw flags; a suppressed earlier target still wins the extra if a
	    				// later unsuppressed one triggered the finish.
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
	    			
	    			// Only one target is taken. A suppressed home falls through to the later
	    			// checks, while a suppressed account, location or reserves target stops the
	    			// chain. The helper codes are 2 for account, 1 for location and 3 for
	    			// reserves.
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

		helper = new ActivityHelper();
		helper.setActivity(this);
		// Type 1 distinguishes list screens from plain (0) and location (2) screens for the
		// helper.
		helper.setActivityType(1);
    }

	@Override
	protected Dialog onCreateDialog(int id) {
		// ServerRequestTask relies on id 1 being the progress dialog and id 0 the connection error
		// dialog.
		return helper.createDialog(id);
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
