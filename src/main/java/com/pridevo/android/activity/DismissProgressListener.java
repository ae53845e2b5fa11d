/*
 * Button handler that removes the progress dialog, id 1, so it is built again the next time it is
 * shown.
 */
package com.pridevo.android.activity;

import android.content.DialogInterface;

class DismissProgressListener implements DialogInterface.OnClickListener {
	final ActivityHelper helper;

	DismissProgressListener(ActivityHelper helper){
		this.helper = helper;
	}
	
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		helper.activity.removeDialog(1);
	}
	
}
