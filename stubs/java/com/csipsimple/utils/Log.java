/*
 * Stand-in for csipsimple's logging helper (the library is not served): writes to android.util.Log.
 */
package com.csipsimple.utils;

public class Log {

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
