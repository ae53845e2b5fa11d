/*
 * Click handler that calls showPrivacyPolicy on the ReserveGuestInfoActivity given at
 * construction; the clicked view is not read.
 */
package com.pridevo.android.reserve;

import android.view.View;

class ReserveGuestInfoSecondClickListener implements View.OnClickListener 
{
	final ReserveGuestInfoActivity activity;
		
	ReserveGuestInfoSecondClickListener(ReserveGuestInfoActivity activity) {
		this.activity = activity;
	}	
	@Override
	public void onClick(View v) 
	{
		activity.showPrivacyPolicy();
	}		
}
