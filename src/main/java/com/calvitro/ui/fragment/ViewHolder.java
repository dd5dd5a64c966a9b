/*
 * Caches one user row's child views in the row's tag, so recycled rows skip findViewById.
 * UserListAdapter never sets badge.
 */
package com.calvitro.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

class ViewHolder {
    ImageView avatar;
    TextView name;
    TextView sex_age;
    TextView distance_time;
    TextView text;
    TextView club;
    ImageView type;
    View option;
    BadgeView badge;
}
