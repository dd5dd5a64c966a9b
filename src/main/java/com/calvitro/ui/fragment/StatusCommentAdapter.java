/*
 * Binds the comments of one status into list rows showing avatar, nick name, time and content, and
 * handles deleting a comment. getView reuses rows through ViewHolder tags and counts avatar loads
 * in shared YApplication counters to decide when to clear the image loader's memory and disc
 * caches. It also prefixes reply comments with the replied user's name. Deletion goes from a
 * confirm dialog in onClick to commentDel, which calls StatusModel in the background and then
 * removes the comment from the adapter.
 */
package com.calvitro.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.calvitro.R;
import com.calvitro.YApplication;
import com.calvitro.app.ArrayAdapterCompat;
import com.calvitro.app.SAsyncTask;
import com.calvitro.entity.Comment;
import com.calvitro.entity.YStatus;
import com.calvitro.entity.YUser;
import com.calvitro.model.StatusModel;
import com.calvitro.ui.activity.user.UserActivity;
import com.calvitro.utils.ImageLoaderPartner;
import com.calvitro.utils.TimeUtils;
import com.calvitro.utils.YCache;
import com.calvitro.widget.SToast;

import java.text.SimpleDateFormat;

public class StatusCommentAdapter extends ArrayAdapterCompat implements
		View.OnClickListener {

	FragmentActivity activity;
	private LayoutInflater inflater;
	/**
	 * Status the comments belong to; commentDel passes it to StatusModel. The two-argument
	 * constructor leaves it null.
	 */
	YStatus status;
	public ImageLoader imageLoader;
	private DisplayImageOptions avatarOption;

	private String reportType;

	private YUser localUser;

	public StatusCommentAdapter(FragmentActivity activity, String reportType) {
		this(activity, null, reportType);
	}

	public StatusCommentAdapter(FragmentActivity activity, YStatus sta,
			String reportType) {
		super(activity, android.R.layout.simple_list_item_1);
		this.activity = activity;
		this.reportType = reportType;
		status = sta;
		inflater = LayoutInflater.from(activity);
		imageLoader = ImageLoader.getInstance();
		avatarOption = ImageLoaderPartner.getOptions(R.drawable.user_default);
		localUser = YCache.getCacheUser(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A recycled view without a tag is inflated anew, so only views that carry a ViewHolder
		// are reused.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.status_comment_item, null);
			viewHolder = new ViewHolder();
			viewHolder.avatar = (ImageView) convertView
					.findViewById(R.id.comment_avatar);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.comment_nick_name);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.comment_time);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.comment_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Comment sc = (Comment) getItem(position);
		final YUser user = sc.getYUser();
		if (user.getAvatarUrl(100) != null) {
			// Each avatar load bumps a shared counter; once it passes its maximum, the memory
			// cache is cleared and the counter reset. Each such clear bumps a second counter that
			// clears the disc cache the same way. A counter must exceed its maximum, not just
			// reach it: counting from 0 with a maximum of 3, loads one to four only raise it to 4,
			// and the fifth clears.
			if(YApplication.getimagelimit()>YApplication.getimagemax()){
				ImageLoader.getInstance().clearMemoryCache();
				YApplication.setimagelimit(0);
				if(YApplication.getsdimage()>YApplication.getsdimagemax()){
					ImageLoader.getInstance().clearDiscCache();
					YApplication.setsdimage(0);
				}else{
					YApplication.setsdimage(YApplication.getsdimage()+1);
				}
			}else{
				YApplication.setimagelimit(YApplication.getimagelimit()+1);
			}
			imageLoader.displayImage(user.getAvatarUrl(100),
					viewHolder.avatar, avatarOption, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,// 这里是内存的问题
								FailReason arg2) {

							// Decoding and out-of-memory failures clear the memory cache to free
							// room for later loads; other failures are ignored.
							switch (arg2.getType()) {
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
						public void onLoadingCancelled(String arg0, View arg1) {
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {
						}

					});

		}
		// Set on every bind so a recycled row opens the profile of the comment it now shows, not
		// an earlier one.
		viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, UserActivity.class);
				intent.putExtra("user", (Parcelable) user);
				activity.startActivity(intent);
			}
		});
		viewHolder.name.setText(user.getNickName());

		SimpleDateFormat sdf = new SimpleDateFormat("M-d HH:mm");
		// getTime() is in seconds and is scaled to milliseconds before formatting.
		String time = TimeUtils.formatTimeFuzzy(getContext(),
				sc.getTime() * 1000L, "M-d HH:mm");
		viewHolder.time.setText(time);

		Comment reply = sc.getReplyComment();
		// Replies get a prefix built from R.string.status_comment_reply with the replied user's
		// nick name, or "无" when that comment has no user.
		if (reply != null) {
			YUser replyUser = reply.getYUser();
			String replyName = replyUser != null ? replyUser.getNickName()
					: "无";
			viewHolder.content.setText(activity.getResources().getString(
					R.string.status_comment_reply, replyName)
					+ sc.getContent());
		} else {
			viewHolder.content.setText(sc.getContent());
		}

		return convertView;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.comment_item_del:
			// The delete view must carry its row position as an Integer tag; the comment is
			// deleted only after the positive dialog button.
			final int position = (Integer) view.getTag();
			new AlertDialog.Builder(getContext())
					.setMessage(R.string.status_comment_del_confirm)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									commentDel(position);
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
			break;
		}

	}

	final void commentDel(final int position) {
		// The server call runs in doInBackground, and the comment leaves the adapter only in
		// onPostExecute, after StatusModel.commentDel has returned.
		new SAsyncTask<Void, Void, Comment>(activity, R.string.network_connecting) {

			@Override
			protected Comment doInBackground(FragmentActivity activity,
					Void... params) {
				// The item is looked up by the position captured when the delete view was tapped.
				Comment comment = (Comment) getItem(position);

				StatusModel.commentDel(activity, status, comment);

				return comment;
			}

			@Override
			protected void onPostExecute(FragmentActivity activity,
					Comment comment) {
				super.onPostExecute(activity, comment);

				// Removes by object, not by position, so the comment fetched in doInBackground is
				// the one dropped.
				remove(comment);
				SToast.makeText(activity, "删除成功！", Toast.LENGTH_SHORT).show();
			}
		}.execute();
	}

	/**
	 * Holds the child views of one row, stored as the row's tag by getView.
	 */
	static class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView time;
		TextView content;
	}
}
