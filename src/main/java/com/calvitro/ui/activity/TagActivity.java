/*
 * Lets the user pick tag codes from six categories and returns them to the caller. Choosing a
 * radio button loads that category's code array into tempTags, fills the grid with labels from
 * TypeUtils.tags in the same order, and re-checks codes already chosen. A grid click toggles the
 * code in tags and updates the summary text. The sure menu item returns every chosen code as an
 * int array under "extra_type" with RESULT_OK. Selections persist across category switches because
 * tags is never reset.
 */
package com.calvitro.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.calvitro.R;
import com.calvitro.utils.TypeUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

public class TagActivity extends SherlockFragmentActivity implements
		AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
	private TextView tagsView;
	private RadioGroup radioGroupView;
	private GridView tagsOptionView;
	/**
	 * Holds the chosen codes as Integer objects in click order, across all categories.
	 */
	private List tags = new ArrayList();
	/**
	 * Codes of the category now shown, index-aligned with the grid items; written only by
	 * onCheckedChanged.
	 */
	private int tempTags[];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tags);
		tagsView = (TextView) findViewById(R.id.tv_tags);
		tagsView.setMovementMethod(ScrollingMovementMethod.getInstance());
		tagsOptionView = (GridView) findViewById(R.id.tags_content);
		radioGroupView = (RadioGroup) findViewById(R.id.rg_tags);
		radioGroupView.setOnCheckedChangeListener(this);
		tagsOptionView.setOnItemClickListener(this);
		// Selects the constellation category so that onCheckedChanged can fill the grid and
		// tempTags.
		radioGroupView.check(R.id.tag_constellation);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		new MenuInflater(this).inflate(R.menu.tag, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_sure:
			Intent intent = new Intent();
			intent.putExtra("extra_type",
					ArrayUtils.toPrimitive((Integer[]) tags.toArray(new Integer[0])));
			setResult(Activity.RESULT_OK, intent);
			finish();
			return true;

		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			break;
		}
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.tag_func:
			// The codes for this category; TypeUtils.tags returns their labels in the same order,
			// so grid position i shows code i.
			int[] funcTags = { 1101, 1102, 1103, 1104, 1105, 1106, 1107, 1108, 1109, 1110, 1111, 1112, 1113, 1114, 1115, };
			String[] funcString = TypeUtils.tags(this, funcTags);
			tagsOptionView.setAdapter(new ArrayAdapter(this, R.layout.list_item_tag_checked, funcString));
			tempTags = funcTags;
			break;
		case R.id.tag_nature:
			int[] natureTags = { 1201, 1202, 1203, 1204, 1205, 1206, 1207, 1208, 1209, 1210, 1211, 1212, 1213, 1214, 1215, 1216, 1217, 1218, };
			String[] natureStrings = TypeUtils.tags(this, natureTags);
			tagsOptionView.setAdapter(new ArrayAdapter(this, R.layout.list_item_tag_checked, natureStrings));
			tempTags = natureTags;
			break;
		case R.id.tag_hobby:
			int[] hobbyTags = { 1301, 1302, 1303, 1304, 1305, };
			String[] hobbyStrings = TypeUtils.tags(this, hobbyTags);
			tagsOptionView.setAdapter(new ArrayAdapter(this, R.layout.list_item_tag_checked, hobbyStrings));
			tempTags = hobbyTags;
			break;
		case R.id.tag_race:
			int[] raceTags = { 1401, 1402, 1403, 1404, 1405, 1406, 1407, };
			String[] raceStrings = TypeUtils.tags(this, raceTags);
			tagsOptionView.setAdapter(new ArrayAdapter(this, R.layout.list_item_tag_checked, raceStrings));
			tempTags = raceTags;
			break;
		case R.id.tag_profession:
			int[] professionTags = { 1501, 1502, 1503, 1504, 1505, 1506, 1507, 1508, 1509, 1510, 1511, 1512, 1513, 1514, 1515, 1516, 1517, 1518, 1519, };
			String[] profesionStrings = TypeUtils.tags(this, professionTags);
			tagsOptionView.setAdapter(new ArrayAdapter(this, R.layout.list_item_tag_checked, profesionStrings));
			tempTags = professionTags;
			break;
		case R.id.tag_constellation:
			int[] startTags = { 1001, 1002, 1003, 1004, 1005, 1006, 1007, 1008, 1009, 1010, 1011, };
			String[] startStrings = TypeUtils.tags(this, startTags);
			tagsOptionView.setAdapter(new ArrayAdapter(this,
					R.layout.list_item_tag_checked, startStrings));
			tempTags = startTags;
			break;
		}
		// Restores check marks for this category; for example, if tags holds 1103 and the func
		// category is shown, position 2 is checked.
		for (int i = 0; i < tempTags.length; i++) {
			tagsOptionView.setItemChecked(i, tags.contains(tempTags[i]));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Boxing to Integer makes tags.remove use remove(Object); with a plain int, remove(1103)
		// would be read as an index.
		Integer code = tempTags[position];
		if (tags.contains(code)) {
			tags.remove(code);
			// On removal the summary is rebuilt from every remaining code, each label followed by
			// "、"; on addition, only the clicked label is appended.
			tagsView.setText("");
			for (Object t : tags) {
				tagsView.append(TypeUtils.tags(this, new int[] { (Integer) t })[0] + "、");
			}
			return;
		}
		tags.add(code);
		// Takes the label from the adapter item at the clicked position, which matches
		// tempTags[position].
		tagsView.append(((ArrayAdapter<String>) parent.getAdapter()).getItem(position) + "、");
	}
}
