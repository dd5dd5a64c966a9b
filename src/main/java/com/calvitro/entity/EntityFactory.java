/*
 * Converts server JSON and local database cursors into the app's entity objects: users, clubs,
 * club activities, offers, groups, gifts, messages, statuses, calls and notepad entries. JSON
 * fields are read mostly with opt* calls, so a missing key gives 0, an empty string, false or NaN.
 * The getJSONObject, getJSONArray, getString and getInt calls on required keys throw JSONException
 * instead. createYUser and createClub are the shared builders that many other parsers call for
 * nested users and clubs, and createStatuses sends each feed entry to one of the private status
 * builders according to its "type" string. Cursor readers depend on fixed column positions. Two
 * parsers touch shared state: userFooting appends to the static friends list, and the JSON
 * createGroup rewrites a SharedPreferences file.
 */
package com.calvitro.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;

import com.calvitro.R;
import com.calvitro.utils.YCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity Factory
 */
public class EntityFactory {

	/**
	 * userFooting appends every user it parses to this list. Nothing in this class removes
	 * entries, so the list grows with each call and is shared by every caller.
	 */
	public static List<YUser> friends = new ArrayList<YUser>();

	private static final String TAG = EntityFactory.class.getSimpleName();

	/**
	 * 创建官方推荐应用列表
	 * 
	 * @param jsonArray
	 * @return
	 * @throws JSONException
	 */
	public static List<AndroidApp> createAppRecommend(JSONArray jsonArray) throws JSONException {
		int length = jsonArray.length();
		List<AndroidApp> list = new ArrayList<AndroidApp>(length);
		for (int i = 0; i < length; i++) {
			// Each element must be a JSON object, or getJSONObject throws and the whole list is
			// lost. Fields are copied under new names: content becomes introduce, photo becomes
			// iconUrl and android_url becomes appUrl. A missing key gives 0 for id and an empty
			// string for the rest.
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			long id = jsonObject.optLong("id");
			String name = jsonObject.optString("name");
			String content = jsonObject.optString("content");
			String photo = jsonObject.optString("photo");
			String android_url = jsonObject.optString("android_url");
			AndroidApp androidApp = new AndroidApp();
			androidApp.id = id;
			androidApp.name = name;
			androidApp.introduce = content;
			androidApp.iconUrl = photo;
			androidApp.appUrl = android_url;
			list.add(androidApp);
		}
		return list;
	}

	/**
	 * Builds one conversation box per stored message. The rows are first turned into messages by
	 * createMessages(Context, Cursor), so the boxes come out in reverse cursor order, and each box
	 * holds exactly that one message.
	 */
	@SuppressWarnings("unchecked")
	public static List<YBox> createBox(Context context, Cursor cursor) {
		List<YBox> list = new ArrayList<YBox>(cursor.getCount());
		YUser localUser = YCache.getCacheUser(context);
		List<YMessage> messages = createMessages(context, cursor);
		for (YMessage message : messages) {
			YBox box = new YBox();
			// The other party is whichever side is not the cached local user. If the local uid
			// equals the sender's uid, the receiver is shown; otherwise the sender is. So a
			// message from the local user to B and a message from B both give a box for B.
			if (localUser.getUid().equals(message.getSender().getUid())) {
				box.setOtherUser(message.getReceiver());
			} else {
				box.setOtherUser(message.getSender());
			}
			List<YMessage> list2 = new ArrayList<YMessage>(1);
			list2.add(message);
			box.setMessages(list2);
			list.add(box);
		}
		return list;
	}

	/**
	 * Each check-in entry becomes a status. Its sender is parsed by createYUser from the whole
	 * entry object, and its content carries only an image URL taken from the entry's avatar key.
	 * No type, time or feed id is set.
	 */
	public static List<YStatus> createCheckinUser(Context context, JSONArray jsonArray) throws JSONException {
		int length = jsonArray.length();
		List<YStatus> statuses = new ArrayList<YStatus>();
		for (int i = 0; i < length; i++) {
			YStatus status = new YStatus();
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			YUser yUser = new YUser();
			yUser = createYUser(context, jsonObject);
			status.setSender(yUser);
			YWhat what = new YWhat.Builder().setImageUrl(jsonObject.optString("avatar")).build();
			status.setWhat(what);
			statuses.add(status);
		}
		return statuses;
	}

	/**
	 * 创建指定的公司
	 * 
	 * @param jsonObject
	 * @return
	 */
	public static Club createClub(Context context, JSONObject jsonObject) {
		// Fills a Club from flat keys, all read as optional. An empty object gives a club with
		// empty strings, zero counts, false flags and NaN coordinates.
		Club club = new Club();
		// now_time arrives in seconds and is stored in milliseconds, so 1700 becomes 1700000. A
		// missing key gives 0.
		club.setNow_Time(jsonObject.optLong("now_time") * 1000);
		club.setName(jsonObject.optString("name"));
		club.setTelephone(jsonObject.optString("tel"));
		club.setAddress(jsonObject.optString("addr"));
		club.setFavorCount(jsonObject.optInt("favor"));
		club.setClubId(jsonObject.optString("id"));
		club.setIntroduce(jsonObject.optString("content"));
		club.setPictureUrl(jsonObject.optString("img"));
		club.setLatitude(jsonObject.optDouble("lat"));
		club.setLongitude(jsonObject.optDouble("lng"));
		// This call comes after both coordinate setters, so the club already holds its latitude
		// and longitude when the distance is refreshed.
		club.updateDistance(context);
		club.setProvince(jsonObject.optString("sheng"));
		club.setCity(jsonObject.optString("shi"));
		club.setDistrict(jsonObject.optString("qu"));
		club.setIsWorkTogether(jsonObject.optInt("hezuo") == 1); // 1表示合作
		club.setIsFavor(jsonObject.optInt("hfollow") == 1); // 1表示关注
		club.setStatusCount(jsonObject.optInt("feed_count"));
		club.setConsume(jsonObject.optString("consume"));
		club.setType(jsonObject.optInt("type"));
		club.setServer(jsonObject.optInt("car_park"));
		// As with hezuo and hfollow, tracked is true only when it equals 1. Any other number or a
		// missing key gives false.
		club.setIsTracked(jsonObject.optInt("tracked") == 1);
		return club;
	}

	/**
	 * 解析指定的活动
	 * 
	 * @param jsonObject
	 */
	public static ClubActivity createClubActivity(Context context, JSONObject jsonObject) {
		ClubActivity clubActivity = new ClubActivity();
		// uid and pid are read as ints and turned into strings, so a missing or non-numeric value
		// becomes "0" rather than an empty string.
		clubActivity.setUserId(String.valueOf(jsonObject.optInt("uid")));
		clubActivity.setTitle(jsonObject.optString("title"));
		clubActivity.setTelephone(jsonObject.optString("tel"));
		clubActivity.setPrice(jsonObject.optString("price"));
		clubActivity.setAddress(jsonObject.optString("addr"));
		clubActivity.setFavorCount(jsonObject.optInt("favor"));
		clubActivity.setJoinCount(jsonObject.optInt("count"));
		clubActivity.setPartyId(String.valueOf(jsonObject.optInt("pid")));
		clubActivity.setIntroduce(jsonObject.optString("content"));
		clubActivity.setPictureUrl(jsonObject.optString("img"));
		// The activity time prefers ptime and falls back to time only when ptime is 0 or absent.
		// With ptime 0 and time 500 the result is 500; with ptime 300 it is 300 whatever time
		// holds. No seconds-to-milliseconds scaling is applied here.
		long ptime = jsonObject.optLong("ptime");
		clubActivity.setTime(ptime == 0 ? jsonObject.optLong("time") : ptime);
		clubActivity.setPartyStartTime(jsonObject.optString("ptimestart"));
		clubActivity.setPartyEndTime(jsonObject.optString("ptimeend"));
		clubActivity.setProvince(jsonObject.optString("sheng"));
		clubActivity.setCity(jsonObject.optString("shi"));
		clubActivity.setDistrict(jsonObject.optString("qu"));
		clubActivity.setIsJoin(jsonObject.optInt("isjoin") == 1); // 1表示参加了
		clubActivity.setIsfavor(jsonObject.optInt("isfavor") == 1); // 1表示收藏了
		// A missing joininfo key also reads as 0, so such activities count as needing join info.
		clubActivity.setIsNeedJoinInfo(jsonObject.optInt("joininfo") == 0); // 0时才用填写信息
		return clubActivity;
	}

	/**
	 * 创建公司活动状态对象
	 * 
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	private static YStatus createClubActivityStatus(Context context, JSONObject jsonObject) throws JSONException {
		// Requires the feed and party objects, plus either user or club depending on clid.
		// getJSONObject throws JSONException when the needed one is absent.
		YStatus status = new YStatus();
		JSONObject feed = jsonObject.getJSONObject("feed");
		// 公共动态属性对象
		status.setFeedId(feed.optString("feedid"));
		status.setTime(feed.optLong("time"));
		status.setLatitude(feed.optDouble("lat"));
		status.setLongitude(feed.optDouble("lng"));
		status.updateDistance(context);
		// 当对象为公司时
		String clid = feed.optString("clid");
		int typeInt = -1;
		// An empty or "0" clid marks an activity from a member, parsed from user, with type
		// TYPE_USER_ACTIVITY. Any other value, such as "12", makes the parsed club the sender and
		// the type TYPE_CLUB_ACTIVITY.
		if (TextUtils.isEmpty(clid) || clid.equals("0")) {
			// 对象为会员
			YUser yUser = createYUser(context, jsonObject.getJSONObject("user"));
			status.setSender(yUser);
			typeInt = YWhat.TYPE_USER_ACTIVITY;
		} else {
			// 对象为公司
			Club company = createClub(context, jsonObject.getJSONObject("club"));
			status.setSender(company);
			typeInt = YWhat.TYPE_CLUB_ACTIVITY;
		}
		if (typeInt == -1) {
			throw new IllegalArgumentException("Fuck! Unknow activity type");
		}
		// 公司活动对象
		ClubActivity activity = createClubActivity(context, jsonObject.getJSONObject("party"));
		YWhat what = new YWhat.Builder().setType(typeInt).setObject(activity).build();
		status.setWhat(what);
		return status;
	}

	/**
	 * 使用JSONArray解析
	 * 
	 * @param jsonArray
	 * @return
	 * @throws JSONException
	 */
	public static List<ClubActivity> createClubActivitys(Context context, JSONArray jsonArray) throws JSONException {
		// Parses each element with createClubActivity, keeping array order. A non-object element
		// throws and aborts the whole list.
		List<ClubActivity> activitys = new ArrayList<ClubActivity>();
		for (int i = 0; i < jsonArray.length(); i++) {
			ClubActivity activity = createClubActivity(context, jsonArray.getJSONObject(i));
			activitys.add(activity);
		}
		return activitys;
	}

