/*
 * Shows one column's share of a wrapped adapter, dealing items round-robin: row r of column c is
 * position c + columnCount × r. Lookups, views and observers are all forwarded to the wrapped
 * adapter, so a change notified there reaches every column built on it.
 */
package org.midenix.waterfall;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * One column of items dealt in turn: with 3 columns, column 1 shows items 1, 4, 7, ...
 */
public class WaterfallSequenceAdapter extends BaseAdapter {

	private final BaseAdapter mAdapter;
	private final int mColumnCount;
	private final int mColumn;

	public WaterfallSequenceAdapter(BaseAdapter adapter, int columnCount, int column) {
		mAdapter = adapter;
		mColumnCount = columnCount;
		mColumn = column;
	}

	private int toPosition(int row) {
		return mColumn + mColumnCount * row;
	}

	@Override
	public int getCount() {
		int count = mAdapter.getCount() - mColumn;
		// Rounds up. With 7 items and 3 columns, column 0 has (7+2)/3 = 3 rows (0, 3, 6) and
		// column 1 has (6+2)/3 = 2 rows (1, 4). A column index at or past the item count gives 0
		// rows.
		return count <= 0 ? 0 : (count + mColumnCount - 1) / mColumnCount;
	}

	@Override
	public Object getItem(int position) {
		return mAdapter.getItem(toPosition(position));
	}

	@Override
	public long getItemId(int position) {
		return mAdapter.getItemId(toPosition(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mAdapter.getView(toPosition(position), convertView, parent);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mAdapter.unregisterDataSetObserver(observer);
	}
}
