/*
 * First step of a phone sign-up: collects a phone number and a password typed twice, and passes
 * them to the hosting activity through Callback once every check passes. An account given to
 * newInstance pre-fills the phone field. The confirm button runs the checks in a fixed order and
 * stops at the first failure with a toast, so the user sees one error at a time. The other buttons
 * open the user protocol screen or clear the phone field.
 */
package com.calvitro.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.calvitro.R;
import com.calvitro.ui.activity.UserProtocolActivity;
import com.calvitro.utils.STextUtils;
import com.calvitro.widget.SToast;

public class SignupPhoneFragment extends Fragment implements View.OnClickListener {

	private Callback callback;
	private CheckBox readCheckBox;
	private EditText accountView;
	private EditText pwdView;
	private EditText pwdAgainView;

	public static SignupPhoneFragment newInstance(String account) {
		SignupPhoneFragment fragment = new SignupPhoneFragment();
		Bundle args = new Bundle();
		args.putString("account", account);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The hosting activity must implement Callback; any other activity makes this cast throw
		// ClassCastException.
		callback = (Callback) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_signup_phone, container, false);
		String account = getArguments().getString("account");
		accountView = (EditText) view.findViewById(R.id.account);
		accountView = (EditText) view.findViewById(R.id.account);
		pwdView = (EditText) view.findViewById(R.id.pwd);
		pwdAgainView = (EditText) view.findViewById(R.id.pwd_again);
		// A null account passed to newInstance leaves the phone field empty.
		if (account != null) {
			accountView.setText(account);
		}
		readCheckBox = (CheckBox) view.findViewById(R.id.read);
		View view_protocol = view.findViewById(R.id.btn_protocol);
		view_protocol.setOnClickListener(this);
		View btn_confirm = view.findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
		View btn_account_clear = view.findViewById(R.id.btn_account_clear);
		btn_account_clear.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_protocol://用户协议
			startActivity(new Intent(getActivity(), UserProtocolActivity.class));
			break;
		case R.id.btn_confirm:
			String account = accountView.getText().toString(); // 账号
			String pwd = pwdView.getText().toString(); // 密码
			String pwd_again = pwdAgainView.getText().toString();// 再次输入密码
			// Checks run in this order: phone format, non-empty password, length, match with the
			// second entry, then the protocol box.
			if (!STextUtils.isPhoneNumber(account)){
				SToast.makeText(getActivity(), R.string.err_invaild_phone,
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(pwd)) {
				Toast.makeText(getActivity(), R.string.err_pwd_null,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Lengths 6 to 16 inclusive pass: a 5-character password fails here, as does a
			// 17-character one.
			if (pwd.length() < 6
					|| pwd.length() > 16) {
				Toast.makeText(getActivity(), R.string.err_pwd_size,
						Toast.LENGTH_SHORT).show();
				return;
			}
			if(!pwd.equals(pwd_again)){
				Toast.makeText(getActivity(), R.string.err_re_pwd_no,
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (!readCheckBox.isChecked()) {
				SToast.makeText(getActivity(), R.string.err_signup_protocol_no,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Reached only when all checks pass; the activity gets the raw account and password
			// text.
			callback.onConfirmClick(this, view, account, pwd);
			break;
		case R.id.btn_account_clear:
			accountView.setText("");
			break;
		}
	}

	public interface Callback {

		void onConfirmClick(Fragment fragment, View view, String account,
				String pwd);
	}
}
