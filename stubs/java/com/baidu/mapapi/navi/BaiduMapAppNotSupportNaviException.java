/*
 * Stand-in for the Baidu navigation SDK's exception (the SDK is not served): no map app on the
 * device can take the navigation request.
 */
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends Exception {

	private static final long serialVersionUID = 1L;

	public BaiduMapAppNotSupportNaviException(String message) {
		super(message);
	}
}
