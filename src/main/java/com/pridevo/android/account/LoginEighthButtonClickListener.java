package com.pridevo.android.account;

import android.view.View;

/**
 * View.OnClickListener for the eighth button
 */
class LoginEighthButtonClickListener implements View.OnClickListener {
	
	// declare action controller
	final LoginActivity activity; 

	/**
	 * Class constructor
	 */
	LoginEighthButtonClickListener (LoginActivity activity) {
		this.activity = activity;
	}

	/**
	 * onClick
	 */
	public void onClick (View widget) {
		// A click verifies the security answer; the clicked view itself is not used.
		this.activity.verifySecurityAnswer();
	}
}
