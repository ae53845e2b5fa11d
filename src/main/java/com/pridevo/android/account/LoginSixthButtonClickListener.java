package com.pridevo.android.account;

import android.view.View;

/**
 * View.OnClickListener for the sixth button
 */
class LoginSixthButtonClickListener implements View.OnClickListener {
	
	// declare action controller
	final LoginActivity activity; 

	/**
	 * Class constructor
	 */
	LoginSixthButtonClickListener (LoginActivity activity) {
		this.activity = activity;
	}

	/**
	 * onClick
	 */
	public void onClick (View widget) {
		// A click shows forgot username; the clicked view itself is not used.
		this.activity.showForgotUsername();
	}
}
