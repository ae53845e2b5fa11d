/*
 * Click handler that calls refresh on the ReserveAvailableListActivity given at construction,
 * regardless of which view was clicked.
 */
package com.pridevo.android.reserve;

import android.view.View;

class ReserveAvailableListClickListener implements View.OnClickListener {
	final ReserveAvailableListActivity activity;
	
	ReserveAvailableListClickListener(ReserveAvailableListActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
        activity.refresh();
	}
}
