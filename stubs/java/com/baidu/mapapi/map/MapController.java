/*
 * Stand-in for the Baidu map SDK's MapController (the SDK is not served): moves and zooms the
 * stand-in MapView. animateTo jumps to the point and reports the animation as finished.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setZoom(int zoom) {
		mMapView.setZoom(zoom);
	}

	public void setCenter(GeoPoint point) {
		mMapView.setCenter(point);
	}

	public void animateTo(GeoPoint point) {
		mMapView.setCenter(point);
		MKMapViewListener listener = mMapView.getListener();
		if (listener != null) {
			listener.onMapAnimationFinish();
		}
	}
}
