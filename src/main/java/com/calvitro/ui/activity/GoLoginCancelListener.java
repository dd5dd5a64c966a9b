/*
 * Sends the user to login when the forced-offline dialog is cancelled, so backing out of the
 * dialog still reaches login.
 */
package com.calvitro.ui.activity;

import android.content.DialogInterface;

class GoLoginCancelListener implements DialogInterface.OnCancelListener {

	final OfflineActivity activity;

	GoLoginCancelListener(final OfflineActivity activity) {
		this.activity = activity;
	}

	/**
	 * 回调触发：对话框取消
	 * 
	 * @param dialog
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.goLogin();
	}
}
