/*
 * Lets the user choose a province and city from two spinners, starting from the ids saved in
 * preferences, while a background loader asks for the device's location. Both spinner lists put an
 * "all" entry at index 0, so a spinner position is used directly as the province or city id, and 0
 * means nothing chosen. The loader's result overwrites the ids only while the user has not picked
 * a real city, which is tracked by isHandler. Saving stores the pair through YCache and returns it
 * to the caller as result extras.
 */
package com.calvitro.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.calvitro.R;
import com.calvitro.app.ArrayAdapterCompat;
import com.calvitro.model.ComModel;
import com.calvitro.service.BaiduLocationService;
import com.calvitro.utils.TypeUtils;
import com.calvitro.utils.YCache;
import com.calvitro.widget.SToast;

import java.util.Arrays;

public class SettingChangeCityActivity extends ChatBehaviorActivity implements
		LoaderCallbacks<Bundle>, OnItemSelectedListener {

	private Spinner proSpinner;
	private Spinner citySpinner;

	private ArrayAdapterCompat adapter;
	private TextView cityNowView;
	private TextView cityLocationView;
	private int provinceId;
	private int cityId;
	private View progress;
	/**
	 * True once the user has picked a city other than the "all" entry; while true, a finished
	 * location lookup may not replace the chosen ids.
	 */
	private boolean isHandler = false;
	/**
	 * Lets the first city-selection callback pass without touching the progress view; it is also
	 * set when the location load ends.
	 */
	private boolean isLoaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The location service is started before the loader is created, which happens at the end
		// of this method.
		startService(new Intent(this, BaiduLocationService.class));
		setContentView(R.layout.activity_setting_change_city);

		SharedPreferences sharedPreferences = getSharedPreferences(
				"zensalor_prefence", MODE_PRIVATE);
		provinceId = sharedPreferences.getInt("zensalor_province_id", 0);
		cityId = sharedPreferences.getInt("zensalor_city_id", 0);
		cityNowView = (TextView) findViewById(R.id.setting_city_now_view);
		String cityText = TypeUtils.city(this, provinceId, cityId);
		cityNowView.setText(TextUtils.isEmpty(cityText) ? getString(R.string.setting_text_all)
				: cityText);
		cityLocationView = (TextView) findViewById(R.id.setting_city_location_view);
		proSpinner = (Spinner) findViewById(R.id.setting_change_city_pro);
		String[] array = getResources().getStringArray(R.array.array_province);
		String[] data = new String[array.length + 1];
		data[0] = getString(R.string.setting_text_all);
		System.arraycopy(array, 0, data, 1, array.length);
		ArrayAdapter<String> proAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, data);
		proAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		proSpinner.setAdapter(proAdapter);
		// The position equals the saved id because of the "all" entry at index 0; for example, id
		// 3 selects the third name in array_province.
		proSpinner.setSelection(provinceId);
		citySpinner = (Spinner) findViewById(R.id.setting_change_city_city);
		adapter = new ArrayAdapterCompat(this,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The city list is filled for the saved province before the adapter is attached and cityId
		// is selected, so the saved city index points into the right list.
		setCity(provinceId);
		citySpinner.setAdapter(adapter);
		citySpinner.setSelection(cityId);
		proSpinner.setOnItemSelectedListener(this);
		citySpinner.setOnItemSelectedListener(this);
		progress = findViewById(R.id.progress);
		getSupportLoaderManager().initLoader(1, null, this);
	}

	@Override
	public Loader<Bundle> onCreateLoader(int arg0, Bundle arg1) {
		Loader<Bundle> loader = new AsyncTaskLoader<Bundle>(this) {

			@Override
			public Bundle loadInBackground() {
				Bundle bundle = null;
				try {
					bundle = ComModel.locate(getContext());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return bundle;
			}

			@Override
			protected void onStartLoading() {
				super.onStartLoading();
				// Without forceLoad an AsyncTaskLoader delivers nothing on start, so each start
				// triggers a fresh location lookup.
				forceLoad();
			}

		};
		return loader;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.mime_setting_chat, menu);
		return true;
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Both spinners share this listener, and the view id tells them apart.
		switch (arg0.getId()) {
		case R.id.setting_change_city_pro:
			setCity(position);
			provinceId = position;
			// Choosing "all" clears isHandler, so a later location result is applied again.
			if (position == 0) {
				isHandler = false;
			}
			break;
		case R.id.setting_change_city_city:
			cityLocationView.setText((CharSequence) adapter.getItem(position));
			cityId = position;
			// A non-zero city hides the progress view; choosing "all" shows it while the location
			// lookup is still awaited.
			isHandler = position != 0;
			if(!isLoaded){
				isLoaded = true;
				break;
			}
			progress.setVisibility(isHandler ? View.GONE : View.VISIBLE);
			break;
		}
	}

	@Override
	public void onLoadFinished(Loader<Bundle> arg0, Bundle arg1) {
		// A null bundle (the lookup threw) or a user-chosen city leaves the ids alone. Either way
		// the progress view is hidden. Only the fields and the location text change here, not the
		// spinners.
		if (!isHandler && arg1 != null) {
			provinceId = arg1.getInt("province_id");
			cityId = arg1.getInt("city_id");
			cityLocationView.setText(arg1.getString("city"));
		}
		progress.setVisibility(View.GONE);
		isLoaded = true;
	}

	@Override
	public void onLoaderReset(Loader<Bundle> arg0) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		switch (arg0.getId()) {
		case R.id.setting_change_city_pro:
			citySpinner.setEnabled(false);
			break;
		case R.id.setting_change_city_city:
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		switch (item.getItemId()) {
		case R.id.mitem_setting_save:
			// A 0 in either id is the "all" entry, so the save is refused with a toast and the
			// activity stays open.
			if (provinceId == 0 || cityId == 0) {
				SToast.makeText(this, R.string.setting_no_city, Toast.LENGTH_SHORT).show();
				return flag;
			}
			YCache.setLocalCity(this, provinceId, cityId);
			Intent intent = new Intent();
			intent.putExtra("extra_province_id", provinceId);
			intent.putExtra("extra_city_id", cityId);
			SToast.makeText(this, "设置成功！", Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK, intent);
			finish();
			break;
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			flag = false;
			break;
		}
		return flag;
	}

	public void setCity(int position) {
		// The helper gives the string-array resource for the province's cities, or -1 when there
		// is none. In that case the city list is emptied and the spinner disabled.
		int tempRes = TypeUtils.citys(this, position);
		if (tempRes != -1) {
			String[] array = getResources().getStringArray(tempRes);
			String[] data = new String[array.length + 1];
			data[0] = getString(R.string.setting_text_all);
			System.arraycopy(array, 0, data, 1, array.length);
			adapter.setData(Arrays.asList(data));
			citySpinner.setEnabled(true);
		} else {
			adapter.setData(null);
			citySpinner.setEnabled(false);
		}
	}

}
