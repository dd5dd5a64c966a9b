/*
 * Stand-in for the Baidu map SDK's LocationData (the SDK is not served): the position shown by
 * MyLocationOverlay, in degrees, with accuracy in metres and direction in degrees.
 */
package com.baidu.mapapi.map;

public class LocationData {

	public double latitude;

	public double longitude;

	public float accuracy;

	public float direction;
}
