/*
 * Static helpers that turn user, club and photo actions into HTTP posts through YConn and, for
 * read calls, parse the JSON reply into entity lists through EntityFactory. Each read method
 * builds a list of name-value form parameters, posts it, pulls one array out of the reply and
 * hands that array to a factory method. A JSONException escapes whenever an expected object or
 * array key is absent. Write methods post and ignore the reply, except issue and upLoadImage,
 * which return it. The only state kept between calls is the show-list time marker that getShows
 * stores in shared preferences.
 */
package com.calvitro.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

import com.calvitro.YConstance;
import com.calvitro.entity.Albums;
import com.calvitro.entity.Club;
import com.calvitro.entity.Comment;
import com.calvitro.entity.EntityFactory;
import com.calvitro.entity.YStatus;
import com.calvitro.entity.YUser;
import com.calvitro.entity.YWhat;
import com.calvitro.network.YConn;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusModel {

	/**
	 * 获取用户相册相关数目
	 * 
	 * @param context
	 * @param uid
	 * @return
	 * @throws JSONException
	 */
	public static List getAlbumsCount(Context context, String uid) throws JSONException {
		/* 获取照片列表 */
		List params = new ArrayList();
		params.add(new BasicNameValuePair("uid", uid));
		// The uid is sent both as a form parameter and as YConn.post's fourth argument, and the
		// raw reply string is parsed below.
		String s = YConn.post(context, "http://api.app.example:8084/photo/user_albums_count", params, uid);
		JSONObject jsonObject = new JSONObject(s);
		// getJSONObject throws JSONException if either photo_count or photos is missing, so a
		// partial reply fails the whole call instead of yielding zero counts.
		JSONObject jsonPhotoCount = jsonObject.getJSONObject("photo_count");
		JSONObject jsonPhoto = jsonObject.getJSONObject("photos");

		/* 得到常用数据 */
		YStatus statusAlbumDongtai = new YStatus();
		// optString does not throw on a missing key, so a missing cover only affects this status's
		// image URL, not the call.
		statusAlbumDongtai.setWhat(new YWhat.Builder().setImageUrl(jsonPhoto.optString("user_photo")).build());
		YStatus statusAlbumClub = new YStatus();
		statusAlbumClub.setWhat(new YWhat.Builder().setImageUrl(jsonPhoto.optString("club_photo")).build());
		YStatus statusAlbumCircle = new YStatus();
		statusAlbumCircle.setWhat(new YWhat.Builder().setImageUrl(jsonPhoto.optString("circle_photo")).build());

		/* 设置相册相关类 */
		List data = new ArrayList();
		// The returned list holds the user album first and the club album second, each pairing a
		// fixed label, its cover status and a count; optInt gives 0 when a count is missing.
		data.add(new Albums("\u52a8\u6001", statusAlbumDongtai, jsonPhotoCount.optInt("user")));
		data.add(new Albums("\u591c\u5e97", statusAlbumClub, jsonPhotoCount.optInt("club")));

		return data;
	}

	/**
	 * 获取用户动态照片
	 * 
	 * @param context
	 * @param userId
	 * @param page
	 * @return
	 * @throws JSONException
	 */
	public static List getStatusPhoto(Context context, YUser userId, int page) throws JSONException {
		/* 获取数据 */
		List params = new ArrayList();
		params.add(new BasicNameValuePair("uid", userId.getUid()));
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		String s = YConn.post(context, "http://api.app.example:8084/photo/user_albums", params, userId.getUid());
		JSONObject jsonObject = new JSONObject(s);
		// getStatusPhoto, getGroupPhoto, getClubPhoto and getUserStatus differ only in endpoint;
		// all read the photos array and share one factory parse, so they return the same entity
		// shape.
		JSONArray jsonObjects = jsonObject.getJSONArray("photos");

		/* 解析返回的数据 */
		return EntityFactory.createPictureStatusCompt(context, jsonObjects, userId);
	}

	/**
	 * 获取用户圈子照片
	 * 
	 * @param context
	 * @param userId
	 * @param page
	 * @return
	 * @throws JSONException
	 */
	public static List getGroupPhoto(Context context, YUser userId, int page) throws JSONException {
		/* 获取数据 */
		List params = new ArrayList();
		params.add(new BasicNameValuePair("uid", userId.getUid()));
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		// Same request shape as getStatusPhoto, sent to the circle album endpoint.
		String s = YConn.post(context, "http://api.app.example:8084/photo/user_circle_albums", params, userId.getUid());
		JSONObject jsonObject = new JSONObject(s);
		JSONArray jsonObjects = jsonObject.getJSONArray("photos");

		/* 解析返回的数据 */
		return EntityFactory.createPictureStatusCompt(context, jsonObjects, userId);
	}

	/**
	 * 获取用户夜店照片
	 * 
	 * @param context
	 * @param userId
	 * @param page
	 * @return
	 * @throws JSONException
	 */
	public static List getClubPhoto(Context context, YUser userId, int page) throws JSONException {
		/* 获取数据 */
		List params = new ArrayList();
		params.add(new BasicNameValuePair("uid", userId.getUid()));
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		// Same request shape as getStatusPhoto, sent to the club album endpoint.
		String s = YConn.post(context, "http://api.app.example:8084/photo/user_club_albums", params, userId.getUid());
		JSONObject jsonObject = new JSONObject(s);
		JSONArray jsonObjects = jsonObject.getJSONArray("photos");

		/* 解析返回的数据 */
		return EntityFactory.createPictureStatusCompt(context, jsonObjects, userId);
	}

	/**
	 * 获取用户动态列表
	 * 
	 * @param context
	 * @param userId
	 * @param page
	 * @return
	 * @throws JSONException
	 */
	public static List getUserStatus(Context context, YUser userId, int page) throws JSONException {
		/* 获取数据 */
		List params = new ArrayList();
		params.add(new BasicNameValuePair("uid", userId.getUid()));
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		// The status list is also read from a photos array and parsed as picture statuses, like
		// the album methods.
		String s = YConn.post(context, "http://api.app.example:8084/photo/user_dt_list", params, userId.getUid());
		JSONObject jsonObject = new JSONObject(s);
		JSONArray jsonObjects = jsonObject.getJSONArray("photos");

		/* 解析返回的数据 */
		return EntityFactory.createPictureStatusCompt(context, jsonObjects, userId);
	}

	/**
	 * 获取夜店签到信息
	 * 
	 * @param context
	 * @param club
	 * @param page
	 * @return
	 * @throws JSONException
	 */
	public static List getSignPhoto(Context context, Club club, int page) throws JSONException {
		/* 获取数据 */
		List params = new ArrayList();
		params.add(new BasicNameValuePair("clubid", club.getClubId()));
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		// The club id is sent both as the clubid parameter and as YConn.post's fourth argument.
		String s = YConn.post(context, "http://api.app.example:8084/club/club_info", params, club.getClubId());
		JSONObject jsonObject = new JSONObject(s);
		// The check-in list is nested inside clubinfo, so a reply without clubinfo or perlist
		// throws JSONException.
		JSONArray jsonObjects = jsonObject.getJSONObject("clubinfo").getJSONArray("perlist");

		/* 解析返回的数据 */
		return EntityFactory.createCheckinUser(context, jsonObjects);
	}

	/**
	 * 获取夜店签到信息
	 * 
	 * @param context
	 * @param club
	 * @param page
	 * @return
	 * @throws JSONException
	 */
	public static List getSignPhotoByUser(Context context, Club club, int page) throws JSONException {
		/* 获取数据 */
		List params = new ArrayList();
		params.add(new BasicNameValuePair("clubid", club.getClubId()));
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		// The request and extraction are identical to getSignPhoto; only the parse differs,
		// producing entities through createYUsers instead of createCheckinUser.
		String s = YConn.post(context, "http://api.app.example:8084/club/club_info", params, club.getClubId());
		JSONObject jsonObject = new JSONObject(s);
		JSONArray jsonObjects = jsonObject.getJSONObject("clubinfo").getJSONArray("perlist");

		/* 解析返回的数据 */
		return EntityFactory.createYUsers(context, jsonObjects);
	}

	/**
	 * 获取夜店最新动态信息
	 * 
	 * @param context
	 * @param clubId
	 * @param page
	 * @return
	 * @throws JSONException
	 */
	public static List getClubShow(Context context, String clubId, int page) throws JSONException {
		/* 获取数据 */
		List params = new ArrayList();
		params.add(new BasicNameValuePair("clubid", clubId));
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		String s = YConn.post(context, "http://api.app.example:8084/photo/club_albums", params, clubId);
		JSONObject jsonObject = new JSONObject(s);
		// Club photos go through createClubShow rather than the picture-status factory used for
		// user albums.
		JSONArray jsonObjects = jsonObject.getJSONArray("photos");

		/* 解析返回的数据 */
		return EntityFactory.createClubShow(context, jsonObjects);
	}

	/**
	 * 获取某张照片的评论列表
	 * 
	 * @param context
	 * @param photoId
	 * @param page
	 * @return
	 * @throws JSONException
	 */
	public static List getPhotoRemark(Context context, String photoId, int page) throws JSONException {
		/* 获取数据 */
		List params = new ArrayList();
		params.add(new BasicNameValuePair("pid", photoId));
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		String s = YConn.post(context, "http://api.app.example:8084/photo/get_photo_remark", params, photoId);
		JSONObject jsonObject = new JSONObject(s);
		// Comments arrive under remarks, not photos, so this method needs its own array key.
		JSONArray jsonObjects = jsonObject.getJSONArray("remarks");

		/* 解析返回的数据 */
		return EntityFactory.createComments(context, jsonObjects);
	}

	/**
	 * 获取秀列表
	 * 
	 * @param context
	 * @param flag
	 * @param type
	 * @param order
	 * @param page
	 * @return
	 * @throws JSONException
	 */
	public static List getShows(Context context, int flag, int type, int order, int page) throws JSONException {
		/* 获取时间标记 */
		SharedPreferences spPreferences = context.getSharedPreferences("cztime", Context.MODE_PRIVATE);
		/* 获取数据 */
		List params = new ArrayList();
		// flag is sent as type and type is sent as sex, so callers must pass arguments in the
		// declared order despite the names differing from the wire keys.
		params.add(new BasicNameValuePair("type", String.valueOf(flag)));
		params.add(new BasicNameValuePair("sex", String.valueOf(type)));
		params.add(new BasicNameValuePair("od", String.valueOf(order)));
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		// Page 1 sends no marker; any later page sends the marker saved by the previous call, or 0
		// if none was ever stored. For example, if page 1 saved a cztime of 500, a page 2 request
		// carries cztime=500.
		if (page != 1) {
			params.add(new BasicNameValuePair("cztime", String.valueOf(spPreferences.getLong("cztime", 0))));
		}
		// Here the fourth argument to YConn.post is the text form of flag.
		String s = YConn.post(context, "http://api.app.example:8084/datalist/get_app_show", params, String.valueOf(flag));
		JSONArray jsonObjects = new JSONObject(s).getJSONArray("show_data");
		// Every reply overwrites the stored marker, page 1 included; optLong gives 0 when the
		// reply has no cztime, and the next page would then send 0.
		long i = new JSONObject(s).optLong("cztime");
		// commit writes before returning, so the marker is in place before any following page
		// request reads it.
		spPreferences.edit().putLong("cztime", i).commit();

		/* 解析返回的数据 */
		return EntityFactory.createShow(context, jsonObjects);
	}

	/**
	 * 点赞
	 * 
	 * @param context
	 * @param photoId
	 */
	public static void photoZan(final Context context, String photoId) {
		/* 网络请求 */
		final List params = new ArrayList();
		params.add(new BasicNameValuePair("pid", photoId)); // 得到照片id

		// The reply is discarded, so this method gives the caller no sign of success or failure.
		YConn.post(context, "http://api.app.example:8084/photo/photo_zan", params, photoId);
	}

	/**
	 * 取消点赞
	 * 
	 * @param context
	 * @param photoId
	 */
	public static void photoZanDel(final Context context, String photoId) {
		/* 网络请求 */
		final List params = new ArrayList();
		params.add(new BasicNameValuePair("pid", photoId)); // 设置必要的格式

		// Same shape as photoZan on the delete endpoint, and likewise returns nothing.
		YConn.post(context, "http://api.app.example:8084/photo/photo_zan_del", params, photoId);
	}

	/**
	 * 删除用户动态
	 * 
	 * @param context
	 * @param dtid
	 */
	public static void delUserStatus(Context context, String dtid) {
		/* 网络请求 */
		final List params = new ArrayList();
		params.add(new BasicNameValuePair("dtid", dtid)); // 设置必要的格式

		// The reply is discarded, as with the other write helpers.
		YConn.post(context, "http://api.app.example:8084/photo/dt_del", params, dtid);
	}

	/**
	 * 评论
	 * 
	 * @param context
	 * @param status
	 * @param reply
	 * @param content
	 */
	public static void comment(Context context, YStatus status, Comment reply, String content) {
		/* 组织请求参数 */
		List params = new ArrayList();
		// status must carry a non-null What, whose type id is used as the photo id the comment is
		// attached to.
		String pid = status.getWhat().getTypeId();
		/* 设置必要的参数 */
		params.add(new BasicNameValuePair("pid", pid));
		// A null reply posts a top-level comment; otherwise the replied comment's id is sent as
		// reply.
		if (reply != null) {
			params.add(new BasicNameValuePair("reply", reply.getCommentId()));
		}
		params.add(new BasicNameValuePair("content", content));

		YConn.post(context, "http://api.app.example:8084/photo/remark_post", params, String.valueOf(pid));
	}

	/**
	 * 删除评论
	 * 
	 * @param context
	 * @param status
	 * @param delTarget
	 */
	public static void commentDel(Context context, YStatus status, Comment delTarget) {
		/* 组织请求参数 */
		List params = new ArrayList();
		String pid = status.getWhat().getTypeId();
		// delTarget must be non-null; its id is sent as rid alongside the photo id.
		String r = delTarget.getCommentId();
		/* 设置必要的格式 */
		params.add(new BasicNameValuePair("pid", pid));
		params.add(new BasicNameValuePair("rid", r));

		YConn.post(context, "http://api.app.example:8084/photo/remark_del", params, pid);
	}

	/**
	 * 发布用户动态
	 * 
	 * @param context
	 * @param desc
	 * @param fileImage
	 * @param fileVoice
	 * @param voiceTime
	 * @param isRemark
	 * @param ww
	 * @throws UnsupportedEncodingException
	 */
	public static String issue(FragmentActivity context, String desc, File fileImage, File fileVoice, long voiceTime, boolean isRemark, int ww)
			throws UnsupportedEncodingException {
		/* 构建请求体 */
		MultipartEntity mpEntity = new MultipartEntity();
		/* 设置必要的格式 */
		mpEntity.addPart("desc", new StringBody(desc, YConstance.UTF_8));
		// isRemark is inverted on the wire: true sends "0" and false sends "1".
		mpEntity.addPart("isremark", new StringBody(isRemark ? "0" : "1"));
		// The image part is always added, so fileImage must be supplied.
		mpEntity.addPart("photo", new FileBody(fileImage, "image/jpeg"));
		if (fileVoice != null) {
			// Voice is optional; sound and sound_time are added only together, so voiceTime is
			// ignored when fileVoice is null.
			mpEntity.addPart("sound", new FileBody(fileVoice, "video/amr"));
			mpEntity.addPart("sound_time", new StringBody(String.valueOf(voiceTime), YConstance.UTF_8));
		}
		mpEntity.addPart("ww", new StringBody(String.valueOf(ww)));

		// The same inverted isremark text is passed as postMulti's last argument, and the reply
		// string is returned to the caller.
		return YConn.postMulti(context, "http://api.app.example:8084/photo/user_dt_post", mpEntity, isRemark ? "0" : "1");
	}

	/**
	 * 发布夜店动态
	 * 
	 * @param context
	 * @param desc
	 * @param fileImage
	 * @param fileVoice
	 * @param voiceTime
	 * @param isRemark
	 * @param clubId
	 * @throws UnsupportedEncodingException
	 */
	public static void publish(FragmentActivity context, String desc, File fileImage, File fileVoice, long voiceTime, boolean isRemark, String clubId)
			throws UnsupportedEncodingException {
		/* 构建请求体 */
		MultipartEntity mpEntity = new MultipartEntity();
		/* 设置必要的格式 */
		mpEntity.addPart("desc", new StringBody(desc, YConstance.UTF_8));
		// The body matches issue's plus a clubid part and without a ww part; isremark uses the
		// same inversion.
		mpEntity.addPart("clubid", new StringBody(clubId, YConstance.UTF_8));
		mpEntity.addPart("isremark", new StringBody(isRemark ? "0" : "1"));
		mpEntity.addPart("photo", new FileBody(fileImage, "image/jpeg"));
		if (fileVoice != null) {
			mpEntity.addPart("sound", new FileBody(fileVoice, "video/amr"));
			mpEntity.addPart("sound_time", new StringBody(String.valueOf(voiceTime), YConstance.UTF_8));
		}

		// Unlike issue, the reply from postMulti is discarded here.
		YConn.postMulti(context, "http://api.app.example:8084/photo/user_club_dt_post", mpEntity, isRemark ? "0" : "1");
	}

	/**
	 * 修改个人主页背景
	 * 
	 * @param context
	 * @param fileImage
	 * @throws UnsupportedEncodingException
	 */
	public static String upLoadImage(FragmentActivity context, File fileImage) throws UnsupportedEncodingException {
		/* 构建请求体 */
		MultipartEntity mpEntity = new MultipartEntity();
		/* 设置必要的格式 */
		if (fileImage != null) {
			// With a null file the multipart body has no parts but is still posted.
			mpEntity.addPart("bander", new FileBody(fileImage, "image/jpeg"));
		}

		// null is passed as postMulti's last argument, and the reply string is returned.
		return YConn.postMulti(context, "http://api.app.example:8084/user/upload_bander", mpEntity, null);
	}

	/**
	 * 点击关注夜店
	 * 
	 * @param context
	 * @param clubId
	 */
	public static void setYemoFollowConfirm(Context context, int clubId) {
		/* 组织请求参数 */
		List params = new ArrayList();
		params.add(new BasicNameValuePair("cid", String.valueOf(clubId)));
		// type 1 follows the club; setYemoFollowCancel posts to the same endpoint with type 2.
		params.add(new BasicNameValuePair("type", String.valueOf(1)));

		YConn.post(context, "http://api.app.example:8084/club/club_follow", params, String.valueOf(clubId));
	}

	/**
	 * 取消关注夜店
	 * 
	 * @param context
	 * @param clubId
	 */
	public static void setYemoFollowCancel(Context context, int clubId) {
		/* 组织请求参数 */
		List params = new ArrayList();
		params.add(new BasicNameValuePair("cid", String.valueOf(clubId)));
		// type 2 cancels the follow; every other parameter matches setYemoFollowConfirm.
		params.add(new BasicNameValuePair("type", String.valueOf(2)));

		YConn.post(context, "http://api.app.example:8084/club/club_follow", params, String.valueOf(clubId));
	}

}
