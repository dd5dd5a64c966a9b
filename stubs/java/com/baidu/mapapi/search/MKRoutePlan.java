/*
 * Stand-in for the Baidu search SDK's MKRoutePlan (the SDK is not served): the routes of one plan.
 */
package com.baidu.mapapi.search;

import java.util.ArrayList;
import java.util.List;

public class MKRoutePlan {

	private final List<MKRoute> mRoutes = new ArrayList<MKRoute>();

	MKRoutePlan(MKRoute route) {
		mRoutes.add(route);
	}

	public MKRoute getRoute(int index) {
		return mRoutes.get(index);
	}
}
