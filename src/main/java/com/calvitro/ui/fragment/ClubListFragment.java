package com.calvitro.ui.fragment;

import android.os.Bundle;

import com.calvitro.app.ArrayAdapterCompat;
import com.calvitro.app.SPullLoadListFragmentCompat;

public abstract class ClubListFragment extends SPullLoadListFragmentCompat {

	@Override
	protected int getLoaderId() {
		// This loader id must not clash with other loaders under the same LoaderManager.
		return 2;
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Zero height removes the list's own dividers between club rows.
		getListView().setDividerHeight(0);
		
	}

	@Override
	protected ArrayAdapterCompat onCreateListAdapter() {

		return new ClubListAdapter(getActivity());
		
	}
	
}