	/**
	 * 解析出公司详细信息，属性和List集合
	 * 
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	public static List<Club> createClubDetail(Context context, JSONObject jsonObject) throws JSONException {
		// perlist is required. The result has one Club per perlist entry, not a single club. Each
		// is a fresh Club parsed by createClub from the outer object, then stamped with that
		// entry's avatar, qdtime, uid and nickname. An empty perlist gives an empty list even
		// though the outer club data is present.
		JSONArray perlistJSONArray = jsonObject.getJSONArray("perlist");
		int length = perlistJSONArray.length();
		List<Club> list = new ArrayList<Club>(length);
		for (int i = 0; i < length; i++) {
			Club club = createClub(context, jsonObject);
			JSONObject jsonObject2 = perlistJSONArray.getJSONObject(i);
			club.setAvatar(jsonObject2.optString("avatar"));
			club.setQdtime(jsonObject2.optString("qdtime"));
			club.setUserId(jsonObject2.optString("uid"));
			club.setNickname(jsonObject2.optString("nickname"));
			list.add(club);
		}
		return list;
	}

	/**
	 * 创建公司收藏状态对象
	 * 
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	private static YStatus createClubFavorStatus(Context context, JSONObject jsonObject) throws JSONException {
		// The member who favoured the club is the sender and the club is the receiver. The what
		// carries only the type, with no object or content. feed, user and club are all required.
		YStatus status = new YStatus();
		JSONObject feed = jsonObject.getJSONObject("feed");
		// 公共动态属性对象
		status.setFeedId(feed.optString("feedid"));
		YUser yUser = createYUser(context, jsonObject.getJSONObject("user"));
		status.setSender(yUser);
		status.setTime(feed.optLong("time"));
		status.setLatitude(feed.optDouble("lat"));
		status.setLongitude(feed.optDouble("lng"));
		status.updateDistance(context);
		// 公司对象
		Club company = createClub(context, jsonObject.getJSONObject("club"));
		status.setReceiver(company);
		YWhat what = new YWhat.Builder().setType(YWhat.TYPE_CLUB_FAVOR).build();
		status.setWhat(what);
		return status;
	}

	/**
	 * 解析指定的优惠卷信息
	 * 
	 * @param jsonObject
	 * @return
	 */
	public static ClubOffer createClubOffer(Context context, JSONObject jsonObject) {
		// Reads a coupon object with every field optional. isonce is stored as the last count and
		// ptime as the offer time, both without scaling.
		ClubOffer clubOffer = new ClubOffer();
		clubOffer.setId(jsonObject.optString("cpid"));
		clubOffer.setCount(jsonObject.optInt("count"));
		clubOffer.setTitle(jsonObject.optString("name"));
		clubOffer.setContent(jsonObject.optString("content"));
		clubOffer.setStartTime(jsonObject.optLong("starttime"));
		clubOffer.setEndTime(jsonObject.optLong("endtime"));
		clubOffer.setLastCount(jsonObject.optInt("isonce"));
		clubOffer.setPictureUrl(jsonObject.optString("img"));
		clubOffer.setTime(jsonObject.optLong("ptime"));
		clubOffer.setPoint(jsonObject.optInt("point"));
		clubOffer.setLatitude(jsonObject.optDouble("lat"));
		clubOffer.setLongitude(jsonObject.optDouble("lng"));
		clubOffer.setIsfavor(jsonObject.optInt("isfavor") == 1);
		// valid为0时优惠卷已失效
		clubOffer.setExpired(jsonObject.optInt("valid") == 0);
		// The distance is refreshed after the coordinates are set. createClubOffers may later
		// replace these coordinates with the club's and refresh it again.
		clubOffer.updateDistance(context);
		return clubOffer;
	}

