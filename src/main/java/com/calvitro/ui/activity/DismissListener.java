/*
 * Dialog button handler that only dismisses its dialog; it serves as the update dialog's cancel
 * button.
 */
package com.calvitro.ui.activity;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {

	final SettingActivity settingActivity;

	DismissListener(SettingActivity settingActivity) {
		this.settingActivity = settingActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
