/*
 * Forwards a click on the attached view to the search activity, which then shows its city search.
 */
package com.pridevo.android.search;

import android.view.View;

class SearchFormActionListener implements View.OnClickListener
{
	final SearchActivity activity;

	SearchFormActionListener(SearchActivity activity) {
		this.activity = activity;
	}
        
    @Override
    public void onClick(View view) {
    	this.activity.showCitySearch();
    }
}
