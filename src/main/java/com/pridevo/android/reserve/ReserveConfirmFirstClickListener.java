/*
 * Click handler that calls refresh on the ReserveConfirmActivity given at construction; the
 * clicked view is never read.
 */
package com.pridevo.android.reserve;

import android.view.View;

class ReserveConfirmFirstClickListener implements View.OnClickListener {
	final ReserveConfirmActivity activity;
	
	ReserveConfirmFirstClickListener(ReserveConfirmActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.refresh();
	}
}
