/*
 * Stand-in for the Baidu map SDK's RouteOverlay (the SDK is not served): holds the route it is
 * given and draws it as a line from its start to its end (the stand-in search's one straight step).
 */
package com.baidu.mapapi.map;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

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

	@Override
	void draw(Canvas canvas, MapView mapView) {
		if (mRoute == null) {
			return;
		}
		Point a = mapView.toPixels(mRoute.getStart());
		Point b = mapView.toPixels(mRoute.getEnd());
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.rgb(0x30, 0x60, 0xC0));
		paint.setStrokeWidth(mapView.dp(4));
		canvas.drawLine(a.x, a.y, b.x, b.y, paint);
	}
}
