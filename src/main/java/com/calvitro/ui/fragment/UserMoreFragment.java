/*
 * Adds no behaviour to MoreFragment; newInstance only creates an instance with no arguments.
 */
package com.calvitro.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * 更多: the main screen's fifth tab. It is {@link MoreFragment} (which opens the settings),
 * under the name the main screen uses.
 */
public class UserMoreFragment extends MoreFragment {

	public static Fragment newInstance() {
		Fragment f = new UserMoreFragment();
		return f;
	}
}
