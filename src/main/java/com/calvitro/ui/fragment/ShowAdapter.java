/*
 * Binds each YStatus post to a list row: the sender's avatar, name, age on a gender box, distance
 * and time, plus the post text, photo, like and comment counts, and a marker when the post has a
 * music URL. Rows are reused through a ViewHolder kept in each view's tag. Every bind also
 * advances image counters held in YApplication and clears the image loader's memory or disk cache
 * once they pass their limits. Tapping an avatar opens UserActivity for the sender stored in that
 * avatar's tag.
 */
package com.calvitro.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.calvitro.entity.YStatus;
import com.calvitro.entity.YUser;
import com.calvitro.entity.YWhat;
import com.calvitro.ui.activity.user.UserActivity;
import com.calvitro.utils.DistanceUtils;
import com.calvitro.utils.ImageLoaderPartner;
import com.calvitro.utils.TimeUtils;

public class ShowAdapter extends SArrayAdapter implements OnClickListener {
	ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Context context;
	/**
	 * Overwritten on every getView, so it holds only the last bound sender; onClick uses the
	 * avatar's tag instead to get each row's own user.
	 */
	private YUser user;

	public ShowAdapter(Context context) {
		super(context);
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		options = ImageLoaderPartner.getOptions();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its children are looked up once; a recycled row gets its
		// holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = getLayoutInflater().inflate(
					R.layout.record_layout, parent,
					false);
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.user_icon);
			holder.nickName = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.sex_age = (TextView) convertView
					.findViewById(R.id.user_age);
			holder.distance = (TextView) convertView
					.findViewById(R.id.user_distance);
			holder.content = (TextView) convertView
					.findViewById(R.id.user_text);
			holder.photo = (ImageView) convertView
					.findViewById(R.id.show_image);
			holder.record = (ImageView) convertView
					.findViewById(R.id.show_triger);
			holder.time = (TextView) convertView.findViewById(R.id.user_time);
			holder.zan = (TextView) convertView.findViewById(R.id.like_count);
			holder.remarkcount = (TextView) convertView
					.findViewById(R.id.remark_count);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		YStatus yStatus = (YStatus) getItem(position);
		user = (YUser) yStatus.getSender();
		// The sender is stored on the avatar, so onClick can find the right user for the row that
		// was tapped.
		holder.avatar.setTag(user);
		displayImage(user.getAvatarUrl(100), holder.avatar);
		holder.nickName.setText(user.getNickName());
		holder.sex_age.setText(String.valueOf(user.getAge()));
		// Gender 1 is male, as everywhere else in the app; any other value gets the female box.
		holder.sex_age
				.setBackgroundResource((user.getGender() == 1 ? R.drawable.male_box
						: R.drawable.female_box));
		String distString = DistanceUtils.formatIntelligent(
				user.getDistance(), context.getString(R.string.unit_km));
		// The status's own now time is passed along with its time and the pattern M-d HH:mm.
		String time = TimeUtils.formatTimeFuzzy(context, yStatus.getTime(),
				"M-d HH:mm", yStatus.getNow_Time());
		holder.time.setText(time);
		holder.distance.setText(distString);
		final YWhat what = yStatus.getWhat();
		// Only content that is exactly empty hides the text; null content leaves the view visible
		// with no text.
		if ("".equals(what.getContent())) {
			holder.content.setVisibility(View.GONE);
		} else {
			holder.content.setVisibility(View.VISIBLE);
		}
		holder.content.setText(what.getContent());
		// Periodically drop cached images to keep memory and disk usage bounded
		if (YApplication.getimagelimit() > YApplication.getimagemax()) {
			// With a memory limit of 50, the counter reaches 51 after 51 binds and the 52nd bind
			// clears the memory cache. The disk counter goes up once per memory clear, so with a
			// disk limit of 3 the disk cache is cleared on the fifth memory clear.
			ImageLoader.getInstance().clearMemoryCache();
			YApplication.setimagelimit(0);
			if (YApplication.getsdimage() > YApplication.getsdimagemax()) {
				ImageLoader.getInstance().clearDiscCache();
				YApplication.setsdimage(0);
			} else {
				YApplication.setsdimage(YApplication.getsdimage() + 1);
			}
		} else {
			YApplication
					.setimagelimit(YApplication.getimagelimit() + 1);
		}
		imageLoader.displayImage(what.getImgUrl(), holder.photo, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

						// Decoding and out-of-memory failures clear the memory cache to free
						// bitmaps for later loads; all other failure types are ignored.
						switch (failReason.getType()) {
						case IO_ERROR:
							break;
						case DECODING_ERROR:
							imageLoader.clearMemoryCache();
							break;
						case NETWORK_DENIED:
							break;
						case OUT_OF_MEMORY:
							imageLoader.clearMemoryCache();
							break;
						case UNKNOWN:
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
			holder.zan.setText(String.valueOf(what.getFavorNum()));
		holder.remarkcount.setText(String.valueOf(what.getCommentNum()));
		// The record marker shows only when the post has a non-empty music URL.
		if (TextUtils.isEmpty(what.getMusicUrl(100))) {
			holder.record.setVisibility(View.GONE);
		} else {
			holder.record.setVisibility(View.VISIBLE);
		}

		// One adapter instance handles clicks for all rows and tells them apart by view id.
		holder.avatar.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		final Object tag = v.getTag();
		switch (v.getId()) {
		case R.id.user_icon:
			if (tag instanceof YUser) {
				Intent intent = new Intent(getContext(),
						UserActivity.class);
				intent.putExtra("user", (Parcelable) tag);
				getContext().startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Keeps each row's child views, so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		ImageView avatar;
		TextView sex_age;
		TextView nickName;
		TextView distance;
		TextView content;
		ImageView photo;
		TextView zan;
		TextView remarkcount;
		TextView time;
		ImageView record;
	}
}
