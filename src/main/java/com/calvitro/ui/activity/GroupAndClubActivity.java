/*
 * Shows a paged club list from which the user picks one club and hands it back to the caller as
 * the activity result. onCreate adds the list fragment only when the content container is empty,
 * so a recreated activity keeps its restored fragment instead of stacking a second one. The
 * fragment loads each page through ClubModel, and a tap on a club row sets RESULT_OK with the club
 * under the "club" extra and finishes the activity.
 */
package com.calvitro.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.calvitro.entity.Club;
import com.calvitro.model.ClubModel;
import com.calvitro.ui.fragment.ClubListFragment;

import java.util.List;

import org.json.JSONException;

public class GroupAndClubActivity extends ChatBehaviorActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(android.R.id.content);
		if (fragment == null) {
			fragment = ClubNearbyListFragment.newInstance();
			fm.beginTransaction().replace(android.R.id.content, fragment)
					.commitAllowingStateLoss();
		}
	}

	public static class ClubNearbyListFragment extends ClubListFragment {

		/**
		 * Creates the fragment with an empty argument bundle, so setArguments has already been
		 * called before the fragment is attached.
		 */
		public static ClubNearbyListFragment newInstance() {
			ClubNearbyListFragment fragment = new ClubNearbyListFragment();
			Bundle arg = new Bundle();
			fragment.setArguments(arg);
			return fragment;
		}

		@Override
		protected List onLoadData(final Context context, final Integer page)
				throws JSONException {
			// Fetches the requested page; the 0 and 1 arguments are the same for every page, and
			// only page changes.
			final List dataSource = ClubModel.getClubs(context, 0, 1, page);
			return dataSource;
		}

		@Override
		public View onCreateView(final LayoutInflater inflater,
				final ViewGroup container, final Bundle savedInstanceState) {
			// Sets the action bar title each time the view is created, then lets the base class
			// build the list view.
			getSherlockActivity().getSupportActionBar().setTitle("请选择夜店");
			return super.onCreateView(inflater, container, savedInstanceState);
		}

		@Override
		public void onItemClick(final AdapterView parent, final View view,
				final int position, final long id) {
			// The click position includes list header rows. For example, with one header, position
			// 3 is adapter item 2. A club row only returns its club.
			int pos = position - getListView().getHeaderViewsCount();
			// Any pos equal to or past the adapter count is not a club row; with 10 clubs, pos 10
			// goes to the base class.
			if (pos < getAdapter().getCount()) {
				final Club club = (Club) getAdapter().getItem(pos);
				final Intent intent = new Intent();
				intent.putExtra("club", club);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			} else {
				// the footer: the base class loads the next page (on a club row it would open the club)
				super.onItemClick(parent, view, position, id);
			}
		}
	}
}
