/*
 * Static wrappers around the server's HTTP API. Each method builds a form-parameter list (or a
 * multipart body), sends it through YConn.post, Returnpost or postMulti, and turns the JSON reply
 * into entities via EntityFactory, or into a Bundle, String, int or nothing. The reply String
 * comes back directly from YConn, so each method returns only after the request completes on the
 * calling thread. Sign-up, login and rebinding store the returned token and user in YCache; later
 * calls such as getAdvertiseInfo, locate and the periphery lists read YCache back, so a user or
 * location must be cached first. Two list calls keep a paging watermark in the "qdtime"
 * SharedPreferences file.
 */
package com.calvitro.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.calvitro.YConstance;
import com.calvitro.entity.Club;
import com.calvitro.entity.ContactPhone;
import com.calvitro.entity.EntityFactory;
import com.calvitro.entity.Gift;
import com.calvitro.entity.YPhoto;
import com.calvitro.entity.YStatus;
import com.calvitro.entity.YUser;
import com.calvitro.network.YConn;
import com.calvitro.utils.VersionUtils;
import com.calvitro.utils.YCache;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance state; shared state lives only in YCache and in the "qdtime" preferences file.
 * Methods that parse a reply declare JSONException and let it propagate to the caller.
 */
public class ComModel {

	/** 举报用户 */
	public static final int REPORT_USER = 1;
	/** 举报聊天 */
	public static final int REPORT_CHAT = 2;
	/** 举报用户动态 */
	public static final int REPORT_USER_STATUS = 3;
	/** 举报用户动态评论 */
	public static final int REPORT_USER_STATUS_COMMENT = 4;
	/** 举报俱乐部动态 */
	public static final int REPORT_CLUB_STATUS = 5;
	/** 举报俱乐部动态评论 */
	public static final int REPORT_CLUB_STATUS_COMMENT = 6;

	/**
	 * 检查更新
	 * 
	 * @return 包含 isUpdate 和 version 的 Bundle
	 * @throws JSONException
	 */
	public static Bundle versionUpdate(Context context,
			String currentUpdateUrl) throws JSONException {

		// http post的方式
		String resp = YConn.post(context, "http://api4.example:8084/datalist/version", null, null);
		// getJSONObject throws JSONException when the reply has no "version" object, so no Bundle
		// is produced in that case.
		JSONObject versionInfo = new JSONObject(resp)
				.getJSONObject("version");
		// The "android" string is both compared with the caller's value and returned to the caller
		// as "version".
		String newUpdateUrl = versionInfo.getString("android");
		// The decision is left entirely to VersionUtils.isNew, comparing the caller's
		// currentUpdateUrl with the server's value.
		boolean isVerDifferent = VersionUtils.isNew(currentUpdateUrl, newUpdateUrl);
		// Callers read the result through the keys "isUpdate" and "version".
		Bundle b = new Bundle();
		b.putBoolean("isUpdate", isVerDifferent);
		b.putString("version", newUpdateUrl);
		return b;
	}
	
	/** 注册时获取验证码时的短信通道 */
	private static final int VERIFY_TYPE_REGIST = 1;
	/** 找回密码时获取验证码时的短信通道 */
	private static final int VERIFY_TYPE_FORGET_PASSWORD = 2;
	/** 通讯录找基友时获取验证码时的短信通道 */
	private static final int VERIFY_TYPE_SYNC_CONTACT = 3;
	/** 旧用户重新注册时获取验证码时的短信通道 */
	private static final int VERIFY_TYPE_BIND_USER = 4;

	/**
	 * 发送注册时所需的验证码
	 * 
	 * @param context
	 * @param phone
	 */
	public static void sendSignupVerifyCode(Context context, String phone) {

		// The four verify-code senders build the same request and differ only in codetype; the
		// reply is not read, so nothing is returned to the caller.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phone));
		// codetype 1 selects the registration channel (VERIFY_TYPE_REGIST).
		params.add(new BasicNameValuePair("codetype", String
				.valueOf(VERIFY_TYPE_REGIST)));
		YConn.post(context, "http://api4.example:8084/user/get_phone_code", params, phone);
	}
	
