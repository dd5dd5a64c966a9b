/*
 * Holds the string keys used to read and write JSON fields, grouped into nested interfaces by the
 * kind of object they describe. Fields declared in an interface are implicitly public, static and
 * final, and nested interfaces are implicitly public and static, so callers reach them as
 * Json.JUser.nickname and the like without an instance. Because each value is a compile-time
 * constant, the compiler copies it into the classes that use it, and a changed value only takes
 * effect in code recompiled against it. Every constant's value spells its own name except one
 * entry in JUser.
 */
package com.calvitro;

public interface Json {

	/**
	 * Top-level keys share one namespace: declaring the same name twice in this interface will not
	 * compile. The nested interfaces below may reuse any of these names as separate constants, and
	 * because they do not extend Json, none of them hides another.
	 */
	public final static String command = "command";
	public final static String object = "object";
	public final static String logintoken = "logintoken";
	public final static String status = "status";
	public final static String info = "info";
	public final static String type = "type";
	public final static String time = "time";
	public final static String clid = "clid";
	public final static String cpid = "cpid";
	public final static String uid = "uid";
	public final static String index = "index";
	public final static String tags = "tags";
	public final static String interest = "interest";

	public final static String url = "url";
	public final static String host = "host";
	public final static String filter = "filter";
	public final static String show = "show";
	public final static String name = "name";
	public final static String next_rank_experience = "next_rank_experience";
	public final static String current_rank_experience = "current_rank_experience";
	public final static String rank = "rank";
	public final static String next_rank = "next_rank";
	public final static String experience = "experience";
	public final static String data = "data";
	public final static String count = "count";
	public final static String message = "message";
	public final static String content = "content";
	/**
	 * The value is "favorclub", while the same-named JUser constant holds "clubfavor", so the two
	 * constants read different fields.
	 */
	public final static String favorclub = "favorclub";
	public final static String desc = "desc";
	public final static String version = "version";
	public final static String detail = "detail";
	public final static String subscribe_detail = "subscribe_detail";
	public final static String feed_notify = "feed_notify";
	public final static String notepad = "notepad";
	public final static String feed_count = "feed_count";
	public final static String mypublish = "mypublish";
	public final static String feeds = "feeds";
	public final static String user = "user";
	public final static String users = "users";
	/**
	 * The key img is declared again in JClub, JParty, JAd, JStatus, JUserPhoto and JPhoto. These
	 * are seven separate constants with equal values, so any of them reads the same field.
	 */
	public final static String img = "img";
	public final static String messages = "messages";
	public final static String person = "person";
	public final static String cityid = "cityid";
	public final static String all = "all";
	public final static String cityevent = "cityevent";
	public final static String city = "city";
	public final static String valid = "valid";
	public final static String isfavor = "isfavor";
	public final static String is_online = "is_online";
	public final static String ptime = "ptime";
	public final static String shi = "shi";
	public final static String sheng = "sheng";
	public final static String last_online = "last_online";
	public final static String clubfavors = "clubfavors";
	public final static String phone_check = "phone_check";
	public final static String shi_id = "shi_id";
	public final static String sheng_id = "sheng_id";
	public final static String isonce = "isonce";
	public final static String bander = "bander";
	public final static String friends = "friends";
	public final static String blacklists = "blacklists";
	public final static String lat = "lat";
	public final static String lng = "lng";
	public final static String follows = "follows";
	public final static String recommand = "recommand";
	public final static String follow = "follow";
	public final static String followme = "followme";
	public final static String find = "find";
	public final static String coupons = "coupons";
	public final static String guanggao = "guanggao";
	public final static String myfriend = "myfriend";
	public final static String versionandroid = "versionandroid";
	/**
	 * This is a separate key from versionandroid: code that reads one will not see a value sent
	 * under the other.
	 */
	public final static String versionandroid2 = "versionandroid2";
	public final static String clubs = "clubs";
	public final static String remain_point = "remain_point";
	public final static String point = "point";
	public final static String coupon = "coupon";
	public final static String starttime = "starttime";
	public final static String endtime = "endtime";
	public final static String shopuser = "shopuser";
	public final static String club = "club";
	public final static String apps = "apps";
	public final static String clubphotos = "clubphotos";
	public final static String clubremarks = "clubremarks";
	public final static String couponremarks = "couponremarks";
	public final static String detector = "detector";
	public final static String gifts = "gifts";
	public final static String moodremarks = "moodremarks";
	public final static String party = "party";
	public final static String partyfavors = "partyfavors";
	public final static String partyjoins = "partyjoins";
	public final static String partyphotos = "partyphotos";
	public final static String partyremarks = "partyremarks";
	/**
	 * partys and party are distinct keys, and both differ from the partyjoins, partyphotos and
	 * partyfavors keys listed beside them.
	 */
	public final static String partys = "partys";
	public final static String photoremarks = "photoremarks";
	public final static String photos = "photos";
	public final static String port = "port";
	public final static String remarks = "remarks";
	public final static String subscribe = "subscribe";

