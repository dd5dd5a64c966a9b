/*
 * Stand-in for the Baidu search SDK's MKSearch (the SDK is not served). It asks no search server.
 * Results reach the listener on the main thread, after the call returns:
 * - reverseGeocode: the device's own geocoder (android.location.Geocoder) when there is one and it
 *   knows the point; else an error result.
 * - drivingSearch: one straight step from the start to the end point, with its great-circle distance;
 *   an error result only when a point is missing.
 */
package com.baidu.mapapi.search;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

public class MKSearch {

	/** iError: the search found nothing. */
	public static final int ERROR_NOT_FOUND = 100;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private BMapManager mManager;
	private MKSearchListener mListener;
	private int mDrivingPolicy;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		mManager = manager;
		mListener = listener;
		return true;
	}

	/**
	 * The policy is stored and always answered with 0, but route() never reads it, so every search
	 * gives the same straight step, unlike the SDK, where it chooses time-first, distance-first or
	 * fee-first routing.
	 */
	public int setDrivingPolicy(int policy) {
		mDrivingPolicy = policy;
		return 0;
	}

	/**
	 * startCity and endCity are ignored here and the nodes count only by their points, while the
	 * SDK also uses the cities to place nodes that are given by name.
	 */
	public int drivingSearch(String startCity, final MKPlanNode start, String endCity, final MKPlanNode end) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					MKDrivingRouteResult result = route(start, end);
					mListener.onGetDrivingRouteResult(result, result != null ? 0 : ERROR_NOT_FOUND);
				}
			}
		});
		return 0;
	}

	/** One straight step from start to end, in metres (haversine); null when a point is missing. */
	private static MKDrivingRouteResult route(MKPlanNode start, MKPlanNode end) {
		if (start == null || start.pt == null || end == null || end.pt == null) {
			return null;
		}
		double a1 = Math.toRadians(start.pt.getLatitudeE6() / 1E6), a2 = Math.toRadians(end.pt.getLatitudeE6() / 1E6);
		double dl = Math.toRadians((end.pt.getLongitudeE6() - start.pt.getLongitudeE6()) / 1E6);
		double h = Math.pow(Math.sin((a2 - a1) / 2), 2) + Math.cos(a1) * Math.cos(a2) * Math.pow(Math.sin(dl / 2), 2);
		int metres = (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
		return new MKDrivingRouteResult(start, new MKRoute(start.pt, end.pt, metres));
	}

	public int reverseGeocode(final GeoPoint point) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				MKAddrInfo info = lookUp(point);
				if (mListener != null) {
					mListener.onGetAddrResult(info, info != null ? 0 : ERROR_NOT_FOUND);
				}
			}
		});
		return 0;
	}

	private MKAddrInfo lookUp(GeoPoint point) {
		Context context = mManager != null ? mManager.getContext() : null;
		if (context == null || !Geocoder.isPresent()) {
			return null;
		}
		try {
			List<Address> addresses = new Geocoder(context).getFromLocation(
					point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6, 1);
			if (addresses == null || addresses.isEmpty()) {
				return null;
			}
			Address address = addresses.get(0);
			StringBuilder text = new StringBuilder();
			for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
				text.append(address.getAddressLine(i));
			}
			if (text.length() == 0) {
				return null;
			}
			MKAddrInfo info = new MKAddrInfo();
			info.type = 1;
			info.strAddr = text.toString();
			return info;
		} catch (Exception e) {
			return null;
		}
	}
}
