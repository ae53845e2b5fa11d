/*
 * Click handler that populateViews attaches to the change-room button; it calls resetNavigation on
 * ReserveDetailsActivity.
 */
package com.pridevo.android.reserve;

import android.view.View;

class ReserveDetailsRoomClickListener implements View.OnClickListener 
{
	final ReserveDetailsActivity activity;
		
	ReserveDetailsRoomClickListener (ReserveDetailsActivity activity) {
		this.activity = activity;
	}	
	@Override
	public void onClick(View v) 
	{
		activity.resetNavigation();
	}
}
