/*
 * Binds YUser items to rows of a SwipeListView: avatar, nickname, age on a gender-dependent
 * background, an icon and label from getXiaofei, distance and sign time, a photo and a
 * description. Each bind also advances counters kept in YApplication that periodically clear the
 * ImageLoader memory cache and, less often, its disc cache. A row's add button calls addJingXuan,
 * which runs ComModel.peripheryChosen as an SAsyncTask and then shows the
 * msg_periphery_chose_success dialog.
 */
package com.calvitro.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fortysevendeg.android.swipelistview.SwipeListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.calvitro.R;
import com.calvitro.YApplication;
import com.calvitro.app.SArrayAdapter;
import com.calvitro.app.SAsyncTask;
import com.calvitro.entity.YUser;
import com.calvitro.model.ComModel;
import com.calvitro.utils.DistanceUtils;
import com.calvitro.utils.ImageLoaderPartner;
import com.calvitro.utils.TimeUtils;
import com.calvitro.utils.TypeUtils;

/**
 * 周围
 */
public class PeripheryAdapter extends SArrayAdapter {
	public static final String TAG=PeripheryAdapter.class.getSimpleName();
	/**
	 * Static, so one flag for every instance; set true when any addJingXuan task reaches
	 * onPostExecute and never reset here.
	 */
	public static boolean isYuXuan=false;
	private Context context;
	/**
	 * The ImageLoader singleton, shared with all other callers of getInstance.
	 */
	public ImageLoader imageLoader;
	private DisplayImageOptions options;   

