/*
 * Wraps the Baidu LocationClient in a started service. onCreate configures it for GPS and periodic
 * fixes, and onStartCommand starts it or asks for a fresh fix. onReceiveLocation copies each fix
 * into an android Location, stores it in YCache and broadcasts it inside the app. onDestroy stops
 * the client, so fixes end with the service.
 */
package com.calvitro.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.calvitro.utils.YCache;

/**
 * Keeps the user's location up to date while it runs: every fix of the Baidu location client goes
 * to YCache.setUserLocation (where every distance in the app comes from) and is broadcast as
 * ACTION_LOCATION_CHANGED for the map screens. Started by the splash, the settings, the city
 * picker and the maps; stopped with stopService, or by a start with "extra_stop" true.
 */
public class BaiduLocationService extends Service implements BDLocationListener {

	public static final String ACTION_LOCATION_CHANGED = "com.zensalor.service.action.location_changed";
	public static final String EXTRA_STOP = "extra_stop";
	public static final String EXTRA_LOCATION = "extra_location";
	public static final String EXTRA_RADIUS = "exra_radius";
	public static final String EXTRA_DIRECTION = "extra_derect";

	/** Milliseconds between fixes. */
	private static final int SCAN_SPAN = 10000;

	private LocationClient mLocationClient;

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setScanSpan(SCAN_SPAN);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A stop request returns START_NOT_STICKY, so the system doesn't bring the service back
		// for it.
		if (intent != null && intent.getBooleanExtra(EXTRA_STOP, false)) {
			stopSelf();
			return START_NOT_STICKY;
		}
		// A second start while the client runs asks for an immediate fix instead of starting the
		// client again.
		if (mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		} else {
			mLocationClient.start();
		}
		// START_STICKY lets the system restart the service after a kill with a null intent, which
		// the check above passes over.
		return START_STICKY;
	}

	@Override
	public void onReceiveLocation(BDLocation bdLocation) {
		if (bdLocation == null) {
			return;
		}
		// A new object per fix: YCache keeps the object it is given.
		Location location = new Location("baidu");
		location.setLatitude(bdLocation.getLatitude());
		location.setLongitude(bdLocation.getLongitude());
		// Radius and direction go into accuracy and bearing here, and again as plain extras below.
		location.setAccuracy(bdLocation.getRadius());
		location.setBearing(bdLocation.getDirection());
		location.setTime(bdLocation.getTime());
		YCache.setUserLocation(this, location);

		Intent intent = new Intent(ACTION_LOCATION_CHANGED);
		// Setting the package limits the broadcast to this app's receivers.
		intent.setPackage(getPackageName());
		intent.putExtra(EXTRA_LOCATION, location);
		intent.putExtra(EXTRA_RADIUS, bdLocation.getRadius());
		intent.putExtra(EXTRA_DIRECTION, bdLocation.getDirection());
		sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		mLocationClient.stop();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
