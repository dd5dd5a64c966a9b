/*
 * Collects search criteria (name, sex, age band, province and city) and opens AddResultActivity
 * with them as extras. Sex comes from the radio group. The age band and the area come back from
 * SelectAgeActivity and SelectLocationActivity through onActivityResult, which turns the returned
 * age label into a numeric code.
 */
package com.calvitro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.actionbarsherlock.view.MenuItem;
import com.calvitro.R;

public class AddFriendsFragmentActivity extends ChatBehaviorActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	/*
	 * 按性别 年龄 搜索
	 */
	private int sex,age;
	private String Name;
	/**
	 * REQUESTCODE is used only for the area picker. REQUESTCODE_AGE is used both for the age
	 * picker and for the result screen.
	 */
	private final static int REQUESTCODE = 1;
	private final static int REQUESTCODE_AGE = 2;
	private Button ageBtn, areaBtn, submitBtn;
	private String provinceName="",cityName="";
	private EditText searchName;
	/**
	 * This holds the age label as returned by the picker and shown on the button, not the numeric
	 * code sent in the search.
	 */
	private String ageArray="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_add_friends);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ageBtn = (Button) findViewById(R.id.search_age);
		ageBtn.setOnClickListener(this);
		areaBtn = (Button) findViewById(R.id.search_area);
		areaBtn.setOnClickListener(this);
		submitBtn = (Button) findViewById(R.id.search_submit);
		submitBtn.setOnClickListener(this);
		
		
		RadioGroup sexview = (RadioGroup) findViewById(R.id.sex);
		sexview.setOnCheckedChangeListener(this);
		searchName=(EditText) findViewById(R.id.search_name);
		// sex is seeded with the male code before any change, so it has a value even if the group
		// is never touched.
		onCheckedChanged(null, R.id.sex_boy);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return false;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The search takes the app's gender codes (1 male, 2 female); 0, as the keyword searches
		// send it, leaves the sex open.
		switch (checkedId) {
		case R.id.sex_boy:
			sex=1;
			break;
		case R.id.sex_girl:
			sex=2;
			break;
		case R.id.sex_secret:
			sex=0;
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		// The name is read again on every click, so the text present when submit is pressed is
		// what gets sent.
		Name=searchName.getText().toString().trim();
		switch (v.getId()) {
		case R.id.search_age:
			startActivityForResult(new Intent(this, SelectAgeActivity.class),
					REQUESTCODE_AGE);
			break;
		case R.id.search_area:
			startActivityForResult(
					new Intent(this, SelectLocationActivity.class), REQUESTCODE);
			break;
		case R.id.search_submit:
			Intent intent=new Intent(this,AddResultActivity.class);
			intent.putExtra("sex", sex);
			intent.putExtra("age", age);
			intent.putExtra("name", Name);
			intent.putExtra("province", provinceName);
			intent.putExtra("city", cityName);
			// Because the result screen shares REQUESTCODE_AGE, any data it returns with RESULT_OK
			// goes through the age mapping below.
			startActivityForResult(intent, REQUESTCODE_AGE);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With no data the method returns at once, so a picker closed without data keeps the
		// previous area or age.
		if (data==null) {
			return ;
		}
		switch (requestCode) {
		case REQUESTCODE:
			if (resultCode == RESULT_OK) {
			provinceName = data.getStringExtra("province");
			cityName = data.getStringExtra("city");
			areaBtn.setText(provinceName+cityName);
			}
			break;
		case REQUESTCODE_AGE:
			// The returned label is matched against this array: entry 0 gives age 1, and so on up
			// to entry 3, which gives 4. A null label gives 0, and a label matching none of them
			// leaves age unchanged.
			String[] resultTitles=getResources().getStringArray(R.array.auto_search_result_array);
			if (resultCode == RESULT_OK) {
			ageArray= data.getStringExtra("extra_age");
			ageBtn.setText(ageArray);
			if (ageArray!=null) {
				if (resultTitles[0].equals(ageArray)) {
					age=1;
				}else if (resultTitles[1].equals(ageArray)) {
					age=2;
				}else if (resultTitles[2].equals(ageArray)) {
					age=3;
				}else if (resultTitles[3].equals(ageArray)) {
					age=4;
				}
			}else {
				age=0;
			}
		}
			break;

		default:
			break;
		}
	}
}
