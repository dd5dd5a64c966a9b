/*
 * Stand-in for the Renren SDK's "get user" request (com.renn.rennsdk.param.GetUserParam), which is
 * not available here. Asks for one user's profile by id.
 */
package com.renn.rennsdk.param;

public class GetUserParam extends RennParam {

	private String mUserId;

	public void setUserId(String userId) {
		mUserId = userId;
	}

	public String getUserId() {
		return mUserId;
	}
}
