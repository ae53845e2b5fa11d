/*
 * Opens the activity's date picker for its check-out button whenever the attached view is clicked.
 */
package com.pridevo.android.search;

import android.view.View;

class ClearCheckOutClickListener implements View.OnClickListener
{
	final SearchActivity activity;

	ClearCheckOutClickListener(SearchActivity activity) {
		this.activity = activity;
	}

    @Override
    public void onClick(View view) {
    	this.activity.showDatePicker(this.activity.checkoutButton);
    }
}
