/*
 * Binds each status item to a recycled list row: a view holder caches the row's child views, the
 * status's fuzzy time string is split into date and time labels, comment and favor counts are
 * shown, and the image is loaded asynchronously through the shared image loader. Each bind also
 * advances application-wide counters that periodically clear the loader's memory cache and, less
 * often, its disk cache.
 */
package com.calvitro.ui.activity.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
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
import com.calvitro.app.ArrayAdapterCompat;
import com.calvitro.entity.YStatus;
import com.calvitro.entity.YWhat;
import com.calvitro.utils.ImageLoaderPartner;
import com.calvitro.utils.TimeUtils;

public class StatusAdapter extends ArrayAdapterCompat {
	public ImageLoader imageLoader;
	private LayoutInflater inflater;
	private DisplayImageOptions options;

	public StatusAdapter(Context context) {
		super(context);

		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		options = ImageLoaderPartner.getOptions();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Child views are looked up only when a new row is inflated; recycled rows reuse the
		// holder kept in the view's tag.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.v4_item_main, parent, false);
			holder.dateView = (TextView) convertView.findViewById(R.id.status_date);

			holder.timeView = (TextView) convertView.findViewById(R.id.status_time);

			holder.commentView = (TextView) convertView.findViewById(R.id.comment_id);
			holder.imageView = (ImageView) convertView.findViewById(R.id.txt_head);
			holder.contentView = (TextView) convertView.findViewById(R.id.status_content);
			holder.goodView = (TextView) convertView.findViewById(R.id.good_id);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		YStatus status = (YStatus) getItem(position);
		final String time = TimeUtils.formatTimeFuzzy(getContext(),
				status.getTime(), false, status.getNow_Time());
		// With three '|' parts, the date label drops the first five characters of part one and the
		// time label joins parts two and three with a space. Otherwise the whole first part is the
		// date and the time label is hidden.
		String[] times = time.split("\\|");
		if (times.length == 3) {
			holder.dateView.setText(times[0].substring(5));
			holder.timeView.setText(times[1] + " " + times[2]);
			holder.timeView.setVisibility(View.VISIBLE);
		} else {
			holder.dateView.setText(times[0]);
			holder.timeView.setVisibility(View.GONE);
		}

		final YWhat what = status.getWhat();

		holder.commentView.setText(String.valueOf(what.getCommentNum()));
		holder.goodView.setText(String.valueOf(what.getFavorNum()));
		
		//清理内存
		if (YApplication.getbigimagelimit() > YApplication.getbigimagemax()) {
			ImageLoader.getInstance().clearMemoryCache();
			YApplication.setbigimagelimit(0);
			//清理硬盘
			if (YApplication.getsdimage() > YApplication.getsdimagemax()) {
				ImageLoader.getInstance().clearDiscCache();
				YApplication.setsdimage(0);
			} else {

				YApplication.setsdimage(YApplication.getsdimage() + 1);
			}

		} else {
			YApplication.setbigimagelimit(YApplication.getbigimagelimit() + 1);
		}

		if(what.getImgUrl(566)!=null){
			imageLoader.displayImage(what.getImgUrl(566), holder.imageView, options,
				new ImageLoadingListener() {
	
					@Override
					public void onLoadingStarted(String imageUri, View view) {
	
					}
	
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// Only decoding and out-of-memory failures free the memory cache; other
						// failure reasons are ignored.
						switch (failReason.getType()) {
						case DECODING_ERROR:
							imageLoader.clearMemoryCache();// 图片错误
							break;
						case OUT_OF_MEMORY:
							imageLoader.clearMemoryCache();// 图片过大，解码失败
							break;
	
						default:
	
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
		} else {
			// Cancelling the pending load stops an image requested for this recycled view's
			// earlier item from appearing in a row that has no image.
			imageLoader.cancelDisplayTask(holder.imageView);
			holder.imageView.setImageDrawable(null);
		}
		holder.contentView.setText(status.getContent(getContext(), 3));

		return convertView;
	}

	static class ViewHolder {
		TextView dateView;
		TextView timeView;
		ImageView imageView;
		TextView contentView;
		TextView commentView;
		public TextView goodView;
	}
}
