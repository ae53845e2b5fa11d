/*
 * Handles a tap on a room row. Unless the session has expired, it records that room in the
 * activity's reservation, requests select-stay for it and restarts the session timer.
 */
package com.pridevo.android.reserve;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

class ReserveAvailableListItemClickListener implements AdapterView.OnItemClickListener {
	final ReserveAvailableListActivity activity;
	
	ReserveAvailableListItemClickListener(ReserveAvailableListActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int i, long l) { 		
		// Nothing happens when the session has expired.
		if (!(activity.isSessionExpired(1, true)))					
		{	
			// Position i indexes rooms directly, so rooms must follow the list's order and hold
			// Maps with string values. Description, per-night rate and currency code go to
			// setRoomInfo in that order.
			activity.reservation.setRoomInfo(
					(String) ((Map) activity.rooms.get(i)).get("room_description"),	
					(String) ((Map) activity.rooms.get(i)).get("per_night_rate"),
				 	(String) ((Map) activity.rooms.get(i)).get("currency_code"));
			
			// An index_in_session of "3" gives the body "&index=3".
			String body = "&index=" + (String) ((Map) activity.rooms.get(i)).get("index_in_session");
			activity.requestData("/mb/app/select-stay.do", body, 
							false, "Loading Please Wait");
			activity.startTimer(1800000L, 1);
		}		
  	}
}
