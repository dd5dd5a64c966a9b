/*
 * Builds list adapter rows that load images through the shared ImageLoader with options set up for
 * a fallback drawable. Each displayImage call first advances counters held in YApplication and
 * clears the loader's memory cache, and less often its disc cache, once a counter passes its
 * maximum. The inflater and loader are exposed for subclasses that build the rows.
 */
package com.calvitro.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.calvitro.R;
import com.calvitro.YApplication;
import com.calvitro.utils.ImageLoaderPartner;

public class SArrayAdapter extends ArrayAdapterCompat {
	private LayoutInflater inflater;
	public ImageLoader imageLoader;
	private DisplayImageOptions options;

	public SArrayAdapter(Context context) {
		super(context);
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = ImageLoader.getInstance();
		this.options = ImageLoaderPartner
				.getOptions(R.drawable.ic_launcher_mini);
	}

	public void displayImage(String uri, ImageView imageView) {
		// Periodically flush the memory cache, and less often the disc cache
		if(YApplication.getimagelimit()>YApplication.getimagemax()){
			ImageLoader.getInstance().clearMemoryCache();
			YApplication.setimagelimit(0);
			// The disc counter rises by one only when the memory cache is cleared, so the disc
			// cache is cleared after more than getsdimagemax memory clears.
			if( YApplication.getsdimage()>YApplication.getsdimagemax()){
			ImageLoader.getInstance().clearDiscCache();
			YApplication.setsdimage(0);
			}else{
				YApplication.setsdimage(YApplication.getsdimage() + 1);
			}
			
		}else{
			YApplication.setimagelimit( YApplication.getimagelimit() + 1);
		}
		imageLoader.displayImage(uri, imageView, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						switch (failReason.getType()) {
						case IO_ERROR:
							break;
						case DECODING_ERROR:
							break;
						case NETWORK_DENIED:
							break;
						case OUT_OF_MEMORY:
							break;
						case UNKNOWN:
							break;
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}

				});
	}

	public LayoutInflater getLayoutInflater() {
		return inflater;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

}
