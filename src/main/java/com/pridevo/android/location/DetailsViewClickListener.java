/*
 * Click handler that ignores the clicked view and calls reserveOrCall on the PropertyDetails it
 * was built with.
 */
package com.pridevo.android.location;

import android.view.View;

class DetailsViewClickListener implements View.OnClickListener{
	final PropertyDetails details;

	DetailsViewClickListener(PropertyDetails details){
		this.details = details;
	}

	@Override
	public void onClick(View v) {
		details.reserveOrCall();
	}
}
