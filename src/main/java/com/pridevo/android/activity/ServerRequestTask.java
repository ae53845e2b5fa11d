/*
 * Runs one server request off the main thread and hands the JSON answer back to the screen that
 * started it. A caller sets one target with setActivity, setListActivity or setLocationActivity,
 * optionally a progress message, then executes the task with the request target as its first
 * parameter. The first non-null target in that order is used throughout. onPreExecute shows
 * progress dialog 1, doInBackground fetches through ErrorListRequest with the target's application
 * context, and onPostExecute parses the text into a JSONObject, calls onDataReceived and removes
 * the dialog, or on any failure shows error dialog 0 and calls onDataReceived with null.
 */
package com.pridevo.android.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pridevo.android.network.ErrorListRequest;

import org.json.JSONObject;

public class ServerRequestTask extends AsyncTask {

    private BaseActivity activity;
    private BaseListActivity listActivity;
    private LocationActivity locationActivity;
    /**
     * Public switches read by the request and dialog steps; forceRefresh and httpMethod go
     * straight to ErrorListRequest.fetchJson.
     */
    public boolean forceRefresh = false;
    public boolean showProgress = true;
    public boolean showError = true;
    public String httpMethod = "POST";
	private String progressMessage = "fetching data...";


    protected Object doRequest(String... params) {
    	ErrorListRequest request = new ErrorListRequest();
    	Context context = null;
        if (activity != null)
        	context = activity.getApplicationContext();
        else if (listActivity != null)
        	context = listActivity.getApplicationContext();
        else if (locationActivity != null)
        	context = locationActivity.getApplicationContext();
        // Only params[0] is used, and context stays null if no target has been set.
        return request.fetchJson(params[0], forceRefresh, httpMethod, context);
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public void setListActivity(BaseListActivity listActivity) {
        this.listActivity = listActivity;
    }

    public void setLocationActivity(LocationActivity activity) {
        this.locationActivity = activity;
    }

	public void setProgressMessage(String progressMessage) {
		this.progressMessage = progressMessage;
	}
	 
    @Override
    protected Object doInBackground(Object... params) {
        return doRequest((String[])params);
    }


    @Override
    protected void onPostExecute(Object result) {
        JSONObject json = null;
    	// A LocationActivity is also a BaseActivity, so one passed through setActivity lands in
    	// this branch and uses its inherited helper rather than helper2.
    	if (activity != null) {
	    	try {
	    		// convert to a proper json object for the main handler
	    		if (result != null) {
		    		json = new JSONObject(result.toString());
		    		activity.onDataReceived(json);
		    		if (showProgress)
		    			activity.removeDialog(1);
	    		} else {
		    		activity.onDataReceived(null);
	    		}
	    	} catch (Exception e) {
	    		// Exceptions thrown by onDataReceived also land here, so the handler can be called
	    		// with the parsed JSON and then again with null.
	    		if (showProgress)
	    			activity.removeDialog(1);
	    		Log.e("LODGING_APP", e.getMessage(), e);
	    		if (showError) {
	    			activity.helper.setDialogTitle("Connection Issue");
	                activity.helper.setDialogMessage("There was an issue connecting to the server.  Please wait a few minutes and try again.");
	                activity.helper.setDialogPositiveLabel("OK");
	                activity.showDialog(0);
	    		}
	    		activity.onDataReceived(null);
	    	}
    	} else if (listActivity != null) {
    		try {
	    		json = new JSONObject(result.toString());
	    		listActivity.onDataReceived(json);
	    		if (showProgress)
	    			listActivity.removeDialog(1);
	    	} catch (Exception e) {
	    		if (showProgress)
	    			listActivity.removeDialog(1);
	    		Log.e("LODGING_APP", e.getMessage(), e);
				if (showError) {
					listActivity.helper.setDialogTitle("Connection Issue");
					listActivity.helper.setDialogMessage("There was an issue connecting to the server.  Please wait a few minutes and try again.");
					listActivity.helper.setDialogPositiveLabel("OK");
					listActivity.showDialog(0);
				}
	            listActivity.onDataReceived(null);
	    	}
    	} else if (locationActivity != null) {
    		try {
	    		json = new JSONObject(result.toString());
	    		locationActivity.onDataReceived(json);
	    		if (showProgress)
	    			locationActivity.removeDialog(1);
	    	} catch (Exception e) {
	    		if (showProgress)
	    			locationActivity.removeDialog(1);
	    		Log.e("LODGING_APP", e.getMessage(), e);
				if (showError) {
					locationActivity.helper2.setDialogTitle("Connection Issue");
					locationActivity.helper2.setDialogMessage("There was an issue connecting to the server.  Please wait a few minutes and try again.");
					locationActivity.helper2.setDialogPositiveLabel("OK");
					locationActivity.showDialog(0);
				}
	            locationActivity.onDataReceived(null);
	    	}
    	}
    }
    

    @Override
    protected void onPreExecute() {
    	// The progress message serves a single execution and is then reset, so each run that wants
    	// custom text must call setProgressMessage before executing.
    	if (showProgress) {
	    	if (activity != null) {
				// this shows the progress dialog
				activity.helper.setDialogMessage(progressMessage);
				activity.showDialog(1);
	    	} else if (listActivity != null) {
				// this shows the progress dialog
				listActivity.helper.setDialogMessage(progressMessage);
				listActivity.showDialog(1);
	    	} else if (locationActivity != null) {
				// this shows the progress dialog
				locationActivity.helper2.setDialogMessage(progressMessage);
				locationActivity.showDialog(1);
	    	}
			// reset it to default value in case the next call doesn't set it
			progressMessage = "fetching data...";
    	}
    }

}
