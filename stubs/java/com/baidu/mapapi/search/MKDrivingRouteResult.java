/*
 * Stand-in for the Baidu search SDK's MKDrivingRouteResult (the SDK is not served): start node and
 * route plans of a driving search. The stand-in search makes one, with one plan of one route.
 */
package com.baidu.mapapi.search;

import java.util.ArrayList;
import java.util.List;

public class MKDrivingRouteResult {

	private MKPlanNode mStart;
	private final List<MKRoutePlan> mPlans = new ArrayList<MKRoutePlan>();

	MKDrivingRouteResult(MKPlanNode start, MKRoute route) {
		mStart = start;
		mPlans.add(new MKRoutePlan(route));
	}

	public MKPlanNode getStart() {
		return mStart;
	}

	public MKRoutePlan getPlan(int index) {
		return mPlans.get(index);
	}
}
