/*
 * Stand-in for the Renren SDK's OAuth token (com.renn.rennsdk.AccessToken), which is not available
 * here. RennClient issues one when the user signs in.
 */
package com.renn.rennsdk;

public class AccessToken {

	public String accessToken;

	AccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}
