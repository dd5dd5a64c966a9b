/*
 * Hosts SettingUserBlackListFragment directly in the content area and maps the action bar home
 * button to back navigation.
 */
package com.calvitro.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.view.MenuItem;
import com.calvitro.ui.fragment.SettingUserBlackListFragment;

public class SettingUserBlackListActivity extends ChatBehaviorActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fm =  getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(android.R.id.content);
		// After recreation the fragment manager already holds the restored fragment, so a new one
		// is added only when the content area is empty, which avoids two stacked copies.
		if(fragment == null) {
			Fragment settingUserBlackListFragment = SettingUserBlackListFragment.newInstance();  
			fm.beginTransaction().add(android.R.id.content, settingUserBlackListFragment).commitAllowingStateLoss();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch(item.getItemId()) {
		default:
			result = false;
			break;
		case android.R.id.home:
			this.onBackPressed();
			result = true;
			break;
		}
		return result;
	}
}
