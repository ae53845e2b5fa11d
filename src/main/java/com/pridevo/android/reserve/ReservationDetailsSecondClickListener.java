/*
 * Click handler that calls goToSearch on the ReservationDetailsActivity given at construction; the
 * clicked view itself is ignored.
 */
package com.pridevo.android.reserve;

import android.view.View;

class ReservationDetailsSecondClickListener implements View.OnClickListener 
{
	final ReservationDetailsActivity activity;
			
	ReservationDetailsSecondClickListener (ReservationDetailsActivity activity) {
		this.activity = activity;
	}	
	@Override
	public void onClick(View v) 
	{
		activity.goToSearch();
	}
}
