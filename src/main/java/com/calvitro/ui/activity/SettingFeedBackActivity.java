/*
 * Takes free-text feedback and, when the submit menu item is tapped, sends it through
 * UserModel.feedback on a background AsyncTask. Empty text is rejected with a toast before any
 * task starts. The activity closes only after a send that went through.
 */
package com.calvitro.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.calvitro.R;
import com.calvitro.model.UserModel;
import com.calvitro.widget.SToast;

public class SettingFeedBackActivity extends ChatBehaviorActivity {

	private EditText feedbackEdit;

	/**
	 * The menu inflated here supplies the submit item handled in onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.mime_setting_feedback, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		switch (item.getItemId()) {
		case R.id.mitem_setting_submit:
			feedbackClick();
			break;
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			flag = false;
			break;
		}
		return flag;
	}

	private void feedbackClick() {
		// The text is captured on the UI thread and made final, so the background task reads the
		// value as it was at tap time.
		final String message = feedbackEdit.getText().toString();
		if (TextUtils.isEmpty(message)) {
			SToast.makeText(this, R.string.setting_feedback_none,
					Toast.LENGTH_SHORT).show();
			return;
		}
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				// Exceptions are logged, and the success toast and finish() run only
				// when the send went through.
				try {
					UserModel.feedback(SettingFeedBackActivity.this, message);
				} catch (Exception e) {
					e.printStackTrace();
					return Boolean.FALSE;
				}
				return Boolean.TRUE;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// A failed send shows nothing, and the typed text stays on screen for a retry.
				if (!Boolean.TRUE.equals(result)) {
					return;
				}
				SToast.makeText(SettingFeedBackActivity.this,
						R.string.setting_feedback_success, Toast.LENGTH_SHORT)
						.show();
				finish();
			}
		}.execute((Void[]) null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_feedback);
		// The field is set here and read by feedbackClick, so submit relies on onCreate having
		// run.
		feedbackEdit = (EditText) findViewById(R.id.setting_feedback_edit);
	}

}
