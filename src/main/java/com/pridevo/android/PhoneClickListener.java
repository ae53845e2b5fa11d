package com.pridevo.android;

import android.view.View;

/**
 * Home button listener that opens the dialer.
 */
class PhoneClickListener implements View.OnClickListener {
	final Motel6Activity activity;

	PhoneClickListener(Motel6Activity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view){
		activity.dialHomePhone();
	}
}
