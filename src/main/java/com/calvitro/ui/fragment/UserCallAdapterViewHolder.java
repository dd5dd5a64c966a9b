/*
 * Caches one call-log row's avatar, name, time and status icon views for reuse.
 */
package com.calvitro.ui.fragment;

import android.widget.ImageView;
import android.widget.TextView;

class UserCallAdapterViewHolder {
	ImageView avatar;
	TextView name;
	TextView time;
	ImageView statusDail;
	ImageView statusInsert;
	ImageView statusMissed;

}
