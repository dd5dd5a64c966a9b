/*
 * Lays items out in two vertical columns inside one ScrollView and tells a listener when scrolling
 * down reaches the bottom. Each new item goes to the column with the smallest sum of
 * height-to-width ratios so far. The adapter only supplies views: callers first put the item into
 * the adapter's data, then call addItem with its image size. clear empties both columns and resets
 * the sums but leaves the adapter alone.
 */
package com.calvitro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

/**
 * A scrolling waterfall of two columns. Each added item takes the adapter's view for it and goes
 * to the column that is shortest so far, by the sizes given with the items.
 */
public class WaterfallScrollView extends ScrollView {

	public interface OnReachBottomListener {
		void onReachBottom();
	}

	private static final int COLUMN_COUNT = 2;

	private LinearLayout[] mColumns;
	/** Height of each column in widths: the sum of height / width of its items. */
	private float[] mHeights;
	private ListAdapter mAdapter;
	private OnReachBottomListener mOnReachBottomListener;

	public WaterfallScrollView(Context context) {
		this(context, null);
	}

	public WaterfallScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The ScrollView's single child is a horizontal row holding the columns; onScrollChanged
		// measures that row as getChildAt(0).
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		mColumns = new LinearLayout[COLUMN_COUNT];
		mHeights = new float[COLUMN_COUNT];
		for (int i = 0; i < COLUMN_COUNT; i++) {
			LinearLayout column = new LinearLayout(context);
			column.setOrientation(LinearLayout.VERTICAL);
			// Zero width with weight 1 gives each column an equal share of the row's width.
			row.addView(column, new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			mColumns[i] = column;
		}
		addView(row, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter;
	}

	public void setOnReachBottomListener(OnReachBottomListener listener) {
		mOnReachBottomListener = listener;
	}

	/**
	 * Shows an item that is already in the adapter; width and height are its image's size.
	 */
	public void addItem(Object item, int width, int height) {
		// Searches from the end, where a newly added item usually is. The match is by identity, so
		// the same instance put into the adapter must be passed; an item not found is dropped
		// without error.
		int position = mAdapter.getCount() - 1;
		while (position >= 0 && mAdapter.getItem(position) != item) {
			position--;
		}
		if (position < 0) {
			return;
		}
		// The comparison is strict, so ties go to the lower index and the first item lands in the
		// left column.
		int shortest = 0;
		for (int i = 1; i < COLUMN_COUNT; i++) {
			if (mHeights[i] < mHeights[shortest]) {
				shortest = i;
			}
		}
		LinearLayout column = mColumns[shortest];
		// No convertView is passed, so the adapter is never handed a view to reuse and each item
		// gets its own.
		View view = mAdapter.getView(position, null, column);
		column.addView(view, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Adds height/width in column widths: a 300×450 image adds 1.5. Without a positive width,
		// the item counts as one square.
		mHeights[shortest] += width > 0 ? (float) height / width : 1;
	}

	public void clear() {
		for (int i = 0; i < COLUMN_COUNT; i++) {
			mColumns[i].removeAllViews();
			mHeights[i] = 0;
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		View content = getChildAt(0);
		// Fires only while scrolling down and once the visible bottom (t plus this view's height)
		// has reached the row's height. Every such scroll event fires it again, so the listener
		// can be called several times at one bottom.
		if (mOnReachBottomListener != null && t > oldt && content != null
				&& t + getHeight() >= content.getHeight()) {
			mOnReachBottomListener.onReachBottom();
		}
	}
}
