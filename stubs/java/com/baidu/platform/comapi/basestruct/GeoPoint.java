/*
 * Stand-in for the Baidu map SDK's GeoPoint (the SDK is not served): a point in integer
 * microdegrees (degrees x 1E6), as the app builds and reads it.
 */
package com.baidu.platform.comapi.basestruct;

public class GeoPoint {

	private int mLatitudeE6;
	private int mLongitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		mLatitudeE6 = latitudeE6;
		mLongitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return mLatitudeE6;
	}

	public int getLongitudeE6() {
		return mLongitudeE6;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof GeoPoint)) {
			return false;
		}
		GeoPoint p = (GeoPoint) o;
		return p.mLatitudeE6 == mLatitudeE6 && p.mLongitudeE6 == mLongitudeE6;
	}

	@Override
	public int hashCode() {
		return mLatitudeE6 * 31 + mLongitudeE6;
	}

	@Override
	public String toString() {
		return "GeoPoint[" + mLatitudeE6 + "," + mLongitudeE6 + "]";
	}
}
