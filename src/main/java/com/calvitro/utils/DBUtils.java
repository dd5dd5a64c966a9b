/*
 * Checks that a ContentValues holds every listed key, going through the keys in the order given
 * and throwing on the first absent one with its name in the message; a key stored with a null
 * value counts as present.
 */
package com.calvitro.utils;

import android.content.ContentValues;

public class DBUtils {

	/** Rejects values that lack one of the required columns. */
	public static void checkValues(ContentValues values, String... keys) {
		for (String key : keys) {
			if (!values.containsKey(key)) {
				throw new IllegalArgumentException("Missing required value: " + key);
			}
		}
	}
}
