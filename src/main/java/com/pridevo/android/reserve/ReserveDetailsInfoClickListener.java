/*
 * Click handler that populateViews attaches to the change-date button; it calls refresh on
 * ReserveDetailsActivity.
 */
package com.pridevo.android.reserve;

import android.view.View;

class ReserveDetailsInfoClickListener implements View.OnClickListener 
{
	final ReserveDetailsActivity activity;
		
	ReserveDetailsInfoClickListener (ReserveDetailsActivity activity) {
		this.activity = activity;
	}	
	@Override
	public void onClick(View v) 
	{
		activity.refresh();
	}
}
