/*
 * The province list is added into android.R.id.content. A province click remembers that province's
 * id and name, then replaces the list with its CityListFragment on the back stack. A city click
 * returns both picks. provinceId and province are the only state carried between the two steps, so
 * they are saved and restored across re-creation.
 */
package com.calvitro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.calvitro.R;
import com.calvitro.ui.fragment.CityListFragment;
import com.calvitro.ui.fragment.ProvinceListFragment;

/**
 * Picks a place in two steps, a province and then one of its cities. The result carries
 * "extra_province_id" and "extra_city_id" (1-based positions, as TypeUtils.city reads them) and
 * the names in "province" and "city". Back on the city list returns to the provinces.
 */
public class SelectLocationActivity extends ChatBehaviorActivity implements
		ProvinceListFragment.Callback, CityListFragment.Callback {

	private int provinceId;
	private String province;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(R.string.select_location_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// This restore matters when the screen is re-created on the city step. Without it the
		// result would carry province id 0 and a null province name.
		if (savedInstanceState != null) {
			provinceId = savedInstanceState.getInt("extra_province_id");
			province = savedInstanceState.getString("province");
		}
		FragmentManager fm = getSupportFragmentManager();
		// As in the other pickers, the province list is added only on first creation; a restored
		// one is kept.
		if (fm.findFragmentById(android.R.id.content) == null) {
			fm.beginTransaction().add(android.R.id.content, new ProvinceListFragment())
					.commitAllowingStateLoss();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("extra_province_id", provinceId);
		outState.putString("province", province);
	}

	/**
	 * Both lists report here with the same shape: the province list opens that province's cities,
	 * the city list ends the pick.
	 */
	@Override
	public void onItemClick(Fragment fragment, View view, int position, int id, String text) {
		if (fragment instanceof ProvinceListFragment) {
			provinceId = id;
			province = text;
			// The city list is built from the province's list position, while the result records
			// the id the province list reported; the two are separate values.
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, CityListFragment.newInstance(position))
					.addToBackStack(null).commitAllowingStateLoss();
		} else {
			// A city click can only come after a province click, either in this instance or in a
			// saved state, so provinceId and province are already filled.
			Intent data = new Intent();
			data.putExtra("extra_province_id", provinceId);
			data.putExtra("extra_city_id", id);
			data.putExtra("province", province);
			data.putExtra("city", text);
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
