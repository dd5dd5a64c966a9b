/*
 * Maps the first load and later "load more" requests onto one paged onLoadData method, with the
 * first load requesting page 1.
 */
package com.calvitro.app;

import android.content.Context;

import java.util.List;

import org.json.JSONException;

public abstract class SPullLoadListFragmentCompat extends SPullLoadListFragment {

	protected abstract List onLoadData(Context context, Integer page)
			throws JSONException;

	@Override
	protected List onInitData(Context context) throws JSONException {
		return onLoadData(context, 1);
	}

	@Override
	protected List onLoadMore(Context context, Integer page)
			throws JSONException {
		return onLoadData(context, page);
	}

}
