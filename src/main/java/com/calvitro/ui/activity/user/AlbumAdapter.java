/*
 * Fills album rows with the album name, item count and a cover image loaded through Universal
 * Image Loader. Even and odd positions use two different row layouts. Each getView also advances
 * counters kept in YApplication and clears the loader's memory cache, and sometimes its disc
 * cache, once those counters pass their limits.
 */
package com.calvitro.ui.activity.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.calvitro.R;
import com.calvitro.YApplication;
import com.calvitro.app.SArrayAdapter;
import com.calvitro.entity.Albums;
import com.calvitro.entity.YStatus;
import com.calvitro.utils.ImageLoaderPartner;

public class AlbumAdapter extends SArrayAdapter {
	private ImageView coverView;
	private Albums album;
	private int limit = 0;
	ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	public AlbumAdapter(Context context) {
		super(context);
		// The display options come from ImageLoaderPartner with the yc_album_cover drawable, and
		// every cover load uses them.
		options = ImageLoaderPartner.getOptions(R.drawable.yc_album_cover);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// Position 0 or 2 inflates item_album, while 1 or 3 inflates item_album2. A new row is
		// inflated on every call, so convertView plays no part here.
		boolean even = position % 2 == 0 ? true:false;
		if (even) {
			view = getLayoutInflater().inflate(R.layout.item_album, parent,
					false);
		} else {
			view = getLayoutInflater().inflate(R.layout.item_album2, parent,
					false);
		}
		album = (Albums) getItem(position);
		((TextView) view.findViewById(R.id.tv_album_des)).setText(album
				.getName());

		coverView = (ImageView) view.findViewById(R.id.iv_album_cover);
		// Each call adds one to the big-image counter. On the first call where it exceeds its max,
		// the memory cache is cleared and the counter reset to 0. Each such reset also adds one to
		// the sd counter, and once that exceeds its own max the disc cache is cleared and that
		// counter is reset as well.
		if (YApplication.getbigimagelimit() > YApplication.getbigimagemax()) {
			ImageLoader.getInstance().clearMemoryCache();
			YApplication.setbigimagelimit(0);
			if (YApplication.getsdimage() > YApplication.getsdimagemax()) {
				ImageLoader.getInstance().clearDiscCache();
				YApplication.setsdimage(0);
			}else{
				YApplication.setsdimage(YApplication.getsdimage() + 1);
			}
		}else{
			YApplication.setbigimagelimit(YApplication.getbigimagelimit() + 1);
		}

		imageLoader
				.displayImage(
						((YStatus) album.getStatus().get(0)).getWhat().getImgUrl(566),
						coverView, options, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								// Only out-of-memory and decoding failures react, by clearing the
								// memory cache. Other failure types are ignored.
								switch (failReason.getType()) {
								case OUT_OF_MEMORY:
									imageLoader.clearMemoryCache();
									break;
								case DECODING_ERROR:
									imageLoader.clearMemoryCache();
									break;
								}
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
		((TextView) view.findViewById(R.id.tv_album_num)).setText(String
				.valueOf(album.getCount()));
		return view;
	}
}
