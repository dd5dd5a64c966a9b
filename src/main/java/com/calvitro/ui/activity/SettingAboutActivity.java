/*
 * Shows the static layout activity_setting_about and adds no logic beyond ChatBehaviorActivity's.
 */
package com.calvitro.ui.activity;

import android.os.Bundle;

import com.calvitro.R;

/**
 * The feature introduction page reached from About.
 */
public class SettingAboutActivity extends ChatBehaviorActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_about);
	}
}
