/*
 * Stand-in for the Baidu location SDK's LocationClient (the SDK is not served). It reports the
 * device's own location from android.location.LocationManager: on start() and requestLocation()
 * the newest last-known fix of the usable providers, then every update of those providers
 * (network, and GPS when the option opens it), all on the main thread.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final LocationManager mLocationManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	private final LocationListener mDeviceListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void start() {
		if (mStarted) {
			return;
		}
		mStarted = true;
		for (String provider : providers()) {
			try {
				// Math.max(0, mScanSpan) becomes the providers' minimum update time, so a span
				// under 1000 ms (0 when never set) still brings repeating updates here, unlike the
				// SDK, where such a span asks for a single fix only.
				mLocationManager.requestLocationUpdates(provider, Math.max(0, mOption.mScanSpan), 0,
						mDeviceListener, Looper.getMainLooper());
			} catch (RuntimeException e) {
				// the provider is missing or location access is not granted
			}
		}
		requestLocation();
	}

	public void stop() {
		if (!mStarted) {
			return;
		}
		mStarted = false;
		mLocationManager.removeUpdates(mDeviceListener);
	}

	/** Reports the newest last-known fix of the usable providers, if there is one. */
	public void requestLocation() {
		Location best = null;
		for (String provider : providers()) {
			try {
				Location l = mLocationManager.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (RuntimeException e) {
				// the provider is missing or location access is not granted
			}
		}
		if (best != null) {
			final Location fix = best;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					deliver(fix);
				}
			});
		}
	}

	private List<String> providers() {
		List<String> providers = new ArrayList<String>();
		List<String> all = mLocationManager.getAllProviders();
		if (all.contains(LocationManager.NETWORK_PROVIDER)) {
			providers.add(LocationManager.NETWORK_PROVIDER);
		}
		if (mOption.mOpenGps && all.contains(LocationManager.GPS_PROVIDER)) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		return providers;
	}

	private void deliver(Location location) {
		if (!mStarted) {
			return;
		}
		BDLocation fix = new BDLocation(location);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
			listener.onReceiveLocation(fix);
		}
	}
}