	/**
	 * 创建公司优惠卷状态对象
	 * 
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	private static YStatus createClubOfferStatus(Context context, JSONObject jsonObject) throws JSONException {
		// The club is the sender and the coupon travels as the YWhat object. The club and coupon
		// keys are both required.
		YStatus status = new YStatus();
		JSONObject feed = jsonObject.getJSONObject("feed");
		// 公共动态属性对象
		status.setFeedId(feed.optString("feedid"));
		// 公司对象
		Club company = createClub(context, jsonObject.getJSONObject("club"));
		status.setSender(company);
		status.setTime(feed.optLong("time"));
		status.setLatitude(feed.optDouble("lat"));
		status.setLongitude(feed.optDouble("lng"));
		status.updateDistance(context);
		// 优惠券
		ClubOffer clubOffer = createClubOffer(context, jsonObject.getJSONObject("coupon"));
		YWhat what = new YWhat.Builder().setType(YWhat.TYPE_CLUB_OFFER).setObject(clubOffer).build();
		status.setWhat(what);
		return status;
	}

	/**
	 * 使用JSONArray解析
	 * 
	 * @param jsonArray
	 * @return
	 * @throws JSONException
	 */
	public static List<ClubOffer> createClubOffers(Context context, JSONArray jsonArray) throws JSONException {
		// Each element wraps a required coupon object and an optional club object.
		List<ClubOffer> clubOffers = new ArrayList<ClubOffer>(jsonArray.length());
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			ClubOffer clubOffer = createClubOffer(context, jsonObject.getJSONObject("coupon"));
			JSONObject clubJSONObject = jsonObject.optJSONObject("club");
			// 所属公司，位置取公司的位置
			if (clubJSONObject != null) {
				// When a club is present, its coordinates replace the coupon's own lat/lng and the
				// distance is recomputed, so the coupon ends up with the club's distance. Without
				// a club, the coupon keeps its own location and gets no club link.
				Club company = createClub(context, clubJSONObject);
				clubOffer.setClub(company);
				clubOffer.setLatitude(company.getLatitude());
				clubOffer.setLongitude(company.getLongitude());
				clubOffer.updateDistance(context);
			}
			clubOffers.add(clubOffer);
		}
		return clubOffers;
	}

	/**
	 * 创建公司点评回复点评状态对象
	 * 
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	private static YStatus createClubRemarkreplyStatus(Context context, JSONObject jsonObject) throws JSONException {
		// The replying member comes from clubremarkuser through optJSONObject, while club and
		// replyclubremark are required. The club is set as where. Only the reply text is kept, as
		// the what's content, and the remark being answered is not read.
		YStatus status = new YStatus();
		// 动态公共属性
		JSONObject feed = jsonObject.getJSONObject("feed");
		status.setFeedId(feed.optString("feedid"));
		JSONObject clubremarkuserJSONObject = jsonObject.optJSONObject("clubremarkuser");
		YUser replyRemarkYUser = createYUser(context, clubremarkuserJSONObject); // 记录回复点评的会员
		status.setSender(replyRemarkYUser); // 发送方是回复点评的会员
		status.setTime(feed.optLong("time"));
		status.setLatitude(feed.optDouble("lat"));
		status.setLongitude(feed.optDouble("lng"));
		status.updateDistance(context);

		Club club = createClub(context, jsonObject.getJSONObject("club"));
		status.setWhere(club); // 对象是公司

		// 回复点评
		JSONObject replyclubremarkJSONObject = jsonObject.getJSONObject("replyclubremark");
		// 用户点评的内容
		String replyClubRemarkContent = replyclubremarkJSONObject.optString("content");
		YWhat what = new YWhat.Builder().setType(YWhat.TYPE_CLUB_REMARK_REPLY).setContent(replyClubRemarkContent).build();
		status.setWhat(what);
		return status;
	}

	/**
	 * 创建时光小剧对象的集合状态
	 * 
	 * @param jsonArray
	 * @return
	 * @throws JSONException
	 */
	public static List<YStatus> createClubShow(Context context, JSONArray jsonArray) throws JSONException {
		// Each entry is flat: the same object supplies the sender, through createYUser, and the
		// media fields. id is used both as the feed id and as the what's type id. No what type is
		// set.
		int length = jsonArray.length();
		List<YStatus> list = new ArrayList<YStatus>(length);
		for (int i = 0; i < length; i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);

			YStatus status = new YStatus();
			status.setFeedId(jsonObject.optString("id"));
			// 对象内容
			YWhat what = new YWhat.Builder()
					.setImageUrl(jsonObject.optString("photo"))
					.setMusicUrl(jsonObject.optString("music_url"))
					.setMusicTime(jsonObject.optInt("music_time"))
					.setContent(jsonObject.optString("desc"))
					.setTypeId(jsonObject.optString("id"))
					.build();
			status.setWhat(what);
			// 发送时间
			status.setTime(jsonObject.optLong("ctime") * 1000);

			// 公司时光小剧
			YUser yUser = new YUser();
			yUser = createYUser(context, jsonObject);
			status.setSender(yUser);
			list.add(status);
		}
		return list;
	}

	/**
	 * 构建公司标签
	 * 
	 * @param jsonArray
	 * @return
	 */
	public static List<String> createClubTags(JSONArray jsonArray) {
		// optString never throws. Numbers are turned into their string form, and the list keeps
		// array order and any duplicates.
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < jsonArray.length(); i++) {
			String optString = jsonArray.optString(i);
			list.add(optString);
		}
		return list;
	}

	/**
	 * 解析公司集合
	 * 
	 * @param jsonArray
	 * @return
	 * @throws JSONException
	 */
	public static List<Club> createClubs(Context context, JSONArray jsonArray) throws JSONException {
		// Each element goes through createClub in array order; a non-object element throws and
		// aborts the list.
		List<Club> clubs = new ArrayList<Club>();
		for (int i = 0; i < jsonArray.length(); i++) {
			Club club = createClub(context, jsonArray.getJSONObject(i));
			clubs.add(club);
		}
		return clubs;
	}

	/**
	 * 创建评论对象集合
	 * 
	 * @param context
	 * @param jsonArray
	 * @return
	 * @throws JSONException
	 */
	public static List<Comment> createComments(Context context, JSONArray jsonArray) throws JSONException {
		// Each element is fetched with optJSONObject, but its user with getJSONObject, so a
		// comment without a user object throws and aborts the list.
		List<Comment> comments = new ArrayList<Comment>();
		for (int i = 0; i < jsonArray.length(); i++) {
			Comment comment = new Comment();
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			String content = jsonObject.optString("content");
			long time = jsonObject.optLong("time");
			YUser yUser = createYUser(context, jsonObject.getJSONObject("user"));
			// 回复评论
			JSONObject replyComment = jsonObject.optJSONObject("replyuser");
			if (replyComment != null) {
				// When a replyuser object exists, a reply comment is attached whose id is the
				// outer object's id key. It gets a user only when both uid and nickname are
				// non-empty; an avatar alone is not enough.
				String id = jsonObject.optString("id");
				Comment replyComment2 = new Comment();
				replyComment2.setCommentId(id);
				comment.setReplyComment(replyComment2);
				String uid = replyComment.optString("uid");
				String nickname = replyComment.optString("nickname");
				String avatar = replyComment.optString("avatar");
				if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(nickname)) {
					YUser yUser2 = new YUser();
					yUser2.setUid(uid);
					yUser2.setNickName(nickname);
					yUser2.setAvatarUrl(avatar);
					replyComment2.setYUser(yUser2);
				}
			}

			// The comment id is the first non-empty value among mrid, prid, crid and id, in that
			// order. {"prid":"7","id":"9"} gives "7". If all four are missing the id is an empty
			// string.
			String commentId = jsonObject.optString("mrid");
			if (TextUtils.isEmpty(commentId)) {
				commentId = jsonObject.optString("prid");
			}
			if (TextUtils.isEmpty(commentId)) {
				commentId = jsonObject.optString("crid");
			}
			if (TextUtils.isEmpty(commentId)) {
				commentId = jsonObject.optString("id");
			}

			comment.setCommentId(commentId);
			comment.setContent(content);
			comment.setTime(time);
			comment.setYUser(yUser);
			comments.add(comment);
		}
		return comments;
	}

	/**
	 * Returns a photo carrying only the zan and remarkcount strings. Its id, url and other fields
	 * stay unset.
	 */
	public static YPhoto createDtInfo(Context context, JSONObject json) {
		YPhoto photo = new YPhoto();
		photo.setZan(json.optString("zan"));
		photo.setRemarkcount(json.optString("remarkcount"));
		return photo;
	}

	/**
	 * 创建赞状态对象
	 * 
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	private static YStatus createFavorStatus(Context context, JSONObject jsonObject) throws JSONException {
		// Builds two statuses. The outer one is the like event, with the liker as sender. The
		// inner one describes the liked photo and its author and becomes the outer status's where.
		// feed, user, photo and photouser are all required keys.
		YStatus status = new YStatus();
		// feed
		JSONObject feedJSONObject = jsonObject.getJSONObject("feed");
		String feedId = feedJSONObject.optString("feedid");
		status.setFeedId(feedId);
		long time = feedJSONObject.optLong("time");
		status.setTime(time);
		double latitude = feedJSONObject.optDouble("lat");
		double longitude = feedJSONObject.optDouble("lng");
		status.setLatitude(latitude);
		status.setLongitude(longitude);
		status.updateDistance(context);

		// 谁赞
		JSONObject likeJSONObject = jsonObject.getJSONObject("user");
		YUser yUser = createYUser(context, likeJSONObject);
		status.setSender(yUser);

		// 被赞的照片
		JSONObject likeJSONObject2 = jsonObject.getJSONObject("photo");
		YStatus status2 = new YStatus();
		status2.setTime(likeJSONObject2.optLong("time"));
		status2.setLatitude(likeJSONObject2.optDouble("lat"));
		status2.setLongitude(likeJSONObject2.optDouble("lng"));
		status2.updateDistance(context);

		// 照片的作者
		JSONObject photouserJSONObject = jsonObject.getJSONObject("photouser");
		YUser yUser2 = createYUser(context, photouserJSONObject);
		status2.setSender(yUser2);
		// The inner what holds the photo: pid as type id, img, text, and zan as the favour count.
		// Comments are allowed only when isremark is 0 or missing.
		YWhat what = new YWhat.Builder().setType(YWhat.TYPE_PICTURE).setTypeId(likeJSONObject2.optString("pid")).setImageUrl(likeJSONObject2.optString("img"))
				.setContent(likeJSONObject2.optString("text")).setFavorNum(likeJSONObject2.optInt("zan")).setAllowComment(likeJSONObject2.optInt("isremark") == 0).build();
		status2.setWhat(what);
		status.setWhere(status2);
		// The outer what is replaced by a bare TYPE_PICTURE_FAVOR marker, so the photo details
		// survive only through the where status.
		what = new YWhat.Builder().setType(YWhat.TYPE_PICTURE_FAVOR).build();
		status.setWhat(what);
		return status;
	}

	/**
	 * 创建关注状态对象
	 * 
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	public static YStatus createFollowStatus(Context context, JSONObject jsonObject) throws JSONException {
		// The follower, from user, becomes the sender, and the followed member, from followuser,
		// becomes the receiver. Both keys are required.
		YStatus status = new YStatus();
		JSONObject feed = jsonObject.getJSONObject("feed");
		// 公共动态属性对象
		status.setFeedId(feed.optString("feedid"));
		// 关注者对象
		JSONObject jsonObject2 = jsonObject.getJSONObject("user");
		YUser yUser = createYUser(context, jsonObject2);
		status.setSender(yUser);
		status.setTime(feed.optLong("time"));
		status.setLatitude(feed.optDouble("lat"));
		status.setLongitude(feed.optDouble("lng"));
		status.updateDistance(context);
		// 被关注者对象
		JSONObject followJSONObject = jsonObject.getJSONObject("followuser");
		YUser followYUser = createYUser(context, followJSONObject);
		status.setReceiver(followYUser);
		YWhat what = new YWhat.Builder().setType(YWhat.TYPE_FOLLOW).build();
		status.setWhat(what);
		return status;
	}

	/**
	 * 获取指定会员接收和赠送礼物
	 * 
	 * @param jsonArray
	 * @return
	 * @throws JSONException
	 */
	public static List<GiftRecord> createGiftRecord(Context context, JSONArray jsonArray, int type) throws JSONException {
		// ctime is read as an int and stored unscaled. Each entry's gift object is required.
		int length = jsonArray.length();
		List<GiftRecord> list = new ArrayList<GiftRecord>(length);
		for (int i = 0; i < length; i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			int id = jsonObject.optInt("id");
			GiftRecord record = new GiftRecord();
			record.setId(id);
			int ctime = jsonObject.optInt("ctime");
			record.setCreateTime(ctime);
			// type decides which keys name which side. With type 1, the entry's uid/user is the
			// recipient and fromuid/fromuser the giver. With any other type, uid/user is the giver
			// and touid/touser the recipient. Only the uid and nickname are filled on these users.
			if (type == 1) {
				YUser toUser = new YUser();
				toUser.setUid(jsonObject.optString("uid"));
				toUser.setNickName(jsonObject.optString("user"));
				YUser fromUser = new YUser();
				fromUser.setUid(jsonObject.optString("fromuid"));
				fromUser.setNickName(jsonObject.optString("fromuser"));
				record.setFromUser(fromUser);
				record.setToUser(toUser);
			} else {
				YUser fromUser = new YUser();
				fromUser.setUid(jsonObject.optString("uid"));
				fromUser.setNickName(jsonObject.optString("user"));
				YUser toUser = new YUser();
				toUser.setUid(jsonObject.optString("touid"));
				toUser.setNickName(jsonObject.optString("touser"));
				record.setFromUser(fromUser);
				record.setToUser(toUser);
			}

			JSONObject giftJSONObject = jsonArray.getJSONObject(i).getJSONObject("gift");
			final Gift gift = new Gift();
			gift.setId(giftJSONObject.optString("id"));
			gift.setImgUrl(giftJSONObject.optString("img"));
			gift.setLevel(giftJSONObject.optInt("level"));
			gift.setPrice(giftJSONObject.optInt("price"));
			gift.setName(giftJSONObject.optString("name"));
			gift.setStarValue(giftJSONObject.optInt("mx"));
			gift.setWealthValue(giftJSONObject.optInt("cq"));
			record.setGift(gift);
			list.add(record);
		}
		return list;
	}

	/**
	 * 获取所有礼物
	 * 
	 * @param jsonArray
	 * @return
	 * @throws JSONException
	 */
	public static List<Gift> createGifts(Context context, JSONArray jsonArray) throws JSONException {
		// id, level and price are read with the throwing getters. A gift missing any of them, or
		// with a non-numeric level or price, aborts the whole list with JSONException. The
		// remaining fields default to 0 or an empty string.
		int length = jsonArray.length();
		List<Gift> list = new ArrayList<Gift>(length);
		for (int i = 0; i < length; i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			String id = jsonObject.getString("id");
			int level = jsonObject.getInt("level");
			int price = jsonObject.getInt("price");
			String img = jsonObject.optString("img");
			String name = jsonObject.optString("name");
			int starValue = jsonObject.optInt("mx");
			int wealthValue = jsonObject.optInt("cq");
			int type = jsonObject.optInt("type");

			final Gift gift = new Gift();
			gift.setId(id);
			gift.setLevel(level);
			gift.setPrice(price);
			gift.setImgUrl(img);
			gift.setName(name);
			gift.setStarValue(starValue);
			gift.setWealthValue(wealthValue);
			gift.setType(type);
			list.add(gift);
		}
		return list;
	}

	/**
	 * 创建指定的群组
	 * 
	 * @param cursor
	 * @return
	 */

	public static Group createGroup(Context context, Cursor cursor) {
		// Reads the row at the cursor's current position without moving it, so the caller must
		// position the cursor first. Only columns 16, 17 and 18 go into the group, as id, avatar
		// and name; createGroupMessage reads the same positions for its group fields.
		Group group = new Group();
		long _id = cursor.getLong(0);
		final String nickname = cursor.getString(18);
		final String avatar = cursor.getString(17);
		String groupId = cursor.getString(16);

		group.setId(groupId);
		group.setName(nickname);
		group.setAvatar(avatar);
		return group;

	}

	/**
	 * withUser chooses how the club is filled: either a full club parsed from the club object, or
	 * a stub holding only club_id and club_name.
	 */
	public static Group createGroup(Context context, JSONObject jsonObject, boolean withUser) throws JSONException {
		Group group = new Group();
		group.setName(jsonObject.optString("name"));
		group.setIntroduce(jsonObject.optString("mess"));
		group.setLatitude(jsonObject.optDouble("lat"));
		group.setLongitude(jsonObject.optDouble("lng"));
		// Latitude and longitude are read twice: once to store them and once to pass to
		// setDistance.
		group.setDistance(context, jsonObject.optDouble("lat"), jsonObject.optDouble("lng"));
		if (withUser) {
			// The club object is fetched unless club_id is exactly "0". A missing club_id reads as
			// an empty string, which is not "0", so the club object is still fetched and its
			// absence throws.
			if (!jsonObject.optString("club_id").equals("0")) {
				Club club = createClub(context, jsonObject.getJSONObject("club"));
				if (club != null) {
					group.setClub(club);
				}
			}
		} else {
			// 只有公司id和名称
			Club club = new Club();
			club.setClubId(jsonObject.optString("club_id"));
			club.setName(jsonObject.optString("club_name"));
			group.setClub(club);
		}
		group.setId(jsonObject.optString("id"));
		group.setGroupNumber(jsonObject.optString("crowd_number"));
		group.setNowCount(jsonObject.optInt("nownum")); // 当前成员数
		group.setAvatar(jsonObject.optString("img")); // logo
		group.setMaxCount(jsonObject.optInt("maxnum")); // 最大成员数
		group.setType(jsonObject.optInt("img_check"));
		group.setIdentityType(jsonObject.optInt("type"));
		// ctime and now_time arrive in seconds and are scaled to milliseconds. hasv counts as true
		// for any non-zero value, so 2 also marks the group as needing verification.
		group.setCreateTime(jsonObject.optLong("ctime") * 1000);
		group.setNow_Time(jsonObject.optLong("now_time") * 1000);
		group.setNeedVerify(jsonObject.optInt("hasv") != 0);

		// When a user object is present it is the creator, and the member list holds exactly that
		// one entry, tagged 1.
		JSONObject jsonObject2 = jsonObject.optJSONObject("user");
		// 群组创建者
		if (jsonObject2 != null) {
			YUser yUser = createYUser(context, jsonObject2);
			List<Member> members = new ArrayList<Member>(1);
			Member member = new Member();
			member.tag = 1;
			member.user = yUser;
			members.add(member);
			group.setMember(members);
		}
		// Every call empties the whole "time" preference file and then keeps only this group's two
		// crowd news timestamps, unscaled. The first commit applies the clear together with the
		// first key, and the second commit adds the other. When createGroups parses several
		// groups, the file ends up with the last group's values.
		SharedPreferences sharedPreferences = context.getSharedPreferences("time", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.clear();
		edit.putLong("crowd_news_newest_ctime", jsonObject.optLong("crowd_news_newest_ctime")).commit();
		edit.putLong("crowd_news_visit_time", jsonObject.optLong("crowd_news_visit_time")).commit();
		return group;
	}

	/**
	 * Like createBox but for group messages: each box holds one message, and the other user is
	 * always the message's sender, with no check against the local user.
	 */
	@SuppressWarnings("unchecked")
	public static List<YBox> createGroupBox(Context context, Cursor cursor) {
		List<YBox> list = new ArrayList<YBox>(cursor.getCount());
		List<YMessage> messages = createGroupMessage(context, cursor);
		for (YMessage message : messages) {
			YBox box = new YBox();
			box.setOtherUser(message.getSender());
			List<YMessage> list2 = new ArrayList<YMessage>(1);
			list2.add(message);
			box.setMessages(list2);
			list.add(box);
		}
		return list;
	}

	/**
	 * 创建群聊信息
	 * 
	 * @param cursor
	 *            多行光标集合
	 * @return 群聊信息集合
	 */
	public static List<YMessage> createGroupMessage(Context context, Cursor cursor) {
		// Walks from the last row back to the first, so the list comes out in reverse cursor
		// order; a query sorted by ascending time gives newest first. An empty cursor gives an
		// empty list. The loop leaves the cursor before its first row, and the cursor is not
		// closed here.
		List<YMessage> db_messages = new ArrayList<YMessage>(cursor.getCount());
		if (cursor.moveToLast()) {
			do {

				long __id = cursor.getLong(0);
				String messageId = cursor.getString(1);
				String fromUid = cursor.getString(2);
				String fromNickname = cursor.getString(3);
				String fromAvatar = cursor.getString(4);
				String content = cursor.getString(5);
				long time = cursor.getLong(6);
				// Column 12 is skipped. The read flag is true only when the stored value is 1.
				boolean isRead = cursor.getInt(7) == 1;
				int type = cursor.getInt(8);
				long size = cursor.getLong(9);
				int duration = cursor.getInt(10);
				int state = cursor.getInt(11);
				double latitude = cursor.getDouble(13);
				double longitude = cursor.getDouble(14);
				int direction = cursor.getInt(15);
				String groupId = cursor.getString(16);
				String groupName = cursor.getString(18);
				String groupAvatar = cursor.getString(17);

				YMessage message = new YMessage();
				message.setId(__id);
				message.setMessageId(messageId);
				message.setTime(time);
				message.setContent(content);
				message.setIsRead(isRead);
				message.setType(type);
				message.setSize(size);
				message.setDuration(duration);
				message.setState(state);
				// Group messages are always marked as not hidden, whatever the row holds.
				message.setHide(false);
				message.setLatitude(latitude);
				message.setLongitude(longitude);
				message.setGroupId(groupId);
				message.setDirection(direction);
				message.setGroupName(groupName);
				message.setGroupAvatar(groupAvatar);
				YUser sender = new YUser();
				sender.setUid(fromUid);
				sender.setNickName(fromNickname);
				sender.setAvatarUrl(fromAvatar);
				// The sender gets the message's own coordinates, so its distance reflects where
				// the message was recorded.
				sender.setLatitude(latitude);
				sender.setLongitude(longitude);
				sender.updateDistance(context);
				message.setSender(sender);
				db_messages.add(message);
			} while (cursor.moveToPrevious());
		}
		return db_messages;
	}

	/**
	 * 创建群组状态
	 * 
	 * @param jsonArray
	 * @return
	 * @throws JSONException
	 */
	public static List<YStatus> createGroupStatus(Context context, JSONArray jsonArray) throws JSONException {
		// Each entry is flat. The what's type comes from the state key and its type id from the
		// type key; crowd_name is stored as the what's nickname and mess as its content. ctime and
		// now_time are scaled from seconds to milliseconds.
		int length = jsonArray.length();
		List<YStatus> statuses = new ArrayList<YStatus>();
		for (int i = 0; i < length; i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			YStatus status = new YStatus();
			status.setFeedId(jsonObject.optString("crowd_id"));
			YUser yUser = createYUser(context, jsonObject);
			status.setSender(yUser);
			status.setTime(jsonObject.optLong("ctime") * 1000);
			status.setNow_Time(jsonObject.optLong("now_time") * 1000);
			YWhat what = new YWhat.Builder().setType(jsonObject.optInt("state")).setTypeId(jsonObject.optString("type")).setNickName(jsonObject.optString("crowd_name"))
					.setContent(jsonObject.optString("mess")).build();
			status.setWhat(what);
			statuses.add(status);
		}
		return statuses;
	}

	/**
	 * 创建群组集合
	 * 
	 * @param jsonArray
	 * @return
	 * @throws JSONException
	 */
	public static List<Group> createGroups(Context context, JSONArray jsonArray) throws JSONException {
		// Parses each group with withUser false, so only club_id and club_name are read and no
		// club object is needed. Each call also rewrites the "time" preferences, which end up
		// holding the last group's values.
		int length = jsonArray.length();
		List<Group> groups = new ArrayList<Group>();
		for (int i = 0; i < length; i++) {
			Group group = createGroup(context, jsonArray.getJSONObject(i), false);
			groups.add(group);
		}
		return groups;
	}

	/**
	 * 打招呼状态对象
	 * 
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	private static YStatus createHiStatus(Context context, JSONObject jsonObject) throws JSONException {
		// Carries only the greeting member as sender, plus the feed id, time and location. The
		// what has type TYPE_HI and no content.
		YStatus status = new YStatus();
		JSONObject jsonObject2 = jsonObject.getJSONObject("feed");
		status.setFeedId(jsonObject2.optString("feedid"));
		// 打招呼的对象
		JSONObject hi = jsonObject.getJSONObject("user");
		YUser hiYUser = createYUser(context, hi);
		status.setSender(hiYUser);
		status.setTime(jsonObject2.optLong("time"));
		status.setLatitude(jsonObject2.optDouble("lat"));
		status.setLongitude(jsonObject2.optDouble("lng"));
		status.updateDistance(context);

		YWhat what = new YWhat.Builder().setType(YWhat.TYPE_HI).build();
		status.setWhat(what);
		return status;
	}

	/**
	 * 解析群组成员列表
	 * 
	 * @param jsonArray
	 * @return
	 * @throws JSONException
	 */
	public static List<Member> createMember(Context context, JSONArray jsonArray) throws JSONException {
		// The type key becomes the member tag, and the whole entry object is parsed as the user.
		int length = jsonArray.length();
		List<Member> list = new ArrayList<Member>(length);
		for (int i = 0; i < length; i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			Member member = new Member();
			member.tag = jsonObject.optInt("type");
			member.user = createYUser(context, jsonObject);
			list.add(member);
		}

		return list;
	}

	/**
	 * 创建未读好友消息列表
	 * 
	 * @param jsonArray
	 * @return
	 * @throws JSONException
	 */
	public static List<YUser> createMessageList(Context context, JSONArray jsonArray) throws JSONException {
		// After createYUser fills the user from the entry, the uid is overwritten with fuid, so
		// the uid key has no effect. now_time is scaled to milliseconds but ctime is stored as
		// received. pid is stored as the photo and mess as the introduce, replacing the value
		// taken from about.
		int length = jsonArray.length();
		List<YUser> list = new ArrayList<YUser>(length);
		for (int i = 0; i < length; i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			YUser yUser = new YUser();
			yUser = createYUser(context, jsonObject);
			yUser.setUid(jsonObject.optString("fuid"));

			yUser.setLatitude(jsonObject.optDouble("lat"));
			yUser.setLongitude(jsonObject.optDouble("lng"));
			yUser.updateDistance(context);
			yUser.setStatus(jsonObject.optInt("state"));
			// type is read as an int and stored as its decimal string, so a missing or non-numeric
			// type becomes "0".
			yUser.setType(jsonObject.optInt("type") + "");
			yUser.setCtime(jsonObject.optLong("ctime"));
			yUser.setNow_Time(jsonObject.optLong("now_time") * 1000);
			yUser.setPhoto(jsonObject.optString("pid"));
			yUser.setIntroduce(jsonObject.optString("mess"));
			yUser.setNickName(jsonObject.optString("nickname"));
			yUser.setAvatarUrl(jsonObject.optString("avatar"));
			list.add(yUser);
		}
		return list;
	}

	/**
	 * 创建会话集合
	 * 
	 * @param cursor
	 *            多行光标集合
	 * @return 会话集合
	 */
	public static List<YMessage> createMessages(Context context, Cursor cursor) {
		// Same reverse walk as createGroupMessage, but with the private-chat column layout: column
		// 13 is skipped, 14 is the hide flag, and 15 and 16 are the coordinates.
		List<YMessage> db_messages = new ArrayList<YMessage>(cursor.getCount());
		if (cursor.moveToLast()) {
			do {
				long __id = cursor.getLong(0);
				String messageId = cursor.getString(1);
				String fromUid = cursor.getString(2);
				String fromNickname = cursor.getString(3);
				String fromAvatar = cursor.getString(4);
				String toUid = cursor.getString(5);
				String content = cursor.getString(6);
				long time = cursor.getLong(7);
				boolean isRead = cursor.getInt(8) == 1;
				int type = cursor.getInt(9);
				long size = cursor.getLong(10);
				int duration = cursor.getInt(11);
				int state = cursor.getInt(12);
				boolean hide = cursor.getInt(14) == 1;
				double latitude = cursor.getDouble(15);
				double longitude = cursor.getDouble(16);

				YMessage message = new YMessage();
				message.setId(__id);
				message.setMessageId(messageId);
				message.setTime(time);
				message.setContent(content);
				message.setIsRead(isRead);
				message.setType(type);
				message.setSize(size);
				message.setDuration(duration);
				message.setState(state);
				message.setHide(hide);
				message.setLatitude(latitude);
				message.setLongitude(longitude);

				// The local user is fetched from the cache on every row, and its uid decides the
				// roles. If the local user sent the message, the guest takes toUid and becomes the
				// receiver. If the local user received it, the guest takes fromUid and becomes the
				// sender. When neither uid matches, sender and receiver both stay unset.
				YUser localUser = YCache.getCacheUser(context);
				final YUser guestUser = new YUser();
				guestUser.setNickName(fromNickname);
				guestUser.setAvatarUrl(fromAvatar);
				guestUser.setLatitude(latitude);
				guestUser.setLongitude(longitude);
				guestUser.updateDistance(context);
				if (localUser.getUid().equals(fromUid)) {
					guestUser.setUid(toUid);
					message.setSender(localUser);
					message.setReceiver(guestUser);
				} else if (localUser.getUid().equals(toUid)) {
					guestUser.setUid(fromUid);
					message.setSender(guestUser);
					message.setReceiver(localUser);

				}

				db_messages.add(message);
			} while (cursor.moveToPrevious());
		}
		return db_messages;
	}

	/**
	 * Unlike the other array parsers, a JSONException on one element is caught and printed. That
	 * element is skipped while the rest are still parsed. Whether crowd_id is present splits the
	 * entries into private and group messages.
	 */
	public static List<YMessage> createMessages(Context context, JSONArray jsonArray) {

		List<YMessage> messages = new ArrayList<YMessage>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				YMessage message = new YMessage();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String string = jsonObject.optString("message");

				final int type = jsonObject.optInt("type");
				message.setType(type);

				String msgSendHintTip = handleMessageType(context, type, string);
				message.setContent(msgSendHintTip);
				message.setSize(jsonObject.optLong("size"));
				message.setMessageId(jsonObject.optString("msgid"));
				// Values below 1340000000000 are taken as seconds and scaled. 1400000000 becomes
				// 1400000000000, while 1400000000000 is already above the threshold and kept as
				// is.
				long time = jsonObject.optLong("time");
				// 秒级时间转为毫秒
				if (time < 1340000000000L) {
					time = time * 1000;
				}
				message.setTime(time);
				String groupId = jsonObject.optString("crowd_id");
				// An empty or missing crowd_id means a private message.
				if (TextUtils.isEmpty(groupId)) {
					YUser from = new YUser();
					String fromAvatarUrl = jsonObject.optString("avatar");
					String string2 = jsonObject.optString("senduid");
					if (!TextUtils.isEmpty(fromAvatarUrl) && !fromAvatarUrl.startsWith("http://")) {
						fromAvatarUrl = String.format("http://avatar.chatapp.example/800/%s.jpg", fromAvatarUrl);
					}
					from.setAvatarUrl(fromAvatarUrl);
					from.setNickName(jsonObject.optString("nickname"));
					from.setUid(string2);
					double latitude = jsonObject.optDouble("lat");
					double longitude = jsonObject.optDouble("lng");

					from.setLatitude(latitude);
					from.setLongitude(longitude);
					message.setSender(from);
					// Private messages from the server are incoming: the receiver is the cached
					// local user, and the state is set to 2.
					message.setReceiver(YCache.getCacheUser(context));
					message.setState(2);
					message.setLatitude(latitude);
					message.setLongitude(longitude);
				} else {
					YUser from = new YUser();
					String fromAvatarUrl = jsonObject.optString("avatar");
					String string2 = jsonObject.optString("senduid");
					String groupAvatar = jsonObject.optString("img");
					String groupName = jsonObject.optString("groupname");
					if (!TextUtils.isEmpty(fromAvatarUrl) && !fromAvatarUrl.startsWith("http://")) {
						fromAvatarUrl = String.format("http://avatar.chatapp.example/800/%s.jpg", fromAvatarUrl);
					}
					// The group image gets the same treatment through the club template at size
					// 160. Every incoming group message gets direction 2 and state 2.
					if (!TextUtils.isEmpty(groupAvatar) && !groupAvatar.startsWith("http://")) {
						groupAvatar = String.format("http://club.chatapp.example/160/%s.jpg", groupAvatar);
					}
					from.setAvatarUrl(fromAvatarUrl);
					from.setNickName(jsonObject.optString("nickname"));
					from.setUid(string2);
					double latitude = jsonObject.optDouble("lat");
					double longitude = jsonObject.optDouble("lng");

					from.setLatitude(latitude);
					from.setLongitude(longitude);
					message.setSender(from);
					message.setGroupId(groupId);
					message.setGroupAvatar(groupAvatar);
					message.setGroupName(groupName);
					message.setDirection(2);
					message.setState(2);
					message.setLatitude(latitude);
					message.setLongitude(longitude);
				}
				messages.add(message);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return messages;
	}

	/**
	 * 创建心情点评状态对象
	 * 
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	private static YStatus createMoodRemarkStatus(Context context, JSONObject jsonObject) throws JSONException {
		// The outer status holds the remark: its sender comes from moodremarkuser and its content
		// from moodremark. The remarked mood is nested as a status in where, with its own time,
		// location, author and a TYPE_MOOD what. feed, moodremarkuser, mood, mooduser and
		// moodremark are all required.
		YStatus status = new YStatus();
		// 动态公共属性
		JSONObject feed = jsonObject.getJSONObject("feed");
		status.setFeedId(feed.optString("feedid"));

		long time = feed.optLong("time");
		double latitude = feed.optDouble("lat");
		double longitude = feed.optDouble("lng");
		status.setTime(time);
		status.setLatitude(latitude);
		status.setLongitude(longitude);
		status.updateDistance(context);
		// 点评该心情状态的会员对象
		JSONObject moodRemarkUserJSONObject = jsonObject.getJSONObject("moodremarkuser");
		YUser whoYUser = createYUser(context, moodRemarkUserJSONObject);
		status.setSender(whoYUser);

		// 被点评的心情
		JSONObject moodJSONObject = jsonObject.getJSONObject("mood");
		YStatus mood = new YStatus();
		mood.setTime(moodJSONObject.optLong("time"));
		mood.setLatitude(moodJSONObject.optDouble("lat"));
		mood.setLongitude(moodJSONObject.optDouble("lng"));
		mood.updateDistance(context);

		// 该心情状态的作者对象
		JSONObject mooduserJSONObject = jsonObject.getJSONObject("mooduser");
		YUser moodYUser = createYUser(context, mooduserJSONObject);
		mood.setSender(moodYUser);
		YWhat what = new YWhat.Builder().setType(YWhat.TYPE_MOOD).setTypeId(moodJSONObject.optString("moodid"))
				.setContent(moodJSONObject.optString("content")).setAllowComment(moodJSONObject.optInt("isremark") == 0).build();
		mood.setWhat(what);

		status.setWhere(mood);
		// 点评对象--点评
		JSONObject moodremarkJSONObject = jsonObject.getJSONObject("moodremark");
		String remarkContent = moodremarkJSONObject.optString("content");
		what = new YWhat.Builder().setType(YWhat.TYPE_MOOD_REMARK).setContent(remarkContent).build();
		status.setWhat(what);
		return status;
	}

	/**
	 * 创建心情点评回复状态对象
	 * 
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	private static YStatus createMoodRemarkereplyStatus(Context context, JSONObject jsonObject) throws JSONException {
		// Same nesting as createMoodRemarkStatus, but the sender is the member who replied, and
		// the outer what carries the reply text from replymoodremark.
		YStatus status = new YStatus();
		// 动态公共属性
		JSONObject feed = jsonObject.getJSONObject("feed");
		status.setFeedId(feed.optString("feedid"));

		JSONObject moodremarkuserJSONObject = jsonObject.getJSONObject("moodremarkuser");
		YUser moodremarkuserYUser = createYUser(context, moodremarkuserJSONObject);
		status.setSender(moodremarkuserYUser);

		status.setTime(feed.optLong("time"));
		status.setLatitude(feed.optDouble("lat"));
		status.setLongitude(feed.optDouble("lng"));
		status.updateDistance(context);

		YStatus status2 = new YStatus();
		// 该心情状态主人
		JSONObject moodJSONObject = jsonObject.getJSONObject("mood");
		status2.setTime(moodJSONObject.optLong("time"));
		status2.setLatitude(moodJSONObject.optDouble("lat"));
		status2.setLongitude(moodJSONObject.optDouble("lng"));
		status2.updateDistance(context);
		JSONObject mooduserJSONObject = jsonObject.getJSONObject("mooduser");
		YUser moodYUser = createYUser(context, mooduserJSONObject);
		status2.setSender(moodYUser);
		YWhat what = new YWhat.Builder().setType(YWhat.TYPE_MOOD).setTypeId(moodJSONObject.optString("moodid"))
				.setContent(moodJSONObject.optString("content")).setAllowComment(moodJSONObject.optInt("isremark") == 0).build();
		status2.setWhat(what);
		// The two-argument setWhere pairs the mood with the text of the remark being answered, so
		// the status holds both the original remark and its reply.
		status.setWhere(status2, jsonObject.getJSONObject("moodremark").optString("content"));

		// 点评对象--点评回复
		JSONObject moodremarkJSONObject = jsonObject.getJSONObject("replymoodremark");
		String remarkContent = moodremarkJSONObject.optString("content");
		what = new YWhat.Builder().setType(YWhat.TYPE_MOOD_REMARK_REPLY).setContent(remarkContent).build();
		status.setWhat(what);
		return status;
	}

	/**
	 * 创建心情状态
	 * 
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	public static YStatus createMoodStatus(Context context, JSONObject jsonObject) throws JSONException {
		// The author comes from mooduser. The mood's id, text and comment permission come from the
		// mood object.
		int type;
		// feed
		YStatus status = new YStatus();
		JSONObject jsonObject2 = jsonObject.getJSONObject("feed");
		status.setFeedId(jsonObject2.optString("feedid"));

		final JSONObject jsonObject3 = jsonObject.getJSONObject("mooduser");
		YUser fromYUser = createYUser(context, jsonObject3);
		status.setSender(fromYUser);

		long time = jsonObject2.optLong("time");
		status.setTime(time);
		double latitude = jsonObject2.optDouble("lat");
		double longitude = jsonObject2.optDouble("lng");
		status.setLatitude(latitude);
		status.setLongitude(longitude);
		status.updateDistance(context);

		// 心情内容
		JSONObject jsonObject4 = jsonObject.optJSONObject("mood");
		// The feed's show and cityid keys pick the what type. show 1 with cityid 0 gives
		// TYPE_SHOW; show 0 with cityid 5 gives TYPE_CITY_GROUP; both 0 gives TYPE_MOOD. Both
		// non-zero throws IllegalArgumentException, which is not a JSONException and passes
		// through createStatuses.
		boolean showInResident = jsonObject2.optInt("show") != 0;
		boolean showInNearby = jsonObject2.optInt("cityid") != 0;

		// 根据show和cityid确定类型，两者不能同时存在
		if (showInResident && !showInNearby) {
			type = YWhat.TYPE_SHOW;
		} else if (!showInResident && showInNearby) {
			type = YWhat.TYPE_CITY_GROUP;
		} else if (showInResident && showInNearby) {
			throw new IllegalArgumentException("阿强请吃饭");
		} else {
			type = YWhat.TYPE_MOOD;
		}

		YWhat what = new YWhat.Builder().setType(type).setTypeId(jsonObject4.optString("moodid")).setContent(jsonObject4.optString("content"))
				.setAllowComment(jsonObject4.optInt("isremark") == 0).build();
		status.setWhat(what);
		// The club object is optional. When present, it becomes where and ties the mood to that
		// club.
		JSONObject club = jsonObject.optJSONObject("club");

		if (club != null) {
			status.setWhere(createClub(context, club));
		}
		return status;
	}

	/**
	 * 创建提示
	 * 
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	private static YStatus createNotifyStatus(Context context, JSONObject jsonObject) throws JSONException {
		// The notice text comes from the top-level info key, not from feed. feed and user are
		// required.
		YStatus status = new YStatus();
		// 动态公共属性
		JSONObject jsonObject2 = jsonObject.getJSONObject("feed");
		status.setFeedId(jsonObject2.optString("feedid"));
		// 提示的对象
		JSONObject userJSONObject = jsonObject.getJSONObject("user");
		YUser yUser = createYUser(context, userJSONObject);
		status.setSender(yUser);
		status.setTime(jsonObject2.optLong("time"));
		status.setLatitude(jsonObject2.optDouble("lat"));
		status.setLongitude(jsonObject2.optDouble("lng"));
		status.updateDistance(context);

		// 提示内容
		String content = jsonObject.optString("info");
		YWhat what = new YWhat.Builder().setType(YWhat.TYPE_NOTIFY).setContent(content).build();
		status.setWhat(what);
		return status;
	}

	/**
	 * 订单详情
	 * 
	 * @param json
	 * @return
	 */
	public static OrderInfo createOrderInfo(JSONObject json) {
		// Every field is optional. expired is true only for the value 1, and ctime and affirm_time
		// are kept as received, without scaling.
		return new OrderInfo.Builder().setOrderId(json.optString("order_id")) // 订单id
				.setOrderNumber(json.optString("ordernumber")) // 订单号
				.setRechargeMoney(json.optInt("sub_money")) // 充值的金额
				.setType(json.optInt("type")) // 充值的类型
				.setCreateTime(json.optLong("ctime")) // 创建时间
				.setStep(json.optInt("step")) // 充值的步骤
				.setCompanyOderNum(json.optString("company_order_num"))
				.setPayType(json.optInt("pay_type")) // 支付的类型
				.setAffirmMonry(json.optInt("affirm_money")) // 确认支付的金额
				.setAffirmTime(json.optLong("affirm_time")) // 确认支付的时间
				.setExpired(json.optInt("expired") == 1) // 是否过期
				.setGoldNum(json.optInt("gold_num")) // 充值的聊币
				.setBuyGoldType(json.optInt("buy_gold_type")) // 充值金额的类型
				.create();
	}

	/**
	 * 创建公司聚会收藏状态对象
	 * 
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	private static YStatus createPartyFavorStatus(Context context, JSONObject jsonObject) throws JSONException {
		// Mirrors createClubFavorStatus, but the receiver is the favoured activity, parsed from
		// the required party object.
		YStatus status = new YStatus();
		JSONObject feed = jsonObject.getJSONObject("feed");
		// 公共动态属性对象
		status.setFeedId(feed.optString("feedid"));
		YUser yUser = createYUser(context, jsonObject.getJSONObject("user"));
		status.setSender(yUser);
		status.setTime(feed.optLong("time"));
		status.setLatitude(feed.optDouble("lat"));
		status.setLongitude(feed.optDouble("lng"));
		status.updateDistance(context);
		// 公司活动对象
		ClubActivity clubActivity = createClubActivity(context, jsonObject.getJSONObject("party"));
		status.setReceiver(clubActivity);
		YWhat what = new YWhat.Builder().setType(YWhat.TYPE_CLUB_ACTIVITY_FAVOR).build();
		status.setWhat(what);
		return status;
	}

	/**
	 * 创建公司聚会参加状态对象
	 * 
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	private static YStatus createPartyJoin(Context context, JSONObject jsonObject) throws JSONException {
		// Same shape as createPartyFavorStatus; only the what type differs, marking a join rather
		// than a favour.
		YStatus status = new YStatus();
		JSONObject feed = jsonObject.getJSONObject("feed");
		// 公共动态属性对象
		status.setFeedId(feed.optString("feedid"));
		YUser yUser = createYUser(context, jsonObject.getJSONObject("user"));
		status.setSender(yUser);
		status.setTime(feed.optLong("time"));
		status.setLatitude(feed.optDouble("lat"));
		status.setLongitude(feed.optDouble("lng"));
		status.updateDistance(context);
		// 公司活动对象
		ClubActivity clubActivity = createClubActivity(context, jsonObject.getJSONObject("party"));
		status.setReceiver(clubActivity);
		YWhat what = new YWhat.Builder().setType(YWhat.TYPE_CLUB_ACTIVITY_JOIN).build();
		status.setWhat(what);
		return status;
	}

	/**
	 * 创建活动点评回复点评状态对象
	 * 
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	private static YStatus createPartyRemarkreplyStatus(Context context, JSONObject jsonObject) throws JSONException {
		// The replying member comes from partyremarkuser and the activity from party, both through
		// optJSONObject, and the activity becomes where. Only the reply text from the required
		// replypartyremark is kept.
		YStatus status = new YStatus();
		// 动态公共属性
		JSONObject feed = jsonObject.getJSONObject("feed");
		status.setFeedId(feed.optString("feedid"));
		JSONObject clubremarkuserJSONObject = jsonObject.optJSONObject("partyremarkuser");
		YUser replyRemarkYUser = createYUser(context, clubremarkuserJSONObject); // 记录回复点评的会员
		status.setSender(replyRemarkYUser); // 发送方是回复点评的会员
		status.setTime(feed.optLong("time"));
		status.setLatitude(feed.optDouble("lat"));
		status.setLongitude(feed.optDouble("lng"));
		status.updateDistance(context);

		JSONObject clubActivityJSONObject = jsonObject.optJSONObject("party");
		ClubActivity activity = createClubActivity(context, clubActivityJSONObject);
		status.setWhere(activity); // 对象是活动

		// 回复点评
		JSONObject filedJsonObject = jsonObject.getJSONObject("replypartyremark");
		// 用户点评的内容
		String replyClubRemarkContent = filedJsonObject.optString("content");
		YWhat what = new YWhat.Builder().setType(YWhat.TYPE_CLUB_ACTIVITY_REMARK_REPLY).setContent(replyClubRemarkContent).build();
		status.setWhat(what);
		return status;
	}

	/**
	 * 解析照片集合
	 * 
	 * @param jsonArray
	 * @return
	 * @throws JSONException
	 */
	@Deprecated
	public static List<YPhoto> createPhoto(Context context, JSONArray jsonArray) throws JSONException {
		// photo is read with getString, so an entry without it aborts the list; id is optional.
		List<YPhoto> photos = new ArrayList<YPhoto>(jsonArray.length());
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			YPhoto photo = new YPhoto();
			photo.setId(jsonObject.optString("id"));
			photo.setUrl(jsonObject.getString("photo"));
			photos.add(photo);
		}
		return photos;
	}

	/**
	 * 创建照片点评回复状态对象
	 * 
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	private static YStatus createPhotoRemarkreplyStatus(Context context, JSONObject jsonObject) throws JSONException {
		// Nests the photo and its author as a TYPE_PICTURE status in where. The two-argument
		// setWhere pairs it with the original remark text from photoremark, and the outer what
		// holds the reply from replyphotoremark.
		YStatus status = new YStatus();
		// 动态公共属性
		JSONObject feed = jsonObject.getJSONObject("feed");
		status.setFeedId(feed.optString("feedid"));
		YUser moodremarkuserYUser = createYUser(context, jsonObject.getJSONObject("photoremarkuser"));
		status.setSender(moodremarkuserYUser);

		status.setTime(feed.optLong("time"));
		status.setLatitude(feed.optDouble("lat"));
		status.setLongitude(feed.optDouble("lng"));
		status.updateDistance(context);

		JSONObject photoJSONObject = jsonObject.getJSONObject("photo");
		YStatus status2 = new YStatus();
		status2.setTime(photoJSONObject.optLong("time"));
		status2.setLatitude(photoJSONObject.optDouble("lat"));
		status2.setLongitude(photoJSONObject.optDouble("lng"));
		status2.updateDistance(context);

		JSONObject photouserJSONObject = jsonObject.getJSONObject("photouser");
		YUser moodYUser = createYUser(context, photouserJSONObject);
		status2.setSender(moodYUser);
		YWhat what = new YWhat.Builder().setType(YWhat.TYPE_PICTURE).setTypeId(photoJSONObject.optString("pid")).setImageUrl(photoJSONObject.optString("img"))
				.setContent(photoJSONObject.optString("text")).setFavorNum(photoJSONObject.optInt("zan")).setAllowComment(photoJSONObject.optInt("isremark") == 0).build();
		status2.setWhat(what);

		status.setWhere(status2, jsonObject.getJSONObject("photoremark").optString("content"));
		// 点评对象--点评回复
		JSONObject photoJSONObject2 = jsonObject.getJSONObject("replyphotoremark");
		String remarkContent = photoJSONObject2.optString("content");
		what = new YWhat.Builder().setType(YWhat.TYPE_PICTURE_REMARK_REPLY).setContent(remarkContent).build();
		status.setWhat(what);
		return status;
	}

	/**
	 * 创建照片点评状态对象
	 * 
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	private static YStatus createPhotoRemarkStatus(Context context, JSONObject jsonObject) throws JSONException {
		// The member who made the remark is the sender. The remarked photo and its author become a
		// nested TYPE_PICTURE status in where, and the outer what carries the remark content.
		YStatus status = new YStatus();
		// 动态公共属性
		JSONObject feed = jsonObject.getJSONObject("feed");
		status.setFeedId(feed.optString("feedid"));
		YUser yUser = createYUser(context, jsonObject.getJSONObject("photoremarkuser"));
		status.setSender(yUser);
		status.setTime(feed.optLong("time"));
		status.setLatitude(feed.optDouble("lat"));
		status.setLongitude(feed.optDouble("lng"));
		status.updateDistance(context);

		JSONObject photo = jsonObject.optJSONObject("photo");
		YStatus status2 = new YStatus();
		status2.setTime(photo.optLong("time"));
		status2.setLatitude(photo.optDouble("lat"));
		status2.setLongitude(photo.optDouble("lng"));
		status2.updateDistance(context);
		YUser yUser2 = createYUser(context, jsonObject.optJSONObject("photouser")); // 被点评照片会员
		status2.setSender(yUser2);

		YWhat what = new YWhat.Builder().setType(YWhat.TYPE_PICTURE).setTypeId(photo.optString("pid")).setImageUrl(photo.optString("img")).setContent(photo.optString("text"))
				.setFavorNum(photo.optInt("zan")).setAllowComment(photo.optInt("isremark") == 0).build();
		status2.setWhat(what);
		status.setWhere(status2);
		// 点评对象--点评
		JSONObject photoremark = jsonObject.getJSONObject("photoremark");
		String remarkContent = photoremark.optString("content");
		what = new YWhat.Builder().setType(YWhat.TYPE_PICTURE_REMARK).setContent(remarkContent).build();
		status.setWhat(what);
		return status;
	}

	/**
	 * idKey names the id field, so albums with different id keys share one parser. With idKey
	 * "pid", {"pid":"3","img":"a.jpg"} gives a photo with id "3". A missing key gives an empty id.
	 */
	public static List<YPhoto> createPhotos(String idKey, JSONArray jsonArray) throws JSONException {
		List<YPhoto> photos = new ArrayList<YPhoto>(jsonArray.length());
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			// 兼容不同相册中不同的id key值
			String id = jsonObject.optString(idKey);
			String imgUrl = jsonObject.optString("img");
			YPhoto photo = new YPhoto(id, imgUrl);
			photos.add(photo);
		}
		return photos;
	}

	/**
	 * 创建照片状态对象
	 * 
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	public static YStatus createPictureStatus(Context context, JSONObject jsonObject) throws JSONException {
		// Works like createMoodStatus: the uploader comes from user, the photo fields from photo,
		// and the same show/cityid rule picks the type. The fallback when both flags are zero is
		// TYPE_PICTURE.
		int type;
		YStatus status = new YStatus();
		JSONObject feed = jsonObject.getJSONObject("feed");
		// 公共动态属性对象
		status.setFeedId(feed.optString("feedid"));
		// 上传照片的对象
		JSONObject user = jsonObject.getJSONObject("user");
		YUser yUser = createYUser(context, user);
		status.setSender(yUser);

		status.setTime(feed.optLong("time"));
		status.setLatitude(feed.optDouble("lat"));
		status.setLongitude(feed.optDouble("lng"));
		status.updateDistance(context);

		JSONObject photo = jsonObject.optJSONObject("photo");

		// With show 0 and cityid 3 the type is TYPE_CITY_GROUP; with both non-zero an
		// IllegalArgumentException is thrown.
		final boolean showInResident = feed.optInt("show") != 0;
		final boolean showInNearby = feed.optInt("cityid") != 0;

		// 根据show和cityid确定类型，两者不能同时存在
		if (showInResident && !showInNearby) {
			type = YWhat.TYPE_SHOW;
		} else if (!showInResident && showInNearby) {
			type = YWhat.TYPE_CITY_GROUP;
		} else if (showInResident && showInNearby) {
			throw new IllegalArgumentException("阿强请吃饭");
		} else {
			type = YWhat.TYPE_PICTURE;
		}

		// zan becomes the favour count. Comments are allowed only when isremark is 0 or missing.
		YWhat what = new YWhat.Builder().setType(type).setTypeId(photo.optString("pid")).setImageUrl(photo.optString("img")).setContent(photo.optString("text"))
				.setFavorNum(photo.optInt("zan")).setAllowComment(photo.optInt("isremark") == 0).build();
		status.setWhat(what);
		JSONObject club = jsonObject.optJSONObject("club");

		if (club != null) {
			status.setWhere(createClub(context, club));
		}
		return status;
	}

	/**
	 * Every status gets the sender object passed in and an empty feed id. ctime and now_time are
	 * in seconds and are scaled, so ctime 60 becomes 60000. The comment count from remarkcount is
	 * filled here as well.
	 */
	public static List<YStatus> createPictureStatusCompt(Context context, JSONArray array, YUser sender) throws JSONException {
		List<YStatus> list = new ArrayList<YStatus>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject jsonObject = array.getJSONObject(i);
			YStatus status = new YStatus();
			status.setFeedId("");
			status.setSender(sender);
			status.setTime(jsonObject.optLong("ctime") * 1000);
			status.setNow_Time(jsonObject.optLong("now_time") * 1000);
			status.setLatitude(jsonObject.optDouble("lat"));
			status.setLongitude(jsonObject.optDouble("lng"));
			status.updateDistance(context);
			YWhat what = new YWhat.Builder().setType(YWhat.TYPE_PICTURE).setTypeId(jsonObject.optString("id")).setImageUrl(jsonObject.optString("photo"))
					.setContent(jsonObject.optString("desc")).setMusicUrl(jsonObject.optString("music_url")).setMusicTime(jsonObject.optInt("music_time"))
					.setFavorNum(jsonObject.optInt("zan")).setCommentNum(jsonObject.optInt("remarkcount")).setAllowComment(jsonObject.optInt("isremark") == 0).build();
			status.setWhat(what);
			list.add(status);
		}
		return list;
	}

	/**
	 * 解析附近的会员集合
	 * 
	 * @param jsonArray
	 * @return
	 * @throws JSONException
	 */
	public static List<YUser> createPreophery(Context context, JSONArray jsonArray) throws JSONException {
		// Coordinates come from the required nested lnglat object and replace the top-level
		// lat/lng that createYUser read; the distance is then recomputed. qdtime and now_time are
		// scaled from seconds to milliseconds, and gender is read again from sex.
		int length = jsonArray.length();
		List<YUser> list = new ArrayList<YUser>(length);
		for (int i = 0; i < length; i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			YUser yUser = new YUser();
			yUser = createYUser(context, jsonObject);
			yUser.setPianqu(jsonObject.optInt("pianqu"));
			yUser.setXiaofei(jsonObject.optInt("xiaofei"));
			yUser.setStatus(jsonObject.optInt("status"));
			yUser.setSignTime(jsonObject.optLong("qdtime") * 1000); // 签到时间
			yUser.setNow_Time(jsonObject.optLong("now_time") * 1000); // 服务器获得的当前时间
			yUser.setDesc(jsonObject.optString("desc"));
			yUser.setPhoto(jsonObject.optString("photo"));
			yUser.setGender(jsonObject.optInt("sex")); // 性别
			yUser.setLatitude(jsonObject.getJSONObject("lnglat").optDouble("lat")); // 纬度
			yUser.setLongitude(jsonObject.getJSONObject("lnglat").optDouble("lng")); // 经度
			yUser.updateDistance(context);
			list.add(yUser);
		}
		return list;
	}

	/**
	 * Unlike createPreophery, qdtime is stored as received with no scaling, and the status comes
	 * from the state key.
	 */
	public static YUser createPreopheryState(Context context, JSONObject jsonObject) {
		YUser yUser = createYUser(context, jsonObject);
		yUser.setApplySign(jsonObject.optInt("apply_qd"));
		yUser.setSignTime(jsonObject.optLong("qdtime")); // 签到时间
		yUser.setStatus(jsonObject.optInt("state"));
		return yUser;
	}

	/**
	 * 解析查找到的会员
	 * 
	 * @param jsonArray
	 * @return
	 * @throws JSONException
	 */
	public static List<YUser> createSearchUser(Context context, JSONArray jsonArray) throws JSONException {
		// Runs createYUser on each element and keeps array order.
		int length = jsonArray.length();
		List<YUser> list = new ArrayList<YUser>(length);
		for (int i = 0; i < length; i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			YUser yUser = new YUser();
			yUser = createYUser(context, jsonObject);
			list.add(yUser);
		}
		return list;
	}

	/**
	 * Delegates to createPictureStatus, so the same required keys and show/cityid rule apply.
	 */
	public static YStatus createShow(Context context, JSONObject json) throws JSONException {
		return createPictureStatus(context, json);
	}

	/**
	 * Each entry is flat: the user, the media fields and the times all come from one object. pid
	 * is the what's type id and type is the what's type. The coordinates from the required lnglat
	 * object are set on the same user object that was passed to setSender.
	 */
	public static List<YStatus> createShow(Context context, JSONArray array) throws JSONException {
		int length = array.length();
		List<YStatus> list = new ArrayList<YStatus>();
		for (int i = 0; i < length; i++) {
			YStatus status = new YStatus();
			JSONObject jsonObject = array.getJSONObject(i);
			YUser user = new YUser();
			user = createYUser(context, jsonObject);
			user.setGender(jsonObject.optInt("sex"));
			status.setSender(user);
			YWhat what = new YWhat.Builder().setImageUrl(jsonObject.optString("photo")).setType(jsonObject.optInt("type")).setImageUrl(jsonObject.optString("photo"))
					.setContent(jsonObject.optString("desc")).setMusicUrl(jsonObject.optString("music_url")).setMusicTime(jsonObject.optInt("music_time"))
					.setCommentNum(jsonObject.optInt("remarkcount")).setFavorNum(jsonObject.optInt("zan")).setIsWw(jsonObject.optInt("ww")).setTypeId(jsonObject.optString("pid"))
					.build();
			status.setWhat(what);
			status.setNow_Time(jsonObject.optLong("now_time") * 1000); // 服务器的当前时间
			status.setTime(jsonObject.optLong("ctime") * 1000); // 照片的上传时间
			user.setLatitude(jsonObject.getJSONObject("lnglat").optDouble("lat"));
			user.setLongitude(jsonObject.getJSONObject("lnglat").optDouble("lng"));
			user.updateDistance(context);
			list.add(status);
		}
		return list;
	}

	/**
	 * 创建状态
	 * 
	 * @param context
	 * @param array
	 * @return
	 * @throws JSONException
	 */
	public static List<YStatus> createStatuses(Context context, JSONArray array) throws JSONException {
		// Each element must have a feed object, whose type string selects one of the builders
		// below. An unknown type leaves status null and the entry is dropped, so the result can be
		// shorter than the input. Any exception a builder throws propagates and discards the
		// statuses already parsed.
		List<YStatus> statuses = new ArrayList<YStatus>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject jsonObject = array.getJSONObject(i);
			// feed
			JSONObject feedJSONObject = jsonObject.getJSONObject("feed");

			// 根据feed类型创建状态
			YStatus status = null;
			// Matching is exact and case-sensitive. A missing type reads as an empty string and
			// its entry is dropped.
			final String type = feedJSONObject.optString("type");
			if (type.equals("mood")) {
				status = createMoodStatus(context, jsonObject);
			} else if (type.equals("photoupload")) {
				status = createPictureStatus(context, jsonObject);
			} else if (type.equals("follow")) {
				status = createFollowStatus(context, jsonObject);
			} else if (type.equals("clubfavor")) {
				status = createClubFavorStatus(context, jsonObject);
			} else if (type.equals("partyfavor")) {
				status = createPartyFavorStatus(context, jsonObject);
			} else if (type.equals("partyjoin")) {
				status = createPartyJoin(context, jsonObject);
			} else if (type.equals("moodremark")) {
				status = createMoodRemarkStatus(context, jsonObject);
			} else if (type.equals("photoremark")) {
				status = createPhotoRemarkStatus(context, jsonObject);
			} else if (type.equals("hi")) {
				status = createHiStatus(context, jsonObject);
			} else if (type.equals("photozan")) {
				status = createFavorStatus(context, jsonObject);
			} else if (type.equals("photoremarkreply")) {
				status = createPhotoRemarkreplyStatus(context, jsonObject);
			} else if (type.equals("moodremarkreply")) {
				status = createMoodRemarkereplyStatus(context, jsonObject);
			} else if (type.equals("partyremarkreply")) {
				status = createPartyRemarkreplyStatus(context, jsonObject);
			} else if (type.equals("clubremarkreply")) {
				status = createClubRemarkreplyStatus(context, jsonObject);
			} else if (type.equals("notify")) {
				status = createNotifyStatus(context, jsonObject);
			} else if (type.equals("partycreate")) { // 公司活动创建
				status = createClubActivityStatus(context, jsonObject);
			} else if (type.equals("couponcreate")) { // 优惠卷创建
				status = createClubOfferStatus(context, jsonObject);
			}
			if (status != null) {
				statuses.add(status);
			}
		}
		return statuses;
	}

	/**
	 * 根据JSONObject创建YUser对象
	 * 
	 * @param jsonObject
	 *            包含YUser信息的JSONObject对象
	 * @return YUser对象
	 */
	public static final YUser createYUser(Context context, JSONObject jsonObject) {
		// Every key is read with opt*, so any non-null object, even an empty one, yields a user
		// without a JSONException.
		YUser user = new YUser();
		user.setType(jsonObject.optString("type"));
		user.setUid(jsonObject.optString("uid"));
		user.setNickName(jsonObject.optString("nickname"));
		user.setAge(jsonObject.optInt("age"));
		user.setGender(jsonObject.optInt("gender"));
		user.setIntroduce(jsonObject.optString("about"));
		// birthday is in seconds and is scaled to milliseconds; a missing key gives 0.
		user.setBirthday(jsonObject.optLong("birthday", 0) * 1000);
		user.setAvatarUrl(jsonObject.optString("avatar"));
		user.setEmail(jsonObject.optString("email"));
		user.setPhone(jsonObject.optString("katai"));
		user.setProvinceId(jsonObject.optInt("addr_sheng_j"));
		user.setCityId(jsonObject.optInt("addr_shi_j"));
		user.setHomeProvinceId(jsonObject.optInt("addr_sheng_c"));
		user.setHomeCityId(jsonObject.optInt("addr_shi_c"));
		user.setHeight(jsonObject.optInt("shenggao"));
		user.setWeight(jsonObject.optInt("tizhong"));
		user.setFans(jsonObject.optInt("fans"));
		user.setFollows(jsonObject.optInt("follow"));
		user.setProfession(jsonObject.optInt("zhiye"));
		user.setInterest(jsonObject.optString("aihao"));
		user.setFavorclubs(jsonObject.optInt("clubfavor"));
		user.setVisits(jsonObject.optInt("look"));
		user.setUploadAvatarState(jsonObject.optInt("avatar_upload"));
		user.setCoverUrl(jsonObject.optString("bander"));
		// setInterest is called a second time here, with the interest key, after the earlier call
		// with aihao.
		user.setInterest(jsonObject.optString("interest"));

		double latitude = jsonObject.optDouble("lat");
		double longitude = jsonObject.optDouble("lng");
		user.setLatitude(latitude);
		user.setLongitude(longitude);
		// The distance uses the top-level lat/lng. Callers such as createPreophery and createShow
		// reset the coordinates and recompute it afterwards.
		user.updateDistance(context);

		// These three permissions are inverted: a stored 0, or a missing key, means allowed.
		// defaultphotoremark 0 gives pictureComment true, and 1 gives false.
		user.setPictureComment(jsonObject.optInt("defaultphotoremark") == 0);
		user.setTextComment(jsonObject.optInt("defaultmoodremark") == 0);
		user.setChatStranger(jsonObject.optInt("ischat") == 0);
		user.setRank(jsonObject.optInt("level"));
		// point feeds both experience and integral.
		user.setExperience(jsonObject.optInt("point"));
		user.setCurrentExperience(jsonObject.optInt("current_rank_experience"));
		user.setNextExperience(jsonObject.optInt("next_point"));
		user.setIntegral(jsonObject.optInt("point"));
		user.setDetective(jsonObject.optInt("detector") == 1);
		user.setBusinesses(jsonObject.optInt("shopuser") == 1);
		user.setPhoneVerification(jsonObject.optInt("phone_check") == 1);

		// online and now_time are in seconds and are scaled to milliseconds.
		user.setLastTimeOnLine(jsonObject.optLong("online") * 1000);
		user.setNow_Time(jsonObject.optLong("now_time") * 1000);
		user.setStealth(jsonObject.optInt("stealth"));

		user.setEducationalBackground(jsonObject.optInt("xueli"));
		user.setMaritalStatus(jsonObject.optInt("marry"));
		user.setBloodType(jsonObject.optInt("bloodtype"));
		user.setSalary(jsonObject.optInt("salary"));
		user.setConsumptionView(jsonObject.optInt("xiaofeiguan"));
		user.setHouse(jsonObject.optInt("house"));
		user.setCar(jsonObject.optInt("car"));
		user.setPet(jsonObject.optInt("pet"));
		user.setFamily(jsonObject.optInt("family"));
		user.setPurposes(jsonObject.optString("target"));

		user.setHot(jsonObject.optInt("valredu"));
		user.setSNS(jsonObject.optInt("valsns"));
		user.setWealth(jsonObject.optInt("valcaiq"));
		user.setStar(jsonObject.optInt("valmingx"));
		user.setDaren(jsonObject.optInt("valdaren"));
		user.setCoin(jsonObject.optInt("gold"));

		// 会员标签
		JSONArray jsonArray = jsonObject.optJSONArray("mood");
		// Tag values keep array order, and a non-numeric element becomes 0. Without a mood array
		// no tag is set.
		if (jsonArray != null) {
			int[] moods = new int[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				moods[i] = jsonArray.optInt(i);
			}
			user.setTag(moods);
		}
		user.setApplySign(jsonObject.optInt("apply_qd"));
		// Each of these two follow flags is true only when its key equals 1.
		user.setIsFollowMe(jsonObject.optInt("wo_gz_ta") == 1);
		user.setIsFollowLocal(jsonObject.optInt("ta_gz_wo") == 1);
		user.setZensalorId(jsonObject.optString("zensalor_id"));
		user.setUpdateGender(jsonObject.optInt("h_setgender") == 0);// 服务器传值：int
																	// 0可用，1不可用
		user.setPopularity(jsonObject.optInt("valrenqi"));

		// 头像状态
		user.setUploadAvatarState(jsonObject.optInt("avatar_check"));
		// setUploadAvatarState was first set from avatar_upload; the call just above passes
		// avatar_check last.
		return user;
	}

	/**
	 * 根据JSONArray创建YUser集合对象。
	 * <p>
	 * 默认集合的容量为JSONArray的容量大小
	 * 
	 * @param jsonArray
	 *            JSONArray包含YUser对象信息的数组
	 * @return 存放{@link YUser}对象的集合
	 */
	public static final List<YUser> createYUsers(Context context, JSONArray jsonArray) throws JSONException {
		// Same per-element createYUser parse as createSearchUser, with the list pre-sized to the
		// array length.
		List<YUser> yUsers = new ArrayList<YUser>(jsonArray.length());
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			YUser yUser = createYUser(context, jsonObject);
			yUsers.add(yUser);
		}
		return yUsers;
	}

	/**
	 * <p>
	 * 创建List<Call>通话记录集合
	 * </p>
	 * 
	 * @param cursor
	 *            游标
	 * @return 通话记录集合
	 */
	public static List<Call> getCalls(Cursor cursor) {
		// A null cursor returns null, not an empty list, while an empty cursor returns an empty
		// list. Rows are read first to last through handleCreateCall, and the cursor is not closed
		// here.
		List<Call> calls = null;
		if (cursor == null) {
			return calls;
		} else {
			calls = new ArrayList<Call>(cursor.getCount());
			if (cursor.moveToFirst()) {
				do {
					calls.add(handleCreateCall(cursor));
				} while (cursor.moveToNext());
			}
		}
		return calls;
	}

	/**
	 * 根据输入的城市索引获取城市数组
	 * 
	 * @param packageName
	 *            包名
	 * @param res
	 *            资源
	 * @param cityIndex
	 *            城市索引
	 * @return 城市数组
	 */
	public static final String[] getCityArray(String packageName, Resources res, int cityIndex) {
		// Two lookups. First the name at cityIndex in the citys array, then the array resource in
		// packageName whose name is exactly that string. An out-of-range index throws
		// ArrayIndexOutOfBoundsException. A name with no matching resource gives identifier 0, for
		// which getStringArray throws Resources.NotFoundException.
		final String[] citys = res.getStringArray(R.array.citys);
		final String cityName = citys[cityIndex];
		String[] cityArray = res.getStringArray(res.getIdentifier(cityName, "array", packageName));
		return cityArray;
	}

	/**
	 * <p>
	 * 创建一个{@link YNotepad}
	 * </p>
	 * 
	 * @param cursor
	 *            游标
	 * @return 日记实体对象
	 */
	public static YNotepad getNotepad(Cursor cursor) {
		YNotepad notepad = null;
		// Returns null for a null or empty cursor; otherwise only the first row is converted.
		if (cursor == null || !cursor.moveToFirst()) {
			return notepad;
		} else {
			notepad = handleCreateNotepad(cursor);
		}
		return notepad;
	}

	/**
	 * <p>
	 * 创建List<YNotepad>日记集合
	 * </p>
	 * 
	 * @param cursor
	 *            游标
	 * @return 日记集合
	 */
	public static List<YNotepad> getNotepads(Cursor cursor) {
		// Same null-versus-empty rule as getCalls, reading rows first to last through
		// handleCreateNotepad.
		List<YNotepad> notepads = null;
		if (cursor == null) {
			return notepads;
		} else {
			notepads = new ArrayList<YNotepad>(cursor.getCount());
			if (cursor.moveToFirst()) {
				do {
					notepads.add(handleCreateNotepad(cursor));
				} while (cursor.moveToNext());
			}
		}
		return notepads;
	}

	/**
	 * <p>
	 * 创建一个{@link Call}实体
	 * </p>
	 * 
	 * @param cursor
	 *            游标
	 * @return 通话实体对象
	 */
	public static Call handleCreateCall(Cursor cursor) {
		// Reads only the current row, by fixed positions 0 to 9. count, status, callstatus and
		// distance are read as strings.
		long id = cursor.getLong(0);
		String uid = cursor.getString(1);
		String name = cursor.getString(2);
		String avatar = cursor.getString(3);
		long startTime = cursor.getLong(4);
		long endTime = cursor.getLong(5);
		String count = cursor.getString(6);
		String status = cursor.getString(7);
		String callstatus = cursor.getString(8);
		String distance = cursor.getString(9);

		Call call = new Call();
		call.setId(id);
		call.setUid(uid);
		call.setName(name);
		call.setAvatar(avatar);
		call.setStartTime(startTime);
		call.setEndTime(endTime);
		call.setCount(count);
		call.setStatus(status);
		call.setCallstatus(callstatus);
		call.setDistance(distance);
		return call;
	}

	/**
	 * <p>
	 * 创建一个{@link YNotepad}
	 * </p>
	 * 
	 * @param cursor
	 *            游标
	 * @return 日记实体对象
	 */
	public static YNotepad handleCreateNotepad(Cursor cursor) {
		// Reads positions 0 to 5 of the current row. The three times are stored as the longs found
		// in the row, without scaling.
		long id = cursor.getLong(0);
		String title = cursor.getString(1);
		String body = cursor.getString(2);
		long remindTime = cursor.getLong(3);
		long createTime = cursor.getLong(4);
		long modifiedTime = cursor.getLong(5);

		YNotepad notepad = new YNotepad();
		notepad.setid(id);
		notepad.setTitle(title);
		notepad.setbody(body);
		notepad.setRemindTime(remindTime);
		notepad.setCreateTime(createTime);
		notepad.setModifiedTime(modifiedTime);
		return notepad;
	}

	private static String handleMessageType(Context context, int type, String string) {
		String result = string;
		switch (type) {
		case 2:
			TextUtils.isEmpty(string);
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Single-object counterpart of createShow(JSONArray). Here id, not pid, is the what's type id,
	 * and the coordinates come from the top-level lat/lng.
	 */
	public static YStatus statusInfo(Context context, JSONObject json) {
		YStatus status = new YStatus();
		YWhat what;
		what = new YWhat.Builder().setImageUrl(json.optString("photo")).setType(json.optInt("type")).setImageUrl(json.optString("photo")).setContent(json.optString("desc"))
				.setMusicUrl(json.optString("music_url")).setMusicTime(json.optInt("music_time")).setCommentNum(json.optInt("remarkcount")).setFavorNum(json.optInt("zan"))
				.setIsWw(json.optInt("ww")).setTypeId(json.optString("id")).build();
		status.setWhat(what);
		status.setTime(json.optLong("ctime") * 1000); // 照片的上传时间
		YUser user = new YUser();
		user = EntityFactory.createYUser(context, json);
		user.setLatitude(json.optDouble("lat"));
		user.setLongitude(json.optDouble("lng"));
		user.updateDistance(context);
		status.setSender(user);
		return status;
	}

	/**
	 * 解析足迹
	 */
	public static List<YUser> userFooting(Context context, JSONArray jsonArray) throws JSONException {
		// Each parsed user is added both to the returned list and to the static friends list, so
		// repeated calls add the same entries there again. about is stored as desc, and is_online
		// is true only for 1.
		int length = jsonArray.length();
		List<YUser> list = new ArrayList<YUser>(length);
		for (int i = 0; i < length; i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			YUser yUser = new YUser();
			yUser = createYUser(context, jsonObject);
			yUser.setClubid(jsonObject.optInt("clubid"));
			yUser.setClubname(jsonObject.optString("clubname"));
			yUser.setClubtype(jsonObject.optInt("clubtype"));
			yUser.setDesc(jsonObject.optString("about"));
			yUser.setOnline(jsonObject.optInt("is_online") == 1);
			yUser.setNow_Time(jsonObject.optLong("now_time") * 1000);
			list.add(yUser);
			friends.add(yUser);
		}
		return list;
	}
}
