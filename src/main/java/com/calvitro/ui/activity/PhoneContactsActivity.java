package com.calvitro.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.calvitro.R;
import com.calvitro.ui.fragment.PhoneContactListFragment;
import com.calvitro.ui.fragment.SearchFragment;

/**
 * Hosts a search fragment and a phone contact list fragment. As a TextWatcher it passes each
 * finished text change to the list fragment's filter. The list fragment is added only when the
 * layout or a restore has not already provided one.
 */
public class PhoneContactsActivity extends SherlockFragmentActivity implements TextWatcher {
	private SearchFragment searchFragmnet;
	private FragmentManager fm;
	private PhoneContactListFragment listFragment;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Only the after-change callback acts; the other two are empty.
		listFragment.filter(s);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_contacts);

		fm = getSupportFragmentManager();
		searchFragmnet = (SearchFragment) fm.findFragmentById(R.id.search_fragment);
		listFragment = (PhoneContactListFragment) fm.findFragmentById(R.id.list_fragment);

		// On recreation the fragment manager restores the list fragment, so it is added only when
		// absent, avoiding a duplicate.
		if (listFragment == null) {
			listFragment = new PhoneContactListFragment();
			fm.beginTransaction().add(R.id.list_fragment, listFragment).commitAllowingStateLoss();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean handled = true;
		switch (menuItem.getItemId()) {
		// Home behaves like back; other items are reported as unhandled.
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}

}
