/*
 * Shows the account settings layout and handles the action bar's home button as a back press.
 */
package com.calvitro.ui.activity;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.calvitro.R;

public class MoreAccountActivity extends ChatBehaviorActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_more_account);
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
