package com.pridevo.android.account;

import android.view.View;

/**
 * View.OnClickListener for the third button
 */
class LoginThirdButtonClickListener implements View.OnClickListener {
	
	// declare action controller
	final LoginActivity activity; 

	/**
	 * Class constructor
	 */
	LoginThirdButtonClickListener (LoginActivity activity) {
		this.activity = activity;
	}

	/**
	 * onClick
	 */
	public void onClick (View widget) {
		// A click cancels; the clicked view itself is not used.
		this.activity.cancel();
	}
}