	/**
	 * 发送找回密码时所需的验证码
	 * 
	 * @param context
	 * @param phone
	 */
	public static void sendFotgetPwdVerifyCode(Context context, String phone) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phone));
		// codetype 2 selects the forgotten-password channel.
		params.add(new BasicNameValuePair("codetype", String
				.valueOf(VERIFY_TYPE_FORGET_PASSWORD)));
		YConn.post(context, "http://api4.example:8084/user/get_phone_code", params, phone);
	}

	/**
	 * 通讯录同步时所需的验证码
	 * 
	 * @param context
	 * @param phone
	 */
	public static void sendSyncContactVerifyCode(Context context, String phone) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phone));
		// codetype 3 selects the contact-sync channel.
		params.add(new BasicNameValuePair("codetype", String
				.valueOf(VERIFY_TYPE_SYNC_CONTACT)));
		YConn.post(context, "http://api4.example:8084/user/get_phone_code", params, phone);
	}

	/**
	 * 获取老用户绑定所需的验证码
	 * 
	 * @param context
	 * @param phone
	 * @param uid
	 */
	public static void sendOldAccountVerifyCode(Context context, String phone, String uid) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("codetype", String
				.valueOf(VERIFY_TYPE_BIND_USER)));
		// Only the rebinding variant sends userid, with codetype 4.
		params.add(new BasicNameValuePair("userid", uid));
		YConn.post(context, "http://api4.example:8084/user/get_phone_code", params, phone);
	}

	/**
	 * 注册
	 * 
	 * @param phone
	 * @param pwd
	 * @param verifyCcode
	 * @return 注册的用户
	 * @throws JSONException
	 */
	public static YUser sigup(Context context, String phone, String pwd,
			String verifyCcode) throws JSONException {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("pwd", pwd));
		params.add(new BasicNameValuePair("code", verifyCcode));
		// The reply must hold both "logintoken" and "user"; either one missing throws
		// JSONException before anything is cached.
		String resp = YConn.post(context, "http://api4.example:8084/user/register", params, phone);
		JSONObject jo = new JSONObject(resp);
		String token = jo.getString("logintoken");
		YUser u = EntityFactory.createYUser(context, jo.getJSONObject("user"));
		// Token and user are cached together. Unlike login, setCacheUser is not called here.
		YCache.cacheUserInfo(context, token, u);
		return u;
	}

	/**
	 * 注册时上传用户信息
	 * 
	 * @param context
	 * @param u
	 * @param avatarPath 用户选择的图片
	 */
	public static YUser fillSignupUserInfo(Context context, YUser u, String avatarPath)
			throws UnsupportedEncodingException, JSONException {

		// A multipart body lets the avatar file travel in the same request as the text fields.
		MultipartEntity me = new MultipartEntity();
		// Nickname and "about" are encoded with YConstance.UTF_8; the numeric parts use
		// StringBody's default charset.
		me.addPart("nickname", new StringBody(u.getNickName(), YConstance.UTF_8));
		me.addPart("gender", new StringBody(String.valueOf(u.getGender())));
		// getBirthday is held in milliseconds and sent as whole seconds by integer division, e.g.
		// 123456789 ms becomes 123456.
		me.addPart("birthday", new StringBody(String.valueOf((u
				.getBirthday() / 1000L))));
		// The province and city IDs from getProvinceId/getCityId go under the _j keys;
		// getHomeProvinceId/getHomeCityId go under the _c keys.
		if (String.valueOf(u.getProvinceId()) != null)
			me.addPart("addr_sheng_j", new StringBody(String.valueOf(u
					.getProvinceId())));
		if (String.valueOf(u.getCityId()) != null)
			me.addPart("addr_shi_j", new StringBody(String
					.valueOf(u.getCityId())));
		if (String.valueOf(u.getHomeProvinceId()) != null)
			me.addPart("addr_sheng_c", new StringBody(String.valueOf(u.getHomeProvinceId())));
		if (String.valueOf(u.getHomeCityId()) != null)
			me.addPart("addr_shi_c", new StringBody(String.valueOf(u.getHomeCityId())));
		if (String.valueOf(u.getWeight()) != null)
			me.addPart("tizhong", new StringBody(String
					.valueOf(u.getWeight())));
		if (String.valueOf(u.getHeight()) != null)
			me.addPart("shenggao", new StringBody(String.valueOf(u.getHeight())));
		// "about" is added only when getIntroduce is non-null.
		if (u.getIntroduce() != null)
			me.addPart("about", new StringBody(u.getIntroduce(), YConstance.UTF_8));
		// 头像
		if (!TextUtils.isEmpty(avatarPath))
			me.addPart("avatar", new FileBody(new File(avatarPath), "image/jpeg"));
		// The nickname is passed as YConn's fourth argument here; other methods pass phone, uid,
		// page or type in that slot.
		String resp = YConn.postMulti(context, "http://api4.example:8084/user/register_update_userinfo",
				me, u.getNickName());
		// A fresh YUser is built from the reply's "user"; YCache is not updated by this method.
		return EntityFactory.createYUser(context, new JSONObject(resp).getJSONObject("user"));
	}

	/**
	 * 该接口用于老用户登录画面，用户输入密码后的处理
	 * 
	 * @param context
	 * @param phone
	 * @param pwd
	 * @return 登录的用户
	 * @throws JSONException
	 */
	public static YUser login(Context context, String phone, String pwd)
			throws JSONException {

		// Login sends the phone under "account", while register sends it under "phone".
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("account", phone));
		params.add(new BasicNameValuePair("pwd", pwd));
		String resp = YConn.post(context, "http://api4.example:8084/user/login", params, phone);
		JSONObject jo = new JSONObject(resp);
		// The user is built before the token is read, but both reads happen before any cache
		// write, so a reply without "logintoken" leaves YCache untouched.
		YUser u = EntityFactory.createYUser(context, jo.getJSONObject("user"));
		String token = jo.getString("logintoken");
		// Both setCacheUser and cacheUserInfo are called, so later reads through getCacheUser see
		// this user.
		YCache.setCacheUser(context, u);
		YCache.cacheUserInfo(context, token, u);
		return u;
	}
	
	/**
	 * 注销接口
	 * @param context
	 * @param uid
	 */
	public static void logout(Context context, String uid) {
		// Only the server is notified; no YCache entry is cleared by this method.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		YConn.post(context, "http://api4.example:8084/user/logout", params, uid);
	}

	/**
	 * 老用户重新注册
	 * 
	 * @param context
	 * @param code 验证码
	 * @param phone
	 * @param uid 老用户的用户uid
	 * @throws JSONException 
	 */
	public static YUser bindUser(Context context, String code, String phone, String uid)
			throws JSONException {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("code", code));
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("userid", uid));
		// The verification code, not the uid, is passed as YConn's fourth argument.
		String resp = YConn.post(context, "http://api4.example:8084/user/bind_user", params, code);
		JSONObject jo = new JSONObject(resp);
		YUser u = EntityFactory.createYUser(context, jo.getJSONObject("user"));
		// The token is read inline; a missing "logintoken" throws before cacheUserInfo runs.
		YCache.cacheUserInfo(context, jo.getString("logintoken"), u);
		return u;
	}

	/**
	 * 重设密码
	 * 
	 * @param context
	 * @param verifyCode
	 * @param phone
	 * @param newPassword 新密码
	 * @param newPasswordAgin 
	 */
	public static void resetPwd(Context context, String verifyCode, String phone,
			String newPassword, String newPasswordAgin) {

		// Both password copies are sent as pwd1 and pwd2; this method does not compare them.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("code", verifyCode));
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("pwd1", newPassword));
		params.add(new BasicNameValuePair("pwd2", newPasswordAgin));
		YConn.post(context, "http://api4.example:8084/user/reset_pwd", params, verifyCode);
	}
	
	/**
	 * 获取启动广告图片的地址
	 * @return
	 */
	public static String getAdvertiseInfo(Context context) throws JSONException 
	{
		// deviceModel is always the literal "android".
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("deviceModel", "android"));
		// A user must already be cached, because getZensalorId is called on the result of
		// getCacheUser.
		String resp = YConn.post(context, "http://api4.example:8084/user/get_boot_image", params, 
				YCache.getCacheUser(context).getZensalorId());
		// Only the first element of "data" is used. On an empty array, opt(0) yields null and the
		// optString call throws NullPointerException; a missing "url" yields "".
		String adInfo = ((JSONObject)new JSONObject(resp).getJSONArray("data").opt(0)).optString("url");
		// The raw reply and the extracted URL go to standard output on every call.
		System.out.println("getAdvertiseInfo >> " + resp + "\n" +  adInfo);
		return adInfo;
		
	}
	
