/*
 * Turns a count of metres into a short label and picks the unit by size; zero or a negative count
 * means unknown and gives the caller's fallback text instead.
 */
package com.calvitro.utils;

import java.util.Locale;

/**
 * Formats a distance in metres for display. 0 (or less) means the distance is unknown.
 */
public class DistanceUtils {

	/** Below 1 km in metres ("350m"), below 100 km with one decimal ("1.2km"), else whole km ("215km"). */
	public static String formatIntelligent(int distance) {
		return formatIntelligent(distance, "");
	}

	/** As formatIntelligent(int), but an unknown distance gives the fallback text. */
	public static String formatIntelligent(int distance, String unknown) {
		if (distance <= 0) {
			return unknown;
		}
		if (distance < 1000) {
			return distance + "m";
		}
		if (distance < 100000) {
			// Locale.US keeps the decimal point a dot whatever the device language; 1234 becomes
			// 1.234f and prints as "1.2km".
			return String.format(Locale.US, "%.1fkm", distance / 1000f);
		}
		// Integer division drops the remainder, so 215678 gives "215km".
		return (distance / 1000) + "km";
	}
}
