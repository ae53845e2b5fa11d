package com.pridevo.android.account;

import android.view.View;

/**
 * View.OnClickListener for the ninth button
 */
class LoginNinthButtonClickListener implements View.OnClickListener {
	
	// declare action controller
	final LoginActivity activity; 

	/**
	 * Class constructor
	 */
	LoginNinthButtonClickListener (LoginActivity activity) {
		this.activity = activity;
	}

	/**
	 * onClick
	 */
	public void onClick (View widget) {
		// A click resets the form, as the fifth button also does.
		this.activity.resetForm();
	}
}
