/*
 * Handler for the error dialog's single retry button: removes dialog 0 and calls reload on the
 * activity, which must implement Reloadable.
 */
package com.pridevo.android.activity;

import android.content.DialogInterface;

class RetryDialogListener implements DialogInterface.OnClickListener {
	final ActivityHelper helper;

	RetryDialogListener(ActivityHelper helper){
		this.helper = helper;
	}
	
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		helper.activity.removeDialog(0);
		Reloadable activity = (Reloadable)helper.activity;
		activity.reload();
	}
}
