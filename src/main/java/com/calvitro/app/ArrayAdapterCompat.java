/*
 * Backs a list or spinner with a raw List and also supports filtering through ArrayFilter.
 * mObjects is the list that is shown. mOriginalValues keeps the full list from the moment a filter
 * first runs, and mLock guards both lists, because filtering runs on the Filter's worker thread.
 * While a filter is in effect, add, addAll, remove and clear change the full list, so their effect
 * shows after the next filtering. setData discards the full list and starts over.
 */
package com.calvitro.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A raw ArrayAdapter whose whole list can be replaced with setData. Without an overriding getView
 * it inflates the given resource as a TextView and shows each item's toString().
 */
public class ArrayAdapterCompat extends BaseAdapter implements Filterable {

	/**
	 * Protected so that ArrayAdapterUtils.setData can swap it directly, which it does under mLock.
	 */
	protected List mObjects = new ArrayList();
	protected final Object mLock = new Object();

	private Context mContext;
	private LayoutInflater mInflater;
	private int mResource;
	private int mDropDownResource;
	/** The unfiltered items while a filter is applied, else null. */
	private List mOriginalValues;
	private ArrayFilter mFilter;

	public ArrayAdapterCompat(Context context) {
		this(context, 0);
	}

	public ArrayAdapterCompat(Context context, int resource) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mResource = mDropDownResource = resource;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * Replaces the items with a copy of data; null means no items.
	 */
	public void setData(List data) {
		// Clearing mOriginalValues makes the next filter run start from the new data rather than
		// the old full list.
		synchronized (mLock) {
			mOriginalValues = null;
			mObjects = data == null ? new ArrayList() : new ArrayList(data);
		}
		notifyDataSetChanged();
	}

	public void add(Object object) {
		synchronized (mLock) {
			// While filtered, the change goes to the full list and appears in the view only after
			// the next filter run.
			if (mOriginalValues != null) {
				mOriginalValues.add(object);
			} else {
				mObjects.add(object);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Appends every item; null adds nothing.
	 */
	public void addAll(Collection collection) {
		if (collection == null) {
			return;
		}
		synchronized (mLock) {
			if (mOriginalValues != null) {
				mOriginalValues.addAll(collection);
			} else {
				mObjects.addAll(collection);
			}
		}
		notifyDataSetChanged();
	}

	public void remove(Object object) {
		synchronized (mLock) {
			if (mOriginalValues != null) {
				mOriginalValues.remove(object);
			} else {
				mObjects.remove(object);
			}
		}
		notifyDataSetChanged();
	}

	public void clear() {
		synchronized (mLock) {
			if (mOriginalValues != null) {
				mOriginalValues.clear();
			} else {
				mObjects.clear();
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// getItemId returns the position, so ids are not stable when items move.
		return mObjects == null ? 0 : mObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, mResource);
	}

	public void setDropDownViewResource(int resource) {
		mDropDownResource = resource;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, mDropDownResource);
	}

	private View createViewFromResource(int position, View convertView, ViewGroup parent,
			int resource) {
		// A recycled row is reused as is; the row layout's root must be a TextView because of the
		// cast below.
		View view = convertView == null ? mInflater.inflate(resource, parent, false) : convertView;
		Object item = getItem(position);
		((TextView) view).setText(item == null ? "" : item.toString());
		return view;
	}

	@Override
	public Filter getFilter() {
		// One filter is created lazily and reused, so consecutive filter calls share the same
		// instance.
		if (mFilter == null) {
			mFilter = new ArrayFilter();
		}
		return mFilter;
	}

	/**
	 * Keeps the items whose toString(), or one of its words, starts with the prefix, ignoring
	 * case. An empty prefix restores every item.
	 */
	private class ArrayFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			List values;
			synchronized (mLock) {
				// The first filter run copies the shown items as the full list; later runs keep
				// filtering from that saved list rather than from the current result.
				if (mOriginalValues == null) {
					mOriginalValues = new ArrayList(mObjects);
				}
				values = new ArrayList(mOriginalValues);
			}
			// An empty or null prefix publishes the full list again, which undoes any filtering.
			if (prefix == null || prefix.length() == 0) {
				results.values = values;
				results.count = values.size();
				return results;
			}
			String prefixString = prefix.toString().toLowerCase();
			List newValues = new ArrayList();
			for (Object value : values) {
				String valueText = String.valueOf(value).toLowerCase();
				if (valueText.startsWith(prefixString)) {
					newValues.add(value);
				} else {
					// Example: with prefix "ap", "Red Apple" fails the whole-text check on "red
					// apple" but matches on its word "apple", so it is kept.
					for (String word : valueText.split(" ")) {
						if (word.startsWith(prefixString)) {
							newValues.add(value);
							break;
						}
					}
				}
			}
			results.values = newValues;
			results.count = newValues.size();
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			synchronized (mLock) {
				// The filtered list replaces mObjects; an empty result invalidates the view
				// instead of reporting a change.
				mObjects = (List) results.values;
			}
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
