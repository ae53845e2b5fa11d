/*
 * Click handler that calls returnToReservations on the ReservationCancelActivity given at
 * construction, whatever view was clicked.
 */
package com.pridevo.android.reserve;

import android.view.View;

class ReservationCancelFirstClickListener implements View.OnClickListener 
{
	final ReservationCancelActivity activity;
			
	ReservationCancelFirstClickListener (ReservationCancelActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.returnToReservations();
	}
}
