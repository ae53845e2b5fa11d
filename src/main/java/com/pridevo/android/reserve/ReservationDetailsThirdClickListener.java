/*
 * Click handler that calls showCancelDialog on the ReservationDetailsActivity given at
 * construction; the clicked view itself is ignored.
 */
package com.pridevo.android.reserve;

import android.view.View;

class ReservationDetailsThirdClickListener implements View.OnClickListener 
{
	final ReservationDetailsActivity activity;
		
	ReservationDetailsThirdClickListener (ReservationDetailsActivity activity) {
		this.activity = activity;
	}	
	@Override
	public void onClick(View v) 
	{
		activity.showCancelDialog();
	}		
}
