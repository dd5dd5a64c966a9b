/*
 * Builds the life-menu list from two string arrays plus a fixed icon table, one LifeItem per row.
 * Rows are recycled, and a ViewHolder kept in the view's tag saves repeating the findViewById
 * lookups.
 */
package com.calvitro.ui.activity.user;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvitro.R;
import com.calvitro.app.ArrayAdapterCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * support user`s life for user
 * 
 */
public class LifeAdapter extends ArrayAdapterCompat {
	/**
	 * Index-aligned with titles and subs: icons[i] goes with titles[i] and subs[i] in the
	 * constructor loop.
	 */
	private int[] icons = { R.drawable.ic_life_feed,
			R.drawable.ic_life_comment, R.drawable.ic_life_like,
			R.drawable.ic_life_message, R.drawable.yc_ic_point };
	private String[] titles;
	private String[] subs;

	private LayoutInflater inflater;

	/**
	 * build a adapter for the ListView
	 * 
	 * @param context
	 *            the context
	 * @param collapse
	 *            If it`s not true, only 3 items will be shown
	 */
	public LifeAdapter(Context context, boolean collapse) {
		super(context);
		inflater = LayoutInflater.from(context);
		Resources res = context.getResources();
		titles = res.getStringArray(R.array.life_titles);
		subs = res.getStringArray(R.array.life_titles_value);
		List<LifeItem> data = new ArrayList<LifeItem>(titles.length);
		// When collapse is true, every title gets a row; when false, only the first three do. With
		// five titles, that is 5 rows versus 3.
		int size = collapse ? titles.length : 3;
		for (int i = 0; i < size; i++) {
			data.add(new LifeItem(this, icons[i], titles[i], subs[i]));
		}
		setData(data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;
		// A fresh row is inflated only when there is nothing to recycle. Recycled rows get their
		// holder back from the tag.
		if (view == null) {
			holder = new ViewHolder(this);
			view = inflater.inflate(R.layout.listitem_blank, parent, false);
			holder.icon = (ImageView) view.findViewById(R.id.list_icon);
			holder.title = (TextView) view.findViewById(R.id.list_title);
			holder.sub = (TextView) view.findViewById(R.id.list_sub_title);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Items are the LifeItem objects passed to setData in the constructor.
		LifeItem data = (LifeItem) getItem(position);

		holder.icon.setImageResource(data.icon);
		holder.title.setText(data.title);
		holder.sub.setText(data.sub);

		return view;
	}

}
