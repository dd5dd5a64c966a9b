/*
 * Stores an incoming batch of one-to-one chat messages and alerts the user. run builds the
 * messages, prepares voice messages, applies read receipts to stored messages and removes them
 * from the batch. It records the first message's sender in a static field and inserts the
 * remaining messages. Finally it posts an avatar notification to the main thread or falls back to
 * vibration and ringtone.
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
import com.calvitro.entity.YMessage;
import com.calvitro.entity.YUser;
import com.calvitro.model.MsgModel;
import com.calvitro.service.chat.ExceptionHandler;
import com.calvitro.service.chat.NotifiyUtils;
import com.calvitro.utils.PreferenceUtils;
import com.calvitro.utils.YCache;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveMessageHandler extends BaseHandler
{
	private  Handler mainHandler ;
	/**
	 * Holds the sender of the first message in the most recent stored batch; it is shared across
	 * instances and read through getUser().
	 */
	static YUser user;
	public ReceiveMessageHandler(Context context,Handler mainHandler,JSONObject jsonObj, ExceptionHandler exHandler)
	{
		super(context,jsonObj, exHandler);
		this.mainHandler = mainHandler;
	}
	
	public static YUser getUser()
	{
		return user;
	}

	@Override
	protected void run(final Context context, JSONObject jsonObj, ExceptionHandler exHandler)
	{
		try
		{
			// A missing "messages" array throws JSONException, which the catch below swallows, so
			// the whole batch is dropped.
			final List<YMessage> messageList = EntityFactory.createMessages(context, jsonObj.getJSONArray("messages"));
			if(messageList!=null&&!messageList.isEmpty())
			{
				for(Iterator<YMessage> it = messageList.iterator(); it.hasNext();)
				{
					YMessage message = it.next();
					// 2: 语音消息
					if(message.getType()==YMessage.TYPE_VOICE)
					{
						MsgModel.setVoiceInfo(context, message);
					}
					// 5: 已读标记
					else if(message.getType()==YMessage.TYPE_READ)
					{
						// 设置为已读; the receipt itself is not stored, the rest of the batch is
						MsgModel.setUserMessageIsRead(context, message.getReceiver().getUid(), message.getSender().getUid());
						// Removing through the iterator keeps the walk valid, and the read state
						// has already been applied to stored messages between this receipt's
						// receiver and sender.
						it.remove();
					}
				}
				// If every message was a read receipt, nothing is stored and no alert is raised.
				if (messageList.isEmpty())
				{
					return;
				}
				// The notification avatar comes from this sender even if later messages in the
				// batch have other senders.
				user = messageList.get(0).getSender();
				// 消息入库
				MsgModel.insertMessages(context, YCache.getCacheUser(context).getUid(), messageList);
				// 消息提示
				final PreferenceUtils mPrefs = PreferenceUtils.getInstance(context);
				if (mPrefs.isNotify())
				{
					// The notification describes only the last message of the batch.
					final YMessage message = messageList.get(messageList.size()-1);
					mainHandler.post(new Runnable() {
						@Override
						public void run() 
						{
							// Uses the same throttling counters as the group handler: past
							// getimagemax() loads the memory cache is cleared, and past
							// getsdimagemax() such clears the disc cache is cleared too.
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
							String url = user.getAvatarUrl(160);
							// Each load outcome produces one notification, and only a completed
							// load supplies the bitmap.
							ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri, View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									NotifiyUtils.notifyNewMessage(context,message,null);
								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
									NotifiyUtils.notifyNewMessage(context, message,bitmap);
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {
									NotifiyUtils.notifyNewMessage(context, message, null);
								}
							});
						}
					});
					
				}
				else 
				{
					// With notifications off, vibration and ringtone still follow the user's
					// individual settings.
					if (mPrefs.isVibrate())
					{
						Vibrator mVibrator = (Vibrator) context
								.getSystemService(Context.VIBRATOR_SERVICE);
						// Off and on durations in milliseconds: 0, 300, 200, 300, 200; the repeat
						// index -1 plays the pattern once.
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
