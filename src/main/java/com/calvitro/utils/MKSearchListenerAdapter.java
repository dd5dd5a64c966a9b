/*
 * Gives every MKSearchListener callback an empty body, so a subclass overrides only the callbacks
 * it needs and the rest, with their iError codes, are dropped unread. The POI detail callback is
 * the only one that brings no result object, just the search type and error.
 */
package com.calvitro.utils;

import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;

/**
 * An MKSearchListener that ignores every result; subclasses override the ones they want.
 */
public class MKSearchListenerAdapter implements MKSearchListener {

	@Override
	public void onGetAddrResult(MKAddrInfo result, int iError) {
	}

	@Override
	public void onGetBusDetailResult(MKBusLineResult result, int iError) {
	}

	@Override
	public void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError) {
	}

	@Override
	public void onGetPoiDetailSearchResult(int type, int iError) {
	}

	@Override
	public void onGetPoiResult(MKPoiResult result, int type, int iError) {
	}

	@Override
	public void onGetSuggestionResult(MKSuggestionResult result, int iError) {
	}

	@Override
	public void onGetTransitRouteResult(MKTransitRouteResult result, int iError) {
	}

	@Override
	public void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError) {
	}
}
