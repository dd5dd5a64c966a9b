/*
 * Second step of a phone sign-up: shows the phone number passed in, runs a 60-second resend
 * countdown, and forwards the typed code or a resend request to the hosting activity through
 * Callback. The countdown starts when the view is created and restarts on each resend. While it
 * ticks the resend button is not clickable, and when it finishes the button works again.
 */
package com.calvitro.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calvitro.R;

public class SignupPhoneCheckFragment extends Fragment implements
		View.OnClickListener {

	private Callback callback;
	private TextView code;
	private Button confirm;
	/*短信重新发送*/
	Button againButton;
	TextView time;
	private MyCount mc;
	private int num = 60;
	private int nums = 60;

	private TextView phone;// 手机号码

	public static SignupPhoneCheckFragment newInstance(String phone) {
		SignupPhoneCheckFragment fragment = new SignupPhoneCheckFragment();
		Bundle args = new Bundle();
		args.putString("phone", phone);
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
		View view = inflater.inflate(R.layout.fragment_signup_phone_check, null);
		againButton = (Button) view.findViewById(R.id.again);
		confirm = (Button) view.findViewById(R.id.btn_confirm);
		code = (TextView) view.findViewById(R.id.code);
		time = (TextView) view.findViewById(R.id.time);
		phone = (TextView) view.findViewById(R.id.phone);
		phone.setText(getArguments().getString("phone"));
		againButton.setOnClickListener(this);
		confirm.setOnClickListener(this);
		// 参数一：总时间 参数二：间隔时间
		mc = new MyCount(this, 60000, 1000);
		mc.start();
		return view;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.again:
			// 重新发送验证码
			mc.start();
			callback.onSendCodeClick(this, view);
			break;
		case R.id.btn_confirm:
			String smsValue = code.getText().toString();
			callback.onSignup(this, view, smsValue);
			break;
		}
	}

	public interface Callback {

		void onSignup(Fragment fragment, View view, String smsValue);

		void onSendCodeClick(Fragment fragment, View view);
	}

	/**
	 * Holds the fragment directly and writes to its time and againButton views, so it must only
	 * run while those views exist.
	 */
	static class MyCount extends CountDownTimer {
		final SignupPhoneCheckFragment fragment;

		public MyCount(SignupPhoneCheckFragment fragment, long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
			this.fragment = fragment;
		}

		@Override
		public void onFinish() {
			// Resets the label to the full 60 seconds and makes resending possible again.
			fragment.time.setText(String.valueOf(60));
			fragment.againButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left, rounded down: 59500 ms shows 59.
			fragment.time.setText(millisUntilFinished / 1000 + "");
			fragment.againButton.setClickable(false);
		}

	}
}
