/*
 * Runs a two-step phone signup. SignupPhoneFragment collects the account and password, a
 * verification code is requested, and SignupPhoneCheckFragment then collects the code. The
 * fragments call back through onConfirmClick, onSendCodeClick and onSignup. account, pwd and code
 * are kept in fields between steps, so onSignup relies on onConfirmClick having stored the account
 * and password earlier. After signup succeeds the user is cached and FillSignupInfoActivity is
 * started.
 */
package com.calvitro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.calvitro.R;
import com.calvitro.app.SAsyncTask;
import com.calvitro.entity.YUser;
import com.calvitro.model.ComModel;
import com.calvitro.ui.fragment.SignupPhoneCheckFragment;
import com.calvitro.ui.fragment.SignupPhoneFragment;
import com.calvitro.utils.YCache;
import com.calvitro.widget.SToast;

import org.json.JSONException;

public class SignupActivity extends SherlockFragmentActivity implements
		SignupPhoneCheckFragment.Callback, SignupPhoneFragment.Callback {

	private String account;
	private String code;
	private String pwd;

	/**
	 * Always sends the stored account field. The fragment's type decides what happens next: from
	 * the phone step it moves on to the code step, and from the code step it only confirms the
	 * resend.
	 */
	private void onSendClick(final Fragment fragment, final View view) {
		new SAsyncTask<String, String, String>(this, view,
				R.string.s_alert_login_dialog_async_task_default) {

			@Override
			protected String doInBackground(FragmentActivity a, String... params) {
				// The request's own result is ignored; params[0], the account, is handed on to
				// onPostExecute.
				ComModel.sendSignupVerifyCode(a, params[0]);
				return params[0];
			}

			@Override
			protected void onPostExecute(FragmentActivity a, String params) {
				if (fragment instanceof SignupPhoneFragment) {
					// Putting the code step on the back stack lets Back return to the phone entry
					// screen.
					getSupportFragmentManager()
							.beginTransaction()
							.replace(android.R.id.content,
									SignupPhoneCheckFragment.newInstance(params))
							.addToBackStack(null).commitAllowingStateLoss();
				}
				if (fragment instanceof SignupPhoneCheckFragment) {
					SToast.makeText(a, R.string.s_reseting,
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute(account);
	}

	@Override
	public void onConfirmClick(Fragment fragment, View view, String account,
			String pwd) {
		this.account = account;
		this.pwd = pwd;
		// Only the phone step triggers a send; any other fragment just updates the stored account
		// and password.
		if (fragment instanceof SignupPhoneFragment) {
			onSendClick(fragment, view);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String account = getIntent().getStringExtra(
				"extra_account");

		FragmentManager fm = getSupportFragmentManager();
		// Adding only when the container is empty keeps a recreated activity from stacking a
		// second phone fragment over the restored one.
		if (fm.findFragmentById(android.R.id.content) == null) {
			fm.beginTransaction()
					.add(android.R.id.content,
							SignupPhoneFragment.newInstance(account))
					.commitAllowingStateLoss();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return false;
	}

	@Override
	public void onSendCodeClick(Fragment fragment, View view) {
		if (fragment instanceof SignupPhoneCheckFragment) {
			onSendClick(fragment, view);
		}
	}

	@Override
	public void onSignup(final Fragment fragment, final View view, String code) {
		this.code = code;
		if (fragment instanceof SignupPhoneCheckFragment) {

			new SAsyncTask<String, Object, YUser>(this, view,
					R.string.s_alert_login_dialog_async_task_default) {

				@Override
				protected YUser doInBackground(FragmentActivity a,
						String... params) throws JSONException {
					// The parameters arrive in execute order: account, pwd, code.
					YUser user = ComModel.sigup(a, params[0], params[1],
							params[2]);
					return user;
				}

				@Override
				protected void onPostExecute(FragmentActivity a, YUser user) {

					// The user is cached before FillSignupInfoActivity starts, and that screen
					// receives the new uid as "id".
					YCache.setCacheUser(a, user);
					SToast.makeText(a, R.string.s_register_success,
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(a,
							FillSignupInfoActivity.class);
					intent.putExtra("id", user.getUid());
					startActivity(intent);

					finish();

				}
			}.execute(account, pwd, code);
		}
	}
}
