/*
 * Click handler that calls callHomePhone on the ReservationCancelActivity given at construction;
 * the clicked view is never read.
 */
package com.pridevo.android.reserve;

import android.view.View;

class ReservationCancelSecondClickListener implements View.OnClickListener 
{
	final ReservationCancelActivity activity;

	ReservationCancelSecondClickListener (ReservationCancelActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.callHomePhone();
	}
}
