/*
 * Stand-in for the Baidu search SDK's MKSearch (the SDK is not served). It asks no search server.
 * Results reach the listener on the main thread, after the call returns:
 * - reverseGeocode: the device's own geocoder (android.location.Geocoder) when there is one and it
 *   knows the point; else an error result.
 * - drivingSearch: no route can be computed here, so always an error result.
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

	public int setDrivingPolicy(int policy) {
		mDrivingPolicy = policy;
		return 0;
	}

	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetDrivingRouteResult(null, ERROR_NOT_FOUND);
				}
			}
		});
		return 0;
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