/************************************ mine *****************************************************/
	
	/**
	 * 绑定微博（新浪微博和腾讯微博）
	 */
	public static void bindWeiBo() {
		// 预留接口
	}

	/**
	 * 绑定人人
	 * 
	 * @param context
	 * @param uid
	 * @param renRenName
	 *            人人网的网名
	 * @param renRenToken
	 *            人人网的token
	 * @return 返回结果中的 status
	 * @throws JSONException
	 */
	public static String bindRenAccount(Context context, String uid,
			String renRenName, String renRenToken)
			throws JSONException {
		// renrentype "1" marks a bind request and "2" (in unbindRenRenAccount) an unbind.
		// String.valueOf of a String literal returns the same text.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("renrentype", String
				.valueOf("1")));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("renrenname", renRenName));
		params.add(new BasicNameValuePair("renrentoken", renRenToken));
		// This goes through YConn.Returnpost rather than post; the reply is parsed below.
		String r = YConn.Returnpost(context, "http://api4.example:8084/user/add_renrenuid", params, uid);
			JSONObject j = new JSONObject(r);
         Log.e("bindRenAccount >>>>>", ""+ r.toString());
         
			  // optString returns "" when "status" is absent, so callers get an empty string
			  // instead of an exception. A reply that is not a JSON object still throws at the
			  // constructor above.
			  String A = j.optString("status");  
		 
		return A;
	}
	
	/**
	 * 解除绑定人人
	 * 
	 * @param context
	 * @param uid
	 * @return 返回结果中的 status
	 * @throws JSONException
	 */
	public static String unbindRenRenAccount(Context context, String uid)
			throws JSONException {
		// Only renrentype and uid are sent; the name and token are not needed to unbind.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("renrentype", String
				.valueOf("2")));
		params.add(new BasicNameValuePair("uid", uid));
		
		// The reply is logged before parsing, so it is visible even when the JSONObject
		// constructor throws.
		String r = YConn.Returnpost(context, "http://api4.example:8084/user/del_renrenuid", params, uid);
       Log.e("bindRenAccount >>>>>", ""+ r.toString());
		JSONObject j = new JSONObject(r);
       
			  // As with binding, a missing "status" yields "".
			  String A = j.optString("status");  
 
		return A;
	}
	
	
	/**
	 * 检查是否绑定人人
	 * returnArray[0]人人类型、[1]人人名称、[2]人人token，未绑定时返回null
	 * @param context
	 * @param uid
	 */
	public static String[] checkBindRenren(Context context, String uid)
			throws JSONException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		// Only the uid is sent.
		params.add(new BasicNameValuePair("uid", uid));
		
		String  r = YConn.Returnpost(context, "http://api4.example:8084/user/get_renrenstatus", params, uid);
		  
		JSONObject j = new JSONObject(r);
		// getJSONArray throws when "data" is absent, which is distinct from the empty-array case
		// that returns null.
		JSONArray data = j.getJSONArray("data");
		String returnArray[] = null;
		// 只取第一条绑定记录
		if (data.length() > 0) {
			// Only the first record is used. A binding exists whenever the array is non-empty,
			// even if its fields are blank.
			j = data.getJSONObject(0);
			// optString fills absent fields with "", so a returned array always holds three
			// non-null strings in the order type, name, token.
			String Renrentype = j.optString("renrentype");
			String Renrenname = j.optString("renrenname");
			String Renrentoken = j.optString("renrentoken");
			Log.e("JSONArray >>>>>", Renrentype);
			returnArray =  new String[] {Renrentype,Renrenname, Renrentoken };
			}
		// The result is null when data is empty; callers must check for null before indexing.
		return returnArray;
		 
	}

	/**
	 * 购买礼物
	 * 
	 * @param context
	 * @param giftId
	 *            礼物ID
	 */
	public static void buyGift(Context context, String giftId) {
		// The gift id doubles as YConn's fourth argument; the reply is discarded.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("gift", giftId));
		YConn.post(context, "http://api4.example:8084/gift/buy_gift", params, giftId);
	}

	/**
	 * 我购买的礼物
	 * 
	 * @param context
	 * @param pageIndex
	 */
	public static void myBuyGift(Context context, int pageIndex) {
		// The page number is sent, but the reply is discarded, so this method returns no gifts.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("page", String.valueOf(pageIndex)));
		YConn.post(context, "http://api4.example:8084/gift/my_gift", params, String.valueOf(pageIndex));

	}

	/**
	 * 开启同步通讯录
	 * 
	 * @param context
	 * @param code 验证码
	 */
	public static void openSyncContacts(Context context, String code) {
		// type 1 together with the code and check=1 turns syncing on.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", String.valueOf(1)));
		params.add(new BasicNameValuePair("code", code));
		params.add(new BasicNameValuePair("check", String.valueOf(1)));
		// The type string is passed as YConn's fourth argument.
		YConn.post(context, "http://api4.example:8084/user/set_phones_type", params, String.valueOf(1));
	}

	/**
	 * 关闭同步通讯录
	 * 
	 * @param context
	 */
	public static void stopSyncContacts(Context context) {
		// type 0 turns syncing off; no code is required.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", String.valueOf(0)));
		YConn.post(context, "http://api4.example:8084/user/set_phones_type", params, String.valueOf(0));
	}

	/**
	 * 注册成功后，将进行通讯录同步，此时调用该接口
	 * 
	 * @param context
	 */
	public static void openSyncContactsWhenSignup(Context context) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", String.valueOf(1)));
		// Same type 1 request as openSyncContacts, but without code or check, for use right after
		// sign-up.
		YConn.post(context, "http://api4.example:8084/user/set_phones_type", params, String.valueOf(1));
	}

	/**
	 * 同步手机中通讯录
	 * 
	 * @param context
	 * @param phones
	 * @return List<ContactPhone>
	 */
	public static List<ContactPhone> syncContacts(Context context,
			List<String> phones) throws JSONException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The whole phone list becomes one form field holding a JSON array string, e.g.
		// ["111","222"].
		params.add(new BasicNameValuePair("phones", new JSONArray(phones)
				.toString()));
		String resp = YConn.post(context, "http://api4.example:8084/user/set_user_phones", params, null);
		// One ContactPhone is built per element of "phones", in server order; an empty array gives
		// an empty list.
		JSONArray array = new JSONObject(resp).getJSONArray("phones");
		int len = array.length();
		List<ContactPhone> list = new ArrayList<ContactPhone>(len);
		for (int i = 0; i < len; i++) {
			JSONObject jo = array.getJSONObject(i);
			ContactPhone cp = new ContactPhone();
			String phone = jo.optString("phone");
			// optInt returns 0 when "state" is missing, and optString returns "" for phone or uid.
			int state = jo.optInt("state");
			cp.setPhone(phone);
			cp.setState(state);
			cp.setUid(jo.optString("uid"));
			list.add(cp);
		}
		return list;
	}

	/**
	 * 获取用户同步通讯录的状态
	 * 
	 * @param context
	 */
	public static int getSyncContactsState(Context context) throws JSONException {
		// No parameters are sent; the server resolves the user from YConn's own request state.
		String retStr= YConn.post(context, "http://api4.example:8084/user/get_phones_type", null,null);
		JSONObject jo = new JSONObject(retStr).getJSONObject("data");
		// "enable_sp" is read with optInt, so a missing key reads as 0. A missing "data" object
		// throws instead.
		int state = jo.optInt("enable_sp");
		return state;
	}

	/**
	 * 好友约陪和约玩动态
	 */
	public static List user_footingList(Context context, int type,
			int pageIndex, YUser yUser) throws JSONException {

		// yUser must be non-null because getUid is called on it. getFriends relies on this method
		// with type 3 and page 1.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", String.valueOf(type)));
		params.add(new BasicNameValuePair("page", String.valueOf(pageIndex)));
		params.add(new BasicNameValuePair("uid", yUser.getUid()));
		String retStr = YConn.post(context, "http://api4.example:8084/message/user_footing", params, String.valueOf(type));
		// Parsing of the "list" array is left to EntityFactory.userFooting, which is shared with
		// userFootingSearch.
		return EntityFactory.userFooting(context, new JSONObject(retStr).getJSONArray("list"));
	}
	
	/**
	 * 朋友搜索列表
	 */
	public static List userFootingSearch(Context context,int type, String search,
			YUser yUser,int page) throws JSONException {
		// Same parameters and factory as user_footingList, plus the search text.
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("type", String.valueOf(type)));
		params.add(new BasicNameValuePair("search", search));
		params.add(new BasicNameValuePair("uid", yUser.getUid()));
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		String retStr = YConn.post(context, "http://api4.example:8084/message/user_footing_search", params,
				String.valueOf(type));
		return EntityFactory.userFooting(context, new JSONObject(retStr)
				.getJSONArray("list"));

	}

	/**
	 * 动态消息列表, 第一页时记录最新的 ctime
	 */
	public static List messageList(Context context, int pageIndex) throws JSONException {
		// The watermark lives under key "ctime" in the "qdtime" file, which getPeripheryUpdate
		// shares under a different key.
		SharedPreferences sp = context.getSharedPreferences("qdtime",
				Context.MODE_PRIVATE);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("page", String.valueOf(pageIndex)));
		// Defaults to 0 until a first page has returned rows.
		params.add(new BasicNameValuePair("ctime", String.valueOf(sp.getLong(
				"ctime", 0))));
		String resp = YConn.post(context, "http://api4.example:8084/message/get_message_dongtai", params, null);
		JSONArray array = new JSONObject(resp).getJSONArray("data");
		// Only a non-empty first page moves the watermark, and only after the request was sent.
		// Example: stored 0, so page 1 is sent with ctime 0; its first row has ctime 500, which is
		// stored, and page 2 is then sent with 500.
		if (pageIndex == 1 && array.length() > 0)
			sp.edit().putLong("ctime",
					array.getJSONObject(0).optLong("ctime")).commit();
		return EntityFactory.createMessageList(context, array);
	}

	/**
	 * 举报
	 * 
	 * @param buid
	 *            被举报的用户uid
	 * @param type
	 *            REPORT_USER 到 REPORT_CLUB_STATUS_COMMENT 之一
	 * @param objectId
	 * @param content
	 */
	public static void report(Context context, String buid, int type, String objectId, String content) {
		// Any type outside the six REPORT_ constants, e.g. 7, throws IllegalArgumentException
		// before a request is built.
		if (type != REPORT_USER && type != REPORT_CHAT && type != REPORT_USER_STATUS
				&& type != REPORT_USER_STATUS_COMMENT && type != REPORT_CLUB_STATUS
				&& type != REPORT_CLUB_STATUS_COMMENT) {
			throw new IllegalArgumentException("unknow type : " + type);
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("buid", buid));
		params.add(new BasicNameValuePair("type", String.valueOf(type)));
		params.add(new BasicNameValuePair("objectid", objectId));
		params.add(new BasicNameValuePair("content", content));
		// The reported user's uid is passed as YConn's fourth argument; the reply is discarded.
		YConn.post(context, "http://api4.example:8084/user/user_report", params, buid);
	}

