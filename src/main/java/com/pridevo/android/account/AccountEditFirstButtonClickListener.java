package com.pridevo.android.account;

import android.view.View;

/**
 * View.OnClickListener for the first button
 */
class AccountEditFirstButtonClickListener implements View.OnClickListener {
	
	// declare action controller
	final AccountEditActivity activity; 

	/**
	 * Class constructor
	 */
	AccountEditFirstButtonClickListener (AccountEditActivity activity) {
		this.activity = activity;
	}

	/**
	 * onClick
	 */
	public void onClick (View widget) {
		// Holds no state of its own; each click goes straight to the owning edit activity.
		this.activity.showPrivacyPolicy();
	}
}
