/*
 * Runs the app cache cleanup in doInBackground and, once it has returned, toasts on the settings
 * screen that the cache was cleaned. The toast therefore appears only after the cleanup call
 * completes.
 */
package com.calvitro.ui.activity;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.calvitro.R;
import com.calvitro.app.SAsyncTask;
import com.calvitro.utils.YCache;
import com.calvitro.widget.SToast;

class ClearCacheTask extends SAsyncTask<Void, Void, Void> {

	final SettingActivity settingActivity;

	ClearCacheTask(final SettingActivity settingActivity, final FragmentActivity activity, int msgId) {
		super(activity, msgId);
		this.settingActivity = settingActivity;
	}

	@Override
	protected Void doInBackground(final FragmentActivity activity, Void... args) {

		YCache.cleanCache(activity);
		// The result type is Void, so null is the only value that can be returned.
		return null;
	}

	@Override
	protected void onPostExecute(final FragmentActivity activity, Void result) {
		super.onPostExecute(activity, result);
		SToast.makeText(activity, R.string.msg_cache_cleaned, Toast.LENGTH_SHORT).show();
	}
}
