package com.pridevo.android.account;

import android.view.View;

/**
 * View.OnClickListener for the fourth button
 */
class AccountFourthButtonClickListener implements View.OnClickListener {
	
	// declare action controller
	final AccountActivity activity; 

	/**
	 * Class constructor
	 */
	AccountFourthButtonClickListener (AccountActivity activity) {
		this.activity = activity;
	}

	/**
	 * onClick
	 */
	public void onClick (View widget) {
		// A click opens card editing; the clicked view itself is not used.
		this.activity.openCreditCardEdit();
	}
}
