/*
 * Swaps the plain ListView from the parent fragment's layout for a pull-to-refresh view made by
 * the subclass.
 */
package com.calvitro.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public abstract class SPullToRefreshBaseListFragment extends SListFragment {

	/**
	 * Null until onCreateView runs.
	 */
	private PullToRefreshBase mPullToRefreshListView;

	public final PullToRefreshBase getPullToRefreshListView() {
		return mPullToRefreshListView;
	}

	protected abstract PullToRefreshBase onCreatePullToRefreshListView(
			LayoutInflater inflater, Bundle savedInstanceState);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);

		// The parent layout must have a ListView with the android.R.id.list id inside a ViewGroup,
		// or the cast or lookup below fails.
		ListView listView = (ListView) root.findViewById(android.R.id.list);

		// Replace the plain list with the pull-to-refresh view at the same position
		ViewGroup parent = (ViewGroup) listView.getParent();
		int index = parent.indexOfChild(listView);
		// The list is removed first, then the new view is inserted at the same index with the old
		// layout parameters, so sibling order and sizing stay the same.
		parent.removeViewAt(index);

		mPullToRefreshListView = onCreatePullToRefreshListView(inflater,
				savedInstanceState);
		parent.addView(mPullToRefreshListView, index, listView
				.getLayoutParams());

		return root;
	}

}
