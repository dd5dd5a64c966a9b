/*
 * Changes the account password. The submit button triggers updateClick, which checks the three
 * fields in order and, if they pass, sends the old and new passwords with UserModel.updatePwd on a
 * background SAsyncTask that shows a loading message. The server's JSON reply decides whether the
 * screen closes with a success toast or shows the server's message.
 */
package com.calvitro.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.calvitro.R;
import com.calvitro.app.SAsyncTask;
import com.calvitro.model.UserModel;
import com.calvitro.utils.YCache;
import com.calvitro.widget.SToast;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingUpdatePasswordActivity extends ChatBehaviorActivity {

	/**
	 * 原来的密码
	 */
	private EditText oldPwdView;

	/**
	 * 新密码
	 */
	private EditText newPwdView;

	/**
	 * 新确认密码
	 */
	private EditText newPwd2View;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_setting_password_update);
		oldPwdView = (EditText) findViewById(R.id.login_password);
		newPwdView = (EditText) findViewById(R.id.update_password1);
		newPwd2View = (EditText) findViewById(R.id.update_password2);

		findViewById(R.id.update_submit).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.update_submit:

							updateClick(v);
							break;
						}
					}

				});
	}

	/**
	 * Checks stop at the first failure, each with its own toast: empty old password, empty new
	 * password, empty confirmation, then a mismatch between the two new values.
	 */
	final void updateClick(View v) {
		final String oldPwd = oldPwdView.getText().toString();
		final String newPwd = newPwdView.getText().toString();
		final String newPwd2 = newPwd2View.getText().toString();

		if (TextUtils.isEmpty(oldPwd)) {
			SToast.makeText(SettingUpdatePasswordActivity.this,
					R.string.input_old_password, Toast.LENGTH_SHORT).show();
			return;
		}

		if (TextUtils.isEmpty(newPwd)) {
			SToast.makeText(SettingUpdatePasswordActivity.this,
					R.string.input_new_pwd, Toast.LENGTH_SHORT).show();
			return;
		}

		if (TextUtils.isEmpty(newPwd2)) {
			SToast.makeText(SettingUpdatePasswordActivity.this,
					R.string.input_new_pwd2, Toast.LENGTH_SHORT).show();
			return;
		}

		YCache.getCacheUserSafe(this);

		// The two values are compared exactly with equals, so "abc" and "abc " count as different.
		if (!newPwd.equals(newPwd2)) {
			SToast.makeText(
					SettingUpdatePasswordActivity.this,
					R.string.update_password_fault, Toast.LENGTH_SHORT).show();
			return;
		}

		new SAsyncTask<Void, Void, String>(this, v, R.string.loading) {

			@Override
			protected String doInBackground(FragmentActivity activity,
					Void... params) {
				return UserModel.updatePwd(activity,
						oldPwd, newPwd);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A null result does nothing. Otherwise status 1 shows success and closes the
				// activity, and status 2 shows the server's message. Any other status shows
				// nothing, including a missing one, which optInt reads as 0.
				if (result != null) {
					try {
						JSONObject json = new JSONObject(result);
						final int status = json.optInt("status");
						final String message = json.optString("message");
						if (status == 1) {
							SToast.makeText(
									SettingUpdatePasswordActivity.this,
									R.string.update_succse, Toast.LENGTH_SHORT)
									.show();
							SettingUpdatePasswordActivity.this.finish();
						} else if (status == 2) {
							SToast.makeText(
									SettingUpdatePasswordActivity.this,
									message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						// A reply that is not valid JSON is only logged; the user sees no message
						// and stays on the screen.
						e.printStackTrace();
					}
				}
			}
		}.execute((Void[]) null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item is handled, where it acts like the back key; every other item returns
		// false.
		boolean result;
		switch (item.getItemId()) {
		default:
			result = false;
			break;
		case android.R.id.home: {
			this.onBackPressed();
		}
			result = true;
			break;
		}
		return result;
	}
}
