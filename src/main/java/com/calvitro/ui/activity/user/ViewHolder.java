package com.calvitro.ui.activity.user;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * ViewHolder for LifeAdapter
 *
 */
class ViewHolder {
	/**
	 * Stored as a row's tag so recycled rows keep their child views.
	 */
	final LifeAdapter adapter;
	/**
	 * icon for the listItem
	 */
	ImageView icon;
	/**
	 * title for the listItem
	 */
	TextView title;
	/**
	 * sub title fot the listItem
	 */
	TextView sub;
	
	ViewHolder(LifeAdapter adapter){
		this.adapter = adapter;
	}
}
