/*
 * Extends FragmentPagerAdapter to track the fragments it instantiates, keyed by position. Entries
 * are added when the pager creates or re-attaches a page and removed when the pager destroys it,
 * so getFragment returns only pages that are currently live.
 */
package com.calvitro.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * A FragmentPagerAdapter that also hands out the live fragment at a position.
 */
public abstract class FragmentPagerAdapterCompat extends FragmentPagerAdapter {

	/**
	 * Holds one entry per live page.
	 */
	private final SparseArray<Fragment> mFragments = new SparseArray<Fragment>();

	public FragmentPagerAdapterCompat(FragmentManager fm) {
		super(fm);
	}

	@Override
	public abstract Fragment getItem(int position);

	@Override
	public abstract int getCount();

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		// super may hand back a fragment the FragmentManager already holds, so the map records
		// whichever instance the pager actually uses.
		mFragments.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removed before super detaches the fragment, so getFragment no longer returns a page the
		// pager has dropped.
		mFragments.remove(position);
		super.destroyItem(container, position, object);
	}

	/**
	 * The fragment the pager shows at position, or null when that page is not instantiated.
	 */
	public Fragment getFragment(int position) {
		return mFragments.get(position);
	}
}
