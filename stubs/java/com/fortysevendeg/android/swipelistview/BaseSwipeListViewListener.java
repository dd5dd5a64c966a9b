/*
 * Stand-in for the SwipeListView library's listener base class
 * (com.fortysevendeg.android.swipelistview.BaseSwipeListViewListener), which is not available
 * here. SwipeListView tells it about taps on a row's front view; override what you need.
 */
package com.fortysevendeg.android.swipelistview;

/**
 * Only onClickFrontView exists here; the library's listener also reports opens, closes and moves.
 */
public class BaseSwipeListViewListener {

	/**
	 * A row's front view was tapped. position counts the list's header views, as
	 * ListView.getAdapter().getItem(position) does.
	 */
	public void onClickFrontView(int position) {
	}
}
