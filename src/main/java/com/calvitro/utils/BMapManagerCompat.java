/*
 * Keeps one BMapManagerCompat for the process, built on the application context rather than the
 * caller's, so the map engine never holds on to a screen that has closed. The call is
 * synchronized, so two threads asking at once get one manager.
 */
package com.calvitro.utils;

import android.content.Context;

import com.baidu.mapapi.BMapManager;

/**
 * The one Baidu map manager of the application, shared by the map screens and the location
 * search of the chat.
 */
public class BMapManagerCompat extends BMapManager {

	private static BMapManagerCompat sInstance;

	private BMapManagerCompat(Context context) {
		super(context);
	}

	public static synchronized BMapManagerCompat getInstance(Context context) {
		Context app = context.getApplicationContext();
		// A new manager replaces the stored one whenever its getContext() is not the current
		// application context.
		if (sInstance == null || sInstance.getContext() != app) {
			sInstance = new BMapManagerCompat(app);
		}
		return sInstance;
	}
}
