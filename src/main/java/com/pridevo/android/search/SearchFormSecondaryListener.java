/*
 * Forwards a click on the attached view to the search activity, which then shows its airport
 * search.
 */
package com.pridevo.android.search;

import android.view.View;

class SearchFormSecondaryListener implements View.OnClickListener
{
	final SearchActivity activity;

	SearchFormSecondaryListener(SearchActivity activity) {
		this.activity = activity;
	}
        
    @Override
    public void onClick(View view) {
    	this.activity.showAirportSearch();
    }
}
