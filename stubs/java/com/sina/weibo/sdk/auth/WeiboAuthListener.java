/*
 * Stand-in for the Sina Weibo SDK's authorization callback (com.sina.weibo.sdk.auth.WeiboAuthListener),
 * which is not available here. WeiboAuth reports the outcome of an authorization through it.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

	/** The user allowed access; values holds the authorization "code". */
	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onCancel();
}
