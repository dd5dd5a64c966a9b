/*
 * Stand-in for the Baidu search SDK's MKPlanNode (the SDK is not served): a route end point.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPlanNode {

	public GeoPoint pt;
}
