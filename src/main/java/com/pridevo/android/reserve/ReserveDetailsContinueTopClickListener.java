/*
 * Click handler for the top continue button wired in populateViews; calls goToGuestInfo, which
 * does nothing once the session has expired.
 */
package com.pridevo.android.reserve;

import android.view.View;

class ReserveDetailsContinueTopClickListener implements View.OnClickListener 
{
	final ReserveDetailsActivity activity;
		
	ReserveDetailsContinueTopClickListener (ReserveDetailsActivity activity) {
		this.activity = activity;
	}	
	@Override
	public void onClick(View v) 
	{
		activity.goToGuestInfo();
	}
}
