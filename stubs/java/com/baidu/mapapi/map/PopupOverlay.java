/*
 * Stand-in for the Baidu map SDK's PopupOverlay (the SDK is not served): shows one bitmap above a
 * map point (raised by yOffset pixels) on the stand-in MapView; a tap on it calls
 * onClickedPopup(0).
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {

	private final MapView mMapView;
	private final PopupClickListener mListener;
	private Bitmap mBitmap;
	private GeoPoint mPoint;
	private int mYOffset;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		mMapView = mapView;
		mListener = listener;
	}

	public void showPopup(Bitmap bitmap, GeoPoint point, int yOffset) {
		mBitmap = bitmap;
		mPoint = point;
		mYOffset = yOffset;
		if (!mMapView.getOverlays().contains(this)) {
			mMapView.getOverlays().add(this);
		}
		mMapView.invalidate();
	}

	private Rect bounds(MapView mapView) {
		Point p = mapView.toPixels(mPoint);
		int w = mBitmap.getWidth();
		int h = mBitmap.getHeight();
		int bottom = p.y - mYOffset;
		return new Rect(p.x - w / 2, bottom - h, p.x + w - w / 2, bottom);
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		if (mBitmap == null) {
			return false;
		}
		Point tap = mapView.toPixels(point);
		if (bounds(mapView).contains(tap.x, tap.y)) {
			if (mListener != null) {
				mListener.onClickedPopup(0);
			}
			return true;
		}
		return false;
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, null, bounds(mapView), null);
		}
	}
}
