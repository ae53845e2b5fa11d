/*
 * Same behaviour as the first list listener: it sends the clicked view's tag text to
 * selectReservation, so the view needs a tag.
 */
package com.pridevo.android.reserve;

import android.view.View;

class ReservationsListSecondClickListener implements View.OnClickListener 
{
	final ReservationsListActivity activity;
	
	ReservationsListSecondClickListener(ReservationsListActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.selectReservation(v.getTag().toString());
	}
}
