/*
 * Base activity for these screens: the action bar home item triggers a back press and returns
 * true, and any other item returns false so menu handling continues elsewhere.
 */
package com.calvitro.ui.activity;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

public abstract class ChatBehaviorActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int i = item.getItemId();
		if (i == android.R.id.home) {
			onBackPressed();
		} else {
			result = false;
		}
		return result;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
