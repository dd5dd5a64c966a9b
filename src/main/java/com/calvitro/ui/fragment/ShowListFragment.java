/*
 * Fixes the adapter and the loader id for status list fragments, leaving the loading of data to
 * subclasses such as ShowDataFragment.
 */
package com.calvitro.ui.fragment;

import com.calvitro.app.ArrayAdapterCompat;
import com.calvitro.app.SPullLoadListFragment;

public abstract class ShowListFragment extends SPullLoadListFragment {

	@Override
	protected ArrayAdapterCompat onCreateListAdapter() {
		return new ShowAdapter(getActivity());
	}

	@Override
	protected int getLoaderId() {
		return 16;
	}

}
