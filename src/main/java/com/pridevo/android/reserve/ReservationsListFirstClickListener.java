/*
 * Click handler that passes the clicked view's tag, as text, to selectReservation; getTag returns
 * null on an untagged view, so each view must carry a tag.
 */
package com.pridevo.android.reserve;

import android.view.View;

class ReservationsListFirstClickListener implements View.OnClickListener 
{
	final ReservationsListActivity activity;
	
	ReservationsListFirstClickListener(ReservationsListActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.selectReservation(v.getTag().toString());
	}
}
