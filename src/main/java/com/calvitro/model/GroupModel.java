/*
 * Runs group (crowd) operations against two backends. Remote calls build form or multipart bodies
 * and send them with YConn.post, YConn.Returnpost or YConn.postMulti. The list-returning calls
 * parse the reply as JSON, hand a named array to an EntityFactory converter, and throw
 * JSONException when that key is absent. Local calls work on the group-message table behind
 * GroupMsgTableMetaData.CONTENT_URI, selecting rows by user_uid and group_id to page, count, mark
 * read or delete messages. No method keeps state between calls.
 */
package com.calvitro.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.calvitro.YConstance;
import com.calvitro.dao.YProviderMetaData;
import com.calvitro.entity.EntityFactory;
import com.calvitro.entity.Group;
import com.calvitro.network.YConn;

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

public class GroupModel {

	/**
	 * Sends crowd_id and the message text; the reply from YConn.post is ignored, so nothing
	 * reaches the caller.
	 */
	public static void ApplyGroup(final Context context, final String crowd_id,
			final String mess) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("crowd_id", crowd_id));
		params.add(new BasicNameValuePair("mess", mess));

		YConn.post(context, "http://api4.service.example:8084"
				+ "/crowd/crowd_apply", params, crowd_id);

	}

	public static void clearUnread(final Context context,
			final String userUid, final String groupId) {
		// Setting is_read to 1 takes these rows out of the count made by getUnreadMessages, which
		// counts rows where is_read is 0.
		final ContentValues values = new ContentValues();
		values.put("is_read", 1);
		String s = "user_uid"
				+ "=?"
				+ " AND "
				+ "group_id"
				+ "=?";
		// Selection arguments bind by position, so userUid fills user_uid and groupId fills
		// group_id; String.valueOf turns a null id into the literal text "null".
		context.getContentResolver().update(
				YProviderMetaData.GroupMsgTableMetaData.CONTENT_URI, values, s,
				new String[] { String.valueOf(userUid), String.valueOf(groupId) });
	}

	public static String closeGroup(final Context context,
			final String crowd_id, final int online) {
		String result;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("crowd_id", crowd_id));
		params.add(new BasicNameValuePair("online", String.valueOf(online)));

		// stealthGroup sends the same two fields, but this call uses Returnpost and hands its
		// result string back to the caller.
		result = YConn
				.Returnpost(context, "http://api4.service.example:8084"
						+ "/crowd/crowd_user_online", params, crowd_id);

		return result;
	}

	public static void createGroup(final Context context, final String name,
			final String mess, final String file, final int hasv,
			final String clubId, final String path)
			throws UnsupportedEncodingException {

		// Text parts are encoded with YConstance.UTF_8, and the image part is always attached from
		// path as image/jpeg, so path must name an existing image file.
		MultipartEntity mpEntity = new MultipartEntity();
		mpEntity.addPart("name", new StringBody(name, YConstance.UTF_8));
		mpEntity.addPart("mess", new StringBody(mess, YConstance.UTF_8));
		mpEntity.addPart("hasv", new StringBody(String.valueOf(hasv), YConstance.UTF_8));
		mpEntity.addPart(
				"club_id", new StringBody(clubId, YConstance.UTF_8));
		mpEntity.addPart("img", new FileBody(new File(path), "image/jpeg"));
		YConn.postMulti(context, "http://api4.service.example:8084"
				+ "/crowd/add_crowd", mpEntity, null);
	}

	// @return 为0，代表删除失败
	public static int deleteGroupMessage(final Context context, final long id) {

		// Deletes the single row whose _id is appended to the table URI and returns the provider's
		// count of deleted rows.
		final int result = context
				.getContentResolver()
				.delete(ContentUris
						.withAppendedId(
								YProviderMetaData.GroupMsgTableMetaData.CONTENT_URI,
								id), null, null);
		return result;
	}

	public static int deleteGroupMessages(final Context context,
			final String userUid, final String groupId) {
		int result;
		final ContentResolver cr = context.getContentResolver();
		// This selection lists group_id before user_uid, so the argument array below follows that
		// order; swapping it would bind each id to the wrong column.
		final String selection = "group_id"
				+ "=?"
				+ " AND "
				+ "user_uid"
				+ "=?";
		result = cr.delete(
				YProviderMetaData.GroupMsgTableMetaData.CONTENT_URI, selection,
				new String[] { String.valueOf(groupId), String.valueOf(userUid) });
		return result;
	}

	public static void dismissGroup(final Context context,
			final String crowd_id) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("crowd_id", crowd_id));

		YConn.post(context, "http://api4.service.example:8084"
				+ "/crowd/dismiss_crowd", params, crowd_id);
	}

	public static List get20Messages(final Context context, final int recNum,
			final String userUid, final String groupId) {
		List grpMsgs;
		final String selection = "user_uid"
				+ "=?"
				+ " AND "
				+ "group_id"
				+ "=?";
		// Pages newest-first by _id, 20 rows per page, by appending SQLite's "limit offset, count"
		// to the sort clause: recNum 0 gives "limit 0, 20" (rows 1 to 20) and recNum 2 gives
		// "limit 40, 20" (rows 41 to 60). This relies on the provider passing sortOrder straight
		// into its SQL.
		final String sortOrder = "_id"
				+ " COLLATE LOCALIZED DESC limit " + String.valueOf(recNum * 20)
				+ ", 20";
		final Cursor cursor = context.getContentResolver().query(
				YProviderMetaData.GroupMsgTableMetaData.CONTENT_URI,
				null, selection,
				new String[] { String.valueOf(userUid), String.valueOf(groupId) }, sortOrder);
		// The cursor is converted by EntityFactory.createGroupMessage and closed right after, so
		// the converter must finish reading first.
		grpMsgs = EntityFactory.createGroupMessage(context,
				cursor);
		cursor.close();

		return grpMsgs;
	}

	public static Group getGroupDetail(final Context context,
			final String crowd_id) throws JSONException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("crowd_id", crowd_id));

		String result = YConn.post(context, "http://api4.service.example:8084"
				+ "/crowd/crowd_info", params, crowd_id);
		JSONObject json = new JSONObject(result);
		// The group comes from the single "crowdinfo" object in the reply, not from an array, and
		// is built with the flag true.
		JSONObject object = json.getJSONObject("crowdinfo");
		Group group = EntityFactory.createGroup(context, object, true);
		return group;
	}

	public static List getMember(final Context context, final String crowd_id,
			final int page) throws JSONException {
		List group;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("crowd_id", crowd_id));
		params.add(new BasicNameValuePair("page", String.valueOf(page)));

		String result = YConn.post(context, "http://api4.service.example:8084"
				+ "/crowd/crowd_user_list", params, crowd_id);
		JSONObject json = new JSONObject(result);

		// Members are read from the reply's "user_list" array, one page at a time as given by
		// page.
		JSONArray groupClass = json.getJSONArray("user_list");
		group = EntityFactory.createMember(context,
				groupClass);

		return group;
	}

	// @return 未读消息条数
	public static synchronized int getUnreadMessages(Context context,
			final String userUid) {

		int result;

		// COUNT(*) always yields exactly one row, which is why the result of moveToFirst is not
		// checked before reading column 0.
		final String[] projection = { "COUNT(*)" };
		final String selection = "user_uid"
				+ " = ?" + " AND is_read = 0";
		Cursor cursor = context.getContentResolver().query(
				YProviderMetaData.GroupMsgTableMetaData.CONTENT_URI,
				projection, selection, new String[] { String.valueOf(userUid) }, null);
		cursor.moveToFirst();
		result = cursor.getInt(0);
		cursor.close();
		return result;
	}

	public static String groupCheck(final Context context) throws JSONException {
		String result;
		// ids is null here, so YConn.post receives null for both its params and its last argument;
		// the variable is then reused to hold the answer.
		String ids = null;

		result = YConn.post(context, "http://api4.service.example:8084"
				+ "/crowd/check_user_has_crowd", null, ids);
		JSONObject json = new JSONObject(result);

		// optString returns an empty string when has_crowd is missing from the reply.
		ids = json.optString("has_crowd");
		return ids;
	}

	/**
	 * Answers one join request: crowd_id, the applicant's uid as apply_uid and state are posted,
	 * and the reply is ignored.
	 */
	public static void groupCheck(final Context context, final String crowd_id,
			final String uid, final int state) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("crowd_id", crowd_id));
		params.add(new BasicNameValuePair("apply_uid", uid));
		params.add(new BasicNameValuePair("state", String.valueOf(state)));

		YConn.post(context, "http://api4.service.example:8084"
				+ "/crowd/check_user_apply", params, crowd_id);
	}

	public static List groupStatus(final Context context, final int page)
			throws JSONException {
		List gs;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		// visit_time is the current time in whole seconds; integer division drops the
		// milliseconds, e.g. 12,345 ms becomes 12.
		params.add(new BasicNameValuePair("visit_time",
				String.valueOf(System.currentTimeMillis() / 1000)));

		String result = YConn.post(context, "http://api4.service.example:8084"
				+ "/crowd/crowd_news", params, null);
		JSONObject json = new JSONObject(result);

		// News entries come from "news_list"; groupsUser reads "crowd_list", while nearbyGroups
		// and searchGroups read "list".
		JSONArray groups = json.getJSONArray("news_list");
		gs = EntityFactory.createGroupStatus(context,
				groups);

		return gs;
	}

	public static void groupUpdate(final Context context,
			final String crowdId, final String name, final String mess,
			final int hasv, final String clubId, final String path,
			final boolean ishasImg) throws UnsupportedEncodingException {

		MultipartEntity mpEntity = new MultipartEntity();
		mpEntity.addPart("crowd_id", new StringBody(crowdId, YConstance.UTF_8));
		mpEntity.addPart("name", new StringBody(name, YConstance.UTF_8));
		mpEntity.addPart("mess", new StringBody(mess, YConstance.UTF_8));
		mpEntity.addPart("hasv", new StringBody(String.valueOf(hasv), YConstance.UTF_8));
		mpEntity.addPart(
				"club_id", new StringBody(clubId, YConstance.UTF_8));
		// The img part is added only when ishasImg is true and path is non-empty, so an update
		// without a new picture sends just the text fields.
		if (ishasImg && !TextUtils.isEmpty(path))
			mpEntity.addPart("img", new FileBody(new File(path), "image/jpeg"));
		YConn.postMulti(context, "http://api4.service.example:8084"
				+ "/crowd/update_crowd", mpEntity, null);
	}

	public static List groupsUser(final Context context, final int page)
			throws JSONException {
		List gs;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("page", String.valueOf(page)));

		String result = YConn.post(context, "http://api4.service.example:8084"
				+ "/crowd/get_user_crowds", params, null);
		JSONObject json = new JSONObject(result);

		JSONArray groups = json.getJSONArray("crowd_list");
		gs = EntityFactory.createGroups(context, groups);

		return gs;
	}

	public static List nearbyGroups(final Context context, final int page)
			throws JSONException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("page", String.valueOf(page)));

		List gs;
		String result = YConn.post(context, "http://api4.service.example:8084"
				+ "/crowd/nearby_crowd", params, null);
		JSONObject json = new JSONObject(result);

		JSONArray groups = json.getJSONArray("list");
		gs = EntityFactory.createGroups(context, groups);

		return gs;
	}

	/**
	 * Posts crowd_id and the member's uid as user_id; no result is returned.
	 */
	public static void removeUser(final Context context, final String crowdId,
			final String uid) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("crowd_id", crowdId));
		params.add(new BasicNameValuePair("user_id", uid));

		YConn.post(context, "http://api4.service.example:8084"
				+ "/crowd/remove_user_from_crowd", params, crowdId);
	}

	public static String reportGroupMainUser(final Context context,
			final String crowdId) throws JSONException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("crowd_id", crowdId));

		String result = YConn.Returnpost(context, "http://api4.service.example:8084"
				+ "/crowd/quit_crowd", params, crowdId);
		JSONObject json = new JSONObject(result);
		// Returns the numeric status as text; optInt gives 0 when status is missing or not a
		// number, e.g. {"status":1} yields "1" and {} yields "0".
		return String.valueOf(json.optInt("status"));
	}

	public static List searchGroups(final Context context, final String name,
			final int page)
			throws JSONException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("search", name));
		params.add(new BasicNameValuePair("page", String.valueOf(page)));

		List gs;
		String result = YConn.post(context, "http://api4.service.example:8084"
				+ "/crowd/search_crowd", params, name);
		JSONObject json = new JSONObject(result);

		JSONArray groups = json.getJSONArray("list");
		gs = EntityFactory.createGroups(context, groups);

		return gs;
	}

	/**
	 * type is sent as a decimal string along with crowd_id and user_id; the reply is not read.
	 */
	public static void setManager(final Context context,
			final String crowdId, final String uid, final int type) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("crowd_id", crowdId));
		params.add(new BasicNameValuePair("user_id", uid));
		params.add(new BasicNameValuePair("type", String.valueOf(type)));

		YConn.post(context, "http://api4.service.example:8084"
				+ "/crowd/set_crowd_manager", params, crowdId);
	}

	/**
	 * Sends the same crowd_id and online fields as closeGroup, but through YConn.post, and
	 * discards the reply.
	 */
	public static void stealthGroup(final Context context, final String crowdId,
			final int online) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("crowd_id", crowdId));
		params.add(new BasicNameValuePair("online", String.valueOf(online)));

		YConn.post(context, "http://api4.service.example:8084"
				+ "/crowd/crowd_online", params, crowdId);
	}
}
