package com.pridevo.android.account;

import android.view.View;

/**
 * View.OnClickListener for the fifth button
 */
class LoginFifthButtonClickListener implements View.OnClickListener {
	
	// declare action controller
	final LoginActivity activity; 

	/**
	 * Class constructor
	 */
	LoginFifthButtonClickListener (LoginActivity activity) {
		this.activity = activity;
	}

	/**
	 * onClick
	 */
	public void onClick (View widget) {
		// A click resets the form, as the ninth button also does.
		this.activity.resetForm();
	}
}
