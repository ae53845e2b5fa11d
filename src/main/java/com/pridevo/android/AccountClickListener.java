/*
 * Forwards each click on the bound view to the owning home activity's openAccount method.
 */
package com.pridevo.android;

import android.view.View;

class AccountClickListener implements View.OnClickListener {
	final Motel6Activity activity;

	AccountClickListener(Motel6Activity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view){
		activity.openAccount();
	}
}
