/*
 * Binds a list of chat messages to rows of one layout that holds both a right-hand and a left-hand
 * bubble, showing the right one when the sender's uid matches the cached local user and the left
 * one otherwise. getView fills a ViewHolder once per inflated row, rewires click listeners with
 * the row position as tag, and hands off to handleMessageType, which hides every content view that
 * does not belong to the message type and fills the rest. Clicks and long clicks on a bubble reach
 * the registered listeners with that position, and setItemClicked records the single active
 * position in clickeds so the next redraw animates that row's voice icon. Animated face frames are
 * decoded from a per-key directory once and kept in anims for reuse. Data enters through setData
 * or addAll, both guarded by mLock and both followed by notifyDataSetChanged.
 */
package com.calvitro.ui.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvitro.R;
import com.calvitro.app.SArrayAdapter;
import com.calvitro.entity.YMessage;
import com.calvitro.entity.YUser;
import com.calvitro.model.MsgModel;
import com.calvitro.ui.activity.user.UserActivity;
import com.calvitro.utils.TimeUtils;
import com.calvitro.utils.YCache;
import com.calvitro.widget.AnimImageView;
import com.calvitro.widget.rich.FaceFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class ChatAdapter extends SArrayAdapter implements View.OnClickListener, View.OnLongClickListener {

	/**
	 * Backing list; setData may swap it for the caller's own list, and getData hands out this same
	 * reference.
	 */
	private List mObjects = new ArrayList();
	private final Object mLock = new Object();
	/**
	 * Marked positions for voice playback; SparseBooleanArray.get returns false for any position
	 * never put, so unmarked rows need no entry.
	 */
	private SparseBooleanArray clickeds = new SparseBooleanArray();
	/**
	 * Face animations keyed by message content; weak keys let an entry go once no message still
	 * holds that content string.
	 */
	private WeakHashMap anims = new WeakHashMap();
	private Resources res;
	private OnItemClickListener onItemClick;
	private OnItemLongClickListener onItemLongClick;
	private long now_Time;
	/**
	 * Static, so every adapter instance shares it; it ends up holding the last frame bitmap
	 * decoded.
	 */
	public static Bitmap bit;
	YUser localUser;

	public ChatAdapter(Context context) {
		super(context);
		// Read once here; getView and setItemClicked dereference its uid, so a cached user must
		// exist before the adapter is built.
		localUser = YCache.getCacheUser(context);
		res = context.getResources();
	}

	public ChatAdapter(Context context, final long now_Time) {
		super(context);
		localUser = YCache.getCacheUser(context);
		res = context.getResources();
		this.now_Time = now_Time;
	}

	/**
	 * index must lie in 0..size or List.addAll throws; the notify runs outside the lock so list
	 * observers are not called while it is held.
	 */
	public void addAll(int index, List collection) {
		synchronized (mLock) {
			mObjects.addAll(index, collection);
		}
		notifyDataSetChanged();
	}

	public void clearClicked() {
		// With no position marked, the next redraw shows every voice icon in its still state.
		clickeds.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Guards a null list even though setData never stores null.
		return mObjects == null ? 0 : mObjects.size();
	}

	public List getData() {
		// Caller edits to this list show up only after a notify.
		return mObjects;
	}

	@Override
	public YMessage getItem(int position) {
		return (YMessage) mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when addAll inserts earlier rows.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		YMessage message = getItem(position);

		final YUser sender = message.getSender();

		final YUser user = sender;

		// Decides which bubble half is used; both the sender and its uid must be non-null.
		boolean meMessage = sender.getUid().equals(localUser.getUid());
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = getLayoutInflater()
					.inflate(R.layout.item_chat, null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.viewMe = convertView.findViewById(R.id.right_layout);
			holder.clickAreaMe = convertView
					.findViewById(R.id.right_click_area);
			holder.avatarMe = (ImageView) convertView
					.findViewById(R.id.right_avatar);

			holder.contentMe = (TextView) convertView
					.findViewById(R.id.right_content);
			holder.pictureMe = (ImageView) convertView
					.findViewById(R.id.right_picture);
			holder.animMe = (AnimImageView) convertView
					.findViewById(R.id.right_anim);
			holder.secondsMe = (TextView) convertView
					.findViewById(R.id.right_seconds);
			holder.playMe = (ImageView) convertView
					.findViewById(R.id.right_play);

			holder.progress = convertView.findViewById(R.id.right_progress);
			holder.sendFaild = (ImageView) convertView
					.findViewById(R.id.right_send_faild);
			holder.locationMe = (TextView) convertView
					.findViewById(R.id.right_location);

			holder.viewOther = convertView.findViewById(R.id.left_layout);
			holder.clickAreaOther = convertView
					.findViewById(R.id.left_click_area);
			holder.avatarOther = (ImageView) convertView
					.findViewById(R.id.left_avatar);
			holder.contentOther = (TextView) convertView
					.findViewById(R.id.left_content);
			holder.pictureOther = (ImageView) convertView
					.findViewById(R.id.left_picture);
			holder.animOther = (AnimImageView) convertView
					.findViewById(R.id.left_anim);
			holder.secondsOther = (TextView) convertView
					.findViewById(R.id.left_seconds);
			holder.playOther = (ImageView) convertView
					.findViewById(R.id.left_play);
			holder.recordUnread = convertView
					.findViewById(R.id.left_unread_view);
			holder.locationOther = (TextView) convertView
					.findViewById(R.id.left_location);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Listeners and tags are set on every bind, because a recycled row may have shown another
		// position; onClick and onLongClick read the position back from this tag.
		holder.clickAreaMe.setOnClickListener(this);
		holder.clickAreaMe.setOnLongClickListener(this);
		holder.clickAreaMe.setTag(position);

		holder.clickAreaOther.setOnClickListener(this);
		holder.clickAreaOther.setOnLongClickListener(this);
		holder.clickAreaOther.setTag(position);
		if (meMessage) {
			holder.viewOther.setVisibility(View.GONE);
			holder.viewMe.setVisibility(View.VISIBLE);
			displayImage(localUser.getAvatarUrl(100), holder.avatarMe);
			holder.avatarMe.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getContext(),
							UserActivity.class);
					intent.putExtra("user", (Parcelable) localUser);
					getContext().startActivity(intent);
				}
			});
		} else {
			holder.viewOther.setVisibility(View.VISIBLE);
			holder.viewMe.setVisibility(View.GONE);
			// The other user's avatar is loaded and made clickable only when both uid and avatar
			// url are present.
			if (user.getUid() != null && user.getAvatarUrl() != null) {
				displayImage(user.getAvatarUrl(), holder.avatarOther);
				holder.avatarOther.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getContext(),
								UserActivity.class);
						intent.putExtra("user", (Parcelable) user);
						getContext().startActivity(intent);
					}
				});
			}

		}
		Log.e("聊天", "用户的值" + localUser);

		holder.time.setText(TimeUtils.formatTimeFuzzy(getContext(),
				message.getTime()));
		holder.time.setVisibility(View.VISIBLE);
		// The first row always shows its time; a later row hides it when it comes within five
		// minutes (300000 ms) of the row above, e.g. 1200000 after 1000000 gives 200000 and is
		// hidden.
		if (position != 0) {
			YMessage lastMessage = getItem(position - 1);
			long lastTime = Long.valueOf(lastMessage.getTime());
			long currentTime = Long.valueOf(message.getTime());
			if ((currentTime - lastTime) < 5 * 60 * 1000) {
				holder.time.setVisibility(View.GONE);
			}
		}

		// Incoming bubbles use the applied background when the sender's applySign is 1, and the
		// normal one for any other value.
		if (!meMessage) {
			holder.clickAreaOther
					.setBackgroundResource(user.getApplySign() == 1 ? R.drawable.item_chat_applied_left_bg
							: R.drawable.item_chat_normal_left_bg);
		}

		handleMessageType(meMessage, message, holder, position);
		return convertView;
	}

	@Override
	public void onClick(View v) {

		if (onItemClick != null) {
			// The cast relies on the Integer tag set in getView.
			onItemClick.onItemClick(v, (Integer) v.getTag());
		}

	}

	@Override
	public boolean onLongClick(View v) {
		if (onItemLongClick != null) {
			// The listener's result tells the framework whether the long press was consumed;
			// without a listener it is not.
			return onItemLongClick.onItemLongClick(v, (Integer) v.getTag());
		}
		return false;
	}

	@Override
	public void setData(List data) {

		synchronized (mLock) {
			// Clears the old list only when a different one arrives; passing the current list just
			// notifies, and passing null leaves the adapter with the old list emptied.
			if (data != mObjects) {
				mObjects.clear();
			}
			if (data != null) {
				mObjects = data;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Clears every other entry first, so at most one position is marked at a time. An incoming
	 * private voice clip not yet played (state 2, the unplayed dot) is marked played (state 3)
	 * through MsgModel; group rows live in another table and are left alone.
	 */
	public void setItemClicked(int pos, boolean active) {
		clickeds.clear();
		clickeds.put(pos, active);

		YMessage message = getItem(pos);

		if (message.getState() == 2 && TextUtils.isEmpty(message.getGroupId())
				&& !localUser.getUid().equals(message.getSender().getUid())) {
			MsgModel.setMessageIsRead(getContext(), message.getId());
		}
		// The redraw lets handleMessageType pick up the new mark and start that row's voice
		// animation.
		notifyDataSetChanged();
	}

	public void setOnItemClick(OnItemClickListener onItemClick) {
		this.onItemClick = onItemClick;
	}

	public void setOnItemLongClick(OnItemLongClickListener onItemLongClick) {
		this.onItemLongClick = onItemLongClick;
	}

	private void handleMessageType(final boolean meMessage,
			final YMessage message, final ViewHolder holder, final int pos) {
		int type = message.getType();

		// Reset on each bind, since only the incoming voice branch turns the unread dot back on.
		holder.recordUnread.setVisibility(View.GONE);
		if (meMessage) {
			// Only the sender's own rows show delivery state: 1 shows the progress view, 0 (failed),
			// 2 (sent) and 3 (read) each show their icon, and any other value hides both.
			switch (message.getState()) {
			case 0:
				holder.progress.setVisibility(View.GONE);
				holder.sendFaild.setImageResource(R.drawable.icon_send_faild);
				holder.sendFaild.setVisibility(View.VISIBLE);
				break;
			case 1:
				holder.progress.setVisibility(View.VISIBLE);
				holder.sendFaild.setVisibility(View.GONE);
				break;
			case 2:
				holder.progress.setVisibility(View.GONE);
				holder.sendFaild.setImageResource(R.drawable.icon_send_success);
				holder.sendFaild.setVisibility(View.VISIBLE);
				break;
			case 3:
				holder.progress.setVisibility(View.GONE);
				holder.sendFaild.setImageResource(R.drawable.icon_read_faild);
				holder.sendFaild.setVisibility(View.VISIBLE);
				break;
			default:
				holder.progress.setVisibility(View.GONE);
				holder.sendFaild.setVisibility(View.GONE);
				break;
			}
		}

		// Rows are recycled, so each branch sets the visibility of every content view on its side,
		// not only the ones it uses.
		switch (type) {
		case YMessage.TYPE_TEXT:
			if (meMessage) {
				holder.pictureMe.setVisibility(View.GONE);
				holder.playMe.setVisibility(View.GONE);
				holder.secondsMe.setVisibility(View.GONE);
				holder.locationMe.setVisibility(View.GONE);
				holder.animMe.setVisibility(View.GONE);
				
				holder.contentMe.setVisibility(View.VISIBLE);
				holder.contentMe.setText(message.getContent());
			} else {
				holder.pictureOther.setVisibility(View.GONE);
				holder.playOther.setVisibility(View.GONE);
				holder.secondsOther.setVisibility(View.GONE);
				holder.locationOther.setVisibility(View.GONE);
				holder.animOther.setVisibility(View.GONE);
				
				holder.contentOther.setVisibility(View.VISIBLE);
				holder.contentOther.setText(message.getContent());
			}
			break;
		case YMessage.TYPE_PICTURE:
			if (meMessage) {
				holder.contentMe.setVisibility(View.GONE);
				holder.playMe.setVisibility(View.GONE);
				holder.secondsMe.setVisibility(View.GONE);
				holder.locationMe.setVisibility(View.GONE);
				holder.animMe.setVisibility(View.GONE);
				
				holder.pictureMe.setVisibility(View.VISIBLE);
				displayImage(message.getContent(), holder.pictureMe);
			} else {
				holder.contentOther.setVisibility(View.GONE);
				holder.playOther.setVisibility(View.GONE);
				holder.secondsOther.setVisibility(View.GONE);
				holder.locationOther.setVisibility(View.GONE);
				holder.animOther.setVisibility(View.GONE);
				
				holder.pictureOther.setVisibility(View.VISIBLE);
				displayImage(message.getContent(), holder.pictureOther);
			}
			break;
		case YMessage.TYPE_VOICE:
			if (meMessage) {
				holder.contentMe.setVisibility(View.GONE);
				holder.pictureMe.setVisibility(View.GONE);
				holder.locationMe.setVisibility(View.GONE);
				holder.animMe.setVisibility(View.GONE);
				
				holder.playMe.setVisibility(View.VISIBLE);
				holder.secondsMe.setVisibility(View.VISIBLE);
				// Duration is followed by two apostrophes as a seconds mark, so 7 shows as 7''.
				holder.secondsMe.setText(message.getDuration() + "''");
				// Only the position marked by setItemClicked gets the animated drawable; the cast
				// needs the resource to inflate as an AnimationDrawable or it throws
				// ClassCastException.
				if (clickeds.get(pos)) {
					holder.playMe.setImageResource(R.drawable.voice_play_blue);
					AnimationDrawable anim = (AnimationDrawable) holder.playMe
							.getDrawable();
					anim.start();
				} else {
					holder.playMe
							.setImageResource(R.drawable.chatto_voice_playing);
				}
			} else {
				holder.contentOther.setVisibility(View.GONE);
				holder.pictureOther.setVisibility(View.GONE);				
				holder.locationOther.setVisibility(View.GONE);
				holder.animOther.setVisibility(View.GONE);
				
				holder.playOther.setVisibility(View.VISIBLE);
				holder.secondsOther.setVisibility(View.VISIBLE);
				holder.secondsOther.setText(message.getDuration() + "''");
				// State 2 on an incoming voice clip shows the unplayed dot.
				if (message.getState() == 2) {
					holder.recordUnread.setVisibility(View.VISIBLE);
				} else {
					holder.recordUnread.setVisibility(View.GONE);
				}

				if (clickeds.get(pos)) {
					holder.playOther.setImageResource(R.drawable.voice_play_black);
					AnimationDrawable anim = (AnimationDrawable) holder.playOther
							.getDrawable();
					anim.start();
				} else {
					holder.playOther
							.setImageResource(R.drawable.chatfrom_voice_playing);
				}
			}
			break;
		case YMessage.TYPE_LOCATION:
			if (meMessage) {
				holder.contentMe.setVisibility(View.GONE);
				holder.playMe.setVisibility(View.GONE);
				holder.secondsMe.setVisibility(View.GONE);
				holder.animMe.setVisibility(View.GONE);
				
				holder.pictureMe.setVisibility(View.VISIBLE);
				holder.locationMe.setVisibility(View.VISIBLE);
				holder.locationMe.setText(message.getContent());
				// Location rows show a fixed map image, with the content string as the caption.
				holder.pictureMe.setImageResource(R.drawable.icon_map_default);
			} else {
				holder.contentOther.setVisibility(View.GONE);
				holder.playOther.setVisibility(View.GONE);
				holder.secondsOther.setVisibility(View.GONE);
				holder.animOther.setVisibility(View.GONE);
				
				holder.pictureOther.setVisibility(View.VISIBLE);
				holder.locationOther.setVisibility(View.VISIBLE);
				holder.locationOther.setText(message.getContent());
				holder.pictureOther.setImageResource(R.drawable.icon_map_default);
			}
			break;
		case YMessage.TYPE_DYNAMIC_FACE:
			// The message content names both the cache key and the frame directory under the face
			// folder.
			String key = message.getContent();
			AnimationDrawable animCache = (AnimationDrawable) anims.get(key);
			if (animCache == null) {
				File base = new File(FaceFactory.HUAIHUAI_FILE, "");
				File path = new File(FaceFactory.HUAIHUAI_FILE,
						key);
				animCache = new AnimationDrawable();
				animCache.setOneShot(false);
				// Content that resolves outside the face folder, such as one containing "..",
				// yields no file list and so an animation with no frames.
				String fileNames[] = isInsideDir(base, path) ? path.list() : null;
				// 生成动画

				if (fileNames != null) {
					// Frames follow File.list order, which is not guaranteed to be sorted; each
					// frame lasts 100 ms.
					for (String fileName : fileNames) {
						bit = BitmapFactory
								.decodeFile(path.getAbsolutePath() + "/"+ fileName);
						animCache.addFrame(new BitmapDrawable(res,bit), 100);
					}
				}
				
				// Cached even when empty, so a missing directory is not read again while the entry
				// lives.
				anims.put(key, animCache);
			
			}
			// each row plays its own copy of the cached frames
			AnimationDrawable animCacheClone = new AnimationDrawable();
			animCacheClone.setOneShot(false);
			// The copy reuses the cached frame drawables rather than decoding them again.
			int size = animCache.getNumberOfFrames();
			for (int i = 0; i < size; i++) {
				animCacheClone.addFrame(animCache.getFrame(i), 100);
			}
			if (meMessage) {
				holder.contentMe.setVisibility(View.GONE);
				holder.playMe.setVisibility(View.GONE);
				holder.secondsMe.setVisibility(View.GONE);
				holder.locationMe.setVisibility(View.GONE);
				holder.pictureMe.setVisibility(View.GONE);
				holder.animMe.setImageDrawable(animCacheClone);
				
				holder.animMe.setVisibility(View.VISIBLE);
			} else {
				holder.contentOther.setVisibility(View.GONE);
				holder.playOther.setVisibility(View.GONE);
				holder.secondsOther.setVisibility(View.GONE);
				holder.locationOther.setVisibility(View.GONE);
				holder.pictureOther.setVisibility(View.GONE);
				holder.animOther.setImageDrawable(animCacheClone);
				
				holder.animOther.setVisibility(View.VISIBLE);
			}
			// Started after being attached, so the row's view drives its frames.
			animCacheClone.start();
			break;
		default:
			// Any unknown type falls back to a text bubble carrying a fixed notice instead of the
			// content.
			if (meMessage) {
				holder.pictureMe.setVisibility(View.GONE);
				holder.playMe.setVisibility(View.GONE);
				holder.secondsMe.setVisibility(View.GONE);
				holder.locationMe.setVisibility(View.GONE);
				holder.animMe.setVisibility(View.GONE);
				
				holder.contentMe.setVisibility(View.VISIBLE);
				holder.contentMe.setText("[一条来自未来的信息，请更新版本]");
			} else {
				holder.pictureOther.setVisibility(View.GONE);
				holder.playOther.setVisibility(View.GONE);
				holder.secondsOther.setVisibility(View.GONE);
				holder.locationOther.setVisibility(View.GONE);
				holder.animOther.setVisibility(View.GONE);
				
				holder.contentOther.setVisibility(View.VISIBLE);
				holder.contentOther.setText("[一条来自未来的信息，请更新版本]");
			}
			break;
		}
	}

	/**
	 * Both paths are made canonical, which resolves ".." and links, and a separator is appended to
	 * the base so a sibling such as faces2 does not pass as inside faces; a target equal to the
	 * base itself also fails, because it lacks the trailing separator. Failure to resolve returns
	 * false.
	 */
	private static boolean isInsideDir(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			return targetPath.startsWith(basePath.endsWith(File.separator)
					? basePath : basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * pos is the adapter position taken from the clicked bubble's tag.
	 */
	public interface OnItemClickListener {
		
		public void onItemClick(View v,int pos);

	}

	/**
	 * Return true to consume the long press.
	 */
	public interface OnItemLongClickListener {
		public boolean onItemLongClick(View view,int pos);
	}

	/**
	 * Fields ending in Me belong to the right-hand layout and those ending in Other to the left;
	 * progress and sendFaild are only set for the local user's rows, recordUnread only for
	 * incoming ones.
	 */
	static class ViewHolder {
		
		TextView time;
		
		View viewMe;
		View clickAreaMe;
		ImageView avatarMe;
		TextView contentMe;
		ImageView pictureMe;
		AnimImageView animMe;
		TextView secondsMe;
		ImageView playMe;
		
		View progress;
		ImageView sendFaild;
		
		TextView locationMe;
		
		
		View viewOther;
		View clickAreaOther;
		ImageView avatarOther;
		TextView contentOther;
		ImageView pictureOther;
		AnimImageView animOther;
		TextView secondsOther;
		ImageView playOther;
		
		View recordUnread;
		
		TextView locationOther;
	}
}
