/*
 * Serves a fixed list of views. instantiateItem attaches the view at a position and returns that
 * view as the page key, isViewFromObject compares keys by identity, and destroyItem detaches the
 * view. The views are never re-created, so a view must be detached before it is attached again.
 */
package com.calvitro.ui.fragment;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the guide: one prepared view each.
 */
public class GuidePagerAdapter extends PagerAdapter {

	private List mViews;

	public GuidePagerAdapter(List views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The list is untyped; every element must be a View, or this cast throws.
		View view = (View) mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
