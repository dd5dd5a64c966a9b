/*
 * Base map screen that centres on the user's cached location with a "my location" overlay, and
 * ties the map view, a location service and a loader to the fragment lifecycle. onCreate starts
 * BaiduLocationService and initialises loader 6, which subclasses supply through onCreateLoader.
 * onCreateView builds the map, and onPause, onResume and onSaveInstanceState forward to the
 * MapView. onDestroy destroys the map and stops the service. LocationRecever, once registered,
 * pushes broadcast locations into the shared locData and the overlay.
 */
package com.calvitro.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.calvitro.R;
import com.calvitro.service.BaiduLocationService;
import com.calvitro.utils.BMapManagerCompat;
import com.calvitro.utils.YCache;
import com.calvitro.widget.SToast;

public abstract class MapFragment extends SherlockFragment implements
		LoaderCallbacks, MKMapViewListener {

	protected MapController mapController;
	protected LocationOverlay myLocationOverlay;
	public MapView mapView;
	public BMapManagerCompat mBMapManager;
	protected LocationData locData;

	public void forceLoad() {
		// restartLoader discards loader 6 and its data and starts a fresh load, whereas initLoader
		// in onCreate reuses an existing loader.
		getLoaderManager().restartLoader(6, null, this);
	}

	@Override
	public void onClickMapPoi(MapPoi mapPoiInfo) {
		// A POI tap shows the POI text and pans the map to it; a null POI is ignored.
		if (mapPoiInfo != null) {
			String strInfo = mapPoiInfo.strText;
			SToast.makeText(getActivity(), strInfo, Toast.LENGTH_SHORT).show();
			mapController.animateTo(mapPoiInfo.geoPt);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(getActivity(), BaiduLocationService.class);
		intent.putExtra("extra_stop", false);
		getActivity().startService(intent);
		mBMapManager = BMapManagerCompat.getInstance(getActivity());
		getLoaderManager().initLoader(6, null, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_map, container,
				false);
		mapView = (MapView) rootView.findViewById(R.id.bmapView);
		mapView.setBuiltInZoomControls(true);
		mapController = mapView.getController();
		mapController.setZoom(17);
		double lt = 39.945;
		double ln = 116.404;
		Location location = YCache.getUserLocation(getActivity());
		// The cached location is used only when both coordinates are non-zero; otherwise the
		// default coordinates above stay.
		if (location.getLatitude() != 0 && location.getLongitude() != 0) {
			lt = location.getLatitude();
			ln = location.getLongitude();
		}
		// GeoPoint takes integer microdegrees, e.g. 39.945 × 1E6 = 39945000; the cast truncates
		// anything beyond six decimals.
		GeoPoint point = new GeoPoint((int) (lt * 1E6), (int) (ln * 1E6));
		mapController.setCenter(point);
		// 注册地图触摸事件监听器
		mapView.regMapViewListener(mBMapManager, this);
		// Restores the map state that onSaveInstanceState stored when the fragment is recreated.
		if (savedInstanceState != null) {
			mapView.onRestoreInstanceState(savedInstanceState);
		}
		myLocationOverlay = new LocationOverlay(mapView);
		// locData is shared with LocationRecever, which later overwrites its fields in place.
		locData = new LocationData();
		locData.latitude = lt;
		locData.longitude = ln;
		myLocationOverlay.setData(locData);
		mapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();
		mapView.refresh();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.destroy();
		Intent intent = new Intent(getActivity(), BaiduLocationService.class);
		getActivity().stopService(intent);
	}

	@Override
	public void onGetCurrentMap(Bitmap arg0) {

	}

	@Override
	public void onLoaderReset(Loader loader) {

	}

	@Override
	public void onMapAnimationFinish() {

	}

	@Override
	public void onMapMoveFinish() {

	}

	@Override
	public abstract Loader onCreateLoader(int id, Bundle args);

	@Override
	public void onLoadFinished(Loader loader, Object data) {

	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	public class LocationOverlay extends MyLocationOverlay {

		public LocationOverlay(MapView arg0) {
			super(arg0);
		}

		@Override
		protected boolean dispatchTap() {
			return true;
		}

	}

	public class LocationRecever extends BroadcastReceiver {

		private Context context;

		public LocationRecever(Context context) {
			this.context = context;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			Location location = intent
					.getParcelableExtra("extra_location");
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			locData.accuracy = intent.getFloatExtra(
					"exra_radius", 0);
			locData.direction = intent.getFloatExtra(
					"extra_derect", 0);
			myLocationOverlay.setData(locData);
		}

		/**
		 * Listens for the location_changed action; each register must be paired with unregister on
		 * the same context.
		 */
		public void register() {
			context.registerReceiver(this, new IntentFilter(
					"com.zensalor.service.action.location_changed"));
		}

		public void unregister() {
			context.unregisterReceiver(this);
		}

	}
}
