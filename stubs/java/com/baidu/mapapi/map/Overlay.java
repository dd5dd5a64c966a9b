/*
 * Stand-in for the Baidu map SDK's Overlay (the SDK is not served): a layer of the stand-in
 * MapView that can draw itself and take a tap at a map point.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public abstract class Overlay {

	/** A tap on the map at the given point; true when this layer handled it. */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}

	void draw(Canvas canvas, MapView mapView) {
	}
}
