/*
 * Opens the activity's date picker for its check-in button whenever the attached view is clicked.
 */
package com.pridevo.android.search;

import android.view.View;

class ClearCheckInClickListener implements View.OnClickListener
{
	final SearchActivity activity;

	ClearCheckInClickListener(SearchActivity activity) {
		this.activity = activity;
	}

    @Override
    public void onClick(View view) {
    	this.activity.showDatePicker(this.activity.checkinButton);
    }
}
