/*
 * Provides static helpers for adapters that show n items per row. split packs a flat list into
 * Group rows, getRealItem maps a flat index back through an adapter holding those rows, and
 * setData swaps an ArrayAdapterCompat's items directly.
 */
package com.calvitro.app;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for adapters whose rows each hold a group of consecutive items.
 */
public class ArrayAdapterUtils {

	/**
	 * One row: at most n consecutive items of the flat list.
	 */
	public static class Group {
		public List array;
	}

	/**
	 * Splits flat into groups of n consecutive items; only the last group may be shorter. A null
	 * list gives null.
	 */
	public static List split(int n, List flat) {
		if (flat == null) {
			return null;
		}
		List groups = new ArrayList();
		int size = flat.size();
		// Example: 7 items with n = 3 give groups holding items 0–2, 3–5 and 6.
		for (int i = 0; i < size; i += n) {
			Group group = new Group();
			group.array = new ArrayList(flat.subList(i, Math.min(i + n, size)));
			groups.add(group);
		}
		return groups;
	}

	/**
	 * The item at a flat position, where row r holds the flat positions r * n to r * n + n - 1.
	 */
	public static Object getRealItem(ArrayAdapterCompat adapter, int n, int realPosition) {
		// Example: with n = 3, flat position 7 is row 7 / 3 = 2, index 7 % 3 = 1.
		Group group = (Group) adapter.getItem(realPosition / n);
		return group.array.get(realPosition % n);
	}

	/**
	 * Replaces the adapter's items without calling its setData, so an overriding setData can use
	 * this as its body.
	 */
	public static void setData(ArrayAdapterCompat adapter, List data) {
		// Takes the adapter's own lock, so the swap does not interleave with its filter thread;
		// mOriginalValues is left as it is.
		synchronized (adapter.mLock) {
			adapter.mObjects = data == null ? new ArrayList() : new ArrayList(data);
		}
		adapter.notifyDataSetChanged();
	}
}
