/*
 * Hosts an AgeListFragment directly in android.R.id.content and serves as its Callback. The first
 * item click returns RESULT_OK with that item's text and closes the screen.
 */
package com.calvitro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.calvitro.R;
import com.calvitro.ui.fragment.AgeListFragment;

/**
 * Picks an age range from the ages list; the result carries the picked text in "extra_age".
 */
public class SelectAgeActivity extends ChatBehaviorActivity implements
		AgeListFragment.Callback {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(R.string.select_age_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		FragmentManager fm = getSupportFragmentManager();
		// After re-creation the fragment manager has already restored the list, so it is added
		// only when none is there. Otherwise a second list would stack on top of the first.
		if (fm.findFragmentById(android.R.id.content) == null) {
			fm.beginTransaction().add(android.R.id.content, new AgeListFragment())
					.commitAllowingStateLoss();
		}
	}

	@Override
	public void onItemClick(Fragment fragment, View view, int position, int id, String item) {
		Intent data = new Intent();
		data.putExtra("extra_age", item);
		setResult(RESULT_OK, data);
		finish();
	}
}
