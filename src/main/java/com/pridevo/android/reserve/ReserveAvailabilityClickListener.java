/*
 * Click handler that calls submitAvailability on the ReserveAvailabilityActivity given at
 * construction; which view was clicked does not matter.
 */
package com.pridevo.android.reserve;

import android.view.View;

class ReserveAvailabilityClickListener implements View.OnClickListener {
	final ReserveAvailabilityActivity activity;
	
	ReserveAvailabilityClickListener(ReserveAvailabilityActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.submitAvailability();
	}
}
