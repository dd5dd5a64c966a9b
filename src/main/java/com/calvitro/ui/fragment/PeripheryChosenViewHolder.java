package com.calvitro.ui.fragment;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the item_periphery row views so findViewById runs once per inflated row.
 */
class PeripheryChosenViewHolder {
	final PeripheryChosenAdapter adapter;
	ImageView image;
	TextView name;
	TextView sex_age;
	TextView distance_time;
	ImageView type;
	TextView desc;
	ImageView photo;
	ImageView del;
	TextView typeName;

	PeripheryChosenViewHolder(PeripheryChosenAdapter adapter) {
		this.adapter = adapter;
	}
}
