/*
 * Stand-in for the Renren SDK's API reply (com.renn.rennsdk.RennResponse), which is not available
 * here. It holds the reply's JSON text and parses it on demand.
 */
package com.renn.rennsdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RennResponse {

	private final String mResponse;

	RennResponse(String response) {
		mResponse = response;
	}

	public JSONObject getResponseObject() throws JSONException {
		return new JSONObject(mResponse);
	}

	public JSONArray getResponseArray() throws JSONException {
		return new JSONArray(mResponse);
	}

	@Override
	public String toString() {
		return mResponse;
	}
}
