/*
 * Caches the child views of one user-list row so getView can rebind it without looking them up
 * again.
 */
package com.calvitro.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

class UserBlackListAdapterViewHolder {
	View option;

	ImageView avatar;
	BadgeView badge;
	TextView name;
	TextView sex_age;
	TextView club;
	ImageView type;
	TextView text;
}
