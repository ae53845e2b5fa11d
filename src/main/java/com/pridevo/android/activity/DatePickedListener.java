/*
 * Copies the date chosen in the picker dialog into the helper's year, month and day, then has the
 * helper refresh the picker and the date buttons.
 */
package com.pridevo.android.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class DatePickedListener implements DatePickerDialog.OnDateSetListener {
	final ActivityHelper helper;

	DatePickedListener(ActivityHelper helper){
		this.helper = helper;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		helper.year = year;
		helper.month = month;
		helper.day = day;

		helper.updateDateDisplay(view);
	}
}
