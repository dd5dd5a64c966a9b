/*
 * Hosts a ClubListFragment subclass that loads the clubs a given user follows through
 * ClubModel.getClubFavor. The activity checks the user extra and titles itself with the nickname.
 * It passes the user to the fragment in its arguments, where the fragment's onCreate reads it
 * back.
 */
package com.calvitro.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.calvitro.R;
import com.calvitro.entity.YUser;
import com.calvitro.model.ClubModel;
import com.calvitro.ui.fragment.ClubListFragment;

import java.util.List;

import org.json.JSONException;

/**
 * The clubs a user follows; a tap opens the club. Needs the YUser in "user".
 */
public class ClubFavorActivity extends ChatBehaviorActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YUser user = getIntent().getParcelableExtra("user");
		// Opening the screen without a user fails at once, rather than later in the fragment.
		if (user == null) {
			throw new RuntimeException("user is null");
		}
		getSupportActionBar().setTitle(getString(R.string.club_favor_title, user.getNickName()));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		FragmentManager fm = getSupportFragmentManager();
		// After a recreation the fragment manager has already restored the list, so only an empty
		// container gets a new one.
		if (fm.findFragmentById(android.R.id.content) == null) {
			fm.beginTransaction()
					.replace(android.R.id.content, ClubFavorListFragment.newInstance(user))
					.commitAllowingStateLoss();
		}
	}

	public static class ClubFavorListFragment extends ClubListFragment {

		private YUser user;

		public static ClubFavorListFragment newInstance(YUser user) {
			ClubFavorListFragment fragment = new ClubFavorListFragment();
			Bundle args = new Bundle();
			args.putParcelable("user", user);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Read from the arguments, so it survives the fragment being recreated.
			user = getArguments().getParcelable("user");
		}

		@Override
		protected List onLoadData(Context context, Integer page) throws JSONException {
			// The server answers the whole list at once: there is no second page.
			return page == 1 ? ClubModel.getClubFavor(context, user.getUid()) : null;
		}
	}
}
