/*
 * Shows a user's status photos as an album. The activity requires a "user" Parcelable extra and
 * throws if it is missing. It puts the user's nickname plus a suffix in the action bar title and
 * hosts UserAblumsFragment in the content view. The fragment loads photos through
 * StatusModel.getStatusPhoto and keeps the most recently loaded list. A tap passes that list and
 * the tapped index to StatusPagerActivity.
 */
package com.calvitro.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.calvitro.entity.YStatus;
import com.calvitro.entity.YUser;
import com.calvitro.model.StatusModel;
import com.calvitro.ui.fragment.PhotoFragment;
import com.calvitro.ui.fragment.PhotoFragment.PhotoAdapter;
import com.calvitro.utils.ScreenManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class StatusAblumsActivity extends ChatBehaviorActivity {

	public static class UserAblumsFragment extends PhotoFragment {
		/**
		 * Each call to onLoadChildData overwrites this with the latest list, so it holds only the
		 * last load.
		 */
		private List statuses;
		private YUser user;

		public static UserAblumsFragment newInstance(YUser user) {
			UserAblumsFragment instance = new UserAblumsFragment();
			Bundle bundle = new Bundle();
			bundle.putParcelable("user", user);
			instance.setArguments(bundle);
			return instance;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// newInstance is the path that sets this argument; creating the fragment any other way
			// leaves getArguments() null here.
			user = getArguments().getParcelable("user");
		}

		@Override
		protected List onLoadChildData(Context context, Integer position)
				throws JSONException {
			statuses = StatusModel.getStatusPhoto(context, user, position);
			return statuses;
		}

		@Override
		public void onPhotoItemClick(int index) {
			PhotoAdapter adapter = (PhotoAdapter) getAdapter();
			adapter.getRealItem(index);

			Intent intent = new Intent(getActivity(), StatusPagerActivity.class);
			intent.putExtra("index", index);
			// The cast requires getStatusPhoto to return an ArrayList of YStatus, or a
			// ClassCastException is thrown.
			intent.putExtra("extra_statuses",
					(ArrayList<YStatus>) statuses);
			startActivity(intent);
		}

	}

	private YUser user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		user = getIntent().getParcelableExtra("user");
		if (user == null) {
			throw new RuntimeException("user is null");
		}

		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(android.R.id.content);
		if (fragment == null) {
			fm.beginTransaction()
					.replace(android.R.id.content,
							UserAblumsFragment.newInstance(user))
					.commitAllowingStateLoss();
		}

		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(user.getNickName() + "的相册");
		// Registers this activity with the ScreenManager singleton.
		ScreenManager.getScreenManager().pushActivity(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		FragmentManager fm = getSupportFragmentManager();
		// Runs on every resume, including the first, so each return to this screen rebuilds the
		// album with a fresh fragment.
		fm.beginTransaction()
				.replace(android.R.id.content,
						UserAblumsFragment.newInstance(user))
				.commitAllowingStateLoss();
	}
}
