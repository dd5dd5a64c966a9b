/*
 * Stand-in for the Baidu search SDK's MKPoiResult (the SDK is not served): the place search result type that
 * MKSearchListener names. The stand-in search never produces one.
 */
package com.baidu.mapapi.search;

public class MKPoiResult {
}
