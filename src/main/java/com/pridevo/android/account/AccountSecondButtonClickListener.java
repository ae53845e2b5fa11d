package com.pridevo.android.account;

import android.view.View;

/**
 * View.OnClickListener for the second button
 */
class AccountSecondButtonClickListener implements View.OnClickListener {
	
	// declare action controller
	final AccountActivity activity; 

	/**
	 * Class constructor
	 */
	AccountSecondButtonClickListener (AccountActivity activity) {
		this.activity = activity;
	}

	/**
	 * onClick
	 */
	public void onClick (View widget) {
		// A click opens contact editing; the clicked view itself is not used.
		this.activity.openContactEdit();
	}
}
