package com.pridevo.android.activity;

import android.content.DialogInterface;

/**
 * Default OK button, and Back; removes dialog 0 so it is rebuilt with fresh text next time.
 */
class OkDialogListener implements android.content.DialogInterface.OnClickListener, DialogInterface.OnCancelListener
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

	@Override
	public void onCancel(DialogInterface dialog)
	{
		helper.activity.removeDialog(0);
	}
}
