/*
 * Shows privacy switches loaded from PreferenceUtils. Three of them (show to all, show to friends,
 * hide) act as a single choice through onClick. Save sends the switches as 1/0 flags to
 * UserModel.updatePirvacyMySetup on an SAsyncTask. If the update succeeds, the shared chat socket
 * is closed if one is open. The local preferences are written only after a successful update. The
 * hide-messages box is saved locally but is not among the values sent.
 */
package com.calvitro.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.calvitro.R;
import com.calvitro.app.SAsyncTask;
import com.calvitro.model.UserModel;
import com.calvitro.service.chat.ChatService;
import com.calvitro.utils.PreferenceUtils;
import com.calvitro.widget.SToast;

public class SettingPrivacyActivity extends ChatBehaviorActivity implements
		View.OnClickListener {
	CheckBox isChatCheckBox;
	CheckBox photoCheckBox;
	CheckBox hideMessage;
	CheckBox showC;
	CheckBox showFirendsC;
	CheckBox hideC;

	@Override
	public void onClick(View v) {
		// A CheckBox toggles itself before this runs, so the tapped box is set back to checked.
		// Tapping an already-checked choice therefore leaves it checked instead of clearing all
		// three.
		switch (v.getId()) {
		case R.id.allshow:

			showC.setChecked(true);
			showFirendsC.setChecked(false);
			hideC.setChecked(false);

			break;
		case R.id.friendscheck:
			showC.setChecked(false);
			showFirendsC.setChecked(true);
			hideC.setChecked(false);

			break;
		case R.id.checkcancel:
			showC.setChecked(false);
			showFirendsC.setChecked(false);
			hideC.setChecked(true);

			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_privacy);

		isChatCheckBox = (CheckBox) findViewById(R.id.strangers);
		photoCheckBox = (CheckBox) findViewById(R.id.photo);
		showC = (CheckBox) findViewById(R.id.allshow);
		showFirendsC = (CheckBox) findViewById(R.id.friendscheck);
		hideC = (CheckBox) findViewById(R.id.checkcancel);

		hideMessage = (CheckBox) findViewById(R.id.hide_messages);

		PreferenceUtils pu = PreferenceUtils.getInstance(this);

		boolean isChat = pu.isReceiveStrangersMessage();
		boolean isPhoto = pu.isCommentMyStatus();
		boolean isHideMessage = pu.isHideMessages();

		boolean isAllShow = pu.isShowC();
		boolean isFriendsShow = pu.isShowFriends();
		boolean isHide = pu.isHide();

		isChatCheckBox.setChecked(isChat);
		photoCheckBox.setChecked(isPhoto);

		hideMessage.setChecked(isHideMessage);

		showC.setChecked(isAllShow);
		showFirendsC.setChecked(isFriendsShow);
		hideC.setChecked(isHide);

		// Only the three exclusive boxes get this listener; the other boxes toggle freely.
		showC.setOnClickListener(this);
		showFirendsC.setOnClickListener(this);
		hideC.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.mime_setting_chat, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		switch (item.getItemId()) {
		case R.id.mitem_setting_save:

			new SAsyncTask<Void, Void, Void>(this) {
				private boolean failed;

				@Override
				protected Void doInBackground(FragmentActivity context,
						Void... params) {
					// Each box becomes 1 when checked and 0 otherwise, in the order the update
					// call expects.
					int isChat = isChatCheckBox.isChecked() ? 1 : 0;
					int isPhoto = photoCheckBox.isChecked() ? 1 : 0;

					int isAllshow = showC.isChecked() ? 1 : 0;
					int isFirendSw = showFirendsC.isChecked() ? 1 : 0;
					int isH = hideC.isChecked() ? 1 : 0;

					try {
						UserModel.updatePirvacyMySetup(context, isChat, isPhoto, isAllshow, isFirendSw,
								isH);
						// This runs only when the update did not throw; it closes the static
						// socket held by ChatService and clears the reference.
						if (ChatService.mServiceSocket != null) {
							ChatService.mServiceSocket.close();
							ChatService.mServiceSocket = null;
						}
					} catch (Exception e) {
						// A failure in either the update or the socket close marks the save as
						// failed, so preferences stay unchanged.
						failed = true;
						e.printStackTrace();
					}

					return null;
				}

				protected void onPostExecute(FragmentActivity context, Void result) {
					super.onPostExecute(context, result);
					if (failed) {
						SToast.makeText(context, "修改失败！", Toast.LENGTH_SHORT).show();
						return;
					}
					SToast.makeText(context, "修改成功！", Toast.LENGTH_SHORT).show();
					// Preferences are written only after success, from the boxes' state at that
					// moment, so a failed save leaves the stored values as they were.
					PreferenceUtils.getInstance(context).edit()
							.setReceiveStrangersMessage(isChatCheckBox.isChecked())
							.setCommentMyStatus(photoCheckBox.isChecked())
							.setHideMessages(hideMessage.isChecked())
							.setShowC(showC.isChecked())
							.setShowFriends(showFirendsC.isChecked())
							.setHide(hideC.isChecked()).commit();
				}
			}.execute((Void[]) null);

			// The activity finishes right after the task starts, without waiting for it. The
			// result toast and the preference write happen later in onPostExecute.
			finish();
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
}
