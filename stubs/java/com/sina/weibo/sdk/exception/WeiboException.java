/*
 * Stand-in for the Sina Weibo SDK's exception type (com.sina.weibo.sdk.exception.WeiboException),
 * which is not available here. Reported to WeiboAuthListener.onWeiboException.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
