/*
 * Adds one trailing row to an adapter's items. Items come from SArrayAdapter, and the extra row is
 * drawn by getMoreView as MORE or NO_MORE. getCount, getItem, getItemViewType and getView all
 * decide by comparing the position with the item count.
 */
package com.calvitro.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * An adapter with one extra trailing row after the items: "more" when there are items, "no
 * more" when there are none. getItem returns null for that row.
 */
public abstract class MoreArrayAdapter extends SArrayAdapter {

	public enum Type {
		MORE, NO_MORE
	}

	public MoreArrayAdapter(Context context) {
		super(context);
	}

	protected abstract View getChildView(int position, View convertView, ViewGroup parent);

	protected abstract View getMoreView(Type type, View convertView, ViewGroup parent);

	private int getChildCount() {
		return super.getCount();
	}

	@Override
	public int getCount() {
		// Example: 5 items give 6 rows; no items give 1 row, the "no more" row.
		return getChildCount() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The trailing row has no item, so callers must expect null there.
		return position < getChildCount() ? super.getItem(position) : null;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 is the trailing row, so list recycling never passes an item row's view to
		// getMoreView, or the other way round.
		return position < getChildCount() ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int count = getChildCount();
		if (position < count) {
			return getChildView(position, convertView, parent);
		}
		// With no items the trailing row reports NO_MORE; otherwise MORE.
		return getMoreView(count == 0 ? Type.NO_MORE : Type.MORE, convertView, parent);
	}
}
