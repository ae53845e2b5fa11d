/*
 * Holds a header layout so that its R.id.header_text TextView can be updated; setHeaderLayout must
 * be called before setHeaderText.
 */
package com.pridevo.android.activity;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridevo.android.R;

public class HeaderHolder {

	private LinearLayout headerLayout;

	public LinearLayout getHeaderLayout() {
		return headerLayout;
	}

	public void setHeaderLayout(LinearLayout headerLayout) {
		this.headerLayout = headerLayout;
	}
	
	protected void setHeaderText(String headerText) {
		TextView headerTextBox = (TextView) headerLayout.findViewById(R.id.header_text);
		headerTextBox.setText(headerText);
	}
}
