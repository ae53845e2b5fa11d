package com.pridevo.android.account;

import android.view.View;

/**
 * View.OnClickListener for the second button
 */
class AccountEditSecondButtonClickListener implements View.OnClickListener {
	
	// declare action controller
	final AccountEditActivity activity; 

	/**
	 * Class constructor
	 */
	AccountEditSecondButtonClickListener (AccountEditActivity activity) {
		this.activity = activity;
	}

	/**
	 * onClick
	 */
	public void onClick (View widget) {
		// Every click submits the form; no input is checked before the activity is called.
		this.activity.submitForm();
	}
}
