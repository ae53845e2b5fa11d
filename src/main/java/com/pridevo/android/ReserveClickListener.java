package com.pridevo.android;

import android.view.View;

/**
 * Home button listener that opens reservations.
 */
class ReserveClickListener implements View.OnClickListener {
	final Motel6Activity activity;

	ReserveClickListener(Motel6Activity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view){
		activity.openReserve();
	}
}
