/*
 * Builds the superclass's view and then swaps its list for a SwipeListView that has the same id
 * and layout parameters, so code that finds the list by android.R.id.list gets the swipe list;
 * getListView returns it with that type.
 */
package com.calvitro.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fortysevendeg.android.swipelistview.SwipeListView;

/**
 * A paged list like SPullLoadListFragmentCompat whose list is a SwipeListView: its rows slide
 * aside to show what lies under them.
 */
public abstract class SwipePullLoadListFragment extends SPullLoadListFragmentCompat {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		// The swipe list takes the plain list's place, id and layout params.
		ListView listView = (ListView) root.findViewById(android.R.id.list);
		ViewGroup parent = (ViewGroup) listView.getParent();
		int index = parent.indexOfChild(listView);
		parent.removeViewAt(index);
		SwipeListView swipeListView = new SwipeListView(inflater.getContext());
		swipeListView.setId(android.R.id.list);
		parent.addView(swipeListView, index, listView.getLayoutParams());
		return root;
	}

	@Override
	public SwipeListView getListView() {
		// The cast holds because onCreateView has already put a SwipeListView under
		// android.R.id.list.
		return (SwipeListView) super.getListView();
	}
}
