/*
 * Measures the straight-line distance between a stored Location and a coordinate pair, returning
 * whole metres and using 0 as the single value for "unknown".
 */
package com.calvitro.utils;

import android.location.Location;

public class LocationUtils {

	/**
	 * Distance in metres from the given location to (latitude, longitude). 0 means unknown: a
	 * missing coordinate (NaN), or either point at 0,0, which is what an unset location holds.
	 * A known distance is at least 1.
	 */
	public static int getDistance(double latitude, double longitude, Location from) {
		if (from == null || !isKnown(latitude, longitude)
				|| !isKnown(from.getLatitude(), from.getLongitude())) {
			return 0;
		}
		float[] results = new float[1];
		Location.distanceBetween(from.getLatitude(), from.getLongitude(), latitude, longitude,
				results);
		// Rounding can give 0 for points under half a metre apart; Math.max lifts it to 1 so it is
		// not read as unknown.
		return Math.max(1, Math.round(results[0]));
	}

	private static boolean isKnown(double latitude, double longitude) {
		return !Double.isNaN(latitude) && !Double.isNaN(longitude)
				&& !(latitude == 0 && longitude == 0);
	}
}
