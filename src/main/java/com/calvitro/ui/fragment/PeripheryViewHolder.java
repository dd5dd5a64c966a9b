/*
 * Holds the views of one user row; PeripheryAdapter.getView fills it once per inflated row and
 * reads it back from the tag.
 */
package com.calvitro.ui.fragment;

import android.widget.ImageView;
import android.widget.TextView;

class PeripheryViewHolder {
	final PeripheryAdapter adapter;
	ImageView image;
	TextView name;
	TextView sex_age;
	TextView distance_time;
	ImageView type;
	TextView desc;
	ImageView photo;
	ImageView add;
	TextView typeName;
	PeripheryViewHolder(PeripheryAdapter adapter) {
		this.adapter = adapter;
	}
}
