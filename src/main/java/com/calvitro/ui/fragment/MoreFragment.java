/*
 * Inflates the fragment_more layout and, from inside onCreateView, starts SettingActivity, so each
 * time this fragment builds its view the settings screen opens above it.
 */
package com.calvitro.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.calvitro.R;
import com.calvitro.ui.activity.SettingActivity;

/**
 * 更多
 */
public class MoreFragment extends SherlockFragment {
	
	public static Fragment newInstance() {
        Fragment f = new MoreFragment();
        return f;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_more, container, false);
		Intent intent =new Intent(getActivity(),SettingActivity.class);
		// Runs on every onCreateView call, not only the first.
		startActivity(intent);
		return view;
	}
}
