/*
 * Loads pages 2, 3 and so on of a list on an AsyncTask and keeps a LoadMoreView footer in step.
 * reset must be called with the size of page 1 before load does anything. load then runs at most
 * one request at a time, advances the page only on a non-empty success and stops after the first
 * empty page. The subclass loads a page in loadInBackground, reports failures with setException,
 * and receives each result in onLoadMorePostExecute.
 */
package com.calvitro.app;

import android.content.Context;
import android.os.AsyncTask;

import com.calvitro.network.YConn;
import com.calvitro.widget.LoadMoreView;

import java.util.List;

/**
 * Loads the pages after the first one, one at a time, and shows the state on a LoadMoreView
 * footer: "more" while pages may remain, "loading" during a load, "no more" after an empty page.
 */
public abstract class LoadMoreExecuter<T> {

	private final Context mContext;
	private final LoadMoreView mFooter;
	/**
	 * The last page loaded successfully; the next request asks for mPage + 1.
	 */
	private int mPage = 1;
	private boolean mLoading;
	private boolean mHasMore;
	private Exception mException;

	public LoadMoreExecuter(Context context, LoadMoreView footer) {
		mContext = context;
		mFooter = footer;
	}

	/**
	 * Runs on a background thread. A failure is reported with setException.
	 */
	protected abstract List<T> loadInBackground(Context context, Integer page);

	/**
	 * Runs on the UI thread with the loaded page (null on failure).
	 */
	protected abstract void onLoadMorePostExecute(List<T> result);

	/**
	 * Records a failure of the running load; it is shown as a toast when the load ends.
	 */
	protected void setException(Exception e) {
		mException = e;
	}

	/**
	 * Starts at page 1: more pages are offered if the first page had items.
	 */
	public void reset(int firstPageCount) {
		mPage = 1;
		// Example: reset(20) offers more pages and the next load asks for page 2; reset(0) shows
		// "no more" and load does nothing.
		mHasMore = firstPageCount > 0;
		mFooter.setState(mHasMore ? LoadMoreView.STATE_MORE : LoadMoreView.STATE_NO_MORE);
	}

	/**
	 * Loads the next page unless one is loading or the last page was empty.
	 */
	public void load() {
		// Repeated clicks or scroll events while a page is loading start no second request.
		if (mLoading || !mHasMore) {
			return;
		}
		mLoading = true;
		mFooter.setState(LoadMoreView.STATE_LOADING);
		// The page number is fixed before the task starts, so a reset during the load does not
		// change which page this task asks for.
		final int page = mPage + 1;
		new AsyncTask<Void, Void, List<T>>() {
			@Override
			protected List<T> doInBackground(Void... params) {
				return loadInBackground(mContext, page);
			}

			@Override
			protected void onPostExecute(List<T> result) {
				mLoading = false;
				// setException runs on the background thread and this check runs on the UI thread
				// after the task ends, which is why the failure is read only here.
				if (mException != null) {
					// The page is not counted, so the next load asks for it again.
					YConn.showErrorToast(mContext, mException);
					mException = null;
				} else if (result == null || result.isEmpty()) {
					mHasMore = false;
				} else {
					mPage = page;
				}
				mFooter.setState(mHasMore ? LoadMoreView.STATE_MORE : LoadMoreView.STATE_NO_MORE);
				// Called on failure too, with a null result, so the subclass always hears that the
				// load ended.
				onLoadMorePostExecute(result);
			}
		}.execute();
	}
}
