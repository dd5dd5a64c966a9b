/*
 * Fetches the user's settings from the server in doInBackground, then in onPostExecute parses the
 * reply and copies each field into a private SharedPreferences file. SettingActivity starts it
 * from onStart, so the stored values are refreshed every time the screen becomes visible.
 */
package com.calvitro.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

import com.calvitro.app.SAsyncTask;
import com.calvitro.model.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

class LoadSettingsTask extends SAsyncTask<Void, Void, String> {

	final SettingActivity settingActivity;

	LoadSettingsTask(SettingActivity settingActivity, FragmentActivity activity) {
		super(activity);
		this.settingActivity = settingActivity;
	}

	@Override
	protected String doInBackground(final FragmentActivity activity, Void... args) {
		return UserModel.getMySetup(activity);
	}

	@Override
	protected void onPostExecute(final FragmentActivity activity, String result) {
		super.onPostExecute(activity, result);
		try {
			// The reply must be an object whose "data" member holds the settings. A missing key or
			// a non-numeric flag throws JSONException, which is caught below before commit runs,
			// so nothing from that reply is stored.
			result = new JSONObject(result).getJSONObject("data").toString();
			JSONObject json = new JSONObject(result);
			SharedPreferences prefs = activity.getSharedPreferences("zensalor_prefence",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("uid", json.getLong("uid"));
			// Server flags are integers, and only 1 maps to true; for example 0 or 2 are both
			// stored as false.
			editor.putBoolean("ischat", json.getInt("ischat") == 1 ? true : false);
			editor.putBoolean("photocm", json.getInt("photocm") == 1 ? true : false);
			editor.putBoolean("user_push", json.getInt("user_push") == 1 ? true : false);
			editor.putBoolean("photocm", json.getInt("photocm") == 1 ? true : false);
			editor.putBoolean("sound", json.getInt("sound") == 1 ? true : false);
			editor.putBoolean("shock", json.getInt("shock") == 1 ? true : false);
			editor.putBoolean("auto_reply", json.getInt("auto_reply") == 1 ? true : false);
			editor.putString("auto_reply_mess", json.getString("auto_reply_mess"));
			editor.putBoolean("mute", json.getInt("mute") == 1 ? true : false);
			editor.putString("mute_time", json.getString("mute_time"));
			editor.putString("mute_stime", json.getString("mute_stime"));
			editor.putString("mute_etime", json.getString("mute_etime"));
			// commit writes to disk synchronously, and all the puts above are applied together.
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
