package com.pridevo.android.account;

import android.view.View;

/**
 * View.OnClickListener for the third button
 */
class AccountThirdButtonClickListener implements View.OnClickListener {
	
	// declare action controller
	final AccountActivity activity; 

	/**
	 * Class constructor
	 */
	AccountThirdButtonClickListener (AccountActivity activity) {
		this.activity = activity;
	}

	/**
	 * onClick
	 */
	public void onClick (View widget) {
		// A click opens password editing; the clicked view itself is not used.
		this.activity.openPasswordEdit();
	}
}
