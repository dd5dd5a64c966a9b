/*
 * Asks ComModel for the current location in doInBackground and writes the returned "city" entry
 * into the settings screen's position label. SettingActivity.onCreate starts this task right after
 * starting the location service.
 */
package com.calvitro.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.calvitro.app.SAsyncTask;
import com.calvitro.model.ComModel;

import org.json.JSONException;

class LocateCityTask extends SAsyncTask<Void, Void, Bundle> {

	final SettingActivity settingActivity;

	LocateCityTask(SettingActivity settingActivity, FragmentActivity activity) {
		super(activity);
		this.settingActivity = settingActivity;
	}

	@Override
	protected Bundle doInBackground(final FragmentActivity activity, Void... args) throws JSONException {
		return ComModel.locate(activity);
	}

	@Override
	protected void onPostExecute(final FragmentActivity activity, Bundle result) {

		// getString returns null for a missing key, and setText(null) shows an empty label.
		String city = result.getString("city");
		settingActivity.locationCityView.setText(city);
	}
}
