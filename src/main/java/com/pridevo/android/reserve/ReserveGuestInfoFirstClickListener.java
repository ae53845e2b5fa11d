/*
 * Click handler that calls submitReservation on the ReserveGuestInfoActivity given at
 * construction; the clicked view is not read.
 */
package com.pridevo.android.reserve;

import android.view.View;

class ReserveGuestInfoFirstClickListener implements View.OnClickListener 
{
	final ReserveGuestInfoActivity activity;
		
	ReserveGuestInfoFirstClickListener(ReserveGuestInfoActivity activity) {
		this.activity = activity;
	}	
	@Override
	public void onClick(View v) 
	{
		activity.submitReservation();
	}
}
