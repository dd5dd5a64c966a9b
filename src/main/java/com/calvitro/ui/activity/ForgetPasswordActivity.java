/*
 * Two-step password reset hosted in the content area. PhoneFragment reads the account and asks
 * ComModel to send a verification code. On success it swaps in ChangePasswordFragment, which
 * carries the account as its "phone" argument. The swap goes on the back stack, so back returns to
 * step one. ChangePasswordFragment validates the code and the new password twice, calls resetPwd,
 * shows a toast and finishes the whole activity.
 */
package com.calvitro.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.calvitro.R;
import com.calvitro.app.SAsyncTask;
import com.calvitro.model.ComModel;
import com.calvitro.widget.SToast;

public class ForgetPasswordActivity extends SherlockFragmentActivity {

	public static class PhoneFragment extends Fragment implements
			View.OnClickListener {

		private EditText accountEdit;

		@Override
		public void onClick(View v) {
			// The account is trimmed, and the empty check runs before the id switch, so a blank
			// account only shows a toast.
			final String account = accountEdit.getText().toString().trim();
			if (TextUtils.isEmpty(account)) {
				SToast.makeText(getActivity(), R.string.please_input_account,
						Toast.LENGTH_SHORT).show();
				return;
			}

			switch (v.getId()) {
			case R.id.commit_button:
				new SAsyncTask<Void, Void, Void>(getActivity(), v,
						R.string.please_wait) {
					@Override
					protected Void doInBackground(FragmentActivity owner,
							Void... params) {
						ComModel.sendFotgetPwdVerifyCode(owner, account);
						return null;
					}

					@Override
					protected void onPostExecute(FragmentActivity owner,
							Void result) {
						super.onPostExecute(owner, result);
						// The new step is added to the back stack, so back returns to the account
						// field instead of leaving the activity.
						getFragmentManager()
								.beginTransaction()
								.replace(android.R.id.content,
										ChangePasswordFragment
												.newInstance(account))
								.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
								.addToBackStack(null)
								.commitAllowingStateLoss();
					}
				}.execute();
				break;
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.step_one_fragment, container,
					false);
			accountEdit = (EditText) v.findViewById(R.id.account);
			v.findViewById(R.id.commit_button).setOnClickListener(this);
			return v;
		}
	}

	public static class ChangePasswordFragment extends Fragment implements
			View.OnClickListener {

		private EditText pwdEdit;
		private EditText codeEdit;
		private EditText repwdEdit;

		@Override
		public void onClick(final View v) {
			if (v.getId() == R.id.commit_button) {
				// Unlike the account, the password fields and the code are not trimmed, so
				// surrounding spaces count as characters.
				final String pwd = pwdEdit.getText().toString();
				final String repwd = repwdEdit.getText().toString();
				final String code = codeEdit.getText().toString();
				final String phone = getArguments().getString("phone");
				// Checks run in a fixed order, and the first failure shows its toast and stops.
				// Example: code filled, both passwords "abc12": length 5 is below 6, so the format
				// toast appears.
				if (TextUtils.isEmpty(code)) {
					SToast.makeText(getActivity(), R.string.please_input_captch,
							Toast.LENGTH_SHORT).show();
					return;
				}

				if (TextUtils.isEmpty(pwd)) {
					SToast.makeText(getActivity(),
							R.string.tips_input_new_password,
							Toast.LENGTH_SHORT).show();
					return;
				}

				if (TextUtils.isEmpty(repwd)) {
					SToast.makeText(getActivity(),
							R.string.tips_input_repeat_password,
							Toast.LENGTH_SHORT).show();
					return;
				}

				// Both bounds are inclusive: lengths 6 and 16 pass, while 5 and 17 fail.
				if (pwd.length() < 6 || pwd.length() > 16) {
					SToast.makeText(getActivity(), R.string.required_pwd_format,
							Toast.LENGTH_SHORT).show();
					return;
				}

				if (!pwd.equals(repwd)) {
					SToast.makeText(getActivity(),
							R.string.password_and_repassword_you_input_diff,
							Toast.LENGTH_SHORT).show();
					return;
				}

				new SAsyncTask<Void, Void, Void>(getActivity(), v,
						R.string.please_wait) {
					@Override
					protected java.lang.Void doInBackground(
							FragmentActivity owner, Void... params) {
						// Both entries are sent, although they are already known to be equal.
						ComModel.resetPwd(owner, code, phone, pwd, repwd);
						return null;
					}

					@Override
					protected void onPostExecute(FragmentActivity owner,
							Void result) {
						super.onPostExecute(owner, result);
						SToast.makeText(owner, R.string.reset_password_finish,
								Toast.LENGTH_SHORT).show();
						// Finishes the hosting activity, which removes both steps together.
						getActivity().finish();
					}
				}.execute();
			}
		}

		/**
		 * The phone is kept in the arguments Bundle, which the fragment manager restores when the
		 * fragment is recreated.
		 */
		public static ChangePasswordFragment newInstance(String phone) {
			ChangePasswordFragment result = new ChangePasswordFragment();
			Bundle data = new Bundle();
			data.putString("phone", phone);
			result.setArguments(data);
			return result;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.step_two_fragment,
					container, false);
			pwdEdit = (EditText) view
					.findViewById(R.id.new_password);
			codeEdit = (EditText) view.findViewById(R.id.captch);
			repwdEdit = (EditText) view.findViewById(R.id.renew_password);
			view.findViewById(R.id.commit_button).setOnClickListener(this);
			return view;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fm = getSupportFragmentManager();
		// The first step is added only when the container is empty, so a recreated activity keeps
		// the restored step.
		if (fm.findFragmentById(android.R.id.content) == null) {
			PhoneFragment fragment = new PhoneFragment();
			fm.beginTransaction().add(android.R.id.content, fragment)
					.commitAllowingStateLoss();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;

		default:
			handled = false;
			break;
		}
		return handled;
	}
}
