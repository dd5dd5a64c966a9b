/*
 * Lists the age choices from the ages string array and hands each tap to the host activity through
 * Callback, with the tapped label and a one-based id.
 */
package com.calvitro.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.calvitro.R;
import com.calvitro.app.SListFragment;

import java.util.Arrays;

public class AgeListFragment extends SListFragment {

	private LocationListAdapter adapter;
	private String[]            ages;

	/**
	 * The host activity must implement this, because onAttach casts it and throws
	 * ClassCastException otherwise.
	 */
	public static interface Callback {
		public void onItemClick(Fragment fragment, View view, int position, int id, String item);
	}

	private Callback callback;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The same array feeds the adapter, so ages[position] is the label shown in the tapped
		// row.
		ages = getResources().getStringArray(R.array.ages);
		adapter = new LocationListAdapter(getActivity());
		adapter.setData(Arrays.asList(ages));
		setListAdapter(adapter);
	}

	@Override
	protected void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// The id is position + 1, so the first row gives 1 and the third gives 3; the list view's
		// own id argument is not passed on.
		callback.onItemClick(this, view, position, position + 1, ages[position]);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		callback = (Callback) activity;
	}
}
