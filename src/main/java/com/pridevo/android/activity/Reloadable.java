/*
 * Implemented by activities whose error dialog offers a reload or retry button.
 */
package com.pridevo.android.activity;

public interface Reloadable {
	void reload();
}