	/**
	 * Keys of a club object. As a member of an interface, JClub is public and static without
	 * either modifier, so code in other packages can reference it.
	 */
	interface JClub {
		public final static String addr = "addr";
		public final static String hezuo = "hezuo";
		public final static String isfavor = "isfavor";
		public final static String img = "img";
		public final static String consume = "consume";
		public final static String name = "name";
		public final static String content = "content";
		public final static String qu = "qu";
		public final static String tel = "tel";
		public final static String favor = "favor";
		public final static String sheng = "sheng";
		public final static String tag = "tag";
		public final static String lat = "lat";
		public final static String lng = "lng";
		public final static String clid = "clid";
		public final static String shi = "shi";
	}

	/**
	 * JParty repeats partyjoins, partyphotos, partyfavors and clubs from the top level as its own
	 * constants with the same values, so either reference yields the same string.
	 */
	interface JParty {
		public final static String addr = "addr";
		public final static String price = "price";
		public final static String ptimestart = "ptimestart";
		public final static String pid = "pid";
		public final static String tel = "tel";
		public final static String img = "img";
		public final static String favor = "favor";
		public final static String qu = "qu";
		public final static String uid = "uid";
		public final static String isfavor = "isfavor";
		public final static String content = "content";
		public final static String isjoin = "isjoin";
		public final static String ptimeend = "ptimeend";
		public final static String joininfo = "joininfo";
		public final static String count = "count";
		public final static String shi = "shi";
		public final static String sheng = "sheng";
		public final static String partyjoins = "partyjoins";
		public final static String partyphotos = "partyphotos";
		public final static String partyfavors = "partyfavors";
		public final static String title = "title";
		public final static String clubs = "clubs";
	}

	/**
	 * The smallest group, with only two keys; id here is its own constant, equal in value to
	 * JComment.id.
	 */
	interface JAd {
		public final static String id = "id";
		public final static String img = "img";
	}

	/**
	 * The largest group, mixing id keys, user keys, counters and the lat and lng coordinates in
	 * one namespace; any new key added here must not reuse an existing name in JStatus.
	 */
	interface JStatus {
		public final static String clubfavor = "clubfavor";
		public final static String hi = "hi";
		public final static String hid = "hid";
		public final static String mood = "mood";
		public final static String replypartyremark = "replypartyremark";
		public final static String moodremark = "moodremark";
		public final static String mrid = "mrid";
		public final static String user = "user";
		public final static String content = "content";
		public final static String moodremarkuser = "moodremarkuser";
		public final static String fid = "fid";
		public final static String club = "club";
		public final static String info = "info";
		public final static String img = "img";
		public final static String clubremarkuser = "clubremarkuser";
		public final static String followuser = "followuser";
		public final static String feed = "feed";
		public final static String photoremarkuser = "photoremarkuser";
		public final static String type = "type";
		public final static String photoremark = "photoremark";
		public final static String pjid = "pjid";
		public final static String lat = "lat";
		public final static String lng = "lng";
		public final static String follow = "follow";
		public final static String photozan = "photozan";
		public final static String prid = "prid";
		public final static String party = "party";
		public final static String partyremarkuser = "partyremarkuser";
		public final static String replyphotoremark = "replyphotoremark";
		public final static String zan = "zan";
		public final static String notifyuser = "notifyuser";
		public final static String replyclubremark = "replyclubremark";
		public final static String feedremindcount = "feedremindcount";
		public final static String userinfoversion = "userinfoversion";
		public final static String moodid = "moodid";
		public final static String partyjoin = "partyjoin";
		public final static String photo = "photo";
		public final static String cfid = "cfid";
		public final static String feedfollowcount = "feedfollowcount";
		public final static String feedid = "feedid";
		public final static String partyfavor = "partyfavor";
		public final static String replymoodremark = "replymoodremark";

