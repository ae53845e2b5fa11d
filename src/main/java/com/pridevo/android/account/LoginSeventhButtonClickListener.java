package com.pridevo.android.account;

import android.view.View;

/**
 * View.OnClickListener for the seventh button
 */
class LoginSeventhButtonClickListener implements View.OnClickListener {
	
	// declare action controller
	final LoginActivity activity; 

	/**
	 * Class constructor
	 */
	LoginSeventhButtonClickListener (LoginActivity activity) {
		this.activity = activity;
	}

	/**
	 * onClick
	 */
	public void onClick (View widget) {
		// A click requests the security question; the clicked view itself is not used.
		this.activity.requestSecurityQuestion();
	}
}
