package com.calvitro.ui.fragment;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Holds the item_contact row views. state1 and state2 show contact states 1 and 2.
 */
class PhoneContactViewHolder {
	TextView name;
	TextView state;
	TextView state1;
	TextView state2;
	CheckBox check;
}
