/*
 * Stand-in for the Baidu search SDK's MKDrivingRouteResult (the SDK is not served): start node and
 * route plans of a driving search. The stand-in search computes no routes, so it never makes one.
 */
package com.baidu.mapapi.search;

import java.util.ArrayList;
import java.util.List;

public class MKDrivingRouteResult {

	private MKPlanNode mStart;
	private final List<MKRoutePlan> mPlans = new ArrayList<MKRoutePlan>();

	public MKPlanNode getStart() {
		return mStart;
	}

	public MKRoutePlan getPlan(int index) {
		return mPlans.get(index);
	}
}
