/*
 * Button handler that removes dialog 0, so the activity builds it again, with the staged text
 * current at that time, when it is next shown.
 */
package com.pridevo.android.activity;

import android.content.DialogInterface;

class DismissDialogListener implements android.content.DialogInterface.OnClickListener {
	final ActivityHelper helper;

	DismissDialogListener(ActivityHelper helper){
		this.helper = helper;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		helper.activity.removeDialog(0);
	}
}
