/*
 * Click handler that ignores the clicked view and calls dialPhone on the PropertyMapit it was
 * built with.
 */
package com.pridevo.android.location;

import android.view.View;

class MapitClickListener implements View.OnClickListener{
	final PropertyMapit property;

	MapitClickListener(PropertyMapit property){
		this.property = property;
	}

	@Override
	public void onClick(View v) {
		property.dialPhone();
	}
}
