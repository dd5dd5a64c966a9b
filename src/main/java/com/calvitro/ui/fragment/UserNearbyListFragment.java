/*
 * The filter and sort codes travel in the fragment arguments. They are passed unchanged, together
 * with each page number, to ComModel.getNearbyPeople when UserListFragment asks for data through
 * onLoadData.
 */
package com.calvitro.ui.fragment;

import android.content.Context;
import android.os.Bundle;

import com.calvitro.model.ComModel;

import java.util.List;

import org.json.JSONException;

/**
 * Nearby people, a page at a time: filter 1 all, 2 male, 3 female; sort 1 nearby, 2 active,
 * 3 new. Without arguments (NearybyUserActivity) it lists everyone, nearest first.
 */
public class UserNearbyListFragment extends UserListFragment {

	/**
	 * These defaults apply when the fragment is created without arguments.
	 */
	private int filter = 1;
	private int sort = 1;

	public static UserNearbyListFragment newInstance(int filter, int sort) {
		UserNearbyListFragment fragment = new UserNearbyListFragment();
		Bundle args = new Bundle();
		args.putInt("filter", filter);
		args.putInt("sort", sort);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// The default of 1 also covers a Bundle that lacks one of the two keys.
			filter = args.getInt("filter", 1);
			sort = args.getInt("sort", 1);
		}
	}

	@Override
	protected List onLoadData(Context context, Integer page) throws JSONException {
		return ComModel.getNearbyPeople(context, filter, sort, page);
	}
}
