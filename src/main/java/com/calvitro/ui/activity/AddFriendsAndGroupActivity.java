/*
 * One search box serves two modes, looking up a user by account number or a group by group number;
 * the two tab buttons switch modes. The mode is never stored as a flag: it is read back from
 * whether sync or red2 is visible. On commit the text goes to selectUser or selectGroup, each a
 * background SAsyncTask that opens the first match in UserActivity or GroupDetailActivity, or
 * shows a toast when nothing is found. The sync button opens SyncContactsActivity with the user
 * received in the "user" extra.
 */
package com.calvitro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calvitro.R;
import com.calvitro.app.SAsyncTask;
import com.calvitro.entity.Group;
import com.calvitro.entity.YUser;
import com.calvitro.model.ComModel;
import com.calvitro.model.GroupModel;
import com.calvitro.ui.activity.user.UserActivity;
import com.calvitro.widget.SToast;

import java.util.List;

import org.json.JSONException;

/**
 * 添加好友&搜索群组
 */
public class AddFriendsAndGroupActivity extends ChatBehaviorActivity implements
		View.OnClickListener {

	private Button addFriends, addGroup, commit, sync, createGroup;
	private EditText search;
	private TextView red1, red2;
	/**
	 * commit stores the query here before a task starts, and both background searches read it.
	 */
	String text;
	private YUser user;

	private void selectGroup(View v) {
		new SAsyncTask<Void, Void, List>(this, v, R.string.tips_loading) {
			@Override
			protected List doInBackground(FragmentActivity activity,
					Void... params) throws JSONException {
				// The search text goes to GroupModel.searchGroups along with the fixed value 1.
				return GroupModel.searchGroups(activity, text, 1);
			}

			@Override
			protected void onPostExecute(FragmentActivity activity,
					List groups) {
				super.onPostExecute(activity, groups);
				if (!groups.isEmpty()) {
					// Only the first returned group is used; any further matches are ignored.
					Group group = (Group) groups.get(0);
					Intent intent = new Intent(activity,
							GroupDetailActivity.class);
					intent.putExtra("group", group);
					startActivity(intent);
				} else {
					SToast.makeText(activity, "您输入的群组号码有误，请重新输入！",
							Toast.LENGTH_SHORT).show();
				}

			}
		}.execute((Void) null);
	}

	private void selectUser(View v) {

		new SAsyncTask<Void, Void, List>(this, v, R.string.tips_loading) {
			@Override
			protected List doInBackground(FragmentActivity activity,
					Void... params) throws JSONException {
				// Only the search text varies; every other argument is a fixed zero, null or 1.
				return ComModel.searchUserList(activity, text,
						0, 0, null, null,
						1);
			}

			@Override
			protected void onPostExecute(FragmentActivity activity, List data) {
				super.onPostExecute(activity, data);
				if (!data.isEmpty()) {
					Intent intent = new Intent(activity, UserActivity.class);
					intent.putExtra("user",
							(Parcelable) data.get(0));
					startActivity(intent);
				} else {
					SToast.makeText(activity, "你输入的夜讯号有误，请重新输入！",
							Toast.LENGTH_SHORT).show();
				}
			}

		}.execute((Void) null);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_friends:
			search.setText("");
			search.setHint("请输入夜讯号");
			sync.setVisibility(View.VISIBLE);
			createGroup.setVisibility(View.GONE);
			addFriends.setSelected(true);
			addGroup.setSelected(false);
			// red1 and red2 mark the active tab, and red2's visibility also decides later whether
			// commit searches for groups.
			red1.setVisibility(View.VISIBLE);
			red2.setVisibility(View.GONE);
			break;
		case R.id.add_group:
			search.setText("");
			search.setHint("请输入群组号码");
			sync.setVisibility(View.GONE);
			createGroup.setVisibility(View.GONE);
			addFriends.setSelected(false);
			addGroup.setSelected(true);
			red1.setVisibility(View.GONE);
			red2.setVisibility(View.VISIBLE);
			break;

		case R.id.commit:
			text = search.getText().toString();
			if (TextUtils.isEmpty(text)) {
				SToast.makeText(this, "请输入查询条件！", Toast.LENGTH_SHORT).show();
				return;
			}
			// The two checks are independent: friends mode shows sync and group mode shows red2.
			// If both were visible, both searches would run.
			if (sync.getVisibility() == View.VISIBLE) {
				selectUser(v);
			}
			if (red2.getVisibility() == View.VISIBLE) {
				selectGroup(v);
			}
			break;
		case R.id.sync:
			Intent intent = new Intent(this, SyncContactsActivity.class);
			// This forwards the same user object that onCreate read from the intent.
			intent.putExtra("user", (Parcelable) user);
			startActivity(intent);
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addfriends_menu);
		addFriends = (Button) findViewById(R.id.add_friends);
		addGroup = (Button) findViewById(R.id.add_group);
		commit = (Button) findViewById(R.id.commit);
		sync = (Button) findViewById(R.id.sync);
		createGroup = (Button) findViewById(R.id.create_group);
		search = (EditText) findViewById(R.id.add_friends_search);

		addFriends.setOnClickListener(this);
		addGroup.setOnClickListener(this);
		commit.setOnClickListener(this);
		createGroup.setOnClickListener(this);
		sync.setOnClickListener(this);
		red1 = (TextView) findViewById(R.id.red01);
		red2 = (TextView) findViewById(R.id.red02);
		user = getIntent().getParcelableExtra("user");
		// The screen starts in friends mode by visibility and selection. The hint and the red
		// markers are left as the layout defines them until a tab is clicked.
		sync.setVisibility(View.VISIBLE);
		createGroup.setVisibility(View.GONE);
		addFriends.setSelected(true);
		addGroup.setSelected(false);
	}

}
