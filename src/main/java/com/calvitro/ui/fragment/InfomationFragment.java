/*
 * Menu-style screen that inflates the info layout and routes taps on its group, favorites, notice,
 * update and setting entries to this fragment's onClick.
 */
package com.calvitro.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.calvitro.R;

public class InfomationFragment extends SherlockFragment implements View.OnClickListener{

	Fragment contentFragment = null;

	/**
	 * Factory that returns a fresh instance with no arguments.
	 */
	public static Fragment newInstance() {
		return new InfomationFragment();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.info, container, false);
		rootView.findViewById(R.id.tv_info_group).setOnClickListener(this);
		rootView.findViewById(R.id.tv_info_favorites).setOnClickListener(this);
		rootView.findViewById(R.id.tv_info_notice).setOnClickListener(this);
		rootView.findViewById(R.id.tv_info_update).setOnClickListener(this);
		rootView.findViewById(R.id.tv_info_setting).setOnClickListener(this);
		return rootView;
	}
}
