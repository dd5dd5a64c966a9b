/*
 * An AsyncTaskLoader that runs the subclass's loadInBackground(Context) and caches the last list.
 * onStartLoading delivers the cached list at once and reloads only when no list is cached or the
 * content changed; onReset drops the cache.
 */
package com.calvitro.app;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

/**
 * Loads a list off the UI thread, keeps the result and delivers it again on the next start.
 */
public abstract class ListAsyncTaskLoader<T> extends AsyncTaskLoader<List<T>> {

	/** the context given to the constructor (callers cast it to their activity) */
	private final Context mContext;

	/**
	 * The cached result; null means nothing has been loaded yet.
	 */
	private List<T> mData;

	public ListAsyncTaskLoader(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Runs on a background thread.
	 */
	protected abstract List<T> loadInBackground(Context context);

	@Override
	public List<T> loadInBackground() {
		return loadInBackground(mContext);
	}

	@Override
	public void deliverResult(List<T> data) {
		// A result that arrives after a reset is dropped, and the cache stays as onReset left it.
		if (isReset()) {
			return;
		}
		mData = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		// The cached list is shown first, and a forced load follows only when the content changed
		// or nothing is cached yet.
		if (mData != null) {
			deliverResult(mData);
		}
		if (takeContentChanged() || mData == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		// Cancels any running load before the cache is cleared, so the next start loads again.
		super.onReset();
		onStopLoading();
		mData = null;
	}
}
