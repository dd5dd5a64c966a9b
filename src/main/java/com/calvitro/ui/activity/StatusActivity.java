/*
 * Shows one status with its comment list and a comment input bar. onCreate requires a "status"
 * extra and adds StatusDetailListFragment to R.id.list unless it is already there. It then takes
 * the comment bar fragment from the layout and registers this activity as its send handler. Face
 * picker callbacks are passed straight to the comment bar. Sending posts the comment in the
 * background, then clears the input and reloads the list.
 */
package com.calvitro.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.calvitro.R;
import com.calvitro.app.SAsyncTask;
import com.calvitro.entity.YStatus;
import com.calvitro.model.StatusModel;
import com.calvitro.ui.fragment.FaceListFragment.FaceCallback;
import com.calvitro.ui.fragment.StatusCommentFragment;
import com.calvitro.ui.fragment.StatusDetailListFragment;
import com.calvitro.widget.SToast;
import com.calvitro.widget.rich.FaceEntry;

public class StatusActivity extends ChatBehaviorActivity implements
		OnClickListener, FaceCallback {

	StatusDetailListFragment statusDetailListFragment;
	StatusCommentFragment commentFragment;

	/**
	 * Returns this activity as a Context.
	 */
	public Context getActivity() {
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The send button is the only view whose clicks are handled here.
		case R.id.status_send_do:
			onCommentSendClick(v);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_status_detail);
		YStatus status = getIntent().getParcelableExtra("status");
		if (status == null) {
			throw new NullPointerException("Status is null");
		}

		FragmentManager fm = getSupportFragmentManager();
		statusDetailListFragment = (StatusDetailListFragment) fm
				.findFragmentById(R.id.list);
		if (statusDetailListFragment == null) {
			statusDetailListFragment = StatusDetailListFragment
					.newInstance(status);
			fm.beginTransaction()
					.add(R.id.list, statusDetailListFragment)
					.commitAllowingStateLoss();
		}

		// The comment bar is not added here, so it must come from the layout (under the id
		// StatusDetailListFragment looks it up by). A null result fails on the next line.
		commentFragment = (StatusCommentFragment) fm
				.findFragmentById(R.id.fragment_status_comment);
		commentFragment.setOnSendClick(this);
	}

	@Override
	public void onDelete(View v) {
		commentFragment.onDelete(v);
	}

	@Override
	public void onFaceItemClick(FaceEntry face) {
		commentFragment.onFaceItemClick(face);
	}

	private void onCommentSendClick(final View view) {
		// TextUtils.isEmpty is true for null or zero length, so text made only of spaces is still
		// sent.
		if (TextUtils.isEmpty(commentFragment.getText())) {
			SToast.makeText(this, R.string.s_status_comment_null,
					Toast.LENGTH_SHORT).show();
		} else {

			final SAsyncTask<Void, Void, Void> task = new SAsyncTask<Void, Void, Void>(
					this, view,
					R.string.s_alert_login_dialog_async_task_default) {
				@Override
				protected Void doInBackground(FragmentActivity a,
						Void... params) {
					// The status, the reply target and the text are all read from the fragments on
					// the background thread when the task runs.
					StatusModel.comment(a, statusDetailListFragment.getStatus(),
							commentFragment.getReplyComment(),
							commentFragment.getText());
					return null;
				}

				@Override
				protected void onPostExecute(FragmentActivity a, Void result) {
					super.onPostExecute(a, result);
					commentFragment.clearText();
					// Reloading the list makes the new comment appear after the post returns.
					statusDetailListFragment.reloadData();
					SToast.makeText(a, "success", Toast.LENGTH_SHORT).show();
				}
			};
			task.execute((Void) null);

			// The keyboard is hidden as soon as the task starts, without waiting for the post to
			// finish.
			commentFragment.hideSoftInput();

		}
	}
}
