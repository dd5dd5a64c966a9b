/*
 * Keeps the hobby character counter up to date. On each edit it reads the fragment's hobby field
 * length and writes it as "N/60" into the fragment's hobby counter label, matching the
 * 60-character limit the fragment checks on save.
 */
package com.calvitro.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;

class HobbyTextWatcher implements TextWatcher {

	final MyInfoFragment fragment;

	HobbyTextWatcher(MyInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		int count1 = fragment.hobbyView.getText().length();
		fragment.hobbyText.setText(new StringBuilder().append(count1).append("/60").toString());
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// onTextChanged runs after the edit is applied, so the count written here is the one that
		// stays shown. Example: typing a 13th character shows "13/60".
		int count1 = fragment.hobbyView.getText().length();
		fragment.hobbyText.setText(new StringBuilder().append(count1).append("/60").toString());

	}
}
