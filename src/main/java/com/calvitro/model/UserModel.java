/*
 * Static wrappers for the user, club-track and order calls to the server. Each method builds form
 * parameters, or a multipart body for profile edits, and posts them through YConn. It then ignores
 * the reply, returns the raw response string, or parses it with org.json and hands the relevant
 * object or array to EntityFactory. No state is kept between calls. The order-creation methods
 * return the order info whose number the payment-submission methods take as input. Parsing methods
 * use getJSONObject and getJSONArray, so a reply missing the expected key ends in a JSONException
 * rather than an empty result.
 */
package com.calvitro.model;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.calvitro.YConstance;
import com.calvitro.entity.EntityFactory;
import com.calvitro.entity.OrderInfo;
import com.calvitro.entity.YUser;
import com.calvitro.network.YConn;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserModel {
	public static void addFootpoints(Context ctx, String cid, boolean isInsert){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("cid", cid));
		// The boolean maps to "1" for true and "2" for false, so only these two type values are
		// ever sent.
		params.add(new BasicNameValuePair("type", isInsert?"1":"2"));
		YConn.post(ctx, "http://server.example:8084/club/add_club_track", params, cid);
	}
	
	public static void addUserblack(Context ctx, String blackuid){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", blackuid));
		YConn.post(ctx, "http://server.example:8084/user/add_userblack", params, blackuid);
	}
	
	/**
	 * The reply is returned unparsed, so the caller has to interpret the server's result text.
	 */
	public static String buyCoinWithMoney(Context ctx, String orderNo) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ordernumber", orderNo));
		return YConn.post(ctx, "http://server.example:8084/order/submit_zensalor_money", params, orderNo);
	}
	
	/**
	 * Identical to createMoneyOrder except that type is 2 here and 1 there. The amount is sent as
	 * its decimal string, so 30 becomes "30". The order data is read from the "order_info" object
	 * of the reply.
	 */
	public static OrderInfo createCoinOrder(Context ctx, int number) throws JSONException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("money", String.valueOf(number)));
		params.add(new BasicNameValuePair("type", String.valueOf(2)));
		String response = YConn.post(ctx, "http://server.example:8084/order/creat_order_iap", params, String.valueOf(number));
		JSONObject obj = new JSONObject(response);
		JSONObject info_obj = obj.getJSONObject("order_info");
		return EntityFactory.createOrderInfo(info_obj);
	}
	
	/**
	 * Money variant of the order call: same endpoint and parsing as createCoinOrder, with type 1.
	 */
	public static OrderInfo createMoneyOrder(Context ctx, int number) throws JSONException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("money", String.valueOf(number)));
		params.add(new BasicNameValuePair("type", String.valueOf(1)));
		String response = YConn.post(ctx, "http://server.example:8084/order/creat_order_iap", params, String.valueOf(number));
		JSONObject obj = new JSONObject(response);
		JSONObject info_obj = obj.getJSONObject("order_info");
		return EntityFactory.createOrderInfo(info_obj);
	}
	
	public static void delUserblack(Context ctx, String blackuid){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", blackuid));
		YConn.post(ctx, "http://server.example:8084/user/del_userblack", params, blackuid);
	}
	
	public static void feedback(Context ctx, String mess){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mess", mess));
		YConn.post(ctx, "http://server.example:8084/user/user_feedback", params, mess);
	}
	
	public static void follow(Context ctx, String uid, boolean isFollow){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		// true sends "1" and false sends "2" for the same endpoint, so one method both sets and
		// clears the follow.
		params.add(new BasicNameValuePair("type", isFollow?"1":"2"));
		YConn.post(ctx, "http://server.example:8084/user/set_follow", params, uid);
	}
	
	/**
	 * Returns a two-element array: index 0 holds "mymoney" and index 1 holds "gold". optInt yields
	 * 0 when either key is missing or not numeric, so an absent field reads as zero. Only a
	 * missing "user_account" object throws.
	 */
	public static int[] getAccount(Context ctx) throws JSONException {
		String response = YConn.post(ctx, "http://server.example:8084/user/get_myaccount", null, null);
		JSONObject obj = new JSONObject(response);
		JSONObject accountJ = obj.getJSONObject("user_account");
		int[] ret = new int[2];
		ret[0] = accountJ.optInt("mymoney");
		ret[1] = accountJ.optInt("gold");
		return ret;
	}
	
	public static String getCoinScale(Context ctx){
		return YConn.post(ctx, "http://server.example:8084/user/gold_chongzhi_ios", null, null);
	}
	
	public static String getCurrentTime(Context ctx){
		return YConn.post(ctx, "http://server.example:8084/user/get_qiandaotime/", null, null);
	}
	
	/**
	 * The returned raw List holds whatever EntityFactory.createClubs builds from the "clubs"
	 * array. Pages are selected by the number sent as "page".
	 */
	public static List getFootpoints(Context ctx, String uid, int pageNum) throws JSONException{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("page", String.valueOf(pageNum)));
		String response = YConn.post(ctx, "http://server.example:8084/club/user_track_list", params, String.valueOf(uid));
		JSONObject obj = new JSONObject(response);
		JSONArray clubsJ = obj.getJSONArray("clubs");
		return EntityFactory.createClubs(ctx, clubsJ);
	}
	
	public static String getMySetup(Context ctx) {
		return YConn.post(ctx, "http://server.example:8084/user/get_my_setup", null, null);
	}
	
	/**
	 * Reads the "data" array of the reply and lets EntityFactory.createAppRecommend build the
	 * list.
	 */
	public static List getRecommend(Context ctx) throws JSONException {
		String response = YConn.post(ctx, "http://server.example:8084/user/get_recommended", null, null);
		JSONObject obj = new JSONObject(response);
		JSONArray arrayJ = obj.getJSONArray("data");
		return EntityFactory.createAppRecommend(arrayJ);
	}
	
	/**
	 * Looks the user up by uid, whereas getUserInfoById sends a different id under another key.
	 * Both parse the reply's "user" object the same way.
	 */
	public static YUser getUser(Context ctx, String uid) throws JSONException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		String response = YConn.post(ctx, "http://server.example:8084/user/get_userinfo_byuid", params, uid);
		JSONObject yuserJ = new JSONObject(response);
		JSONObject infoJ = yuserJ.getJSONObject("user");
		return EntityFactory.createYUser(ctx, infoJ);
	}
	
	/**
	 * Unlike getUser, this passes null as the last argument to YConn.post.
	 */
	public static YUser getUserInfoById(Context ctx, String id) throws JSONException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("zensalor_id", id));
		String response = YConn.post(ctx, "http://server.example:8084/open/get_userinfo_by_zensalor_id", params, null);
		JSONObject yuserJ = new JSONObject(response);
		JSONObject infoJ = yuserJ.getJSONObject("user");
		return EntityFactory.createYUser(ctx, infoJ);
	}
	
	/**
	 * Always returns a non-null Location. When the reply has no "a_lnglat" object, latitude and
	 * longitude keep their 0.0 defaults, which cannot be told apart from a real position at 0,0.
	 * If the object exists but lacks "lat" or "lng", optDouble gives NaN for that coordinate.
	 */
	public static Location getUserLocation(Context ctx, String uid) throws JSONException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		String response = YConn.post(ctx, "http://server.example:8084/user/totalk", params, uid);
		JSONObject talkJ = new JSONObject(response).getJSONObject("info");
		JSONObject latlng_obj = talkJ.optJSONObject("a_lnglat");
		Location l = new Location("location");
		if ( latlng_obj != null ){
			double lat = latlng_obj.optDouble("lat");
			double lng = latlng_obj.optDouble("lng");
			l.setLatitude(lat);
			l.setLongitude(lng);
		}
		return l;
	}
	
	public static List getUserblack(Context ctx, int page) throws JSONException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		String response = YConn.post(ctx, "http://server.example:8084/user/get_userblack", params, String.valueOf(page));
		JSONObject obj = new JSONObject(response);
		JSONArray arrayJ = obj.getJSONArray("userlist");
		return EntityFactory.createYUsers(ctx, arrayJ);
	}
	
	/**
	 * Coordinates are sent through String.valueOf(double), so 31.2 becomes "31.2". Values below
	 * 0.001 in magnitude come out in exponent form, such as "1.0E-4".
	 */
	public static List getUsersMap(Context ctx, int gender, double lat, double lng) throws JSONException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("gender", String.valueOf(gender)));
		params.add(new BasicNameValuePair("maplat", String.valueOf(lat)));
		params.add(new BasicNameValuePair("maplng", String.valueOf(lng)));
		String response = YConn.post(ctx, "http://server.example:8084/datalist/nearuser_map_list", params, String.valueOf(gender));
		JSONObject obj = new JSONObject(response);
		JSONArray arrayJ = obj.getJSONArray("users");
		return EntityFactory.createYUsers(ctx, arrayJ);
	}
	
	/**
	 * Unlike getFootpoints, this is keyed by club id and parses the "users" array into YUser
	 * objects rather than clubs.
	 */
	public static List getYemaoFootpoints(Context ctx, String cid, int page) throws JSONException{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("cid", cid));
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		String response = YConn.post(ctx, "http://server.example:8084/club/club_track_list", params, String.valueOf(cid));
		JSONObject obj = new JSONObject(response);
		JSONArray usersJ = obj.getJSONArray("users");
		return EntityFactory.createYUsers(ctx, usersJ);
	}

	public static void hi(Context ctx, String buid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("buid", buid));
		YConn.post(ctx, "http://server.example:8084/user/user_greet", params, buid);
	}
	
	/**
	 * Sends no parameters, and the reply is ignored.
	 */
	public static void loadLog(Context ctx){
		YConn.post(ctx, "http://server.example:8084/datalist/load_log", null, null);
	}

	/**
	 * Each stealth flag counts only when it equals exactly 1; any other value is treated as unset.
	 */
	public static void updatePirvacyMySetup(Context ctx, int chat, int photocm, int stealth_off, int stealth_mode2, int stealth_mode1) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The three stealth flags collapse into one value; "off" takes precedence, then mode 2, then mode 1.
		int stealth_mode = 0;
		// Example: off=0, mode2=1, mode1=1 sends 2; off=0, mode2=0, mode1=1 sends 1; off=1 sends 0
		// whatever the other two flags are.
		if ( stealth_off != 1 ) {
			if (stealth_mode2 == 1)
				stealth_mode = 2;
			else if (stealth_mode1 == 1)
				stealth_mode = 1;
		}
		params.add(new BasicNameValuePair("chat", String.valueOf(chat)));
		params.add(new BasicNameValuePair("photocm", String.valueOf(photocm)));
		params.add(new BasicNameValuePair("stealth", String.valueOf(stealth_mode)));
		// updateReminMySetup and updateVolumeMySetup post to this same endpoint. Each of the three
		// sends only its own subset of setup fields.
		YConn.post(ctx, "http://server.example:8084/user/my_setup", params, null);
	}
	
	public static String updatePwd(Context ctx, String oldpwd, String newpwd){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("old_pwd", oldpwd));
		params.add(new BasicNameValuePair("new_pwd", newpwd));
		// Goes through YConn.Returnpost instead of post, and the reply is returned unparsed.
		return YConn.Returnpost(ctx, "http://server.example:8084/user/update_pwd", params, newpwd);
	}

	public static void updateReminMySetup(Context ctx, int push, int sound, int vibration) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("push", String.valueOf(push)));
		params.add(new BasicNameValuePair("sound", String.valueOf(sound)));
		// The vibration setting travels under the key "shock".
		params.add(new BasicNameValuePair("shock", String.valueOf(vibration)));
		YConn.post(ctx, "http://server.example:8084/user/my_setup", params, null);
	}
	
	public static YUser updateUserInfo(Context ctx, YUser yuser, String filePath) throws UnsupportedEncodingException, JSONException {
		
		MultipartEntity entity = new MultipartEntity();
		// Free-text fields use the YConstance.UTF_8 charset. These are nickname, introduction,
		// profession, interest, blood type, mood and purposes. The plain numeric fields are built
		// with StringBody's single-argument constructor.
		entity.addPart("nickname",new StringBody(yuser.getNickName(), YConstance.UTF_8));
		// The birthday getter's value is divided by 1000 with integer division, so 946684800500
		// becomes 946684800 and the remainder is dropped.
		long birth = yuser.getBirthday()/1000L;
		entity.addPart("birthday", new StringBody(String.valueOf(birth)));

	
		entity.addPart("addr_sheng_c",new StringBody(String.valueOf(yuser.getHomeProvinceId())));
		
		entity.addPart("addr_shi_c",new StringBody(String.valueOf(yuser.getHomeCityId())));
		
		entity.addPart("addr_sheng_j",new StringBody(String.valueOf(yuser.getProvinceId())));
		
		entity.addPart("addr_shi_j",new StringBody(String.valueOf(yuser.getCityId())));

		entity.addPart("shenggao",new StringBody(String.valueOf(yuser.getHeight())));
		entity.addPart("tizhong",new StringBody(String.valueOf(yuser.getWeight())));
		entity.addPart("about",new StringBody(yuser.getIntroduce(), YConstance.UTF_8));
		
		entity.addPart("zhiye", new StringBody(String.valueOf(yuser.getProfession()), YConstance.UTF_8));
		
		entity.addPart("interest", new StringBody(yuser.getInterest(), YConstance.UTF_8));
		
		entity.addPart("bloodtype",new StringBody(String.valueOf(yuser.getBloodType()), YConstance.UTF_8));
		
		// A null tag still sends the "mood" part, as an empty string rather than leaving it out.
		if (yuser.getTag() == null) {
			entity.addPart("mood",new StringBody("", YConstance.UTF_8));
		}else{
			// ArrayUtils.toObject boxes the primitive tag array so JSONArray receives element
			// values. For example, {3,7} is sent as "[3,7]".
			JSONArray moodArry = new JSONArray(Arrays.asList(ArrayUtils.toObject(yuser.getTag())));
			
			entity.addPart("mood",new StringBody(moodArry.toString(), YConstance.UTF_8));
		}
		
		entity.addPart("xueli", new StringBody(String.valueOf(yuser.getEducationalBackground())));
		
		entity.addPart("marry",new StringBody(String.valueOf(yuser.getMaritalStatus())));
		entity.addPart("salary", new StringBody(String.valueOf(yuser.getSalary())));
		
		entity.addPart("xiaofeiguan", new StringBody(String.valueOf(yuser.getConsumptionView())));
		entity.addPart("house", new StringBody(String.valueOf(yuser.getHouse())));
		entity.addPart("car", new StringBody(String.valueOf(yuser.getCar())));
		entity.addPart("pet", new StringBody(String.valueOf(yuser.getPet())));
		entity.addPart("family", new StringBody(String.valueOf(yuser.getFamily())));
		entity.addPart("target", new StringBody(String.valueOf(yuser.getPurposes()), YConstance.UTF_8));
		// The avatar part is added only for a non-null, non-empty path, and it is always labelled
		// image/jpeg whatever the file holds.
		if(!TextUtils.isEmpty(filePath)){
			entity.addPart("avatar", new FileBody(new File(filePath), "image/jpeg"));
		}
		entity.addPart("gender",new StringBody(String.valueOf(yuser.getGender())));
		
		// The multipart body goes through YConn.postMulti, with null as the last argument.
		String response = YConn.postMulti(ctx, "http://server.example:8084/user/update_userinfo", entity, null);
		
		JSONObject obj = new JSONObject(response);
		// The returned YUser is built fresh from the reply's "user" object. It is a new object,
		// not the yuser passed in.
		JSONObject yuserJ = obj.getJSONObject("user");
		return EntityFactory.createYUser(ctx, yuserJ);
	}
	
	public static void updateVolumeMySetup(Context ctx, int auto_reply, String auto_reply_mess, int mute, String mute_stime,
			String mute_etime) {
		// Every setting is added as given, including the two mute times and the reply message.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auto_reply", String.valueOf(auto_reply)));
		params.add(new BasicNameValuePair("auto_reply_mess", auto_reply_mess));
		params.add(new BasicNameValuePair("mute", String.valueOf(mute)));
		params.add(new BasicNameValuePair("mute_stime", mute_stime));
		params.add(new BasicNameValuePair("mute_etime", mute_etime));
		YConn.post(ctx, "http://server.example:8084/user/my_setup", params, null);
	}
	
	/**
	 * Returns the "content" string of the reply; getString throws JSONException when that key is
	 * absent.
	 */
	public static String wrapAlipayOrderString(Context ctx, String orderNumber) throws JSONException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ordernumber", orderNumber));
		String response = YConn.post(ctx, "http://server.example:8084/order/submit_alipay_app", params, orderNumber);
		JSONObject obj = new JSONObject(response);
		return obj.getString("content");
	}
	
	/**
	 * Same shape as wrapAlipayOrderString, but the result is read from the "data" key instead of
	 * "content".
	 */
	public static String wrapUnpayOrderString(Context ctx, String orderNumber) throws JSONException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ordernumber", orderNumber));
		String response = YConn.post(ctx, "http://server.example:8084/order/submit_yinlian_app", params, orderNumber);
		JSONObject obj = new JSONObject(response);
		return obj.getString("data");
	}
	
	
}
