/*
 * Sends the installed version name to the server in doInBackground and receives a Bundle in
 * return. onPostExecute then either toasts that the app is current or asks the settings screen to
 * show its update dialog. The same Bundle is handed to showDialog so that onCreateDialog can read
 * its "version" entry.
 */
package com.calvitro.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.calvitro.R;
import com.calvitro.app.SAsyncTask;
import com.calvitro.model.ComModel;
import com.calvitro.utils.VersionUtils;
import com.calvitro.widget.SToast;

import org.json.JSONException;

class CheckUpdateTask extends SAsyncTask<Void, Void, Bundle> {

	final SettingActivity settingActivity;

	CheckUpdateTask(final SettingActivity settingActivity, final FragmentActivity activity, int msgId) {
		super(activity, msgId);
		this.settingActivity = settingActivity;
	}

	@Override
	protected Bundle doInBackground(final FragmentActivity activity, Void... args) throws JSONException {
		return ComModel.versionUpdate(activity, VersionUtils.getZensalorVersionName(activity, false));
	}

	@Override
	protected void onPostExecute(final FragmentActivity activity, Bundle result) {
		super.onPostExecute(activity, result);
		// The "isUpdate" flag picks the branch; getBoolean returns false for a missing key, so a
		// reply without the flag shows the up-to-date toast.
		if (!result.getBoolean("isUpdate")) {
			SToast.makeText(activity, R.string.msg_new_version, Toast.LENGTH_SHORT).show();
		} else {
			// The dialog message is built again in onCreateDialog from the Bundle, so this local
			// string does not reach the screen.
			String version = result.getString("version");
			version = settingActivity.getString(R.string.msg_check_update, version);
			// 2: update dialog
			settingActivity.showDialog(2, result);
		}
	}
}
