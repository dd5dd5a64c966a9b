/*
 * Stand-in for the Baidu location SDK's BDLocation (the SDK is not served): one fix, taken from a
 * device location (degrees; radius = accuracy in metres; direction = bearing in degrees).
 */
package com.baidu.location;

import android.location.Location;

public class BDLocation {

	private final double mLatitude;
	private final double mLongitude;
	private final float mRadius;
	private final float mDirection;
	private final long mTime;

	/**
	 * Package-private and copied from an android Location; Baidu's BDLocation has a public
	 * no-argument constructor.
	 */
	BDLocation(Location location) {
		mLatitude = location.getLatitude();
		mLongitude = location.getLongitude();
		mRadius = location.getAccuracy();
		mDirection = location.getBearing();
		mTime = location.getTime();
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public float getRadius() {
		return mRadius;
	}

	public float getDirection() {
		return mDirection;
	}

	/** Time of the fix, in milliseconds since the epoch. */
	public long getTime() {
		return mTime;
	}
}
