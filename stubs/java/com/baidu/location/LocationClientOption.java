/*
 * Stand-in for the Baidu location SDK's LocationClientOption (the SDK is not served): whether GPS
 * may be used and how often (ms) fixes are wanted.
 */
package com.baidu.location;

public class LocationClientOption {

	boolean mOpenGps;
	int mScanSpan;

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	public void setScanSpan(int scanSpanMillis) {
		mScanSpan = scanSpanMillis;
	}
}