	public PeripheryAdapter(Context context) {
		super(context);
		this.context = context;
		getImageLoader();
		imageLoader = ImageLoader.getInstance();
		options = ImageLoaderPartner.getOptions(R.drawable.photo0);
	}
	/**添加精选**/
	public void addJingXuan(final String uid,final int position){
		// getContext() must be a FragmentActivity or this cast throws ClassCastException when the
		// add button is tapped.
		new SAsyncTask<Void, Void, Void>((FragmentActivity) getContext(),
				R.string.dialog_progress_periphery_chosen) {

			@Override
			protected Void doInBackground(FragmentActivity context,
					Void... params) {
				// Runs in the doInBackground step; onPostExecute receives no result from this
				// call.
				ComModel.peripheryChosen(context, 1, uid);
				return null;
			}

			@Override
			protected void onPostExecute(FragmentActivity context, Void result) {
				super.onPostExecute(context, result);
				isYuXuan=true;
				// Shown on the task activity's support fragment manager under TAG; only button
				// labels are set here, no click listeners.
				new SDialogFragment.Builder(context)
				.setMessage(PeripheryAdapter.this.getContext().getString(R.string.msg_periphery_chose_success))
				.setNegativeButton(PeripheryAdapter.this.getContext().getString(R.string.got_it))
				.setPositiveButton(PeripheryAdapter.this.getContext().getString(R.string.i_know_ok))
				.show(context.getSupportFragmentManager(), TAG);
			}
		}.execute((Void[]) null);
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		PeripheryViewHolder holder = null;
		if (convertView == null) {
			holder = new PeripheryViewHolder(this);
			convertView = getLayoutInflater().inflate(
					R.layout.item_message_friends, parent, false);
			holder.image = (ImageView) convertView.findViewById(R.id.message_item_contacts_image);
			holder.name = (TextView) convertView.findViewById(R.id.message_item_contacts_namaText);
			holder.sex_age = (TextView) convertView.findViewById(R.id.message_item_contacts_sex_ageText);
			holder.distance_time = (TextView) convertView.findViewById(R.id.message_item_contacts_distance_timeText);
			holder.type = (ImageView) convertView.findViewById(R.id.message_item_contacts_typeImage);
			holder.desc = (TextView) convertView.findViewById(R.id.message_item_contacts_statusText);
			holder.photo = (ImageView) convertView.findViewById(R.id.item_conversationList_photo);
			holder.add = (ImageView) convertView.findViewById(R.id.message_item_contacts_add);
			holder.typeName=(TextView)convertView.findViewById(R.id.message_item_contacts_typeName);
			convertView.setTag(holder);
		} else {
			holder = (PeripheryViewHolder) convertView.getTag();
		}
		// Requires the list using this adapter to be a SwipeListView, or this cast throws
		// ClassCastException.
		SwipeListView listview = (SwipeListView) parent;
		listview.recycle(convertView, position);// 重置listview的item， 恢复关闭
		YUser user = (YUser) getItem(position);

		displayImage(user.getAvatarUrl(100), holder.image);// 加载图片

		holder.name.setText(user.getNickName());// 名字
		holder.sex_age.setText(String.valueOf(user.getAge()));// 年龄
		holder.sex_age
				.setBackgroundResource(user.getGender() == 1 ? R.drawable.periphery_sex_age_group
						: R.drawable.periphery_sex_age_group_female);// 性别年龄背景色
		int peripheryXiaofeiIcon = TypeUtils.PeripheryXiaofeiIcon(user
				.getXiaofei());// 消费水平相对应的Icon
		holder.typeName.setText(TypeUtils.peripheryType(getContext(),
				user.getXiaofei()));// 消费水平名称
		// A positive icon id shows the type icon; otherwise it is GONE, while typeName is set
		// either way.
		if (peripheryXiaofeiIcon > 0) {
			holder.type.setVisibility(View.VISIBLE);
			holder.type.setImageResource(peripheryXiaofeiIcon);
		} else {
			holder.type.setVisibility(View.GONE);
		}
		holder.sex_age
				.setBackgroundResource(user.getGender() == 1 ? R.drawable.periphery_sex_age_group
						: R.drawable.periphery_sex_age_group_female);
		String distance = DistanceUtils.formatIntelligent(user.getDistance(),
				context.getString(R.string.distance_unknown));
		String formatTime = TimeUtils.formatTimeFuzzy(context,
				user.getSignTime(), "M-d HH:mm", user.getNow_Time());
		// Joins the two as distance, then " | ", then the fuzzy time.
		holder.distance_time.setText(new StringBuilder(String.valueOf(distance)).append(" | ")
				.append(formatTime));
		
		/********图片相关**********/
		if(YApplication.getimagelimit()>YApplication.getimagemax()){
			ImageLoader.getInstance().clearMemoryCache();
			YApplication.setimagelimit(0);
			/********存储卡图片**********/
			if(YApplication.getsdimage()>YApplication.getsdimagemax()){
				ImageLoader.getInstance().clearDiscCache();
				YApplication.setsdimage(0);
			}else{
				int sdimageint =YApplication.getsdimage();
				sdimageint =sdimageint+1;
				YApplication.setsdimage(sdimageint);
			}
			
		}else{
			int  imageintat =YApplication.getimagelimit();
			imageintat =imageintat+1;
			YApplication.setimagelimit(imageintat);
		}

		// The photo uses getPhoto(50) with the photo0 options; the listener only acts on failure.
		imageLoader.displayImage(user.getPhoto(50), holder.photo, options,
				new ImageLoadingListener() {
					public void onLoadingStarted(String imageUri, View view) {
					}

					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// DECODING_ERROR and OUT_OF_MEMORY both clear the memory cache to free
						// bitmaps; other failure types are ignored.
						switch (failReason.getType()) {
						case DECODING_ERROR:
							imageLoader.clearMemoryCache();
							break;
						case OUT_OF_MEMORY:
							imageLoader.clearMemoryCache();
							break;
						}
					}

					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
					}

					public void onLoadingCancelled(String imageUri,
							View view) {
					}
				});

		holder.desc.setText(user.getDesc());//签名
		// A new listener replaces the old one on each bind of a recycled row; it captures position
		// and looks up the user at tap time.
		holder.add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String uid=((YUser)getItem(position)).getUid();
				addJingXuan(uid,position);
			}
		});
		return convertView;
	}
}
