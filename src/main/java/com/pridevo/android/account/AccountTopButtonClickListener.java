package com.pridevo.android.account;

import android.view.View;

/**
 * View.OnClickListener for the top button
 */
class AccountTopButtonClickListener implements View.OnClickListener {
	
	// declare action controller
	final AccountActivity activity; 

	/**
	 * Class constructor
	 */
	AccountTopButtonClickListener (AccountActivity activity) {
		this.activity = activity;
	}

	/**
	 * onClick
	 */
	public void onClick (View widget) {
		// A click loads reservations; the clicked view itself is not used.
		this.activity.loadReservations();
	}
}
