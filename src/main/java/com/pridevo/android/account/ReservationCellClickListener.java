package com.pridevo.android.account;

import android.view.View;

/**
 * View.OnClickListener for the reservation cell button
 */
class ReservationCellClickListener implements View.OnClickListener {
	
	// declare action controller
	final AccountReservationsActivity activity; 

	/**
	 * Class constructor
	 */
	ReservationCellClickListener (AccountReservationsActivity activity) {
		this.activity = activity;
	}

	/**
	 * onClick
	 */
	public void onClick (View widget) {
		// The cell tag holds the confirmation number plus a brandId parameter, and is passed on
		// unchanged.
		this.activity.fetchReservation(widget.getTag().toString());
	}
}
