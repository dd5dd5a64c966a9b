/*
 * Hub screen of contact and message entries, where each tap launches a separate activity. The
 * three message entries open FriendsMessageActivity with the user received in this activity's
 * intent. The sync entry instead passes the user held in YCache, and the add entry passes no
 * extras. The action-bar home item behaves like the back key.
 */
package com.calvitro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.calvitro.R;
import com.calvitro.entity.YUser;
import com.calvitro.utils.YCache;

public class ContactMessageFragmentActivity extends ChatBehaviorActivity
		implements View.OnClickListener {

	private YUser user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_contact_message);
		findViewById(R.id.system_message).setOnClickListener(this);
		findViewById(R.id.new_friend_view).setOnClickListener(this);
		findViewById(R.id.group_view).setOnClickListener(this);
		findViewById(R.id.sync_contacts).setOnClickListener(this);
		findViewById(R.id.add_contact_view).setOnClickListener(this);
		// The user object is read once here and forwarded unchanged to each message screen; it
		// stays null if the caller sent no "user" extra.
		user = getIntent().getParcelableExtra("user");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only home is consumed; returning false for any other item leaves it to default menu
		// handling.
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

	@Override
	public void onClick(View v) {
		Intent intent ;
		// The three message entries open the same activity. extra_type selects the list as
		// FriendsMessageActivity reads it: 3 friends, 1 follows, 2 fans (the entries' labels).
		switch (v.getId()) {
		case R.id.system_message:
			intent = new Intent(this, FriendsMessageActivity.class);
			intent.putExtra("extra_type", 3);
			intent.putExtra("user", (Parcelable) user);
			startActivity(intent);
			break;
		case R.id.new_friend_view:
			intent = new Intent(this, FriendsMessageActivity.class);
			intent.putExtra("extra_type", 1);
			intent.putExtra("user", (Parcelable) user);
			startActivity(intent);
			break;
		case R.id.group_view:
			intent = new Intent(this, FriendsMessageActivity.class);
			intent.putExtra("extra_type", 2);
			intent.putExtra("user", (Parcelable) user);
			startActivity(intent);
			break;
		case R.id.sync_contacts:
			intent = new Intent(this, SyncContactsActivity.class);
			// Sync takes the cached user rather than the intent's user.
			intent.putExtra("user", (Parcelable) YCache.getCacheUser(this));
			startActivity(intent);
			break;
		case R.id.add_contact_view:
			intent = new Intent(this, AddFriendsFragmentActivity.class);
			startActivity(intent);
			break;
		}
	}
}
