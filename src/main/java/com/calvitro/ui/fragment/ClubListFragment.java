/*
 * Abstract base for pull-to-load club lists: it supplies loader id 2, a list without dividers and
 * a ClubListAdapter, and opens ClubListDetailActivity with the tapped Club.
 */
package com.calvitro.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import com.calvitro.app.ArrayAdapterCompat;
import com.calvitro.app.SPullLoadListFragmentCompat;
import com.calvitro.ui.activity.ClubListDetailActivity;

public abstract class ClubListFragment extends SPullLoadListFragmentCompat {

	@Override
	protected int getLoaderId() {
		return 2;
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getListView().setDividerHeight(0);
		
	}

	@Override
	protected ArrayAdapterCompat onCreateListAdapter() {

		return new ClubListAdapter(getActivity());
		
	}
	
	/** A tap on a club row opens the club. */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// List positions include header rows, so subtracting them gives the adapter index; with
		// one header, a tap at position 3 opens item 2.
		position -= getListView().getHeaderViewsCount();
		// Taps past the adapter's items, such as on a footer, start nothing.
		if (position < getAdapter().getCount()) {
			Intent intent = new Intent(getActivity(), ClubListDetailActivity.class);
			// The item must be Parcelable to travel as the "club" extra.
			intent.putExtra("club", (Parcelable) getAdapter().getItem(position));
			startActivity(intent);
		}
	}
}
