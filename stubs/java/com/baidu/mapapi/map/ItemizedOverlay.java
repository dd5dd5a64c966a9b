/*
 * Stand-in for the Baidu map SDK's ItemizedOverlay (the SDK is not served): keeps marker items in
 * the order added, draws each marker with its bottom centre on the item's point, and turns a tap
 * at a map point into onTap(index) of the topmost item under it (inside its marker, or within
 * 24 dp of the point when it has none).
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay extends Overlay {

	private final Drawable mDefaultMarker;
	private final MapView mMapView;
	private final List<OverlayItem> mItems = new ArrayList<OverlayItem>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		mDefaultMarker = defaultMarker;
		mMapView = mapView;
	}

	public void addItem(OverlayItem item) {
		mItems.add(item);
		if (mMapView != null) {
			mMapView.invalidate();
		}
	}

	public int size() {
		return mItems.size();
	}

	public OverlayItem getItem(int index) {
		return mItems.get(index);
	}

	/** The item at index was tapped; true when handled. */
	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		Point tap = mapView.toPixels(point);
		for (int i = mItems.size() - 1; i >= 0; i--) {
			OverlayItem item = mItems.get(i);
			if (item != null && bounds(item, mapView).contains(tap.x, tap.y)) {
				return onTap(i);
			}
		}
		return false;
	}

	private Rect bounds(OverlayItem item, MapView mapView) {
		Point p = mapView.toPixels(item.getPoint());
		Drawable marker = item.mMarker != null ? item.mMarker : mDefaultMarker;
		if (marker == null || marker.getIntrinsicWidth() <= 0 || marker.getIntrinsicHeight() <= 0) {
			int r = (int) mapView.dp(24);
			return new Rect(p.x - r, p.y - r, p.x + r, p.y + r);
		}
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		return new Rect(p.x - w / 2, p.y - h, p.x + w - w / 2, p.y);
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		for (OverlayItem item : new ArrayList<OverlayItem>(mItems)) {
			if (item == null) {
				continue;
			}
			Drawable marker = item.mMarker != null ? item.mMarker : mDefaultMarker;
			if (marker != null) {
				marker.setBounds(bounds(item, mapView));
				marker.draw(canvas);
			}
		}
	}
}
