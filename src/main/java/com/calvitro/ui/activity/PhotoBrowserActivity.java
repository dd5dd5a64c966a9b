/*
 * Shows a swipeable gallery of images whose URIs arrive as a Parcelable array under the extra
 * "url", opening at the position given by "index". The activity copies the URIs into its uris
 * array, which ImageAdapter reads for the page count and to build one ImageFragment per position,
 * while two text views show the current page and the total, updated through onPageSelected. Each
 * ImageFragment loads its URL with the shared ImageLoader, wraps the image in a PhotoViewAttacher
 * for zooming, and offers a save action in the options menu. Creating a page's view also advances
 * static counters in YApplication that decide when the loader's memory and disc caches are
 * cleared.
 */
package com.calvitro.ui.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.calvitro.R;
import com.calvitro.YApplication;
import com.calvitro.utils.ImageLoaderPartner;
import com.calvitro.utils.StorageUtils;
import com.calvitro.widget.SToast;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoBrowserActivity extends ChatBehaviorActivity implements
		OnPageChangeListener {

	private TextView whichText;
	private TextView numText;
	private ViewPager pager;
	Uri[] uris;
	YApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_browser);
		Parcelable[] parcels = getIntent().getParcelableArrayExtra(
				"url");
		uris = new Uri[parcels.length];
		// Every element of the extra must be a Uri, otherwise System.arraycopy throws
		// ArrayStoreException.
		System.arraycopy(parcels, 0, uris, 0, parcels.length);
		if (uris == null) {
			new RuntimeException("使用getIntent().putExtra("
					+ "IntentPartner.EXTRA_URL, new Uri[]" + "{});传图片地址");
		}
		int index = getIntent().getIntExtra("index", 0);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImageAdapter(this, getSupportFragmentManager()));
		pager.setCurrentItem(index);
		pager.setOnPageChangeListener(this);
		whichText = (TextView) findViewById(R.id.which);
		// Pages are 0-based but the counter is shown 1-based: an index of 2 is displayed as 3.
		whichText.setText(String.valueOf(index + 1));
		numText = (TextView) findViewById(R.id.num);
		numText.setText(String.valueOf(uris.length));
		app = (YApplication) getApplication();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Keeps the same 1-based display as onCreate when the user swipes to another page.
		whichText.setText(String.valueOf(arg0 + 1));

	}

	/**
	 * FragmentPagerAdapter keeps created fragments in the fragment manager and calls getItem only
	 * for positions that have no fragment yet, so pages are not rebuilt on every swipe.
	 */
	static class ImageAdapter extends FragmentPagerAdapter {
		final PhotoBrowserActivity activity;

		public ImageAdapter(PhotoBrowserActivity activity, FragmentManager fm) {
			super(fm);
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return activity.uris.length;
		}

		@Override
		public Fragment getItem(int position) {
			return ImageFragment.newInstance(activity.uris[position].toString(), activity.app);
		}
	}

	public static class ImageFragment extends SherlockFragment {
		ImageLoader imageLoader;
		private ImageView imageView;
		private String url;
		private DisplayImageOptions options;

		/**
		 * Only the URL goes into the arguments bundle, so a fragment recreated by the framework
		 * still finds it in onCreate.
		 */
		public static ImageFragment newInstance(String url, YApplication app) {
			ImageFragment fragment = new ImageFragment();
			Bundle args = new Bundle();
			args.putString("url", url);
			fragment.setArguments(args);
			return fragment;
		}

		/**
		 * Saving needs a decoded Bitmap; any other drawable, including a null one that fails the
		 * instanceof test, leads to the error toast.
		 */
		private void onSaveClick() {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				StorageUtils.savePicture(getActivity(), bitmap);
			} else {
				SToast.makeText(getActivity(),
						getString(R.string.save_picture_error), Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Required so onCreateOptionsMenu is called and the save item appears for this page.
			setHasOptionsMenu(true);
			imageLoader = ImageLoader.getInstance();
			options = ImageLoaderPartner.getOptions();
			url = getArguments().getString("url");
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
			inflater.inflate(R.menu.item_image, menu);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_image, null);
			imageView = (ImageView) view.findViewById(R.id.image);

			final PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
			// Count opened big images: clear the memory cache past a limit,
			// and the disc cache after enough memory-cache clears.
			if (YApplication.getbigimagelimit() > YApplication.getbigimagemax()) {
				ImageLoader.getInstance().clearMemoryCache();
				YApplication.setbigimagelimit(0);

				if (YApplication.getsdimage() > YApplication.getsdimagemax()) {
					ImageLoader.getInstance().clearDiscCache();
					YApplication.setsdimage(0);
				} else {
					YApplication.setsdimage(YApplication.getsdimage() + 1);
				}
			} else {
				YApplication
						.setbigimagelimit(YApplication.getbigimagelimit() + 1);
			}

			imageLoader.displayImage(url, imageView, options,
					new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if (loadedImage != null) {
								// The attacher was created before the image arrived, so update
								// recomputes its zoom and bounds for the newly set bitmap.
								attacher.update();
							}
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

							FailReason.FailType failType = failReason.getType();
							// Only decoding and out-of-memory failures free the memory cache;
							// every other failure type is ignored and the view is left as it is.
							switch (failType) {
							case DECODING_ERROR:
								imageLoader.clearMemoryCache();
								break;
							case OUT_OF_MEMORY:
								imageLoader.clearMemoryCache();
								break;
							}

						}

					});

			return view;
		}

		@Override
		public void onDestroy() {
			if (imageLoader != null) {
				imageLoader.stop();
			}
			super.onDestroy();
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			boolean result = false;
			int id = item.getItemId();
			switch (id) {
			case android.R.id.home:
				result = true;
				break;
			case R.id.save_btn:
				onSaveClick();
				result = true;
				break;
			default:
				break;
			}
			return result;
		}

		@Override
		public void onStop() {
			super.onStop();
		}

	}
}
