/*
 * Collects the periphery application form and submits it with ComModel.applyPeriphery on a
 * background task. onCreate binds the four inputs and the submit button, and applayClick reads and
 * checks them. The task's onPostExecute then closes the screen with RESULT_OK once the request has
 * gone through.
 */
package com.calvitro.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.calvitro.R;
import com.calvitro.app.SAsyncTask;
import com.calvitro.model.ComModel;
import com.calvitro.widget.SToast;

/**
 * 申请约陪: the form that applies to appear on the periphery board (name, sex, ID card number,
 * phone). A sent application returns RESULT_OK; the caller then shows its "application sent"
 * dialog. The server keeps the application under review (apply_qd 1) until it is approved (2).
 */
public class ApplayPeripheryActivity extends ChatBehaviorActivity implements
		View.OnClickListener {

	private EditText nameView;
	private RadioGroup sexView;
	private EditText cardIdView;
	private EditText phoneView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applay_periphery);
		getSupportActionBar().setTitle(R.string.applay_periphery_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		nameView = (EditText) findViewById(R.id.applay_name);
		sexView = (RadioGroup) findViewById(R.id.applay_sex);
		cardIdView = (EditText) findViewById(R.id.applay_cardid);
		phoneView = (EditText) findViewById(R.id.applay_phone);
		findViewById(R.id.applay_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.applay_submit:
			applayClick(v);
			break;
		}
	}

	final void applayClick(View v) {
		// Inputs are trimmed, so a field of only spaces counts as empty.
		final String name = nameView.getText().toString().trim();
		final String cardId = cardIdView.getText().toString().trim();
		final String phone = phoneView.getText().toString().trim();
		// 1 is male and 2 female, as the user's gender elsewhere.
		final String sex = sexView.getCheckedRadioButtonId() == R.id.applay_sex_female ? "2"
				: "1";
		// Name, ID card number and phone must all be filled. Sex isn't checked, since a group with
		// nothing checked falls to "1".
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(cardId)
				|| TextUtils.isEmpty(phone)) {
			SToast.makeText(this, R.string.applay_periphery_fill_all,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The task gets this activity, the pressed button and a progress text, and its callbacks
		// receive the activity as their first argument.
		new SAsyncTask<Void, Void, Boolean>(this, v, R.string.submitting) {

			@Override
			protected Boolean doInBackground(FragmentActivity context,
					Void... params) {
				// The call's return value isn't read: a failed request can only reach the task as
				// an exception, and the true returned here carries nothing.
				ComModel.applyPeriphery(context, name, sex, cardId, phone);
				return true;
			}

			@Override
			protected void onPostExecute(FragmentActivity context, Boolean result) {
				super.onPostExecute(context, result);
				// Reached only when the request succeeded; a failure shows its toast and keeps
				// the form open.
				setResult(RESULT_OK);
				finish();
			}
		}.execute((Void[]) null);
	}
}
