/*
 * Gives its subclasses a one-call screen change, and a finish that skips any finish override of
 * their own.
 */
package com.calvitro.ui.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * Plain base of the splash screen: opens another screen and finishes this one.
 */
public class BaseActivity extends Activity {

	protected void openActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	protected void defaultFinish() {
		super.finish();
	}
}
