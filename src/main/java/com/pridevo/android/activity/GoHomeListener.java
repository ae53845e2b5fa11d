/*
 * Forwards each click on the title bar's up button to the helper's goHome.
 */
package com.pridevo.android.activity;

import android.view.View;

class GoHomeListener implements View.OnClickListener {
	final ActivityHelper helper;

	GoHomeListener(ActivityHelper helper){
		this.helper = helper;
	}
	
	@Override
	public void onClick(View view){
		helper.goHome();
	}
}
