package com.pridevo.android.account;

import android.view.View;

/**
 * View.OnClickListener for the fourth button
 */
class LoginFourthButtonClickListener implements View.OnClickListener {
	
	// declare action controller
	final LoginActivity activity; 

	/**
	 * Class constructor
	 */
	LoginFourthButtonClickListener (LoginActivity activity) {
		this.activity = activity;
	}

	/**
	 * onClick
	 */
	public void onClick (View widget) {
		// A click submits registration; the clicked view itself is not used.
		this.activity.submitRegistration();
	}
}
