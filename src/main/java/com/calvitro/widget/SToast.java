/*
 * Static helpers build a Toast centred on screen and remember the last one built; the instance
 * method show displays that most recent toast, whichever overload made it.
 */
package com.calvitro.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class SToast {
	/**
	 * These values match Toast.LENGTH_LONG and LENGTH_SHORT, so they pass straight through to
	 * Toast.makeText.
	 */
	public static final int LENGTH_LONG = 1;
	public static final int LENGTH_SHORT = 0;
	private static Toast mToast = null;

	@SuppressLint("ShowToast")
	public static Toast makeText(Context context, CharSequence text, int duration) {
		mToast = Toast.makeText(context, text, duration);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		return mToast;
	}

	@SuppressLint("ShowToast")
	public static Toast makeText(Context context, int resId, int duration) {
		mToast = Toast.makeText(context, resId, duration);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		return mToast;
	}

	public void show() {
		mToast.show();
	}
}
