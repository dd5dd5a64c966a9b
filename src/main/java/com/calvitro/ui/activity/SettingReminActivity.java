/*
 * Shows the three reminder toggles (push, sound and vibrate), filled from PreferenceUtils. On the
 * submit menu item it sends them to the server through UserModel.updateReminMySetup in a
 * background SAsyncTask, then writes the same values back to preferences once the task finishes.
 * The other row opens SettingUnvolumeActivity and closes this screen, and the action bar home item
 * behaves like the back key.
 */
package com.calvitro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.calvitro.R;
import com.calvitro.app.SAsyncTask;
import com.calvitro.model.UserModel;
import com.calvitro.utils.PreferenceUtils;
import com.calvitro.widget.SToast;

public class SettingReminActivity extends ChatBehaviorActivity implements
		View.OnClickListener {

	CheckBox userPushCheckBox;

	CheckBox soundCheckBox;

	CheckBox shockCheckBox;

	/**
	 * 设置信息屏蔽
	 */
	private static final int SETTING_UNVOLUME = 1;
 
 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.remin_unvolume:
			startActivity(new Intent(this, SettingUnvolumeActivity.class));
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_setting_remin);
		findViewById(R.id.remin_unvolume).setOnClickListener(this);
		userPushCheckBox = (CheckBox) findViewById(R.id.remin_push);
		soundCheckBox = (CheckBox) findViewById(R.id.remin_sound);
		shockCheckBox = (CheckBox) findViewById(R.id.remin_shock);
		userPushCheckBox.setOnClickListener(this);
		soundCheckBox.setOnClickListener(this);
		shockCheckBox.setOnClickListener(this);

		// The check boxes start from the stored preferences, so submitting without changes
		// re-sends the current values.
		final PreferenceUtils preferences = PreferenceUtils
				.getInstance(SettingReminActivity.this);
		final boolean push = preferences.isPush();
		final boolean ring = preferences.isRing();
		final boolean bvibrate = preferences.isVibrate();

		userPushCheckBox.setChecked(push);
		soundCheckBox.setChecked(ring);
		shockCheckBox.setChecked(bvibrate);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.activity_setting_remin, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.remin_submit:

			new SAsyncTask<Void, Void, Void>(SettingReminActivity.this) {
				@Override
				protected Void doInBackground(FragmentActivity activity,
						Void... params) {
					// Each check box maps to 1 when checked and 0 otherwise; for example, push on,
					// sound off and vibrate on sends 1, 0, 1.
					UserModel.updateReminMySetup(activity,
							userPushCheckBox.isChecked() ? 1 : 0,
							soundCheckBox.isChecked() ? 1 : 0,
							shockCheckBox.isChecked() ? 1 : 0);
					return null;
				}

				@Override
				protected void onPostExecute(FragmentActivity activity,
						Void result) {
					super.onPostExecute(activity, result);
					SToast.makeText(activity, "修改成功！", Toast.LENGTH_SHORT).show();
					final boolean push = userPushCheckBox.isChecked();
					final boolean ring = soundCheckBox.isChecked();
					final boolean bvibrate = shockCheckBox.isChecked();
					// Preferences are updated only after the background call returns, with the
					// setters chained and committed in one edit.
					PreferenceUtils.getInstance(activity).setPushMsg(push)
							.setRing(ring).setVibrate(bvibrate).edit().commit();
				}

			}.execute((Void[]) null);
			// finish() runs right after the task is started, not after it completes, so the screen
			// closes while the update is still running.
			finish();
			return true;
		case android.R.id.home:

			this.onBackPressed();
			return true;
		}

		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();

	}
}
