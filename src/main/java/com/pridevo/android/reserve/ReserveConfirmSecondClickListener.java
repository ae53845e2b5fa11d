/*
 * Click handler that calls callHotel on the ReserveConfirmActivity given at construction; the
 * clicked view is never read.
 */
package com.pridevo.android.reserve;

import android.view.View;

class ReserveConfirmSecondClickListener implements View.OnClickListener {
	final ReserveConfirmActivity activity;
	
	ReserveConfirmSecondClickListener(ReserveConfirmActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.callHotel();
	}
}
