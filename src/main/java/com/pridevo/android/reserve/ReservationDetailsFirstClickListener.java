/*
 * Click handler that calls viewPropertyDetails on the ReservationDetailsActivity given at
 * construction; the clicked view itself is ignored.
 */
package com.pridevo.android.reserve;

import android.view.View;

class ReservationDetailsFirstClickListener implements View.OnClickListener 
{
	final ReservationDetailsActivity activity;
			
	ReservationDetailsFirstClickListener (ReservationDetailsActivity activity) {
		this.activity = activity;
	}	
	@Override
	public void onClick(View v) 
	{
		activity.viewPropertyDetails();
	}	
}
