/*
 * Stores an incoming batch of group chat messages and alerts the user about it. run builds
 * messages from the "messages" array, prepares voice messages and drops read receipts. It then
 * looks up the group of the first remaining message and inserts the batch. Finally it either posts
 * a notification with the group avatar to the main thread or vibrates and rings directly. The
 * looked-up group is kept in a static field shared by all instances and exposed through
 * getGroup().
 */
package com.calvitro.service.chat.handler;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.calvitro.YApplication;
import com.calvitro.entity.EntityFactory;
import com.calvitro.entity.Group;
import com.calvitro.entity.YMessage;
import com.calvitro.model.GroupModel;
import com.calvitro.model.MsgModel;
import com.calvitro.service.chat.ExceptionHandler;
import com.calvitro.service.chat.NotifiyUtils;
import com.calvitro.utils.PreferenceUtils;
import com.calvitro.utils.YCache;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageGroupHandler extends BaseHandler
{
	private  Handler mainHandler ;
	/**
	 * Shared by all instances and replaced on every batch that reaches the lookup; it becomes null
	 * when that lookup fails.
	 */
	static Group group;
	public MessageGroupHandler(Context context,Handler mainHandler,JSONObject jsonObj, ExceptionHandler exHandler)
	{
		super(context,jsonObj, exHandler);
		this.mainHandler = mainHandler;
	}
	
	public static Group getGroup()
	{
		return group;
	}
	
	/**
	 * Fetches the group details and also writes them to the static field; any exception is printed
	 * and yields null, which the caller then assigns to the field.
	 */
	private Group getGroup(Context context,String groupid)
	{
		try
		{
			group = GroupModel.getGroupDetail(context, groupid);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return group;
	}

	@Override
	protected void run(final Context context, JSONObject jsonObj, ExceptionHandler exHandler)
	{
		try
		{
			final List<YMessage> messageList = EntityFactory.createMessages(context, jsonObj.getJSONArray("messages"));
			// createMessages may return null or an empty list, and either one ends processing with
			// nothing stored.
			if(messageList!=null&&!messageList.isEmpty())
			{
				// An explicit Iterator is used so read receipts can be removed during the walk
				// without a ConcurrentModificationException.
				for(Iterator<YMessage> it = messageList.iterator(); it.hasNext();)
				{
					final YMessage message = it.next();
					// 2: 语音消息
					if(message.getType()==YMessage.TYPE_VOICE)
					{
						// Voice messages get their voice details filled in through MsgModel before
						// the batch is inserted.
						MsgModel.setVoiceInfo(context, message);
					}
					// 5: 已读标记
					else if(message.getType()==YMessage.TYPE_READ)
					{
						// 设置为已读: a group message has no receiver and no private rows to mark, so
						// the receipt is dropped and the rest of the batch is stored
						it.remove();
					}
				}
				// A batch made only of read receipts stores nothing and raises no alert.
				if (messageList.isEmpty())
				{
					return;
				}
				// The group id comes from the first remaining message, so the whole batch is
				// treated as belonging to that one group.
				group = getGroup(context,messageList.get(0).getGroupId());
				// The batch is stored under the cached current user's uid before any alert is
				// raised.
				MsgModel.insertMessages(context, YCache.getCacheUser(context).getUid(),messageList);
				final PreferenceUtils mPrefs = PreferenceUtils.getInstance(context);
				if (mPrefs.isNotify())
				{
					// Only the newest (last) message of the batch is described in the
					// notification.
					final YMessage message = messageList.get(messageList.size()-1);
					// Copied into a local final so the posted runnable uses this batch's group
					// even if another batch overwrites the static field before it runs.
					final Group msgGroup = group;
					mainHandler.post(new Runnable() {
						@Override
						public void run()
						{
							// Without group details there is no avatar URL, so the notification is
							// shown without an image.
							if (msgGroup == null)
							{
								NotifiyUtils.notifyGroupMessage(context, message, null);
								return;
							}
							String url = msgGroup.getAvatar(160);
							// Counts avatar loads in YApplication. Once the counter passes
							// getimagemax() the memory cache is cleared and the counter reset, and
							// each such clear advances a second counter that clears the disc cache
							// once it passes getsdimagemax(). For example, with a maximum of 10,
							// loads 1 to 11 raise the counter to 11, and the 12th load triggers
							// the memory clear.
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
							// Every outcome of the load posts exactly one notification, and only a
							// completed load supplies the bitmap.
							ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri, View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									NotifiyUtils.notifyGroupMessage(context,message,null);
								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
									NotifiyUtils.notifyGroupMessage(context, message,bitmap);
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {
									NotifiyUtils.notifyGroupMessage(context, message, null);
								}
							});
						}
					});
					
				}
				else 
				{
					// With notifications turned off, the user can still be alerted by vibration
					// and ringtone, each according to its own setting.
					if (mPrefs.isVibrate())
					{
						Vibrator mVibrator = (Vibrator) context
								.getSystemService(Context.VIBRATOR_SERVICE);
						// Pattern in milliseconds, alternating off and on: wait 0, vibrate 300,
						// pause 200, vibrate 300, pause 200; the repeat index -1 plays it once.
						long[] vabSet = new long[] { 0, 300, 200, 300, 200 };
						mVibrator.vibrate(vabSet, -1);
					}
					if (mPrefs.isRing())
					{
						Uri uri = RingtoneManager
								.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						Ringtone mRingtone = RingtoneManager.getRingtone(
								context.getApplicationContext(), uri);
						mRingtone.play();
					}
				}
			}
		}
		catch (JSONException e)
		{

		}
	}
}
