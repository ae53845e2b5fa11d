/*
 * Forwards a click on the attached view to the search activity, which then submits the search
 * form.
 */
package com.pridevo.android.search;

import android.view.View;

class SearchFormSubmitListener implements View.OnClickListener
{
	final SearchActivity activity;

	SearchFormSubmitListener(SearchActivity activity) {
		this.activity = activity;
	}
        
    @Override
    public void onClick(View view) {
    	this.activity.submitSearch();
    }
}
