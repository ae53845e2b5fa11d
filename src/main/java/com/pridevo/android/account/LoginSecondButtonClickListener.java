package com.pridevo.android.account;

import android.view.View;

/**
 * View.OnClickListener for the second button
 */
class LoginSecondButtonClickListener implements View.OnClickListener {
	
	// declare action controller
	final LoginActivity activity; 

	/**
	 * Class constructor
	 */
	LoginSecondButtonClickListener (LoginActivity activity) {
		this.activity = activity;
	}

	/**
	 * onClick
	 */
	public void onClick (View widget) {
		// A click shows registration; the clicked view itself is not used.
		this.activity.showRegister();
	}
}
