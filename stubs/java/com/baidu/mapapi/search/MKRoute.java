/*
 * Stand-in for the Baidu search SDK's MKRoute (the SDK is not served): one route of a route plan.
 * The stand-in search makes one straight step from start to end; the distance is in metres.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKRoute {

	private final GeoPoint mStart;
	private final GeoPoint mEnd;
	private final int mDistance;

	MKRoute(GeoPoint start, GeoPoint end, int distance) {
		mStart = start;
		mEnd = end;
		mDistance = distance;
	}

	public GeoPoint getStart() {
		return mStart;
	}

	public GeoPoint getEnd() {
		return mEnd;
	}

	public int getDistance() {
		return mDistance;
	}
}
