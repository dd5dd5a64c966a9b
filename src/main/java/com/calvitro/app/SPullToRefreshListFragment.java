/*
 * Supplies a PullToRefreshListView as the list view of the pull-to-refresh base fragment and makes
 * this fragment its refresh listener.
 */
package com.calvitro.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * A list fragment whose list is a PullToRefreshListView; a pull from the top calls onRefresh.
 * Subclasses end the refresh with onRefreshComplete on getPullToRefreshListView().
 */
public abstract class SPullToRefreshListFragment extends SPullToRefreshBaseListFragment
		implements PullToRefreshBase.OnRefreshListener<ListView> {

	@Override
	protected PullToRefreshBase onCreatePullToRefreshListView(LayoutInflater inflater,
			Bundle savedInstanceState) {
		PullToRefreshListView listView = new PullToRefreshListView(getActivity());
		// The fragment is the listener, so the subclass's onRefresh runs for every pull.
		listView.setOnRefreshListener(this);
		return listView;
	}
}
