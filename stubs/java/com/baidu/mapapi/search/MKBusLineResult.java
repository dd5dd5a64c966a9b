/*
 * Stand-in for the Baidu search SDK's MKBusLineResult (the SDK is not served): the bus line detail result type that
 * MKSearchListener names. The stand-in search never produces one.
 */
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
