/*
 * Signs the user out in two phases. In doInBackground it sends a logout for the cached user's uid
 * and clears the file cache. onPostExecute then clears notifications, stops services, wipes local
 * account data and restarts at the login screen in a new task.
 */
package com.calvitro.ui.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.csipsimple.service.SipService;
import com.csipsimple.utils.Log;
import com.calvitro.YApplication;
import com.calvitro.app.SAsyncTask;
import com.calvitro.model.ComModel;
import com.calvitro.service.AlarmService;
import com.calvitro.service.YVersionService;
import com.calvitro.service.chat.ChatService;
import com.calvitro.utils.ScreenManager;
import com.calvitro.utils.YCache;

class LogoutTask extends SAsyncTask<Void, Void, Void> {

	final SettingActivity settingActivity;

	LogoutTask(SettingActivity settingActivity, FragmentActivity activity, View view, int msgId) {
		super(activity, view, msgId);
		this.settingActivity = settingActivity;
	}

	@Override
	protected Void doInBackground(final FragmentActivity activity, Void... args) {

		// Reads the uid from the user that SettingActivity loaded in onCreate, so that field must
		// be set before this task runs.
		ComModel.logout(activity, settingActivity.user.getUid());
		YCache.cleanFileCache(activity);
		return null;
	}

	@Override
	protected void onPostExecute(final FragmentActivity activity, Void result) {
		super.onPostExecute(activity, result);

		// Cancels notification ids 1, 2 and 3; cancelling an id that is not showing has no effect.
		NotificationManager nm = (NotificationManager) settingActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(1);
		nm.cancel(2);
		nm.cancel(3);

		// Stops the chat, version, alarm and SIP services so that none of them keeps running for
		// the signed-out account.
		settingActivity.stopService(new Intent(activity, ChatService.class));
		settingActivity.stopService(new Intent(activity, YVersionService.class));
		settingActivity.stopService(new Intent(activity, AlarmService.class));
		settingActivity.stopService(new Intent(activity, SipService.class));

		Log.e("设置", "sip_accid>>>>>>>>>>>>>>>1>sip_acc_id");

		// Removes the stored SIP account, then clears the cached user info, the general cache and
		// the token, so that no session data is left for the next sign-in.
		YApplication.removeAccount(activity, "sip_acc_id");
		YCache.cleanUserInfo(activity);
		YCache.cleanCache(activity);
		YCache.cleanToken(activity);

		ScreenManager.getScreenManager().popAllActivityExceptOne(this.getClass());
		Intent intent = new Intent(activity, LoginActivity.class);
		// CLEAR_TASK together with NEW_TASK makes the login screen the root of a fresh task and
		// removes the other activities of that task, so Back cannot return to settings.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		settingActivity.startActivity(intent);
		settingActivity.finish();
	}
}
