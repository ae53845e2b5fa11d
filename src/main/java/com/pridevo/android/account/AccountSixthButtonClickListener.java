package com.pridevo.android.account;

import android.view.View;

/**
 * View.OnClickListener for the sixth button
 */
class AccountSixthButtonClickListener implements View.OnClickListener {
	
	// declare action controller
	final AccountActivity activity; 

	/**
	 * Class constructor
	 */
	AccountSixthButtonClickListener (AccountActivity activity) {
		this.activity = activity;
	}

	/**
	 * onClick
	 */
	public void onClick (View widget) {
		// A click opens login; the clicked view itself is not used.
		this.activity.openLogin();
	}
}
