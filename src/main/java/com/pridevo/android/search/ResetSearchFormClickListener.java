/*
 * Resets the search form when clicked: both date buttons get the date hint text back and the
 * guests spinner returns to its first entry.
 */
package com.pridevo.android.search;

import android.view.View;

import com.pridevo.android.R;

class ResetSearchFormClickListener implements View.OnClickListener
{
	final SearchActivity activity;

	ResetSearchFormClickListener(SearchActivity activity) {
		this.activity = activity;
	}
        
    @Override
    public void onClick(View view) {
    	this.activity.checkinButton.setText(activity.getResources().getString(R.string.form_button_date_hint));
    	this.activity.checkoutButton.setText(activity.getResources().getString(R.string.form_button_date_hint));
    	this.activity.guestsSpinner.setSelection(0);
    }
}