		/**
		 * These keys still belong to JStatus despite the blank line above them. pid and pfid also
		 * appear in other groups with the same values.
		 */
		public final static String pid = "pid";
		public final static String pfid = "pfid";
		public final static String mooduser = "mooduser";
		public final static String photouser = "photouser";
		public final static String text = "text";
		public final static String time = "time";
		public final static String pzid = "pzid";
		public final static String isremark = "isremark";

	}

	/**
	 * prid and mrid are also defined in JStatus with the same values, so a comment field and a
	 * status field can be read with either constant.
	 */
	interface JComment {
		public final static String prid = "prid";
		public final static String reply = "reply";
		public final static String mrid = "mrid";
		public final static String id = "id";
		public final static String crid = "crid";
		public final static String content = "content";
		public final static String replynickname = "replynickname";
		public final static String replyuid = "replyuid";
		public final static String replyavatar = "replyavatar";
		public final static String time = "time";
	}

	/**
	 * type and time hold the same strings as Json.type and Json.time, so either constant reads the
	 * same field of a message entry.
	 */
	interface JMessage {
		public final static String msgid = "msgid";
		public final static String time = "time";
		public final static String nickname = "nickname";
		public final static String avatar = "avatar";
		public final static String senduid = "senduid";
		public final static String type = "type";
		public final static String size = "size";
		public final static String message = "message";

	}

	/**
	 * Both pid and img are shared with other groups, while remarkcount is defined only here.
	 */
	interface JUserPhoto {
		public final static String img = "img";
		public final static String pid = "pid";
		public final static String text = "text";
		public final static String time = "time";
		public final static String isremark = "isremark";
		public final static String zan = "zan";
		public final static String remarkcount = "remarkcount";
	}

	/**
	 * cfid and pjid match the values in JStatus, and cpid matches the top-level Json.cpid.
	 */
	interface JPhoto {
		public final static String pjid = "pjid";
		public final static String img = "img";
		public final static String uid = "uid";
		public final static String text = "text";
		public final static String nickname = "nickname";
		public final static String ppid = "ppid";
		public final static String cfid = "cfid";
		public final static String avatar = "avatar";
		public final static String cpid = "cpid";
		public final static String pfid = "pfid";
	}

	/**
	 * Keys of a user object, including both lat and lng and a combined latlng key; these are three
	 * separate fields, not one derived from the others.
	 */
	interface JUser {
		public final static String addr_sheng_j = "addr_sheng_j";
		public final static String lng = "lng";
		public final static String type = "type";
		public final static String qq = "qq";
		public final static String iphone = "iphone";
		public final static String avatar_upload = "avatar_upload";
		public final static String xueli = "xueli";
		public final static String age = "age";
		public final static String tizhong = "tizhong";
		public final static String lat = "lat";
		public final static String about = "about";
		public final static String ischat = "ischat";
		public final static String uid = "uid";
		public final static String mood = "mood";
		public final static String addr_sheng_c = "addr_sheng_c";
		public final static String renqi = "renqi";
		public final static String gender = "gender";
		public final static String nickname = "nickname";
		/**
		 * shenggao and shengao, declared further down, are two distinct keys with different
		 * values; a reader using one will not find data stored under the other.
		 */
		public final static String shenggao = "shenggao";
		public final static String addr_shi_j = "addr_shi_j";
		public final static String bander = "bander";
		public final static String latlng = "latlng";
		public final static String email = "email";
		public final static String xiangmao = "xiangmao";
		public final static String defaultphotoremark = "defaultphotoremark";
		public final static String stealth = "stealth";
		/**
		 * Here the name and value differ: Json.JUser.favorclub reads the field "clubfavor", the
		 * same value as JStatus.clubfavor and unlike Json.favorclub.
		 */
		public final static String favorclub = "clubfavor";
		public final static String xingqing = "xingqing";
		public final static String tag = "tag";
		public final static String aihao = "aihao";
		public final static String zhiye = "zhiye";
		public final static String appletoken = "appletoken";
		public final static String fans = "fans";
		public final static String addr_shi_c = "addr_shi_c";
		public final static String birthday = "birthday";
		public final static String follow = "follow";
		public final static String shencai = "shencai";
		public final static String defaultmoodremark = "defaultmoodremark";
		public final static String xingzuo = "xingzuo";
		public final static String look = "look";
		public final static String avatar = "avatar";
		public final static String shengao = "shengao";
	}

}
