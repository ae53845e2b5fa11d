/*
 * Forwards each click on the bound view to the owning home activity's openSearch method.
 */
package com.pridevo.android;

import android.view.View;

class FindClickListener implements View.OnClickListener {
	final Motel6Activity activity;

	FindClickListener(Motel6Activity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view){
		activity.openSearch();
	}
}
