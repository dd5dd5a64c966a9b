/*
 * Neutral-button handler for the forced-offline dialog: a click hands control to the activity's
 * goLogin, which opens login and finishes.
 */
package com.calvitro.ui.activity;

import android.content.DialogInterface;

class GoLoginClickListener implements DialogInterface.OnClickListener {

	final OfflineActivity activity;

	GoLoginClickListener(final OfflineActivity activity) {
		this.activity = activity;
	}

	/**
	 * 回调触发：点击事件
	 * 
	 * @param dialog
	 * @param which
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.goLogin();
	}
}
