/*
 * Stand-in for the Sina Weibo SDK's authorization entry (com.sina.weibo.sdk.auth.WeiboAuth), which
 * is not available here. No Weibo service exists, so the authorization page is a local dialog:
 * "Allow" hands the listener a fresh one-time authorization code under "code" (as the web flow
 * returns it to the redirect URL), "Cancel" or backing out reports onCancel. A context that
 * cannot show a dialog reports onWeiboException.
 */
package com.sina.weibo.sdk.auth;

import java.util.UUID;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboAuth {

	private final Context mContext;
	private final String mAppKey;
	private final String mRedirectUrl;
	private final String mScope;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		mContext = context;
		mAppKey = appKey;
		mRedirectUrl = redirectUrl;
		mScope = scope;
	}

	/**
	 * Shows the authorization page. type picks the SDK's kind of authorization; the local page is
	 * the same for every kind.
	 */
	public void authorize(final WeiboAuthListener listener, int type) {
		if (!(mContext instanceof Activity)) {
			listener.onWeiboException(new WeiboException("authorization needs an activity"));
			return;
		}
		new AlertDialog.Builder(mContext)
				.setTitle("Weibo")
				.setMessage("Allow app " + mAppKey + " to use your Weibo account?\nScope: " + mScope
						+ "\nRedirect: " + mRedirectUrl)
				.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Bundle values = new Bundle();
						values.putString("code", UUID.randomUUID().toString().replace("-", ""));
						listener.onComplete(values);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						listener.onCancel();
					}
				})
				.show();
	}
}
