/*
 * Fetches club lists from a remote service. Each method packs its arguments as form fields, posts
 * them through YConn.post and parses the reply as a JSON object. It then converts the reply's
 * "clubs" array with EntityFactory.createClubs. A reply that is not JSON or has no "clubs" array
 * makes the method throw JSONException rather than return an empty list.
 */
package com.calvitro.model;

import android.content.Context;

import com.calvitro.entity.EntityFactory;
import com.calvitro.network.YConn;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubModel {

	public static List getClubFavor(Context context, final String uid) throws JSONException {
		List cb;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));

		// The last argument to YConn.post is the uid here, the category in getClubs, the tag in
		// getClubsMap and the club name in searchClub.
		String result = YConn.post(context, "http://api4.service.example:8084"
				+ "/club/club_follow_list", params, uid);
		JSONObject json = new JSONObject(result);

		JSONArray clubClass = json.getJSONArray("clubs");
		cb = EntityFactory.createClubs(context, clubClass);

		return cb;
	}

	public static List getClubs(Context context, final int cate,
			final int order, final int page)
			throws JSONException {
		List cb;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Numbers go out as decimal strings, e.g. cate 3, order 1 and page 2 give clubtype=3,
		// ordertype=1 and page=2.
		params.add(new BasicNameValuePair("clubtype", String.valueOf(cate)));
		params.add(new BasicNameValuePair("ordertype", String.valueOf(order)));
		params.add(new BasicNameValuePair("page", String.valueOf(page)));

		String result = YConn.post(context, "http://api4.service.example:8084"
				+ "/club/club_list", params, String.valueOf(cate));
		JSONObject json = new JSONObject(result);

		JSONArray clubClass = json.getJSONArray("clubs");
		cb = EntityFactory.createClubs(context, clubClass);

		return cb;
	}

	public static List getClubsMap(Context context, final int tag,
			final double lat, final double lon)
			throws JSONException {
		List cb;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("clubtype", String.valueOf(tag)));
		// Coordinates use Java's double-to-string form, e.g. a latitude of 31.25 is sent as
		// "31.25".
		params.add(new BasicNameValuePair("maplat", String.valueOf(lat)));
		params.add(new BasicNameValuePair("maplng", String.valueOf(lon)));

		String result = YConn.post(context, "http://api4.service.example:8084"
				+ "/club/club_map_list", params, String.valueOf(tag));
		JSONObject json = new JSONObject(result);

		JSONArray clubClass = json.getJSONArray("clubs");
		cb = EntityFactory.createClubs(context, clubClass);

		return cb;
	}

	public static List searchClub(Context context, final String cname,
			final int page, final int sheng, final int shi)
			throws JSONException {
		List cb;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// String.valueOf on a null cname sends the literal text "null" rather than leaving the
		// field out.
		params.add(new BasicNameValuePair("clubname", String.valueOf(cname)));
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		params.add(new BasicNameValuePair("sheng", String.valueOf(sheng)));
		params.add(new BasicNameValuePair("shi", String.valueOf(shi)));

		String result = YConn.post(context, "http://api4.service.example:8084"
				+ "/club/club_search", params, String.valueOf(cname));
		JSONObject json = new JSONObject(result);

		JSONArray clubClass = json.getJSONArray("clubs");
		cb = EntityFactory.createClubs(context, clubClass);

		return cb;
	}

}
