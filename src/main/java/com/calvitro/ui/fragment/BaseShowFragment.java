/*
 * Shows a list of YStatus items from the subclass's loadData as a waterfall grid, with the first
 * three items of a fresh load shown in fixed header images. A loader fetches page 1 on start and
 * on pull-to-refresh, and onLoadFinished hands its result to loadUrl, which clears the grid and
 * fills the headers. Reaching the bottom or tapping the load-more view runs ShowMoreExecuter,
 * which also calls loadData and passes its result to loadUrl to append. Grid items are added only
 * after their bitmap loads, so width and height are known. Before each image request a counter
 * kept in YApplication is bumped, and caches are cleared when it passes its limit.
 */
package com.calvitro.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.calvitro.R;
import com.calvitro.YApplication;
import com.calvitro.app.ArrayAdapterCompat;
import com.calvitro.app.ListAsyncTaskLoader;
import com.calvitro.app.LoadMoreExecuter;
import com.calvitro.entity.YStatus;
import com.calvitro.network.YConn;
import com.calvitro.ui.activity.MainActivity;
import com.calvitro.utils.ImageLoaderPartner;
import com.calvitro.widget.LoadMoreView;
import com.calvitro.widget.ScaleImageView;
import com.calvitro.widget.WaterfallScrollView;
import com.calvitro.widget.WaterfallScrollView.OnReachBottomListener;

import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher.OnRefreshListener;

/**
 * Subclasses supply only loadData, and this class handles loading, refresh, paging and images.
 */
