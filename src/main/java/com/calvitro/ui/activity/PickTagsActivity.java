/*
 * Lets the user pick tags from six groups, each shown as a titled grid of checkboxes, and returns
 * the chosen tag values. Values and names come from two parallel resource arrays; previously
 * chosen values arrive under "extra_type" and seed both the shared checkeds map and each Item's
 * isSelect. TagsAdapter builds one list row per group with its own TagAdapter, and every
 * TagAdapter writes checkbox changes back into checkeds, which the confirm action turns into an
 * int array returned under the same "extra_type" key.
 */
package com.calvitro.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.calvitro.R;
import com.calvitro.app.ArrayAdapterCompat;
import com.calvitro.widget.SToast;

import java.util.ArrayList;
import java.util.List;

public class PickTagsActivity extends SherlockListActivity {
	/**
	 * Holds only checked tag values as keys; unchecking deletes the key, so size() is the number
	 * of selected tags.
	 */
	SparseBooleanArray checkeds = new SparseBooleanArray();
	private TagsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SToast.makeText(this, "标签最多只能选择20个!", Toast.LENGTH_SHORT).show();
		int[] tags = getIntent().getIntArrayExtra("extra_type");
		if (tags != null) {
			checkeds = new SparseBooleanArray(tags.length);
			for (int tag : tags) {
				checkeds.append(tag, true);
			}
		}
		int[] tagValues = getResources().getIntArray(R.array.tag_values);
		String[] tagNames = getResources().getStringArray(R.array.tag_names);
		adapter = new TagsAdapter(this, this);

		// The first six entries are group headers; the rest go into a group by value range.
		List groups = new ArrayList();
		for (int i = 0; i < tagNames.length; i++) {
			// Relies on the arrays' first six entries being the headers in range order: a value
			// such as 1250 lands in group 2. Ranges are exclusive at both ends, so a value of
			// exactly 1100, or one outside 1001 to 1599, matches no group and is left out.
			if (i <= 5) {
				groups.add(new TagItem(this, tagValues[i], tagNames[i]));
			} else {
				int groupIndex = -1;
				if (tagValues[i] > 1000 && tagValues[i] < 1100) {
					groupIndex = 0;

				} else if (tagValues[i] > 1100 && tagValues[i] < 1200) {
					groupIndex = 1;

				} else if (tagValues[i] > 1200 && tagValues[i] < 1300) {
					groupIndex = 2;
				} else if (tagValues[i] > 1300 && tagValues[i] < 1400) {
					groupIndex = 3;
				} else if (tagValues[i] > 1400 && tagValues[i] < 1500) {
					groupIndex = 4;
				} else if (tagValues[i] > 1500 && tagValues[i] < 1600) {
					groupIndex = 5;
				}
				if (groupIndex != -1) {
					Item item = new Item(this, tagValues[i],
							tagNames[i]);
					// With no preselection every item keeps the default isSelect of false.
					if (checkeds != null && checkeds.size() != 0) {
						item.setSelect(checkeds.get(tagValues[i], false));
					}
					TagItem group = (TagItem) groups.get(groupIndex);
					group.add(item);
				}

			}
		}
		adapter.setData(groups);

		setListAdapter(adapter);
		getListView().setDividerHeight(0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.item_pick_tag, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			onBackPressed();
			result = true;
			break;
		case R.id.sure_btn:
			// The check rejects 20 or more, so the largest accepted selection is 19 tags; on
			// rejection the screen stays open.
			if (checkeds.size() >= 20) {
				SToast.makeText(this, "您选择的标签过多!", Toast.LENGTH_SHORT).show();
				break;
			}
			int[] tags = new int[checkeds.size()];
			for (int i = 0; i < checkeds.size(); i++) {
				// SparseBooleanArray keeps its keys sorted, so the returned tags come out in
				// ascending value order.
				tags[i] = checkeds.keyAt(i);
			}
			Intent data = new Intent();
			data.putExtra("extra_type", tags);
			setResult(RESULT_OK, data);
			finish();
			result = true;
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Holds a tag value, its display name and its checked state; TagItem reuses it for group
	 * headers, whose own state is never shown.
	 */
	static class Item {
		final PickTagsActivity activity;
		int id;
		boolean isSelect;
		String name;

		public Item(PickTagsActivity activity,int id, String name) {
			this.activity = activity;
			this.id = id;
			this.name = name;
		}

		public void setSelect(boolean isSelect) {
			this.isSelect = isSelect;
		}

	}

	static class TagItem extends Item {
		List tags = new ArrayList();

		public TagItem(PickTagsActivity activity, int id, String name) {
			super(activity, id, name);
		}

		public void add(Item item) {
			tags.add(item);
		}
	}

	public static class TagAdapter extends ArrayAdapterCompat implements
			CompoundButton.OnCheckedChangeListener {
		private LayoutInflater inflater;
		final PickTagsActivity activity;

		public TagAdapter(PickTagsActivity activity, Context context) {
			super(context);
			this.activity = activity;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public long getItemId(int position) {
			return ((Item) getItem(position)).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Item item = (Item) getItem(position);
			CheckBox checkBox = (CheckBox) inflater.inflate(
					R.layout.item_checkbox, parent, false);
			// The checkbox id is set to the tag value so onCheckedChanged can use getId as the key
			// into checkeds.
			checkBox.setId(item.id);
			checkBox.setText(item.name);
			// Setting the checked state before attaching the listener keeps rebinding from firing
			// onCheckedChanged and touching checkeds.
			checkBox.setChecked(item.isSelect);
			checkBox.setTag(item);
			checkBox.setOnCheckedChangeListener(this);
			return checkBox;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			((Item) buttonView.getTag()).setSelect(isChecked);

			if (isChecked) {
				// append adds or replaces the key, so checking a tag that is already present does
				// not create a duplicate entry.
				activity.checkeds.append(buttonView.getId(), true);
			} else {
				activity.checkeds.delete(buttonView.getId());
			}
		}
	}

	public static class TagsAdapter extends ArrayAdapterCompat {
		private LayoutInflater inflater;
		final PickTagsActivity activity;

		public TagsAdapter(PickTagsActivity activity, Context context) {
			super(context);
			this.activity = activity;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.item_pick_tag, parent, false);
			TextView titleView = (TextView) view.findViewById(R.id.title_text);
			GridView gridView = (GridView) view.findViewById(R.id.pick_tag_grid);
			// Each group row gets a new TagAdapter over that group's items; all of them share the
			// activity, so their changes land in the same checkeds.
			TagItem group = (TagItem) getItem(position);
			titleView.setText(group.name);
			TagAdapter adapter = new TagAdapter(activity, getContext());
			adapter.setData(group.tags);
			gridView.setAdapter(adapter);
			return view;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}
	}
}
