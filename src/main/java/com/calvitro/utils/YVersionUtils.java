/*
 * Reads the installed package's version info through PackageManager and uses it two ways: as
 * display text, and as a stored marker that detects the first run after an upgrade. isFirstUpdate
 * compares the current versionCode with the "version_code" entry in default preferences and
 * overwrites that entry on every successful call, so it answers true only once for each new
 * version. cleanWhenFirstUpdate relies on it to clear caller-chosen keys from a separate
 * preference file.
 */
package com.calvitro.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.calvitro.R;

public class YVersionUtils {
	public static String getZensalorVersionName(Context context,
			boolean includeBuild) {
		PackageManager packageManager = context.getPackageManager();

		// Stays empty if the package lookup fails, so callers get "" rather than null.
		String strVersionName = "";
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
			// With includeBuild, versionName and versionCode are passed as format arguments to the
			// version_name_with_code resource; otherwise versionName is returned as is.
			if (includeBuild)
				strVersionName = context.getString(
						R.string.version_name_with_code,
						packageInfo.versionName, packageInfo.versionCode);
			else
				strVersionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return strVersionName;
	}

	/**
	 * 判断是否是第一次升级
	 * 
	 * @param context
	 * @return true-是 false-否
	 */
	public static boolean isFirstUpdate(Context context) {
		try {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			// A missing entry reads as 0, so a fresh install with any positive versionCode counts
			// as an update.
			int oldVersionCode = preferences.getInt("version_code", 0);
			int newVersionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES).versionCode;
			// The new code is saved before the result is returned, so a repeat call returns false:
			// stored 3 and installed 4 gives true and stores 4, then 4 against 4 gives false.
			preferences.edit().putInt("version_code", newVersionCode).commit();
			if (newVersionCode > oldVersionCode) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 第一次升级时清除一些数据
	 * 
	 * @param keys
	 *            要清除的键
	 */
	public static void cleanWhenFirstUpdate(Context context, String... keys) {
		// This call uses up the first-update result. The keys are removed from "zensalor_prefence",
		// which is a different store from the default preferences holding version_code.
		if (isFirstUpdate(context)) {
			SharedPreferences preferences = context.getSharedPreferences(
					"zensalor_prefence", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			// Removals are batched in one editor and written by the single commit below; with no
			// keys nothing is removed.
			for (String key : keys)
				editor.remove(key);
			editor.commit();
		}
	}
}
