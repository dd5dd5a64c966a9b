/*
 * Checks LocationUtils.getDistance for a known offset, and DistanceUtils.formatIntelligent's text
 * for metres, kilometres and unknown distances.
 */
package com.calvitro.utils;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The distance a list row shows: computed from the cached location, formatted, or the fallback. */
@RunWith(RobolectricTestRunner.class)
public class DistanceTest {

	private static Location at(double latitude, double longitude) {
		Location location = new Location("local");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	@Test
	public void computedDistanceIsFormattedOrFallsBack() {
		Location me = at(39.9042, 116.4074);
		// 0.01 degree of latitude is about 1112 m.
		int metres = LocationUtils.getDistance(39.9142, 116.4074, me);
		// A 5 m delta allows for the Earth model behind the distance calculation.
		assertEquals(1112, metres, 5);
		// 1112 m gives 1.1km with one decimal, 215400 m gives 215km with none, and 350 stays in
		// metres, so the format depends on the size.
		assertEquals("1.1km", DistanceUtils.formatIntelligent(metres, "?"));
		assertEquals("350m", DistanceUtils.formatIntelligent(350, "?"));
		assertEquals("215km", DistanceUtils.formatIntelligent(215400, "?"));
		// A coordinate missing from the response (optDouble gives NaN), or no saved location of
		// our own (0,0), is unknown: the row shows the fallback text.
		assertEquals("?", DistanceUtils.formatIntelligent(
				LocationUtils.getDistance(Double.NaN, Double.NaN, me), "?"));
		assertEquals("?", DistanceUtils.formatIntelligent(
				LocationUtils.getDistance(39.9142, 116.4074, at(0, 0)), "?"));
	}
}
