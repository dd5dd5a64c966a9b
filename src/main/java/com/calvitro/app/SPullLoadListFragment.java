/*
 * Shows a list that is loaded one page at a time. onActivityCreated builds the adapter and a
 * LoadMoreView footer and starts the loader, whose onInitData supplies page 1. onLoadFinished puts
 * page 1 in the adapter and resets a PageExecuter with its size. After that, a click on the footer
 * or a scroll that stops on the last row asks the executer for the next page, and its result is
 * appended to the adapter. Failures on either path are stored and shown as an error toast on the
 * UI thread.
 */
package com.calvitro.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calvitro.network.YConn;
import com.calvitro.widget.LoadMoreView;

import java.util.List;

import org.json.JSONException;

/**
 * A paged list: onInitData loads page 1 through a loader, and the load-more footer (a click on
 * it, or scrolling to the end of the list) appends the pages after it from onLoadMore.
 */
public abstract class SPullLoadListFragment extends SListFragment implements
		LoaderManager.LoaderCallbacks<List>, AbsListView.OnScrollListener {

	private ArrayAdapterCompat mAdapter;
	private LoadMoreView mFooter;
	private LoadMoreExecuter mExecuter;
	/**
	 * Written on the loader's thread and read in onLoadFinished; volatile makes the write visible
	 * there.
	 */
	private volatile Exception mException;

	protected abstract int getLoaderId();

	protected abstract ArrayAdapterCompat onCreateListAdapter();

	/**
	 * Loads page 1; runs on the loader's thread.
	 */
	protected abstract List onInitData(Context context) throws JSONException;

	/**
	 * Loads page 2 and on; runs on a background thread.
	 */
	protected abstract List onLoadMore(Context context, Integer page) throws JSONException;

	public ArrayAdapterCompat getAdapter() {
		return mAdapter;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter = onCreateListAdapter();
		mFooter = new LoadMoreView(getActivity());
		mExecuter = new PageExecuter(getActivity(), mFooter);
		ListView listView = getListView();
		// The footer is added before setListAdapter, so the list includes it when it wraps the
		// adapter.
		listView.addFooterView(mFooter);
		listView.setOnScrollListener(this);
		setListAdapter(mAdapter);
		// The progress indicator shows until onLoadFinished reveals the list.
		setListShown(false);
		getLoaderManager().initLoader(getLoaderId(), null, this);
	}

	/**
	 * Loads page 1 again, replacing the items.
	 */
	public void forceLoad() {
		// restartLoader discards the old loader and its cached list, so page 1 is fetched again
		// and the executer is reset when it arrives.
		getLoaderManager().restartLoader(getLoaderId(), null, this);
	}

	@Override
	public Loader<List> onCreateLoader(int id, Bundle args) {
		return new ListAsyncTaskLoader(getActivity()) {
			@Override
			protected List loadInBackground(Context context) {
				try {
					return onInitData(context);
				} catch (Exception e) {
					e.printStackTrace();
					mException = e;
					return null;
				}
			}
		};
	}

	@Override
	public void onLoadFinished(Loader<List> loader, List data) {
		mAdapter.setData(data);
		// The size of page 1 decides whether the footer offers more pages; an empty or failed page
		// 1 shows "no more".
		mExecuter.reset(data == null ? 0 : data.size());
		if (mException != null) {
			YConn.showErrorToast(getActivity(), mException);
			mException = null;
		}
		// The fade is used only while the fragment is resumed; otherwise the list appears at once.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	@Override
	public void onLoaderReset(Loader<List> loader) {
		mAdapter.setData(null);
	}

	@Override
	protected void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// Rows past the adapter's items are the footer.
		if (position - getListView().getHeaderViewsCount() >= mAdapter.getCount()) {
			mExecuter.load();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A scroll that comes to rest on the last row loads the next page.
		if (scrollState == SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			mExecuter.load();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	class PageExecuter extends LoadMoreExecuter {

		PageExecuter(Context context, LoadMoreView footer) {
			super(context, footer);
		}

		@Override
		protected List loadInBackground(Context context, Integer page) {
			try {
				return onLoadMore(context, page);
			} catch (Exception e) {
				e.printStackTrace();
				setException(e);
				return null;
			}
		}

		@Override
		protected void onLoadMorePostExecute(List result) {
			// On failure result is null, and addAll(null) leaves the adapter unchanged.
			mAdapter.addAll(result);
		}
	}
}
