/*
 * Click handler for the bottom continue button wired in populateViews; calls goToGuestInfo, which
 * does nothing once the session has expired.
 */
package com.pridevo.android.reserve;

import android.view.View;

class ReserveDetailsContinueBottomClickListener implements View.OnClickListener 
{
	final ReserveDetailsActivity activity;
		
	ReserveDetailsContinueBottomClickListener (ReserveDetailsActivity activity) {
		this.activity = activity;
	}	
	@Override
	public void onClick(View v) 
	{
		activity.goToGuestInfo();
	}
}
