/*
 * Shows the cities for a parent id as a plain list and reports taps to the host activity.
 * newInstance stores the id in the arguments. onActivityCreated reads it back and loads the names
 * through EntityFactory. onItemClick forwards the tapped name through Callback.
 */
package com.calvitro.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.calvitro.app.SListFragment;
import com.calvitro.entity.EntityFactory;

import java.util.Arrays;

public class CityListFragment extends SListFragment {

	private LocationListAdapter adapter;
	private Callback callback;
	private String[] citys;

	public static CityListFragment newInstance(int pid) {
		CityListFragment frag = new CityListFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("pid",pid);
		frag.setArguments(bundle);
		return frag;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Falls back to 0 if "pid" is missing.
		int pid = getArguments().getInt("pid",0);
		
		citys = EntityFactory.getCityArray(getActivity().getPackageName(),getResources(),pid);

		adapter = new LocationListAdapter(getActivity());
		adapter.setData(Arrays.asList(citys));

		setListAdapter(adapter);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement Callback, or this cast throws.
		callback = (Callback) activity;
	}

	@Override
	protected void onItemClick(AdapterView l, View v, int position, long id) {
		super.onItemClick(l, v, position, id);
		
		// Passes position+1 as the level, so the first row (position 0) reports level 1 with
		// citys[0].
		callback.onItemClick(this,v,position,position+1,citys[position]);
		
	}

	public interface Callback {
		void onItemClick(Fragment f, View v, int position, int level,String text);
		
	}

}
