/*
 * Positive button of the update dialog: opens a fixed package address with an ACTION_VIEW intent,
 * so whichever app handles that link, such as a browser, performs the download.
 */
package com.calvitro.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class DownloadApkListener implements DialogInterface.OnClickListener {

	final SettingActivity settingActivity;

	DownloadApkListener(SettingActivity settingActivity) {
		this.settingActivity = settingActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.chatapp.example/m/chatapp.apk"));
		settingActivity.startActivity(intent);
	}
}
