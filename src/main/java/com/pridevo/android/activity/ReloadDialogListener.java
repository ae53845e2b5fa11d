/*
 * Negative button handler for the error dialog: removes dialog 0, then calls reload on the
 * activity, which must implement Reloadable for the cast to succeed.
 */
package com.pridevo.android.activity;

import android.content.DialogInterface;

class ReloadDialogListener implements DialogInterface.OnClickListener {
	final ActivityHelper helper;

	ReloadDialogListener(ActivityHelper helper){
		this.helper = helper;
	}
	
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		helper.activity.removeDialog(0);
		Reloadable activity = (Reloadable)helper.activity;
		activity.reload();
	}
}
