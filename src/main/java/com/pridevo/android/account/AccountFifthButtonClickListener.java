package com.pridevo.android.account;

import android.view.View;

/**
 * View.OnClickListener for the fifth button
 */
class AccountFifthButtonClickListener implements View.OnClickListener {
	
	// declare action controller
	final AccountActivity activity; 

	/**
	 * Class constructor
	 */
	AccountFifthButtonClickListener (AccountActivity activity) {
		this.activity = activity;
	}

	/**
	 * onClick
	 */
	public void onClick (View widget) {
		// A click always logs out, with no confirmation step before the activity call.
		this.activity.logout();
	}
}
