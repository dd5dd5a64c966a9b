/*
 * Login screen whose buttons either act locally or hand off to the hosting activity through
 * Callback. Login passes the account and password to onLoginClick only when both are non-empty.
 * Signup passes the typed account unchecked to onSignupClick, and forget opens
 * ForgetPasswordActivity. The tourist button logs in as a guest on a background task, and skip
 * hides the soft keyboard. The host must implement Callback, because onAttach casts it.
 */
package com.calvitro.ui.fragment;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.calvitro.R;
import com.calvitro.app.SAsyncTask;
import com.calvitro.model.ComModel;
import com.calvitro.ui.activity.ForgetPasswordActivity;
import com.calvitro.widget.SToast;

public class LoginFragment extends Fragment implements View.OnClickListener {

	private EditText accountView;

	private EditText passwordView;

	private Callback callback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException for a host that does not implement Callback, so the failure
		// shows at attach time rather than on the first click.
		callback = (Callback) activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			String account = accountView.getText().toString();
			String password = passwordView.getText().toString();
			// The account is checked first, so with both fields empty only the account warning
			// appears.
			if (TextUtils.isEmpty(account)) {
				SToast.makeText(getActivity(), R.string.void_account,
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(password)) {
				SToast.makeText(getActivity(), R.string.void_password,
						Toast.LENGTH_SHORT).show();
				return;
			}
			callback.onLoginClick(this, v, account, password);
			break;
		case R.id.signup:
			// No validation here; the account text may be empty.
			callback.onSignupClick(this, v,
					accountView.getText().toString());
			break;
		case R.id.forget:
			startActivity(new Intent(getActivity(),
					ForgetPasswordActivity.class));
			break;
		case R.id.login_tourist_btn:
			// Runs off the UI thread; a failure shows the error toast and skips the one below.
			new SAsyncTask<Void, Void, Void>(getActivity(), v) {
				@Override
				protected Void doInBackground(FragmentActivity context, Void... params) {
					ComModel.touristLogin(context);
					return null;
				}

				@Override
				protected void onPostExecute(FragmentActivity context, Void result) {
					Toast.makeText(context.getBaseContext(), "this is 游客", Toast.LENGTH_LONG).show();
				}
			}.execute();

			break;
		case R.id.TextViewSkip:
			// Uses the decor view's window token, so the keyboard is hidden whichever field has
			// focus.
			InputMethodManager inputMethodManager =(InputMethodManager)(getActivity().getSystemService(Service.INPUT_METHOD_SERVICE));
			inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getApplicationWindowToken(), 2);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_login, container,
				false);
		// onClick reads these fields at click time; they are set before any listener is
		// registered, so onClick never finds them null.
		accountView = (EditText) rootView.findViewById(R.id.account);
		passwordView = (EditText) rootView.findViewById(R.id.password);
		rootView.findViewById(R.id.signup).setOnClickListener(this);
		rootView.findViewById(R.id.login).setOnClickListener(this);
		rootView.findViewById(R.id.forget).setOnClickListener(this);
		rootView.findViewById(R.id.TextViewSkip).setOnClickListener(this);
		rootView.findViewById(R.id.login_tourist_btn).setOnClickListener(this);
		return rootView;
	}

	/**
	 * Each method gets this fragment and the clicked view along with the typed text.
	 */
	public interface Callback {

		public void onLoginClick(Fragment fragment, View v,
                                 String account, String password);

		public void onSignupClick(Fragment fragment, View v,
                                  String string);
	}
}
