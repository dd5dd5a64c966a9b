/*
 * Stand-in for the Baidu map SDK's RouteOverlay (the SDK is not served): holds the route it is
 * given. The stand-in search computes no routes, so there is never a route line to draw.
 */
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;

public class RouteOverlay extends Overlay {

	private final MapView mMapView;
	private MKRoute mRoute;

	public RouteOverlay(Activity activity, MapView mapView) {
		mMapView = mapView;
	}

	public void setData(MKRoute route) {
		mRoute = route;
		mMapView.invalidate();
	}
}