/************************ main **************************************************/

	/**
	 * 定位, 根据用户的经纬度返回中国的省份城市和ID
	 */
	public static Bundle locate(Context context) throws JSONException {
		// A location must already be cached, since getLatitude and getLongitude are called on it
		// directly.
		Location l = YCache.getUserLocation(context);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("lat", String.valueOf(l.getLatitude())));
		params.add(new BasicNameValuePair("lng", String.valueOf(l.getLongitude())));
		String result = YConn.post(context, "http://api4.example:8084/user/lbs", params, null);
		JSONObject jo = new JSONObject(result);
		// Each of the four fields is read with a throwing getter, so a reply missing any of them
		// produces no Bundle.
		int provinceId = jo.getInt("sheng_id");
		int cityId = jo.getInt("shi_id");
		String province = jo.getString("sheng");
		String city = jo.getString("shi");
		// Callers read the result through the keys province_id, city_id, province and city.
		Bundle b = new Bundle();
		b.putInt("province_id", provinceId);
		b.putInt("city_id", cityId);
		b.putString("province", province);
		b.putString("city", city);
		return b;
	}

	/**
	 * 游客登录
	 */
	public static void touristLogin(Context context) {
		// Uses the login endpoint with only android=tourist; the reply is not parsed and nothing
		// is cached.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("android", "tourist"));
		YConn.post(context, "http://api4.example:8084/user/login", params, null);
	}

	/**
	 * 用户状态信息
	 * 
	 * @param queryUid
	 *            要查询的动态pid
	 */
	public static YPhoto yphotoDtInfo(Context context, String queryUid)
			throws JSONException {
		// Despite the parameter name, the value is sent as "pid". statusInfo sends the same
		// request.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pid", queryUid));
		String resp = YConn.post(context, "http://api4.example:8084/photo/user_dt_info", params, queryUid);
		// The "photos" object becomes a YPhoto here and a YStatus in statusInfo.
		return EntityFactory.createDtInfo(context, new JSONObject(resp).getJSONObject("photos"));
	}

	/**
	 * 用户状态详情
	 * @param queryUid
	 * @return
	 * @throws JSONException
	 */
	public static YStatus statusInfo(Context context, String queryUid)
			throws JSONException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pid", queryUid));
		// Same endpoint and parameters as yphotoDtInfo; only the entity built from "photos"
		// differs.
		String resp = YConn.post(context, "http://api4.example:8084/photo/user_dt_info", params, queryUid);
		return EntityFactory.statusInfo(context, new JSONObject(resp).getJSONObject("photos"));
	}

	/**
	 * 签到检查
	 * 
	 * @param context
	 * @param pianqu
	 * @param xiaofei
	 * @param clubId
	 */
	public static void checkIn(Context context, int pianqu, int xiaofei, String clubId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pianqu", String.valueOf(pianqu)));
		params.add(new BasicNameValuePair("xiaofei", String.valueOf(xiaofei)));
		// phonetime is sent in milliseconds here and in registration, but in seconds in
		// myPeripheryState.
		params.add(new BasicNameValuePair("phonetime", String.valueOf(System.currentTimeMillis())));
		params.add(new BasicNameValuePair("clubid", clubId));
		// The reply is discarded, so this method returns no check result.
		YConn.post(context, "http://api4.example:8084/user/get_avatar_check_status", params, String.valueOf(pianqu));
		
	}
	
	/**
	 * 约陪约玩签到
	 * @param pianqu
	 * @param xiaofei
	 * @param clubid
	 */
	public static String registration(Context context,int pianqu, int xiaofei,String clubid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pianqu", String.valueOf(pianqu)));
		params.add(new BasicNameValuePair("xiaofei", String.valueOf(xiaofei)));
		// 手机时间
		params.add(new BasicNameValuePair("phonetime", String
				.valueOf(System.currentTimeMillis())));
		// 俱乐部ID
		params.add(new BasicNameValuePair("clubid", clubid));

		// The raw reply from Returnpost is returned unparsed; callers decode it themselves.
		String jsonStr = YConn.Returnpost(context, "http://api4.example:8084/periphery/registration", params,
				String.valueOf(pianqu));

		return jsonStr;

	}

	/**
	 * 申请约陪
	 * 
	 * @param name
	 * @param sex
	 * @param cardId
	 * @param phone
	 */
	public static void applyPeriphery(Context context, String name, String sex,
			String cardId, String phone) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("sex", sex));
		params.add(new BasicNameValuePair("cardid", cardId));
		// String.valueOf on a null phone sends the text "null" rather than omitting the field.
		params.add(new BasicNameValuePair("phone", String.valueOf(phone)));
		// The name is passed as YConn's fourth argument; the reply is discarded.
		YConn.post(context, "http://api4.example:8084/periphery/apply_periphery", params, name);
	}

	/**
	 * 改变约陪和约玩的状态
	 * 
	 * @param type
	 * @param xiaofei
	 */
	public static void changeState(Context context, int type, int xiaofei) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", String.valueOf(type)));
		params.add(new BasicNameValuePair("xiaofei", String.valueOf(xiaofei)));
		// The reply is discarded; the type string is YConn's fourth argument.
		YConn.post(context, "http://api4.example:8084/periphery/change_state", params, String.valueOf(type));
	}
	

	/**
	 * 在当前约陪和约玩的状态下获取列表：根据用户时间下拉
	 * 
	 * @param lbsType
	 * @param age
	 * @param sex
	 * @param pageIndex
	 * @return
	 * @throws JSONException
	 */
	public static List getPeripheryUpdate(Context context, int lbsType,
			int age, int sex, int pageIndex) throws JSONException {

		SharedPreferences sp = context.getSharedPreferences("qdtime",
				Context.MODE_PRIVATE);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// lbsType is sent as "pianqu" and age as "xiaofei", matching the parameter names used by
		// checkIn and registration.
		params.add(new BasicNameValuePair("pianqu", String.valueOf(lbsType)));
		params.add(new BasicNameValuePair("xiaofei", String.valueOf(age)));
		params.add(new BasicNameValuePair("sex", String.valueOf(sex)));
		params.add(new BasicNameValuePair("page", String.valueOf(pageIndex)));
		// The key "qdtime" holds this list's watermark in the same file as messageList's "ctime"
		// key.
		params.add(new BasicNameValuePair("qdtime", String.valueOf(sp.getLong(
				"qdtime", 0))));
		
		// getFriends sends a separate request first and swallows its own errors, so a failure
		// there does not stop this list. It adds one full round trip before the list request.
		getFriends(context, YCache.getCacheUserSafe(context));

		String resp = YConn.post(context, "http://api4.example:8084/periphery/periphery_list", params, String.valueOf(lbsType));
		JSONObject jo = new JSONObject(resp);
		JSONArray array = jo.getJSONArray("list");
		// As in messageList, only a non-empty page 1 stores its first row's qdtime, and the next
		// request sends that value.
		if (pageIndex == 1 && array.length() > 0)
			sp.edit().putLong("qdtime",
					array.getJSONObject(0).optLong("qdtime")).commit();
		// 创建实体
		List people = EntityFactory.createPreophery(context, array);
		return people;
	}

	/** 预先请求好友动态列表, 结果不使用 */
	public static void getFriends(Context context, YUser yUser) {
		// Any Exception, including JSONException or a failure inside user_footingList, is printed
		// and swallowed, so callers never see an error from here.
		try {
			// Requests type 3, page 1 for the given user.
			ComModel.user_footingList(
					context,
					3,
					1, yUser);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取用户选择约陪和约玩功能的信息
	 * 
	 * @param context
	 * @return 服务器返回的签到状态
	 */
	public static String myPeripheryState(Context context) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// phonetime here is whole seconds. The time is read twice, so the parameter and YConn's
		// fourth argument can differ by one if a second boundary falls between the reads.
		params.add(new BasicNameValuePair("phonetime", 
				String.valueOf(System.currentTimeMillis() / 1000L)));
		String jsonStr = YConn.post(context, "http://api4.example:8084/periphery/my_periphery_state", params,
				String.valueOf(System.currentTimeMillis() / 1000L));
		// The raw state reply goes to standard output before being returned unparsed.
		System.out.println("用户的签到状态:" + jsonStr);
		return jsonStr;
	}

	/**
	 * 增加约陪和约玩中的用户
	 * 
	 * @param context
	 * @param type
	 * @param uid
	 *            用户uid
	 */
	public static void peripheryChosen(Context context, int type, String uid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", String.valueOf(type)));
		params.add(new BasicNameValuePair("uid", uid));
		// The reply is discarded; the type string is YConn's fourth argument.
		YConn.post(context, "http://api4.example:8084/periphery/periphery_chosen", params, 
				String.valueOf(type));
	}

	/**
	 * 约陪和约玩中选择的用户列表
	 * 
	 * @param context
	 * @param pageIndex
	 * @return
	 * @throws JSONException
	 */
	public static List peripheryChosenList(Context context, int pageIndex)
			throws JSONException {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("page", String.valueOf(pageIndex)));
		// No type or user is sent, only the page; the reply's "list" goes through the same factory
		// as getPeripheryUpdate.
		String resp = YConn.post(context, "http://api4.example:8084/periphery/periphery_chosen_list", params, null);
		JSONArray array = new JSONObject(resp).getJSONArray("list");
		// 创建实体
		List people = EntityFactory.createPreophery(context, array);
		return people;
	}

	/**
	 * 记事本获取列表
	 * 
	 * @param type
	 *            : 页码
	 * @param timeStamp
	 *            : new_id 参数
	 * @return 始终返回null
	 */
	public static List selectNotepad(Context context, int type, int timeStamp)
			throws JSONException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The "type" argument is sent as "page", and timeStamp as "new_id".
		params.add(new BasicNameValuePair("page", String.valueOf(type)));
		params.add(new BasicNameValuePair("new_id", String.valueOf(timeStamp)));
		String jsonStr = YConn.post(context, "http://api4.example:8084/user/notepad_list", params, String.valueOf(type));
		// The parse only checks that "notepad" exists; a missing array throws JSONException,
		// otherwise its contents are dropped.
		new JSONObject(jsonStr).getJSONArray("notepad");
		return null;
	}

	/**
	 * 添加记事
	 * 
	 * @param rtime
	 *            : 提醒时间
	 * @param mess
	 *            : 提醒内容
	 */
	public static void addNotepad(Context context, int rtime, String mess) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// rtime is an int sent as its decimal text.
		params.add(new BasicNameValuePair("rtime", String.valueOf(rtime)));
		params.add(new BasicNameValuePair("mess", mess));
		YConn.post(context, "http://api4.example:8084/user/add_notepad", params, mess);
	}

	/**
	 * 礼物列表
	 */
	public static List<Gift> getGift(Context context) throws JSONException {
		// No parameters are sent; the whole catalogue comes back in "gifts".
		String jsonStr = YConn.post(context, "http://api4.example:8084/gift/gift_list", null, null);
		return EntityFactory.createGifts(context, new JSONObject(jsonStr).getJSONArray("gifts"));

	}

	/**
	 * 收取礼物列表
	 */
	public static List getGiftRecord(Context context, int pageIndex,
			String uid) throws JSONException {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("page", String.valueOf(pageIndex)));
		params.add(new BasicNameValuePair("uid", uid));
		String jsonStr = YConn.post(context, "http://api4.example:8084/gift/get_gift_record", params, 
				String.valueOf(pageIndex));
		JSONObject jo = new JSONObject(jsonStr);
		JSONArray array = jo.getJSONArray("gifts");
		// Flag 1 tells createGiftRecord these are received gifts; sendGiftRecord passes 2 for the
		// same "gifts" array shape.
		return EntityFactory.createGiftRecord(context, array, 1);

	}

	/**
	 * 发出的礼物记录
	 * 
	 * @param context
	 * @param pageIndex
	 * @return
	 * @throws JSONException
	 */
	public static List sendGiftRecord(Context context, int pageIndex,
			String uid) throws JSONException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("page", String.valueOf(pageIndex)));
		params.add(new BasicNameValuePair("uid", uid));
		String res = YConn.post(context, "http://api4.example:8084/gift/send_gift_record", params, 
				String.valueOf(pageIndex));
		JSONObject jObj = new JSONObject(res);
		JSONArray jArray = jObj.getJSONArray("gifts");
		// Flag 2 marks the records as sent gifts.
		return EntityFactory.createGiftRecord(context, jArray, 2);
	}
	
	/**
	 * 赠送礼物
	 * 
	 * @param context
	 * @param gift
	 * @param toUid
	 *            好友的UID
	 */
	public static String sendGift(Context context, Gift gift, String toUid) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Only the gift's id is sent, and it also serves as YConn's fourth argument.
		params.add(new BasicNameValuePair("gift", String.valueOf(gift.getId())));
		params.add(new BasicNameValuePair("touid", toUid));
		String res = YConn.Returnpost(context, "http://api4.example:8084/gift/send_gift", params, 
				String.valueOf(gift.getId()));
		// The raw Returnpost reply is handed back unparsed.
		return res;
	}

	/**
	 * 搜一搜
	 * 
	 * @param context
	 * @param nickname
	 * @param gender
	 * @param age
	 * @param province
	 * @param city
	 * @param page
	 * @return
	 * @throws JSONException
	 */
	public static List<YUser> searchUserList(Context context, String nickname,
			int gender, int age, String province, String city, int page)
			throws JSONException {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("search", nickname));
		// gender is sent under "sex", and province and city go as text under "sheng" and "shi",
		// not as IDs.
		params.add(new BasicNameValuePair("sex", String.valueOf(gender)));
		params.add(new BasicNameValuePair("age", String.valueOf(age)));
		params.add(new BasicNameValuePair("sheng", province));
		params.add(new BasicNameValuePair("shi", city));
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		// A null fourth argument is passed to YConn here.
		String response = YConn.post(context, "http://api4.example:8084/user/search_user", params, null);
		JSONArray array = new JSONObject(response).getJSONArray("list");
		return EntityFactory.createSearchUser(context, array);
	}

	/** 获取同城的用户列表 */
	public static List<YUser> getNearbyPeople(Context context, int sex, int order, int page)
			throws JSONException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The sex argument is sent under "filter".
		params.add(new BasicNameValuePair("filter", String.valueOf(sex)));
		params.add(new BasicNameValuePair("order", String.valueOf(order)));
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		String response = YConn.post(context, 
				"http://api4.example:8084/datalist/samecity_user", params, String.valueOf(sex));
		// getFriends runs after this list's reply is already held, unlike getPeripheryUpdate where
		// it runs first; its errors are swallowed and do not affect the returned users.
		getFriends(context, YCache.getCacheUserSafe(context));
		JSONObject jo = new JSONObject(response);
		// Users are read from "users", not "list" as in searchUserList.
		JSONArray array = jo.getJSONArray("users");
		return EntityFactory.createYUsers(context, array);
	}
	

	/**
	 * 获取签到俱乐部信息
	 */
	public static Club getClubStatue(Context context, String clubId) throws JSONException
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("clubid",clubId));
		// The string club id is sent and also passed as YConn's fourth argument.
		String response = YConn.post(context, "http://api4.example:8084/club/club_info", params,clubId);
		JSONObject  a =  new JSONObject(response);
		// The "clubinfo" object becomes a single Club; club_Detail reads the same object from the
		// same endpoint.
		return EntityFactory.createClub(context, a.getJSONObject("clubinfo"));
	}
	
	/**
	 * 俱乐部列表
	 */
	public static List<Club> getClubList(Context context,int clubType, int clubOrder,int cityindex,int page) throws JSONException
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("clubtype",String.valueOf(clubType)));
		params.add(new BasicNameValuePair("ordertype",String.valueOf(clubOrder)));
		params.add(new BasicNameValuePair("cityid",String.valueOf(cityindex)));
		params.add(new BasicNameValuePair("page",String.valueOf(page)));

		// The club type string is passed as YConn's fourth argument.
		String postR = YConn.post(context, "http://api4.example:8084/club/club_list", params,String.valueOf(clubType));
		JSONObject list = new JSONObject(postR);
		// The "clubs" array is turned into entities by EntityFactory.createClubs.
		return EntityFactory.createClubs(context, list.getJSONArray("clubs"));
	}
	

	
	/**
	 * 获取俱乐部详情
	 */
	public static List club_Detail(Context context,int clubId) throws JSONException
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("clubid",String.valueOf(clubId)));
		// Same endpoint and field as getClubStatue, but the id is an int.
		String postR = YConn.post(context, "http://api4.example:8084/club/club_info", params,String.valueOf(clubId));
		JSONObject list = new JSONObject(postR);
		// Here "clubinfo" goes through createClubDetail and comes back as a List rather than a
		// single Club.
		return EntityFactory.createClubDetail(context, list.getJSONObject("clubinfo"));
	}

}
