/*
 * Stand-in for the Baidu map SDK's engine manager (the SDK is not served). The real one starts the
 * map engine; here it only holds the application context that the map views and searches use.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	private final Context mContext;

	public BMapManager(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public Context getContext() {
		return mContext;
	}
}
