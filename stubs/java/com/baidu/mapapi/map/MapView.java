/*
 * Stand-in for the Baidu map SDK's MapView (the SDK is not served). It renders no map tiles: it is
 * a plain view that keeps a centre, a zoom level and the overlays, draws the overlays' markers on a
 * blank background with a simple flat projection, moves the centre when dragged (then reports
 * onMapMoveFinish) and hands a tap to the overlays, topmost first, as a map point.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	private static final String STATE_LAT = "com.baidu.mapapi.map.MapView.lat";
	private static final String STATE_LNG = "com.baidu.mapapi.map.MapView.lng";
	private static final String STATE_ZOOM = "com.baidu.mapapi.map.MapView.zoom";

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private MapController mController;
	private MKMapViewListener mListener;
	private GeoPoint mCenter = new GeoPoint(0, 0);
	private int mZoom = 12;
	private boolean mBuiltInZoomControls;

	private int mTouchSlop;
	private float mDownX, mDownY, mLastX, mLastY;
	private boolean mDragging;

	public MapView(Context context) {
		super(context);
		init(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setWillNotDraw(false);
		setClickable(true);
		mController = new MapController(this);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	/**
	 * The flag is only stored here and nothing draws zoom buttons, unlike the SDK's MapView, which
	 * shows its own zoom controls when this is on.
	 */
	public void setBuiltInZoomControls(boolean on) {
		mBuiltInZoomControls = on;
	}

	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
		mListener = listener;
	}

	public void refresh() {
		invalidate();
	}

	/**
	 * Does nothing here, unlike the SDK's MapView, which pauses its map rendering until onResume.
	 */
	public void onPause() {
	}

	public void onResume() {
		invalidate();
	}

	public void destroy() {
		mOverlays.clear();
		mListener = null;
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(STATE_LAT, mCenter.getLatitudeE6());
		outState.putInt(STATE_LNG, mCenter.getLongitudeE6());
		outState.putInt(STATE_ZOOM, mZoom);
	}

	public void onRestoreInstanceState(Bundle state) {
		if (state.containsKey(STATE_LAT)) {
			mCenter = new GeoPoint(state.getInt(STATE_LAT), state.getInt(STATE_LNG));
			mZoom = state.getInt(STATE_ZOOM, mZoom);
			invalidate();
		}
	}

	void setCenter(GeoPoint point) {
		mCenter = point;
		invalidate();
	}

	void setZoom(int zoom) {
		mZoom = Math.max(3, Math.min(19, zoom));
		invalidate();
	}

	MKMapViewListener getListener() {
		return mListener;
	}

	/** Pixels per degree at the current zoom level (flat projection, 256 px world at zoom 0). */
	private double pixelsPerDegree() {
		return 256d * (1 << mZoom) / 360d;
	}

	Point toPixels(GeoPoint point) {
		double ppd = pixelsPerDegree();
		int x = (int) Math.round(getWidth() / 2d
				+ (point.getLongitudeE6() - mCenter.getLongitudeE6()) / 1E6 * ppd);
		int y = (int) Math.round(getHeight() / 2d
				- (point.getLatitudeE6() - mCenter.getLatitudeE6()) / 1E6 * ppd);
		return new Point(x, y);
	}

	GeoPoint fromPixels(float x, float y) {
		double ppd = pixelsPerDegree();
		int lng = (int) (mCenter.getLongitudeE6() + (x - getWidth() / 2d) / ppd * 1E6);
		int lat = (int) (mCenter.getLatitudeE6() - (y - getHeight() / 2d) / ppd * 1E6);
		return new GeoPoint(lat, lng);
	}

	float dp(float value) {
		return value * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.rgb(0xE8, 0xEE, 0xE0));
		for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
			overlay.draw(canvas, this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = event.getX();
			mDownY = mLastY = event.getY();
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && (Math.abs(event.getX() - mDownX) > mTouchSlop
					|| Math.abs(event.getY() - mDownY) > mTouchSlop)) {
				mDragging = true;
			}
			if (mDragging) {
				GeoPoint from = fromPixels(mLastX, mLastY);
				GeoPoint to = fromPixels(event.getX(), event.getY());
				setCenter(new GeoPoint(
						mCenter.getLatitudeE6() - (to.getLatitudeE6() - from.getLatitudeE6()),
						mCenter.getLongitudeE6() - (to.getLongitudeE6() - from.getLongitudeE6())));
				mLastX = event.getX();
				mLastY = event.getY();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mDragging = false;
				if (mListener != null) {
					mListener.onMapMoveFinish();
				}
			} else {
				dispatchTap(fromPixels(event.getX(), event.getY()));
				performClick();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			return true;
		}
		return super.onTouchEvent(event);
	}

	private boolean dispatchTap(GeoPoint point) {
		List<Overlay> overlays = new ArrayList<Overlay>(mOverlays);
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTap(point, this)) {
				return true;
			}
		}
		return false;
	}
}
