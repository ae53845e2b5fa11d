/*
 * Click handler that ignores the clicked view and calls openDirections on the PropertyMapit it was
 * built with.
 */
package com.pridevo.android.location;

import android.view.View;

class MapitActionClickListener implements View.OnClickListener{
	final PropertyMapit property;

	MapitActionClickListener(PropertyMapit property){
		this.property = property;
	}

	@Override
	public void onClick(View v) {
		property.openDirections();
	}
}
