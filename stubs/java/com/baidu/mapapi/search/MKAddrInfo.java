/*
 * Stand-in for the Baidu search SDK's MKAddrInfo (the SDK is not served): a geocoding result.
 * type 1 marks a reverse-geocoding result (point to address); strAddr is the address text.
 */
package com.baidu.mapapi.search;

public class MKAddrInfo {

	public int type;

	public String strAddr;
}
