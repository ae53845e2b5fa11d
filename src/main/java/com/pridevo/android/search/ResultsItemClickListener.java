/*
 * When a result row is tapped, requests the property's details from /app/details/ plus that row's
 * id, with no extra arguments and a gathering-data message.
 */
package com.pridevo.android.search;

import android.view.View;
import android.widget.AdapterView;

class ResultsItemClickListener implements AdapterView.OnItemClickListener
{
	final ResultsListActivity activity;

	ResultsItemClickListener(ResultsListActivity activity) {
		this.activity = activity;
	}
        
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
    		String propertyURL = "/app/details/" + this.activity.items.get(position).get("id");
    			
    		this.activity.requestData(propertyURL, "", false, "Gathering Property Data");
    }
}
