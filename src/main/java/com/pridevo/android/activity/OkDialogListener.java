package com.pridevo.android.activity;

import android.content.DialogInterface;

/**
 * Default OK button; removes dialog 0 so it is rebuilt with fresh text next time.
 */
class OkDialogListener implements android.content.DialogInterface.OnClickListener 
{
	final ActivityHelper helper;

	OkDialogListener(ActivityHelper helper){
		this.helper = helper;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) 
	{
		helper.activity.removeDialog(0);
	}
}
