/*
 * Receives push events for the app and turns chat pushes into a status-bar notification. onMessage
 * reads the pushed text and type, adds unread private, group and stored counts into a badge number
 * it saves back to preferences, splits the text into a sender title and body, and posts one
 * notification that opens MainActivity. onRegistered hands a changed registration id to
 * ChatService, and onError shows a toast on the main thread through mainHandler and DisplayToast.
 */
package com.calvitro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.calvitro.model.GroupModel;
import com.calvitro.model.MsgModel;
import com.calvitro.service.chat.ChatService;
import com.calvitro.ui.activity.MainActivity;
import com.calvitro.utils.PreferenceUtils;
import com.calvitro.utils.YCache;
import com.calvitro.widget.SToast;
import com.calvitro.widget.rich.FaceData;
import com.calvitro.widget.rich.FaceFactory;

import org.apache.commons.lang.StringUtils;

public class GCMIntentService extends GCMBaseIntentService {
	
	private static final String TAG = "GCMIntentService";
	private static final boolean DEBUG = BuildConfig.DEBUG & true;
	/**
	 * Created when the service is constructed, so it posts to that thread's looper; onError uses
	 * it to show its toast there rather than on the thread that delivers the callback.
	 */
	private Handler mainHandler = new Handler();

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
	}

	@Override
	protected void onError(Context context, String errorId) {
		mainHandler.post(new DisplayToast(this, getString(R.string.more_gcm_error)));
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received push message");

		String message = intent.getStringExtra("info");
		String newMessage = message;
		
		// A missing or non-numeric type extra makes Integer.valueOf throw NumberFormatException.
		int type = Integer.valueOf(intent.getStringExtra("type"));

		// Only types 0 and 2 raise a notification; every other type is ignored.
		switch (type) {
		case 0:
		case 2:

			for (FaceData faceData : FaceFactory.initFace(context)) {
				// 替换到需要显示的表情
				newMessage = StringUtils.replaceEach(newMessage,
						faceData.original, faceData.unsupport);
			}

			// Badge count is unread private plus unread group messages for the cached user, plus
			// the stored count, then one more for this push; for example 3 + 2 + stored 4 = 9,
			// which is saved and shown as 10.
			int newMessageCount = MsgModel.getUnreadMessages(context,
					YCache.getCacheUser(context).getUid())
					+ GroupModel.getUnreadMessages(context, YCache
							.getCacheUser(context).getUid());

			PreferenceUtils pu = PreferenceUtils.getInstance(context);
			newMessageCount += pu.getNewMessage();

			pu.edit().setNewMessage(++newMessageCount).commit();

			String user = null;
			String msg = null;

			try {
				// 格式为 "发送者:内容"，内容中可能还含有冒号
				String[] split = newMessage.split(":", 2);
				// The limit of 2 keeps later colons in the body: "tom:at 5:30" gives the title
				// "tom" and the body "at 5:30". Text without a colon has no split[1], so the
				// access throws and the catch falls back to the app name and the whole text.
				user = split[0];
				msg = split[1];

			} catch (Exception e) {
				e.printStackTrace();

				user = context.getString(R.string.app_name);
				msg = newMessage;

			}

			Intent notificationIntent = new Intent(context, MainActivity.class);
			notificationIntent.putExtra("index", 1);

			// This flag is needed to start an activity from a service context; FLAG_UPDATE_CURRENT
			// below reuses the one pending intent and refreshes its extras.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			int color = context.getResources().getColor(R.color.title_bgcolor);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
					.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
					.setSmallIcon(R.drawable.ic_notification)
					.setTicker(newMessage)
					.setWhen(System.currentTimeMillis())
					.setNumber(newMessageCount).setContentTitle(user)
					.setContentText(msg).setContentIntent(contentIntent)
					.setLights(color, 2000, 2000)
					.setAutoCancel(true);


			// Bit flags built from the user's settings; with both settings off the value stays 0,
			// so the notification gets no default vibration or sound.
			int defaults = 0;

			if (pu.isVibrate()) {
				defaults = Notification.DEFAULT_VIBRATE;
			}

			if (pu.isRing()) {
				defaults |= Notification.DEFAULT_SOUND;
			}

			mBuilder.setDefaults(defaults);

			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// The fixed id 1 makes each push replace the previous notification instead of adding
			// another.
			mNotificationManager.notify(1, mBuilder.build());
			break;

		default:
			break;
		}

	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.e(TAG, "Received recoverable error: " + errorId);
		return super.onRecoverableError(context, errorId);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered");
		
		SharedPreferences perference=context.getSharedPreferences("zensalor_prefence", Context.MODE_PRIVATE);
		String regid = perference.getString("registration_id", "");
		// Only a changed id is passed to ChatService to send to the server; this method reads the
		// stored id but never writes it.
		if (!regid.equals(registrationId)) {
			Log.i(TAG, "有新的GCM注册id，发送到服务器");
			Intent it=new Intent(context, ChatService.class);
			it.setAction("com.zensalor.action_registe_gcm");
			it.putExtra("register_id", registrationId);
			startService(it);
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			GCMRegistrar.setRegisteredOnServer(context, false);
		}
	}

	class DisplayToast implements Runnable {
		String mText;
		Context mContext;

		public DisplayToast(Context context, String text) {
			mText = text;
			mContext = context;
		}

		@Override
		public void run() {
			SToast.makeText(mContext, mText, Toast.LENGTH_LONG).show();
		}
	}
}
