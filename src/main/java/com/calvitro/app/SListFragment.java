/*
 * The base list fragment: forwards row clicks to an overridable onItemClick and chooses between
 * the animated and the plain way of showing the list.
 */
package com.calvitro.app;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;

/**
 * The list fragment the app's lists extend: row clicks arrive at onItemClick.
 */
public class SListFragment extends SherlockListFragment {

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The position counts header rows too, so subclasses must subtract getHeaderViewsCount to
		// reach adapter items.
		onItemClick(l, v, position, id);
	}

	/**
	 * Called for a click on any row of the list, headers and footers included.
	 */
	protected void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Shows or hides the list in place of the progress indicator, with or without the fade.
	 */
	public void setListShown(boolean shown, boolean animate) {
		// Both calls come from the superclass; only the animate flag chooses between them.
		if (animate) {
			setListShown(shown);
		} else {
			setListShownNoAnimation(shown);
		}
	}
}
