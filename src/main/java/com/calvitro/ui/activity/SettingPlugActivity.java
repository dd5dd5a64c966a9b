/*
 * Shows a list of recommended apps, fetched through UserModel.getRecommend by a loader inside a
 * retained list fragment. Tapping a row opens the app's URL with an ACTION_VIEW intent.
 * PlugAdapter builds each row and loads its icon through the shared ImageLoader. Every row drawn
 * advances counters held in YApplication, and these decide when the memory and disc image caches
 * are cleared. When the fragment is destroyed, the adapter's image loader is stopped.
 */
package com.calvitro.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.calvitro.R;
import com.calvitro.YApplication;
import com.calvitro.app.ArrayAdapterCompat;
import com.calvitro.app.ArrayAdapterUtils;
import com.calvitro.app.ListAsyncTaskLoader;
import com.calvitro.app.SListFragment;
import com.calvitro.entity.AndroidApp;
import com.calvitro.model.UserModel;
import com.calvitro.utils.ImageLoaderPartner;

import java.util.List;

public class SettingPlugActivity extends ChatBehaviorActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) // a retained list comes back by itself
			getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, PlugListFragment.newInstance())
				.commitAllowingStateLoss();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			flag = false;
			break;
		}
		return flag;
	}

	public static class PlugListFragment extends SListFragment implements
			LoaderCallbacks<List> {

		private PlugAdapter adapter;

		public static PlugListFragment newInstance() {
			return new PlugListFragment();
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			setHasOptionsMenu(true);
			// Retaining the fragment keeps it, with its adapter and loader, across configuration
			// changes.
			setRetainInstance(true);
			adapter = new PlugAdapter(getActivity());
			setListAdapter(adapter);
			// Loader id 0 gives the same loader back after recreation instead of a new fetch.
			getLoaderManager().initLoader(0, null, this);
		}

		@Override
		public Loader onCreateLoader(int arg0, Bundle arg1) {
			Loader loader = new ListAsyncTaskLoader(
					getActivity()) {
				@Override
				protected List loadInBackground(Context context) {
					// A failed fetch returns null, which onLoadFinished passes to setData as an
					// empty result.
					List list = null;
					try {
						list = UserModel.getRecommend(context);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return list;
				}

			};
			return loader;
		}

		@Override
		public void onDestroy() {
			if (adapter != null && adapter.imageLoader != null) {
				adapter.imageLoader.stop();
			}
			super.onDestroy();
		}

		@Override
		protected void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			super.onItemClick(parent, v, position, id);
			// A missing URL or no app able to open it throws, and the exception is only logged.
			try {
				AndroidApp item = (AndroidApp) adapter.getItem(position);
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item
						.getAppUrl())));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onLoadFinished(Loader loader, List data) {
			adapter.setData(data);
			// The list appears with an animation only when the fragment is already on screen;
			// otherwise it is shown at once.
			if (isResumed()) {
				setListShown(true);
			} else {
				setListShownNoAnimation(true);
			}
		}

		@Override
		public void onLoaderReset(Loader loader) {
			adapter.setData(null);
		}

	}

	static class PlugAdapter extends ArrayAdapterCompat {

		private DisplayImageOptions options;
		private LayoutInflater inflater;
		ImageLoader imageLoader;

		public PlugAdapter(Context context) {
			super(context);
			inflater = LayoutInflater.from(context);
			imageLoader = ImageLoader.getInstance();
			options = ImageLoaderPartner.getOptions(R.drawable.default_chat_mime);
		}

		@Override
		public long getItemId(int position) {
			AndroidApp item = (AndroidApp) getItem(position);
			// Row ids come from the app entity, not the list position.
			return item.getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on each call; convertView is not used.
			View root = inflater.inflate(R.layout.item_activity_setting_plug,
					null);
			ImageView appIconView = (ImageView) root
					.findViewById(R.id.setting_app_icon_view);
			TextView appNameView = (TextView) root
					.findViewById(R.id.setting_app_name_view);
			TextView appIntroduceView = (TextView) root
					.findViewById(R.id.setting_app_introduce_view);
			AndroidApp item = (AndroidApp) getItem(position);
			
			// Clear the image caches once the load counters pass their limits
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
			imageLoader.displayImage(item.getIconUrl(), appIconView, options,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							
						}
						
						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason failReason) {
							// Decoding and out-of-memory failures empty the memory cache to free
							// space. Other failures keep the default image set by the options.
							switch (failReason.getType()) {
							case DECODING_ERROR:
								imageLoader.clearMemoryCache();
								break;
							case OUT_OF_MEMORY:
								imageLoader.clearMemoryCache();
								break;								
							default:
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
			appNameView.setText(item.getName());
			appIntroduceView.setText(item.getIntroduce());
			return root;
		}

		@Override
		public void setData(List arg0) {
			// The list handling is delegated to ArrayAdapterUtils. The fragment passes null both
			// on reset and after a failed fetch.
			ArrayAdapterUtils.setData(this, arg0);
		}

	}

}
