/*
 * Stand-in for the Renren SDK's request executor (com.renn.rennsdk.RennExecutor), which is not
 * available here. No Renren service exists, so it answers from what RennClient knows locally:
 * the signed-in account's own profile, and empty friend and status lists (this stand-in holds no
 * social graph). Answers arrive on the main thread, as the SDK's callbacks do.
 */
package com.renn.rennsdk;

import org.json.JSONException;
import org.json.JSONObject;

import android.os.Handler;
import android.os.Looper;

import com.renn.rennsdk.exception.RennSignatureException;
import com.renn.rennsdk.param.GetStatusParam;
import com.renn.rennsdk.param.GetUserParam;
import com.renn.rennsdk.param.ListUserFriendAppParam;
import com.renn.rennsdk.param.RennParam;

public class RennExecutor {

	public interface CallBack {
		void onSuccess(RennResponse response);

		void onFailed(String errorCode, String message);
	}

	private final RennClient mClient;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	RennExecutor(RennClient client) {
		mClient = client;
	}

	/**
	 * Sends the request and answers through callBack later. Throws when the client has no app
	 * credentials to sign with (RennClient.init was not called).
	 */
	public void sendAsynRequest(RennParam param, final CallBack callBack)
			throws RennSignatureException {
		if (!mClient.hasCredentials()) {
			throw new RennSignatureException("no app credentials to sign the request with");
		}
		String errorCode = null;
		String message = null;
		String response = null;
		if (!mClient.isLogin()) {
			errorCode = "invalid_authorization.EXPIRED-TOKEN";
			message = "not signed in to Renren";
		} else if (param instanceof GetUserParam) {
			String userId = ((GetUserParam) param).getUserId();
			if (mClient.getUid().equals(userId)) {
				try {
					response = new JSONObject().put("id", Long.parseLong(mClient.getUid()))
							.put("name", mClient.getUserName()).toString();
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			} else {
				errorCode = "NOT_FOUND.USER";
				message = "no such user: " + userId;
			}
		} else if (param instanceof ListUserFriendAppParam || param instanceof GetStatusParam) {
			response = "[]";
		} else {
			errorCode = "INVALID_REQUEST";
			message = "unsupported request";
		}

		final String answer = response;
		final String code = errorCode;
		final String text = message;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (answer != null) {
					callBack.onSuccess(new RennResponse(answer));
				} else {
					callBack.onFailed(code, text);
				}
			}
		});
	}
}
