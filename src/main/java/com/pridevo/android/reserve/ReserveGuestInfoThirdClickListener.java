/*
 * Click handler that calls showPetPolicy on the ReserveGuestInfoActivity given at construction;
 * the clicked view is not read.
 */
package com.pridevo.android.reserve;

import android.view.View;

class ReserveGuestInfoThirdClickListener implements View.OnClickListener 
{
	final ReserveGuestInfoActivity activity;
		
	ReserveGuestInfoThirdClickListener(ReserveGuestInfoActivity activity) {
		this.activity = activity;
	}	
	@Override
	public void onClick(View v) 
	{
		activity.showPetPolicy();
	}	
}
