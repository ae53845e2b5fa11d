/*
 * Passes each spinner selection's position straight to the account edit activity's
 * updateZipInputType, so the activity alone decides how the zip field responds; clearing the
 * selection calls nothing.
 */
package com.pridevo.android.account;

import android.view.View;
import android.widget.AdapterView;

/**
 * AdapterView.OnItemSelectedListener for the spinner
 */
class AccountEditSpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {
	
	// declare action controller
	final AccountEditActivity activity; 

	/**
	 * Class constructor
	 */
	AccountEditSpinnerItemSelectedListener (AccountEditActivity activity) {
		this.activity = activity;
	}

	/**
	 * onItemSelected
	 */
	public void onItemSelected (AdapterView adapter, View view, int index, long value) {
		this.activity.updateZipInputType(index);
	}

	/**
	 * onNothingSelected
	 */
	public void onNothingSelected (AdapterView adapter) {
		// Nothing is forwarded here, so the activity is not notified when the selection is
		// cleared.
		;
	}
}
