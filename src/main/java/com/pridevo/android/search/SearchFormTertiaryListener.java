/*
 * Forwards a click on the attached view to the search activity, which then shows its near-me
 * search.
 */
package com.pridevo.android.search;

import android.view.View;

class SearchFormTertiaryListener implements View.OnClickListener
{
	final SearchActivity activity;

	SearchFormTertiaryListener(SearchActivity activity) {
		this.activity = activity;
	}
        
    @Override
    public void onClick(View view) {
    	this.activity.showNearSearch();
    }
}
