/*
 * Runs a two-step phone verification: a first fragment collects and checks a phone number, then a
 * second fragment collects the code sent to it, and both hand their input to the hosting activity.
 * The intent extra "extra_type" picks the mode, LOGIN_TYPE by default or SYNC_CONTACTS_TYPE, and
 * onSend and onVerify branch on it to call the matching ComModel request. In login mode the number
 * passed to onSend is kept in the activity and saved across recreation, because onVerify needs it
 * later to bind the user. Each fragment runs its request in an SAsyncTask and, when that finishes,
 * either swaps in the code fragment or ends the activity.
 */
package com.calvitro.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.calvitro.R;
import com.calvitro.app.SAsyncTask;
import com.calvitro.entity.YUser;
import com.calvitro.model.ComModel;
import com.calvitro.utils.STextUtils;
import com.calvitro.widget.SToast;

import org.json.JSONException;

public class PhoneVerifyActivity extends SherlockFragmentActivity {
	public final static int LOGIN_TYPE = 1;
	public final static int SYNC_CONTACTS_TYPE = 2;
	private String uid;
	private int type;
	private String phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra falls back to LOGIN_TYPE; a value matching neither constant makes both
		// onSend and onVerify do nothing.
		type = getIntent().getIntExtra("extra_type", LOGIN_TYPE);
		uid = getIntent().getStringExtra("id");
		if (savedInstanceState != null) {
			// Restores the number sent in login mode, so onVerify still has it if the activity is
			// recreated between the two steps.
			phone = savedInstanceState.getString("phone");
		}
		final FragmentManager fm = getSupportFragmentManager();
		// After recreation the fragment manager has already restored whichever step was showing,
		// so adding only when none is present avoids stacking a second phone fragment over it.
		Fragment fragment = fm.findFragmentById(android.R.id.content);
		if (fragment == null) {
			fragment = new PhoneVerifyFramgnet();
			fm.beginTransaction().add(android.R.id.content, fragment)
					.commitAllowingStateLoss();

		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("phone", phone);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			result = true;
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Called from the phone fragment's task with a number that already passed
	 * STextUtils.isPhoneNumber; in login mode it must run before onVerify, which reads the stored
	 * phone together with uid.
	 */
	public void onSend(String phone) {
		switch(type){
		case LOGIN_TYPE:
			this.phone = phone;
			ComModel.sendOldAccountVerifyCode(this, phone, uid);
			break;
		case SYNC_CONTACTS_TYPE:
			ComModel.sendSyncContactVerifyCode(this, phone);
			break;
		}
	}

	public void onVerify(String code) throws JSONException {
		switch(type){
		case LOGIN_TYPE:
			// The user returned by bindUser goes back to the caller as a Parcelable under "user"
			// with RESULT_OK.
			YUser user = ComModel.bindUser(this, code, phone, uid);
			Intent data = new Intent();
			data.putExtra("user", (Parcelable) user);
			setResult(RESULT_OK, data);
			finish();
			break;
		case SYNC_CONTACTS_TYPE:
			ComModel.openSyncContacts(this, code);
			break;
		}
		

	}

	/**
	 * First step: it owns only the phone field and the send button, and moves on to
	 * VerifyCodeFragment only after the send request returns.
	 */
	public static class PhoneVerifyFramgnet extends Fragment implements View.OnClickListener {
		private TextView phoneView;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_phone_verify, container,
					false);
			phoneView = (TextView) view.findViewById(R.id.phone_edit);
			view.findViewById(R.id.send_btn).setOnClickListener(this);
			return view;
		}

		@Override
		public void onClick(final View v) {
			int id = v.getId();
			if (id == R.id.send_btn) {
				final String phone = phoneView.getText().toString();
				// An invalid number stops here with a toast, so no request is sent and the screen
				// stays on this step.
				if (!STextUtils.isPhoneNumber(phone)) {
					SToast.makeText(getActivity(), R.string.tip_error_phone,
							Toast.LENGTH_SHORT).show();
					return;
				}
				new SAsyncTask<String, Void, String>(getActivity(), v, R.string.waiting_tip) {

					@Override
					protected String doInBackground(FragmentActivity context,
							String... params) {
						((PhoneVerifyActivity) PhoneVerifyFramgnet.this.getActivity()).onSend(params[0]);
						return params[0];
					}

					@Override
					protected void onPostExecute(FragmentActivity context,
							String result) {
						// Replacing the content fragment moves the user to the code step;
						// commitAllowingStateLoss lets this run even if the task ends after the
						// activity saved its state.
						FragmentManager fm = PhoneVerifyFramgnet.this.getFragmentManager();
						Fragment fragment = new VerifyCodeFragment();
						fm.beginTransaction()
								.replace(android.R.id.content, fragment)
								.commitAllowingStateLoss();
					}
				}.execute(phone);
			}
		}
	}

	/**
	 * Second step: the typed code is passed to onVerify without any local check.
	 */
	public static class VerifyCodeFragment extends Fragment implements View.OnClickListener {
		private EditText codeEdit;

		@Override
		public void onClick(final View v) {
			int id = v.getId();
			if (id == R.id.send_btn) {
				final String code = codeEdit.getText().toString();

				new SAsyncTask<String, Void, String>(getActivity(), v, R.string.waiting_tip) {

					@Override
					protected String doInBackground(FragmentActivity context,
							String... params) throws JSONException {
						((PhoneVerifyActivity) VerifyCodeFragment.this.getActivity()).onVerify(params[0]);
						return null;
					}

					@Override
					protected void onPostExecute(FragmentActivity context,
							String result) {
						// Ending here also covers SYNC_CONTACTS_TYPE, whose onVerify branch
						// neither sets a result nor finishes the activity.
						VerifyCodeFragment.this.getActivity().setResult(Activity.RESULT_OK);
						VerifyCodeFragment.this.getActivity().finish();
					}
				}.execute(code);
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_verify_code, container,
					false);
			codeEdit = (EditText) view.findViewById(R.id.code_edit);
			view.findViewById(R.id.send_btn).setOnClickListener(this);
			return view;
		}
	}
}
