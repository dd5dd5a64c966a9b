/*
 * Stand-in for the Baidu navigation SDK's BaiduMapNavigation (the SDK is not served). The real one
 * hands the trip to the vendor's map app. Here the trip goes to whatever map app on the device
 * takes a standard "geo:" view intent for the destination; with none, the request is refused with
 * BaiduMapAppNotSupportNaviException. GetLatestBaiduMapApp opens the app store page of the
 * vendor's map app when a store is there.
 */
package com.baidu.mapapi.navi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

public class BaiduMapNavigation {

	private static final String MAP_APP_PACKAGE = "com.baidu.BaiduMap";

	public static void openBaiduMapNavi(NaviPara para, Context context)
			throws BaiduMapAppNotSupportNaviException {
		double lat = para.endPoint.getLatitudeE6() / 1E6;
		double lng = para.endPoint.getLongitudeE6() / 1E6;
		String geo = String.format(Locale.US, "geo:%f,%f?q=%f,%f", lat, lng, lat, lng);
		if (para.endName != null) {
			geo += "(" + Uri.encode(para.endName) + ")";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geo));
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			throw new BaiduMapAppNotSupportNaviException("no map app takes " + geo);
		}
		start(context, intent);
	}

	public static void GetLatestBaiduMapApp(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + MAP_APP_PACKAGE));
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			start(context, intent);
		}
	}

	private static void start(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
