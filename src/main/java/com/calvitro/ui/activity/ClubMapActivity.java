/*
 * Shows a club's location by putting UserLocationMapActivity.LocationFragment, given the club's
 * coordinates and address, into the content area, titled with the club's name.
 */
package com.calvitro.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.calvitro.entity.Club;

/**
 * Shows where a club is: its point on a map with the address over the marker. Needs the Club in
 * the "club" extra.
 */
public class ClubMapActivity extends ChatBehaviorActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Club club = getIntent().getParcelableExtra("club");
		if (club == null) {
			throw new RuntimeException("club is null");
		}
		getSupportActionBar().setTitle(club.getName());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		FragmentManager fm = getSupportFragmentManager();
		// Only an empty container gets the map, so a recreation keeps the restored fragment
		// instead of stacking a second one.
		if (fm.findFragmentById(android.R.id.content) == null) {
			fm.beginTransaction()
					.add(android.R.id.content, UserLocationMapActivity.LocationFragment.newInstance(
							club.getLatitude(), club.getLongitude(), club.getAddress()))
					.commitAllowingStateLoss();
		}
	}
}
