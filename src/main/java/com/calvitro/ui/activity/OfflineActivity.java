/*
 * Runs when the account is forced offline. onCreate overwrites the stored login token, cancels
 * three notifications, and stops the location, chat and SIP services. It then removes the SIP
 * account, clears user info, cache, token and cached files, and shows a dialog with the intent's
 * "text" extra. Both the dialog's button and a cancel lead to goLogin, which opens login and
 * finishes this activity.
 */
package com.calvitro.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.csipsimple.service.SipService;
import com.calvitro.R;
import com.calvitro.YApplication;
import com.calvitro.service.BaiduLocationService;
import com.calvitro.service.chat.ChatService;
import com.calvitro.utils.YCache;

/**
 * <p>
 * 被迫下线时的消息接收者Activity
 * </p>
 * 
 * @Title: OfflineActivity.java
 */
public class OfflineActivity extends Activity {
	
	/**
	 * Opens login in a cleared task and finishes. FLAG_ACTIVITY_CLEAR_TASK exists only from API 11,
	 * so older versions start login without it; it acts only together with FLAG_ACTIVITY_NEW_TASK.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	final void goLogin() {
		final Intent goIntent = new Intent(this, LoginActivity.class);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			goIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		startActivity(goIntent);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//清除SharedPreference中的token
		SharedPreferences preferences = getSharedPreferences(
				"zensalor_prefence", MODE_PRIVATE);
		// commit writes synchronously, so the token is overwritten before the services are
		// stopped.
		preferences.edit().putString("login_token_3", "").commit();

		// 取消通知栏通知
		final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(1);
		notificationManager.cancel(2);
		notificationManager.cancel(3);

		// 尝试停止服务
		stopService(new Intent(this, BaiduLocationService.class));
		stopService(new Intent(this, ChatService.class));
		stopService(new Intent(this, SipService.class));

		// 清理帐号
		YApplication.removeAccount(this, "sip_acc_id");

		YCache.cleanUserInfo(this);// 清空用户信息

		YCache.cleanCache(this);// 清空非持久化数据

		YCache.cleanToken(this);// 清除当前帐号的token

		YCache.cleanFileCache(this);// 清理缓存文件

		// 构造对话框
		final String alertText = getIntent().getStringExtra("text");
		// The neutral button and the cancel listener both call goLogin, so leaving the dialog
		// either way ends at login.
		final AlertDialog confirmDialog = new AlertDialog.Builder(this).setMessage(alertText)
				.setNeutralButton(R.string.ok_bracket, new GoLoginClickListener(this)).create();
		confirmDialog.setOnCancelListener(new GoLoginCancelListener(this));
		confirmDialog.show();
	}
}
