/*
 * Runs one version check per service instance on its own thread. ComModel.versionUpdate returns a
 * Bundle whose "isUpdate" flag decides whether notifyUpdate posts, and whose "version" goes into
 * the notification text. The thread stops the service when it ends, whether the check succeeded or
 * threw.
 */
package com.calvitro.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.calvitro.R;
import com.calvitro.model.ComModel;
import com.calvitro.utils.VersionUtils;

/**
 * The update check MainActivity starts: in the background it asks the server for the newest
 * version (as the settings' "check for updates" does) and, when that is newer than the installed
 * one, shows a notification that opens the download of the new APK. It then stops itself; a failed
 * check is dropped silently.
 */
public class YVersionService extends Service {

	public static final int NOTIFY_UPDATE = 0x7e57;

	/**
	 * Set once per instance, so starts that arrive while a check runs don't start a second one;
	 * after stopSelf a new start gets a new instance with this field null.
	 */
	private Thread mCheckThread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		if (mCheckThread == null) {
			mCheckThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Bundle result = ComModel.versionUpdate(YVersionService.this,
								VersionUtils.getZensalorVersionName(YVersionService.this, false));
						if (result.getBoolean("isUpdate")) {
							notifyUpdate(result.getString("version"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// stopSelf() without an id ends the service even if other starts came in
					// meanwhile; the guard above folded those into this check.
					stopSelf();
				}
			}, "version check");
			mCheckThread.start();
		}
		return START_NOT_STICKY;
	}

	private void notifyUpdate(String version) {
		Intent download = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.chatapp.example/m/chatapp.apk"));
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, download,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		String text = getString(R.string.msg_check_update, version);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setTicker(text)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text)
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// A fixed id, so a repeated check replaces its earlier notification instead of adding
		// another.
		nm.notify(NOTIFY_UPDATE, builder.build());
	}
}
