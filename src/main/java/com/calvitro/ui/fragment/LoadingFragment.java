/*
 * Displays only the fragment_loading layout; it holds no state and handles no input.
 */
package com.calvitro.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvitro.R;

public class LoadingFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated unattached; the fragment manager attaches it.
		View rootView = inflater
				.inflate(R.layout.fragment_loading, container, false);
		return rootView;
	}
}
