/*
 * Keeps the self-introduction character counter up to date. On each edit it reads the fragment's
 * introduction field length and writes it as "N/60" into the fragment's introduction counter
 * label, matching the 60-character limit checked on save.
 */
package com.calvitro.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;

class IntroductionTextWatcher implements TextWatcher {

	final MyInfoFragment fragment;

	IntroductionTextWatcher(MyInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		int count1 = fragment.introduceView.getText().length();
		fragment.introductionText.setText(new StringBuilder().append(count1).append("/60").toString());
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// This runs after the edit is applied, so this count replaces the one set in
		// beforeTextChanged. Example: deleting from 40 characters to 39 leaves "39/60" shown.
		int count1 = fragment.introduceView.getText().length();
		fragment.introductionText.setText(new StringBuilder().append(count1).append("/60").toString());
	}
}
