/*
 * Fills the content area with a PhotoFragment subclass that pages through StatusModel.getClubShow
 * for the club. Each loaded page is appended to a shared list. A tap sends a copy of that list,
 * with the tapped index, to StatusPagerActivity, so the pager can move across every photo loaded
 * so far.
 */
package com.calvitro.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.calvitro.R;
import com.calvitro.entity.Club;
import com.calvitro.model.StatusModel;
import com.calvitro.ui.fragment.PhotoFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The club's show: the photos people posted at the club, three a row. A tap opens the pager on
 * that photo (with the club, so the pager shows no comment box). Needs the Club in "club".
 */
public class ClubShowActivity extends ChatBehaviorActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Club club = getIntent().getParcelableExtra("club");
		if (club == null) {
			throw new RuntimeException("club is null");
		}
		getSupportActionBar().setTitle(getString(R.string.club_show_title, club.getName()));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		FragmentManager fm = getSupportFragmentManager();
		if (fm.findFragmentById(android.R.id.content) == null) {
			fm.beginTransaction()
					.replace(android.R.id.content, ClubShowFragment.newInstance(club))
					.commitAllowingStateLoss();
		}
	}

	public static class ClubShowFragment extends PhotoFragment {

		private Club club;
		/**
		 * Every photo loaded so far, in the order of the grid.
		 */
		private final ArrayList statuses = new ArrayList();

		public static ClubShowFragment newInstance(Club club) {
			ClubShowFragment fragment = new ClubShowFragment();
			Bundle args = new Bundle();
			args.putParcelable("club", club);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			club = getArguments().getParcelable("club");
		}

		@Override
		protected List onLoadChildData(Context context, Integer page) throws JSONException {
			List result = StatusModel.getClubShow(context, club.getClubId(), page);
			// Loads run off the main thread while taps read the list on it, hence the lock on both
			// sides.
			synchronized (statuses) {
				// Page 1 means a fresh load, so the old photos are dropped first; with 12 photos a
				// page, pages 1 and 2 leave 24 entries.
				if (page == 1) {
					statuses.clear();
				}
				statuses.addAll(result);
			}
			return result;
		}

		@Override
		public void onPhotoItemClick(int position) {
			Intent intent = new Intent(getActivity(), StatusPagerActivity.class);
			intent.putExtra("index", position);
			synchronized (statuses) {
				// A copy, so a load that lands while the pager starts can't change what it
				// receives; position 15 in a 24-photo grid opens the pager on the sixteenth photo.
				intent.putExtra("extra_statuses", new ArrayList(statuses));
			}
			intent.putExtra("club", club);
			startActivity(intent);
		}
	}
}
