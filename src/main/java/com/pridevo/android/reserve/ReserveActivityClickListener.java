/*
 * Click handler that calls submitLookup on the ReserveActivity it was constructed with, ignoring
 * the clicked view.
 */
package com.pridevo.android.reserve;

import android.view.View;

class ReserveActivityClickListener implements View.OnClickListener {
	final ReserveActivity activity;
	
	ReserveActivityClickListener(ReserveActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.submitLookup();
	}
}
