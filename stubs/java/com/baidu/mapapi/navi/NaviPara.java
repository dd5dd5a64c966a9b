/*
 * Stand-in for the Baidu navigation SDK's NaviPara (the SDK is not served): start and end of a
 * navigation request.
 */
package com.baidu.mapapi.navi;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class NaviPara {

	public GeoPoint startPoint;

	public String startName;

	public GeoPoint endPoint;

	public String endName;
}
