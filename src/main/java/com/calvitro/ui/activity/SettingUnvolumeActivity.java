/*
 * Edits the quiet-hours settings: an auto-reply switch with its text, and a mute switch with start
 * and end times chosen in 24-hour time pickers. Values come from PreferenceUtils at creation, and
 * the timeStart and timeEnd fields are shared between the pickers, the submit handler and the
 * background task. On submit the input is checked, sent with UserModel.updateVolumeMySetup on a
 * background SAsyncTask, and saved to preferences when the task completes. The screen finishes as
 * soon as the task is started.
 */
package com.calvitro.ui.activity;

import android.app.TimePickerDialog;
import android.support.v4.app.FragmentActivity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.calvitro.R;
import com.calvitro.app.SAsyncTask;
import com.calvitro.model.UserModel;
import com.calvitro.utils.PreferenceUtils;
import com.calvitro.widget.SToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SettingUnvolumeActivity extends ChatBehaviorActivity implements
		View.OnClickListener {

	CheckBox autoReplyCheckBox;

	CheckBox muteCheckBox;

	private boolean auto;

	private boolean mute;
	/**
	 * Held as "HH:mm" strings; set from preferences in onCreate and overwritten whenever a picker
	 * returns.
	 */
	String timeStart;

	String timeEnd;

	TextView timeStartView;

	TextView timeEndView;

	String automess;

	private TextView autoReplyContentView;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mute_starttime:// 开始时间
			// The picker opens at the current clock time, not at the stored start time.
			final Calendar c = Calendar.getInstance(Locale.CHINA);
			new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

				@Override
				public void onTimeSet(TimePicker view, int hourOfDay,
						int minute) {
					c.set(Calendar.HOUR_OF_DAY, hourOfDay);
					c.set(Calendar.MINUTE, minute);
					// The chosen time is formatted with a two-digit hour and minute, so hour 7 and
					// minute 5 give "07:05".
					timeStart = new SimpleDateFormat("HH:mm", Locale
							.getDefault()).format(c.getTime());
					timeStartView.setText(timeStart);
				}
			}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true)
					.show();
			break;
		// 结束时间
		case R.id.mute_endtime:

			// Mirrors the start-time case but updates timeEnd and its view.
			final Calendar ce = Calendar.getInstance(Locale.CHINA);
			new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

				@Override
				public void onTimeSet(TimePicker view, int hourOfDay,
						int minute) {
					ce.set(Calendar.HOUR_OF_DAY, hourOfDay);
					ce.set(Calendar.MINUTE, minute);
					timeEnd = new SimpleDateFormat("HH:mm", Locale.getDefault())
							.format(ce.getTime());

					timeEndView.setText(timeEnd);
				}
			}, ce.get(Calendar.HOUR_OF_DAY), ce.get(Calendar.MINUTE), true)
					.show();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_setting_unvolume);
		findViewById(R.id.mute_starttime).setOnClickListener(this);
		findViewById(R.id.mute_endtime).setOnClickListener(this);

		timeStartView = (TextView) findViewById(R.id.mute_starttime);
		timeEndView = (TextView) findViewById(R.id.mute_endtime);
		autoReplyContentView = (TextView) findViewById(R.id.unvolume_content);
		autoReplyCheckBox = (CheckBox) findViewById(R.id.unvolume_auto_checkbox);
		muteCheckBox = (CheckBox) findViewById(R.id.unvolume_mute_checkbox);

		final PreferenceUtils settingNotify = PreferenceUtils
				.getInstance(SettingUnvolumeActivity.this);
		// These fill the views and the fields, so an unchanged window is sent and stored as it is.
		final boolean auto = settingNotify.isAuto();
		final boolean mute = settingNotify.isMute();
		final String automessage = settingNotify.isAutoContent();
		final String muteStart = settingNotify.isMuteStart();
		final String muteEnd = settingNotify.isMuteEnd();

		autoReplyCheckBox.setChecked(auto);
		autoReplyContentView.setText(automessage);
		muteCheckBox.setChecked(mute);
		timeStartView.setText(timeStart = muteStart);
		timeEndView.setText(timeEnd = muteEnd);
		timeStartView.setOnClickListener(this);
		timeEndView.setOnClickListener(this);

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
			// The text is read into the field so that the background task and onPostExecute use
			// the same value.
			automess = autoReplyContentView.getText().toString();
			final int autoValue = autoReplyCheckBox.isChecked() ? 1 : 0;

			final int muteValue = muteCheckBox.isChecked() ? 1 : 0;

			// If auto-reply is switched on with empty text, handling stops here: a toast is shown,
			// the switch is left with break and the method returns false, so the screen stays open
			// and nothing is sent.
			if (autoValue == 1 && TextUtils.isEmpty(automess)) {
				SToast.makeText(SettingUnvolumeActivity.this, "自动回复不能为空~！", Toast.LENGTH_SHORT).show();
				break;
			}
			// With mute off, the chosen times are dropped and a fixed window of 00:00 to 08:00 is
			// sent and stored instead.
			if (muteValue == 0) {
				timeStart = "00:00";
				timeEnd = "08:00";
			}
			new SAsyncTask<Void, Void, Void>(SettingUnvolumeActivity.this) {
				@Override
				protected Void doInBackground(FragmentActivity activity,
						Void... params) {
					UserModel.updateVolumeMySetup(activity,
							autoValue, automess, muteValue, timeStart, timeEnd);
					return null;
				}

				@Override
				protected void onPostExecute(FragmentActivity activity,
						Void result) {
					super.onPostExecute(activity, result);
					SToast.makeText(activity, "修改成功！", Toast.LENGTH_SHORT).show();
					// The check box states are read again here rather than reusing autoValue and
					// muteValue, while the text and times come from the fields set above.
					PreferenceUtils.getInstance(activity).edit()
							.setAuto(autoReplyCheckBox.isChecked())
							.setMute(muteCheckBox.isChecked())
							.setAutoContent(automess).setMuteStart(timeStart)
							.setMuteEnd(timeEnd).commit();
				};
			}.execute((Void[]) null);

			// This is reached only when validation passed; the activity closes while the request
			// is still in flight.
			finish();
			return true;
		case android.R.id.home:

			this.onBackPressed();
			return true;
		default:
			break;
		}

		return false;
	}
}
