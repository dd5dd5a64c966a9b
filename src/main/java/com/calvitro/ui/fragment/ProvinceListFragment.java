/*
 * Lists province names from a string resource and reports the tapped entry, with a derived id, to
 * the host activity, which must implement Callback.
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

public class ProvinceListFragment extends SListFragment {

	private Callback callback;
	private String[] provinces;
	private LocationListAdapter adapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The order of this array fixes the ids passed on click.
		provinces = getResources().getStringArray(R.array.provinces);

		adapter = new LocationListAdapter(getActivity());
		adapter.setData(Arrays.asList(provinces));
		setListAdapter(adapter);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement Callback, or this cast throws ClassCastException.
		callback = (Callback) activity;
	}

	@Override
	protected void onItemClick(AdapterView parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// provinceId is the position plus one, so the first province in the array gets id 1. The
		// name comes from the same array the adapter shows.
		callback.onItemClick(this, view, position, position + 1,
				provinces[position]);
	}

	public interface Callback {

		void onItemClick(Fragment fragment, View view, int position,
				int provinceId, String province);

	}
}
