package com.calvitro.ui.fragment;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds a row's child views so recycled rows skip findViewById.
 */
class ClubListAdapter$ViewHolder {

		TextView name;
		ImageView img;
		ImageView type;
		TextView server;
		TextView distance;
		TextView adds;
		TextView popularity;
		final ClubListAdapter adapter;
		

		
		ClubListAdapter$ViewHolder(ClubListAdapter adapter) {
			this.adapter = adapter;
		}
		
}
