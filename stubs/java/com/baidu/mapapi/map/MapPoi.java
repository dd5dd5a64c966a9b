/*
 * Stand-in for the Baidu map SDK's MapPoi (the SDK is not served): a named point of the base map.
 * The stand-in map has no base map, so it never reports one.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapPoi {

	public String strText;

	public GeoPoint geoPt;
}