public abstract class BaseShowFragment extends SherlockFragment implements
		LoaderCallbacks<List>, View.OnClickListener, OnReachBottomListener, OnRefreshListener {

	WaterfallScrollView waterfall;

	ShowAdapter adapter;
	/**
	 * Only the first-page loader writes this, always setting 1, and more-loads use the page
	 * argument that ShowMoreExecuter receives instead.
	 */
	int page = 1;
	/**
	 * Bumped on every fresh load, and image callbacks compare it with the value they captured so
	 * that bitmaps for a replaced list are dropped.
	 */
	private int loadGeneration;

	ImageLoader imageLoader;
	DisplayImageOptions options;

	private ImageView oneView;
	private ImageView twoView;
	private ImageView thirdView;

	private ShowMoreExecuter moreExecuter;
	private PullToRefreshAttacher mPullToRefreshAttacher;

	/**
	 * Written by the background loader on failure and read and cleared in onLoadFinished, so each
	 * error shows one toast.
	 */
	Exception ex;

	public ShowAdapter getAdapter() {
		return adapter;
	}

	@Override
	public Loader onCreateLoader(final int id, final Bundle args) {
		return new ListAsyncTaskLoader<YStatus>(getActivity()) {
			@Override
			protected List loadInBackground(Context context) {

				List<YStatus> list = null;

				// Reset on every run, because restartLoader for a refresh reuses this same loader
				// body to fetch the first page again.
				page = 1;
				try {
					list = loadData(context, page);
				} catch (Exception e) {
					e.printStackTrace();
					// The list stays null on failure, so onLoadFinished resets the executer with 0
					// and loadUrl returns without touching the grid.
					ex = e;
				}

				return list;
			}
		};
	}

	protected abstract List loadData(Context context, int page) throws Exception;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Id 7 is shared with forceload, whose restartLoader replaces this loader to refresh.
		getLoaderManager().initLoader(7, null, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.load_more:
			// Tapping load-more and reaching the bottom start the same executer.
			moreExecuter.load();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = ImageLoader.getInstance();
		// A placeholder option set used by getView until the first fresh load replaces it with
		// getOptions() without a drawable.
		options = ImageLoaderPartner.getOptions(R.drawable.default_loading);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_frame_gridview, container,
				false);
		oneView = (ImageView) view.findViewById(R.id.imageOne);
		twoView = (ImageView) view.findViewById(R.id.imageTwo);
		thirdView = (ImageView) view.findViewById(R.id.imageThird);
		waterfall = (WaterfallScrollView) view.findViewById(R.id.gridview);

		adapter = new ShowAdapter(getActivity());
		waterfall.setAdapter(adapter);

		// The host activity must be MainActivity, otherwise this cast throws ClassCastException.
		mPullToRefreshAttacher = ((MainActivity) getActivity())
				.getPullToRefreshAttacher();
		mPullToRefreshAttacher.setRefreshableView(waterfall, this);

		waterfall.setOnReachBottomListener(this);

		LoadMoreView loadmore = (LoadMoreView) view
				.findViewById(R.id.load_more);
		loadmore.setOnClickListener(this);
		loadmore.isShowDivider(false);
		moreExecuter = new ShowMoreExecuter(getActivity(), loadmore);
		return view;
	}

	@Override
	public void onDestroy() {
		if (imageLoader != null) {
			// imageLoader comes from ImageLoader.getInstance(), so this stops the shared instance,
			// not just this fragment's requests.
			imageLoader.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Only the grid is cleared here, and the adapter keeps its items until the next fresh
		// loadUrl.
		waterfall.clear();
	}

	@Override
	public void onReachBottom() {
		moreExecuter.load();
	}

	@Override
	public void onLoadFinished(Loader loader, List data) {

		mPullToRefreshAttacher.setRefreshComplete();
		// Passes the first page's size, for example 20 for 20 items, or 0 when loading failed and
		// data is null.
		moreExecuter.reset(data == null ? 0 : data.size());

		if (ex != null) {
			YConn.showErrorToast(getActivity(), ex);
			ex = null;
		}

		loadUrl(data, false);
	}

	private void forceload() {
		getLoaderManager().restartLoader(7, null, this);
	}

	@Override
	public void onRefreshStarted(View view) {
		forceload();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * With loadmore false the grid and headers are rebuilt, and with true the items are appended,
	 * while a null list changes nothing.
	 */
	final void loadUrl(List list, boolean loadmore) {

		if (list == null) {
			return;
		}

		// Items 0 to 2 of a fresh list, where present, fill the fixed header
		// images.
		if (!loadmore) {

			// Both must be cleared because addItem pushes each item into the adapter and the
			// waterfall together.
			adapter.clear();
			waterfall.clear();
			loadGeneration++;

			options = ImageLoaderPartner.getOptions();

			// Count image loads: clear the memory cache once the limit is
			// passed, and the disc cache after too many memory clears.
			if (YApplication.getimagelimit() > YApplication.getimagemax()) {
				// Example with limit 5 and max 4: the memory cache is cleared and the limit
				// counter set to 0, then the disc counter is bumped, or the disc cache is cleared
				// if that counter is already above its own max.
				ImageLoader.getInstance().clearMemoryCache();
				YApplication.setimagelimit(0);
				if (YApplication.getsdimage() > YApplication.getsdimagemax()) {
					ImageLoader.getInstance().clearDiscCache();
					YApplication.setsdimage(0);
				} else {
					YApplication.setsdimage(YApplication.getsdimage() + 1);
				}
			} else {
				YApplication.setimagelimit(YApplication.getimagelimit() + 1);
			}

			// Each header needs its own index guard, so a two-item list leaves thirdView untouched
			// with its previous image.
			if (list.size() > 0)
			imageLoader.displayImage(
					((YStatus) list.get(0)).getWhat().getImgUrl(208), oneView,
					options, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {

						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							// Only decoding and out-of-memory failures clear the memory cache, and
							// other failure types are ignored.
							switch (arg2.getType()) {
							case DECODING_ERROR:
								imageLoader.clearMemoryCache();
								break;
							case OUT_OF_MEMORY:
								imageLoader.clearMemoryCache();
								break;
							}

						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {

						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {

						}
					});

			if (YApplication.getimagelimit() > YApplication.getimagemax()) {
				ImageLoader.getInstance().clearMemoryCache();
				YApplication.setimagelimit(0);
				if (YApplication.getsdimage() > YApplication.getsdimagemax()) {
					ImageLoader.getInstance().clearDiscCache();
					YApplication.setsdimage(0);
				} else {
					YApplication.setsdimage(YApplication.getsdimage() + 1);
				}
			} else {
				YApplication.setimagelimit(YApplication.getimagelimit() + 1);
			}

			if (list.size() > 1)
			imageLoader.displayImage(
					((YStatus) list.get(1)).getWhat().getImgUrl(208), twoView,
					options, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							switch (arg2.getType()) {
							case DECODING_ERROR:
								imageLoader.clearMemoryCache();
								break;
							case OUT_OF_MEMORY:
								imageLoader.clearMemoryCache();
								break;
							}

						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {

						}
					});

			if (YApplication.getimagelimit() > YApplication.getimagemax()) {
				ImageLoader.getInstance().clearMemoryCache();
				YApplication.setimagelimit(0);
				if (YApplication.getsdimage() > YApplication.getsdimagemax()) {
					ImageLoader.getInstance().clearDiscCache();
					YApplication.setsdimage(0);
				} else {
					YApplication.setsdimage(YApplication.getsdimage() + 1);
				}
			} else {
				YApplication.setimagelimit(YApplication.getimagelimit() + 1);
			}

			if (list.size() > 2)
			imageLoader.displayImage(
					((YStatus) list.get(2)).getWhat().getImgUrl(208),
					thirdView, options, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {

						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							switch (arg2.getType()) {
							case DECODING_ERROR:
								imageLoader.clearMemoryCache();
								break;
							case OUT_OF_MEMORY:
								imageLoader.clearMemoryCache();
								break;
							}

						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {

						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {

						}
					});

			// Skips the header items, so 10 items leave items 3 to 9 for the grid, and 2 items
			// give min(3,2)=2, an empty sublist.
			list = list.subList(Math.min(3, list.size()), list.size());
		}

		// Captured before the loop so that callbacks from this call can tell if a later fresh load
		// has started.
		final int generation = loadGeneration;
		for (final YStatus status : (List<YStatus>) list) {

			if (YApplication.getimagelimit() > YApplication.getimagemax()) {
				ImageLoader.getInstance().clearMemoryCache();
				YApplication.setimagelimit(0);
				if (YApplication.getsdimage() > YApplication.getsdimagemax()) {
					ImageLoader.getInstance().clearDiscCache();
					YApplication.setsdimage(0);
				} else {
					YApplication.setsdimage(YApplication.getsdimage() + 1);
				}
			} else {
				YApplication.setimagelimit(YApplication.getimagelimit() + 1);
			}

			// loadImage fetches the bitmap without a target view, only to learn its size, so grid
			// order follows completion order rather than list order.
			imageLoader.loadImage(status.getWhat().getImgUrl(208),
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// Drops bitmaps that arrive after a refresh has cleared the grid,
							// which would otherwise mix old items into the new list.
							if (generation != loadGeneration) {
								return;
							}
							// Items whose image fails never reach this point and are left out of
							// the grid.
							adapter.addItem(status, loadedImage.getWidth(),
									loadedImage.getHeight());
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							switch (failReason.getType()) {
							case DECODING_ERROR:
								imageLoader.clearMemoryCache();
								break;
							case OUT_OF_MEMORY:
								imageLoader.clearMemoryCache();
								break;
							}
						}

					});
		}
	}

	/**
	 * Keeps items in the same order in which they were added to the waterfall, because addItem
	 * updates both.
	 */
	public class ShowAdapter extends ArrayAdapterCompat {

		private LayoutInflater inflater;

		public ShowAdapter(Context context) {
			super(context);
			this.inflater = LayoutInflater.from(context);
		}

		/**
		 * Width and height come from the loaded bitmap and let the waterfall size the item's cell.
		 */
		public void addItem(YStatus item, int width, int height) {
			super.add(item);
			waterfall.addItem(item, width, height);
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// Only a newly inflated row gets a ViewHolder, and recycled rows reuse the one stored
			// in their tag.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.main_frame_gridview_item, parent, false);
				ViewHolder h = new ViewHolder();
				h.imageView = (ScaleImageView) convertView
						.findViewById(R.id.item_image);
				convertView.setTag(h);
			}

			final ViewHolder holder = (ViewHolder) convertView.getTag();
			YStatus status = (YStatus) getItem(position);

			// The counter is bumped on each getView, so scrolling back over rows also counts
			// toward the cache limits.
			if (YApplication.getimagelimit() > YApplication.getimagemax()) {
				ImageLoader.getInstance().clearMemoryCache();
				YApplication.setimagelimit(0);
				if (YApplication.getsdimage() > YApplication.getsdimagemax()) {
					ImageLoader.getInstance().clearDiscCache();
					YApplication.setsdimage(0);
				} else {
					YApplication.setsdimage(YApplication.getsdimage() + 1);
				}
			} else {
				YApplication.setimagelimit(YApplication.getimagelimit() + 1);
			}

			// Uses the options field, which holds the placeholder set until the first fresh
			// loadUrl has replaced it.
			imageLoader.displayImage(status.getWhat().getImgUrl(208),
					holder.imageView, options, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {

						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							switch (arg2.getType()) {
							case DECODING_ERROR:
								imageLoader.clearMemoryCache();
								break;
							case OUT_OF_MEMORY:
								imageLoader.clearMemoryCache();
								break;
							}

						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {

						}
					});

			return convertView;
		}
	}

	/**
	 * Fetches pages after the first through the same loadData and appends them through loadUrl.
	 */
	class ShowMoreExecuter extends LoadMoreExecuter<Integer> {

		public ShowMoreExecuter(Context context, LoadMoreView loadmore) {
			super(context, loadmore);
		}

		@Override
		protected List loadInBackground(Context context, Integer page) {

			List list = null;

			try {
				list = loadData(context, page);
			} catch (Exception e) {
				// The exception is passed to the base executer, and the returned list stays null,
				// so loadUrl then adds nothing.
				setException(e);
				e.printStackTrace();
			}

			return list;
		}

		@Override
		protected void onLoadMorePostExecute(List data) {
			// true makes loadUrl skip clearing and header filling, so all items go to the grid.
			loadUrl(data, true);
		}
	}

	/**
	 * Cached in each row's tag so getView avoids repeated findViewById calls.
	 */
	static class ViewHolder {

		ScaleImageView imageView;

	}
}
