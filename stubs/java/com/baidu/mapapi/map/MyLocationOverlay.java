/*
 * Stand-in for the Baidu map SDK's MyLocationOverlay (the SDK is not served): draws the user's
 * position (and, with the compass on, the direction) and calls dispatchTap() for a tap on it.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MyLocationOverlay extends Overlay {

	private final MapView mMapView;
	private LocationData mData;
	private boolean mCompass;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyLocationOverlay(MapView mapView) {
		mMapView = mapView;
	}

	public void setData(LocationData data) {
		mData = data;
		mMapView.invalidate();
	}

	public void enableCompass() {
		mCompass = true;
		mMapView.invalidate();
	}

	/** The location marker was tapped; true when handled. */
	protected boolean dispatchTap() {
		return false;
	}

	private GeoPoint point() {
		return new GeoPoint((int) (mData.latitude * 1E6), (int) (mData.longitude * 1E6));
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		if (mData == null) {
			return false;
		}
		Point me = mapView.toPixels(point());
		Point tap = mapView.toPixels(point);
		if (Math.hypot(me.x - tap.x, me.y - tap.y) <= mapView.dp(24)) {
			return dispatchTap();
		}
		return false;
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		if (mData == null) {
			return;
		}
		Point p = mapView.toPixels(point());
		float r = mapView.dp(8);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.rgb(0x1E, 0x6F, 0xD9));
		canvas.drawCircle(p.x, p.y, r, mPaint);
		if (mCompass) {
			double a = Math.toRadians(mData.direction);
			mPaint.setStrokeWidth(mapView.dp(3));
			canvas.drawLine(p.x, p.y, (float) (p.x + Math.sin(a) * r * 2.5),
					(float) (p.y - Math.cos(a) * r * 2.5), mPaint);
		}
	}
}
