/*
 * Stand-in for the Baidu search SDK's MKWalkingRouteResult (the SDK is not served): the walking route search result type that
 * MKSearchListener names. The stand-in search never produces one.
 */
package com.baidu.mapapi.search;

public class MKWalkingRouteResult {
}
