/*
 * Stand-in for the Baidu search SDK's MKTransitRouteResult (the SDK is not served): the public transport route search result type that
 * MKSearchListener names. The stand-in search never produces one.
 */
package com.baidu.mapapi.search;

public class MKTransitRouteResult {
}
