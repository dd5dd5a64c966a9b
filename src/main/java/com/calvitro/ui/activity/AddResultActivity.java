/*
 * Reads the search criteria from the intent extras, with sex and age defaulting to 0, and shows
 * them through a SearchResultListFragment placed in the content view.
 */
package com.calvitro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.view.MenuItem;
import com.calvitro.ui.fragment.SearchResultListFragment;

public class AddResultActivity extends ChatBehaviorActivity {

	private int sex,age;
	private String name="",province,city;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent=getIntent();
		sex=intent.getIntExtra("sex", 0);
		age=intent.getIntExtra("age", 0);
		// getStringExtra replaces the "" initial value, and gives null when the extra is missing.
		name=intent.getStringExtra("name");
		province=intent.getStringExtra("province");
		city=intent.getStringExtra("city");
		FragmentManager fm=getSupportFragmentManager();
		Fragment fragment=fm.findFragmentById(android.R.id.content);
		// The fragment is added only when the container has none, so a recreated activity keeps
		// the restored fragment instead of stacking a second one.
		if (fragment == null) {
			fragment = SearchResultListFragment.newInstance(name,sex,age,province,city);
			// commitAllowingStateLoss does not throw if the activity's state has already been
			// saved, but the transaction may then be lost.
			fm.beginTransaction().add(android.R.id.content, fragment)
					.commitAllowingStateLoss();
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return false;
		}
	}
}
