/*
 * Dialog button handler that builds an app-market intent for the owning settings screen and starts
 * it from there; SettingActivity attaches it as the update dialog's neutral button.
 */
package com.calvitro.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.calvitro.utils.IntentUtils;

class AppMarketListener implements DialogInterface.OnClickListener {

	final SettingActivity settingActivity;

	AppMarketListener(SettingActivity settingActivity) {
		this.settingActivity = settingActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = IntentUtils.getAppInMarketIntent(settingActivity);
		settingActivity.startActivity(intent);
	}
}
