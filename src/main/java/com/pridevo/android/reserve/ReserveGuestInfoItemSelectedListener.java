/*
 * Spinner listener that passes the selected position to updateZipInputType every time a selection
 * is made, so the activity can react to each choice.
 */
package com.pridevo.android.reserve;

import android.view.View;
import android.widget.AdapterView;

class ReserveGuestInfoItemSelectedListener implements AdapterView.OnItemSelectedListener 
{
	final ReserveGuestInfoActivity activity;
			
	ReserveGuestInfoItemSelectedListener(ReserveGuestInfoActivity activity) {
		this.activity = activity;
	}	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { 
		activity.updateZipInputType(position);			
    }
	/**
	 * With nothing selected no call is made, so the last input type stays.
	 */
	@Override
    public void onNothingSelected(AdapterView<?> parent) { 
           
	}
}
