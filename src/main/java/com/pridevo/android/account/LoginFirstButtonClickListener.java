package com.pridevo.android.account;

import android.view.View;

/**
 * View.OnClickListener for the first button
 */
class LoginFirstButtonClickListener implements View.OnClickListener {
	
	// declare action controller
	final LoginActivity activity; 

	/**
	 * Class constructor
	 */
	LoginFirstButtonClickListener (LoginActivity activity) {
		this.activity = activity;
	}

	/**
	 * onClick implementation
	 */
	public void onClick (View widget) {
		// A click submits login; the clicked view itself is not used.
		this.activity.submitLogin();
	}
}
