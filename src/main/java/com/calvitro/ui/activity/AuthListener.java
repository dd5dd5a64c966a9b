/*
 * Reports the outcome of a Weibo authorization started from the settings screen's bind row,
 * showing one toast per outcome and storing nothing.
 */
package com.calvitro.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.calvitro.R;

class AuthListener implements WeiboAuthListener {

	final SettingActivity settingActivity;

	AuthListener(SettingActivity settingActivity) {
		this.settingActivity = settingActivity;
	}

	@Override
	public void onCancel() {
		Toast.makeText(settingActivity, R.string.weibosdk_demo_toast_auth_canceled, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onComplete(Bundle values) {
		// A result counts as success only when the bundle is non-null and carries a non-empty
		// "code" value; a null bundle and a missing or empty code give the same failure toast.
		if (values == null) {
			Toast.makeText(settingActivity, R.string.weibosdk_demo_toast_auth_failed, Toast.LENGTH_SHORT).show();
		}

		else if (TextUtils.isEmpty(values.getString("code"))) {
			Toast.makeText(settingActivity, R.string.weibosdk_demo_toast_auth_failed, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(settingActivity, R.string.weibosdk_demo_toast_auth_success, Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onWeiboException(WeiboException e) {
		// Appends the exception's message to a fixed English prefix, so this toast is the only one
		// not taken from string resources.
		Toast.makeText(settingActivity, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
	}
}
