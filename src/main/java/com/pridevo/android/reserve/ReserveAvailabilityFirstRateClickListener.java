/*
 * Click handler that calls pickDate with the activity's checkInButton, which is read at click
 * time, so that field must already be set.
 */
package com.pridevo.android.reserve;

import android.view.View;

class ReserveAvailabilityFirstRateClickListener implements View.OnClickListener {
	final ReserveAvailabilityActivity activity;
	
	ReserveAvailabilityFirstRateClickListener(ReserveAvailabilityActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
	    activity.pickDate(activity.checkInButton);
	}
}
