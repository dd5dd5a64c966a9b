/*
 * Lists users who match a search by name, sex, age, province and city. newInstance stores the
 * criteria in the argument Bundle, and onCreate copies them into fields. onLoadData passes them,
 * with the page number, to ComModel.searchUserList each time the base list class loads a page.
 */
package com.calvitro.ui.fragment;

import android.content.Context;
import android.os.Bundle;

import com.calvitro.model.ComModel;

import java.util.List;

import org.json.JSONException;

public class SearchResultListFragment extends UserListFragment {
	private int sex;
	private int age;
	private String name;
	private String province;
	private String city;

	public static SearchResultListFragment newInstance(String name, int sex,
			int age, String province, String city) {
		SearchResultListFragment fragment = new SearchResultListFragment();
		Bundle arguments = new Bundle();
		arguments.putInt("sex", sex);
		arguments.putInt("age", age);
		arguments.putString("name", name);
		arguments.putString("province", province);
		arguments.putString("city", city);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The criteria are read here, so they are set before any page loads, including after the
		// fragment is recreated; getInt gives 0 for a missing key.
		sex = getArguments().getInt("sex");
		age = getArguments().getInt("age");
		name = getArguments().getString("name");
		province = getArguments().getString("province");
		city = getArguments().getString("city");
	}

	@Override
	protected List onLoadData(Context context, Integer page)
			throws JSONException {
		return ComModel.searchUserList(context, name, sex, age, province, city,
				page);
	}
}
