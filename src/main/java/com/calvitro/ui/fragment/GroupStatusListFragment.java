/*
 * Abstract pull-to-load list fragment that shows group notifications through
 * GroupStatisListAdapter and leaves data loading to subclasses.
 */
package com.calvitro.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.calvitro.app.ArrayAdapterCompat;
import com.calvitro.app.SPullLoadListFragmentCompat;

public abstract class GroupStatusListFragment extends
		SPullLoadListFragmentCompat {

	private GroupStatisListAdapter adapter;

	@Override
	protected int getLoaderId() {
		return 20;
	}

	@Override
	protected ArrayAdapterCompat onCreateListAdapter() {
		adapter = new GroupStatisListAdapter(getActivity());
		return adapter;
	}

	@Override
	public void onDestroy() {
		// Stops the adapter's image loader before teardown; adapter stays null if the list was
		// never created.
		if ((adapter != null) && (adapter.imageLoader != null)) {
			adapter.imageLoader.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// Clicks past the adapter's items, such as on a footer, return early.
		if (position - getListView().getHeaderViewsCount() >= getAdapter()
				.getCount()) {
			return;
		}
	}

}
