/*
 * Click handler that ignores the clicked view and calls openMapit on the PropertyDetails it was
 * built with.
 */
package com.pridevo.android.location;

import android.view.View;

class DetailsActionClickListener implements View.OnClickListener{
	final PropertyDetails details;

	DetailsActionClickListener(PropertyDetails details){
		this.details = details;
	}

	@Override
	public void onClick(View v) {
		details.openMapit();
	}
}
