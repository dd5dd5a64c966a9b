/*
 * Stand-in backend (test/dev only, not part of the app): the HTTP API of the app's backend over an in-memory store
 * seeded from seed.json beside this file. Every path the app posts to is answered here; only the path matters, not
 * the host. Envelope: "status" 1 = success, otherwise status 2 (4: phone check needed) with "message". Times in seconds.
 * Image URLs are stored as "/img/..." and files as "/file/..."; the writer puts the server's base URL in front.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

@SuppressWarnings("unchecked")
final class Api {

	static final class Fail extends RuntimeException {
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** The app opens its login dialog on exactly this text (SAsyncTask). */
	static final String LOGIN_FIRST = "\u8bf7\u4ece\u591c\u8baf\u767b\u5f55";
	static final int PAGE = 20;
	private static final Set<String> PRIVATE = new LinkedHashSet<String>(java.util.Arrays.asList("pwd", "phone", "mymoney",
			"setup", "renren", "enable_sp"));

	final Map<String, Object> seed;
	final Map<String, Map<String, Object>> users = new LinkedHashMap<String, Map<String, Object>>();
	final Map<String, String> tokens = new HashMap<String, String>();
	final Map<String, String> smsCodes = new HashMap<String, String>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final Set<String> follows = new LinkedHashSet<String>(), blacks = new LinkedHashSet<String>(),
			clubFollows = new LinkedHashSet<String>(), zans = new LinkedHashSet<String>(), chosen = new LinkedHashSet<String>();
	final Map<String, Map<String, Object>> clubs, groups, statuses, gifts;
	final List<Map<String, Object>> tracks, checkins, remarks, events, giftRecords = new ArrayList<Map<String, Object>>(),
			orders = new ArrayList<Map<String, Object>>(), notepads = new ArrayList<Map<String, Object>>(),
			reports = new ArrayList<Map<String, Object>>(), feedback = new ArrayList<Map<String, Object>>(),
			applies = new ArrayList<Map<String, Object>>(), news, logs = new ArrayList<Map<String, Object>>();
	final Map<String, Map<String, Object>> owned = new HashMap<String, Map<String, Object>>();
	/** uids connected to the chat server (kept by Chat) */
	final Set<String> online = new LinkedHashSet<String>();
	final Random random = new Random();
	private int seq = 20000;

	// the request being handled (handle() is synchronized)
	private Map<String, String> q;
	private Map<String, byte[]> f;
	private String me;

	Api(String seedText) {
		seed = (Map<String, Object>) Json.parse(seedText);
		for (Object o : list(seed, "users")) {
			Map<String, Object> u = (Map<String, Object>) o;
			users.put(s(u.get("uid")), u);
		}
		for (Object o : list(seed, "follows"))
			follows.add(((List<Object>) o).get(0) + ">" + ((List<Object>) o).get(1));
		for (Object o : list(seed, "zans"))
			zans.add(((List<Object>) o).get(0) + ">" + ((List<Object>) o).get(1));
		clubs = byId(list(seed, "clubs"));
		groups = byId(list(seed, "groups"));
		statuses = byId(list(seed, "statuses"));
		gifts = byId(list(seed, "gifts"));
		tracks = maps(list(seed, "tracks"));
		checkins = maps(list(seed, "checkins"));
		remarks = maps(list(seed, "remarks"));
		events = maps(list(seed, "events"));
		news = maps(list(seed, "news"));
	}

	// ---------------------------------------------------------------- helpers

	static List<Object> list(Map<String, Object> m, String k) {
		Object v = m.get(k);
		return v instanceof List ? (List<Object>) v : new ArrayList<Object>();
	}

	private static List<Map<String, Object>> maps(List<Object> l) {
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		for (Object o : l)
			r.add((Map<String, Object>) o);
		return r;
	}

	private static Map<String, Map<String, Object>> byId(List<Object> l) {
		Map<String, Map<String, Object>> r = new LinkedHashMap<String, Map<String, Object>>();
		for (Map<String, Object> m : maps(l))
			r.put(s(m.get("id")), m);
		return r;
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	static String s(Object o) {
		return o == null ? "" : String.valueOf(o);
	}

	static long n(Object o) {
		if (o instanceof Number)
			return ((Number) o).longValue();
		try {
			return Long.parseLong(s(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static double d(Object o) {
		if (o instanceof Number)
			return ((Number) o).doubleValue();
		try {
			return Double.parseDouble(s(o).trim());
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	static long now() {
		return System.currentTimeMillis() / 1000L;
	}

	synchronized int nextId() {
		return ++seq;
	}

	private String p(String k) {
		String v = q.get(k);
		return v == null ? "" : v.trim();
	}

	private int pi(String k, int def) {
		try {
			return Integer.parseInt(p(k));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private String me() {
		if (me == null)
			throw new Fail(2, LOGIN_FIRST);
		return me;
	}

	private static Fail fail(String message) {
		return new Fail(2, message);
	}

	private <T> List<T> page(List<T> l) {
		int from = (Math.max(1, pi("page", 1)) - 1) * PAGE;
		return from >= l.size() ? new ArrayList<T>() : new ArrayList<T>(l.subList(from, Math.min(l.size(), from + PAGE)));
	}

	private static <T> List<T> newestFirst(List<T> l, final String key) {
		List<T> r = new ArrayList<T>(l);
		Collections.sort(r, new Comparator<T>() {
			public int compare(T a, T b) {
				return Long.compare(n(((Map<String, Object>) b).get(key)), n(((Map<String, Object>) a).get(key)));
			}
		});
		return r;
	}

	/** Metres between two points (haversine). */
	static double dist(Object lat1, Object lng1, Object lat2, Object lng2) {
		double a1 = Math.toRadians(d(lat1)), a2 = Math.toRadians(d(lat2)), dl = Math.toRadians(d(lng2) - d(lng1));
		double h = Math.pow(Math.sin((a2 - a1) / 2), 2) + Math.cos(a1) * Math.cos(a2) * Math.pow(Math.sin(dl / 2), 2);
		double r = 2 * 6371000 * Math.asin(Math.sqrt(h));
		return Double.isNaN(r) ? Double.MAX_VALUE : r;
	}

	private <T> List<T> byDistance(List<T> l, final Object lat, final Object lng) {
		List<T> r = new ArrayList<T>(l);
		Collections.sort(r, new Comparator<T>() {
			public int compare(T a, T b) {
				Map<String, Object> x = (Map<String, Object>) a, y = (Map<String, Object>) b;
				return Double.compare(dist(lat, lng, x.get("lat"), x.get("lng")), dist(lat, lng, y.get("lat"), y.get("lng")));
			}
		});
		return r;
	}

	private Map<String, Object> userOf(String uid) {
		Map<String, Object> u = users.get(uid);
		if (u == null)
			throw fail("no such user");
		return u;
	}

	private int count(Set<String> set, String prefix, String suffix) {
		int c = 0;
		for (String k : set)
			if ((prefix == null || k.startsWith(prefix + ">")) && (suffix == null || k.endsWith(">" + suffix)))
				c++;
		return c;
	}

	/** The public view of a user as the current caller sees it. */
	Map<String, Object> user(String uid) {
		Map<String, Object> u = users.get(uid);
		if (u == null)
			return m("uid", uid);
		Map<String, Object> v = new LinkedHashMap<String, Object>(u);
		v.keySet().removeAll(PRIVATE);
		if (uid.equals(me))
			v.put("katai", s(u.get("phone")));
		if (u.get("birthday") != null)
			v.put("age", (now() - n(u.get("birthday"))) / 31557600L);
		v.put("fans", count(follows, null, uid));
		v.put("follow", count(follows, uid, null));
		v.put("clubfavor", count(clubFollows, uid, null));
		v.put("wo_gz_ta", me != null && follows.contains(me + ">" + uid) ? 1 : 0);
		v.put("ta_gz_wo", me != null && follows.contains(uid + ">" + me) ? 1 : 0);
		Map<String, Object> setup = (Map<String, Object>) u.get("setup");
		if (setup != null) {
			v.put("ischat", setup.get("ischat"));
			v.put("defaultphotoremark", setup.get("photocm"));
			v.put("stealth", setup.get("stealth"));
		}
		v.put("now_time", now());
		return v;
	}

	private Map<String, Object> with(String uid, Map<String, Object> extra) {
		Map<String, Object> v = user(uid);
		v.putAll(extra);
		return v;
	}

	private List<Object> users(List<String> uids) {
		List<Object> r = new ArrayList<Object>();
		for (String uid : uids)
			r.add(user(uid));
		return r;
	}

	private Map<String, Object> club(Map<String, Object> c) {
		Map<String, Object> v = new LinkedHashMap<String, Object>(c);
		String id = s(c.get("id"));
		int feeds = 0;
		for (Map<String, Object> st : statuses.values())
			if (id.equals(s(st.get("clubid"))))
				feeds++;
		boolean tracked = false;
		for (Map<String, Object> t : tracks)
			tracked |= me != null && me.equals(t.get("uid")) && id.equals(t.get("cid"));
		v.put("now_time", now());
		v.put("favor", count(clubFollows, null, id));
		v.put("hfollow", me != null && clubFollows.contains(me + ">" + id) ? 1 : 0);
		v.put("feed_count", feeds);
		v.put("tracked", tracked ? 1 : 0);
		return v;
	}

	private List<Object> clubList(List<Map<String, Object>> l) {
		List<Object> r = new ArrayList<Object>();
		for (Map<String, Object> c : l)
			r.add(club(c));
		return r;
	}

	private Map<String, Object> clubOf(String id) {
		Map<String, Object> c = clubs.get(id);
		if (c == null)
			throw fail("no such club");
		return c;
	}

	private Map<String, Object> status(Map<String, Object> st) {
		Map<String, Object> v = new LinkedHashMap<String, Object>(st);
		String id = s(st.get("id"));
		int rc = 0;
		for (Map<String, Object> r : remarks)
			if (id.equals(r.get("pid")))
				rc++;
		v.put("pid", id);
		v.put("zan", count(zans, null, id));
		v.put("remarkcount", rc);
		v.put("now_time", now());
		if (!v.containsKey("type"))
			v.put("type", 9);
		return v;
	}

	private Map<String, Object> statusOf(String id) {
		Map<String, Object> st = statuses.get(id);
		if (st == null)
			throw fail("no such status");
		return st;
	}

	private Map<String, Object> groupOf(String id) {
		Map<String, Object> g = groups.get(id);
		if (g == null)
			throw fail("no such crowd");
		return g;
	}

	static Map<String, Object> members(Map<String, Object> g) {
		return (Map<String, Object>) g.get("members");
	}

	private Map<String, Object> group(Map<String, Object> g, boolean full) {
		Map<String, Object> v = new LinkedHashMap<String, Object>(g);
		String id = s(g.get("id"));
		v.remove("members");
		v.remove("visits");
		v.remove("offline");
		v.remove("quiet");
		Object mine = me == null ? null : members(g).get(me);
		long newest = 0;
		for (Map<String, Object> e : news)
			if (id.equals(e.get("crowd_id")))
				newest = Math.max(newest, n(e.get("ctime")));
		Map<String, Object> visits = (Map<String, Object>) g.get("visits");
		Map<String, Object> c = clubs.get(s(g.get("club_id")));
		v.put("club_id", c == null ? "0" : s(g.get("club_id")));
		v.put("club_name", c == null ? "" : c.get("name"));
		v.put("crowd_number", String.valueOf(100000 + n(id)));
		v.put("nownum", members(g).size());
		v.put("type", mine == null ? -1 : mine);
		v.put("now_time", now());
		v.put("crowd_news_newest_ctime", newest);
		v.put("crowd_news_visit_time", visits == null || me == null ? 0 : n(visits.get(me)));
		// the creator rides on list rows too (GroupListAdapter looks for the owner among members)
		v.put("user", user(s(g.get("owner"))));
		if (full && c != null)
			v.put("club", club(c));
		return v;
	}

	private List<Object> groupList(List<Map<String, Object>> l) {
		List<Object> r = new ArrayList<Object>();
		for (Map<String, Object> g : l)
			r.add(group(g, false));
		return r;
	}

	private int role(Map<String, Object> g, String uid) {
		Object t = members(g).get(uid);
		return t == null ? -1 : (int) n(t);
	}

	private void requireManager(Map<String, Object> g) {
		int r = role(g, me());
		if (r != 1 && r != 2)
			throw fail("only the crowd's owner or managers may do this");
	}

	private void addNews(String crowdId, String uid, int state, String type, String mess) {
		news.add(m("crowd_id", crowdId, "uid", uid, "ctime", now(), "state", state, "type", type, "mess", mess));
	}

	private void event(String uid, String fuid, int type, String pid, String mess) {
		if (!uid.equals(fuid))
			events.add(m("uid", uid, "fuid", fuid, "type", type, "ctime", now(), "pid", pid, "mess", mess));
	}

	private String checkCode(String phone) {
		String code = smsCodes.get(phone);
		if (code == null || !code.equals(p("code")))
			throw fail("wrong verification code");
		smsCodes.remove(phone);
		return code;
	}

	private Map<String, Object> userByPhone(String phone) {
		for (Map<String, Object> u : users.values())
			if (!phone.isEmpty() && phone.equals(u.get("phone")))
				return u;
		return null;
	}

	private String token(String uid) {
		String t = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
		tokens.put(t, uid);
		users.get(uid).put("online", now());
		return t;
	}

	private String saveImage(String part, String kind) {
		byte[] b = f.get(part);
		if (b == null)
			return null;
		String path = "/img/" + kind + "/" + nextId() + ".jpg";
		files.put(path, b);
		return path;
	}

	String saveFile(byte[] b, String ext) {
		String path = "/file/" + nextId() + "." + ext;
		files.put(path, b);
		return path;
	}

	/** Copies the profile fields of an update form into the user. */
	private void profile(Map<String, Object> u) {
		for (String k : new String[] { "nickname", "about", "interest", "target" })
			if (q.containsKey(k))
				u.put(k, q.get(k));
		for (String k : new String[] { "gender", "birthday", "addr_sheng_j", "addr_shi_j", "addr_sheng_c", "addr_shi_c", "tizhong",
				"shenggao", "zhiye", "bloodtype", "xueli", "marry", "salary", "xiaofeiguan", "house", "car", "pet", "family" })
			if (q.containsKey(k))
				u.put(k, n(q.get(k)));
		if (q.containsKey("gender"))
			u.put("h_setgender", 1);
		if (q.containsKey("mood"))
			u.put("mood", p("mood").startsWith("[") ? Json.parse(p("mood")) : new ArrayList<Object>());
		String avatar = saveImage("avatar", "avatar");
		if (avatar != null) {
			u.put("avatar", avatar);
			u.put("avatar_check", 1);
		}
	}

	private Map<String, Object> setup(String uid) {
		Map<String, Object> u = userOf(uid);
		Map<String, Object> s = (Map<String, Object>) u.get("setup");
		if (s == null)
			u.put("setup", s = m("uid", n(uid), "ischat", 0, "photocm", 0, "stealth", 0, "user_push", 1, "sound", 1, "shock", 1,
					"auto_reply", 0, "auto_reply_mess", "", "mute", 0, "mute_time", "", "mute_stime", "", "mute_etime", ""));
		return s;
	}

	private Map<String, Object> checkinView(Map<String, Object> ci) {
		Map<String, Object> u = userOf(s(ci.get("uid")));
		Map<String, Object> v = with(s(ci.get("uid")), ci);
		v.put("sex", u.get("gender"));
		v.put("photo", u.get("avatar"));
		v.put("lnglat", m("lat", u.get("lat"), "lng", u.get("lng")));
		return v;
	}

	private Map<String, Object> myCheckin() {
		for (Map<String, Object> ci : checkins)
			if (me().equals(ci.get("uid")))
				return ci;
		return null;
	}

	/**
	 * Whether a province and city filter (each empty or "0": any; an id or a seed city table name) takes this place.
	 * A city id repeats across provinces (the app's numbering), so the place is looked up as a pair.
	 */
	private boolean place(String sheng, String shi, Object shengId, Object shiId) {
		for (Map<String, Object> c : maps(list(seed, "cities")))
			if (n(c.get("sheng_id")) == n(shengId) && n(c.get("shi_id")) == n(shiId) && is(sheng, c, "sheng") && is(shi, c, "shi"))
				return true;
		return is(sheng, null, "") && is(shi, null, "");
	}

	private static boolean is(String want, Map<String, Object> c, String kind) {
		return want.isEmpty() || want.equals("0") || c != null && (want.equals(s(c.get(kind + "_id"))) || want.equalsIgnoreCase(s(c.get(kind))));
	}

	private Map<String, Object> giftOf(String id) {
		Map<String, Object> g = gifts.get(id);
		if (g == null)
			throw fail("no such gift");
		return g;
	}

	private void pay(Map<String, Object> u, long coins) {
		if (n(u.get("gold")) < coins)
			throw fail("not enough coins");
		u.put("gold", n(u.get("gold")) - coins);
	}

	/** Whether the user has a paid coin order (type 2, step 2): the first-purchase bonus is then spent. */
	private boolean boughtCoins(String uid) {
		for (Map<String, Object> o : orders)
			if (uid.equals(o.get("uid")) && n(o.get("type")) == 2 && n(o.get("step")) == 2)
				return true;
		return false;
	}

	/** The coins of a coin package (by its price): gold_num and zs, and ozs while the user has no paid coin order. */
	long coins(String uid, Object money) {
		Map<String, Object> tier = (Map<String, Object>) ((Map<String, Object>) seed.get("gold_cfg")).get(s(money));
		return tier == null ? 0 : n(tier.get("gold_num")) + n(tier.get("zs")) + (boughtCoins(uid) ? 0 : n(tier.get("ozs")));
	}

	private Map<String, Object> orderOf(String number) {
		for (Map<String, Object> o : orders)
			if (number.equals(o.get("ordernumber")) && me().equals(o.get("uid")))
				return o;
		throw fail("no such order");
	}

	// ---------------------------------------------------------------- the endpoints

	/** Answers one request; never throws for an API failure (gives the failure envelope). */
	synchronized Map<String, Object> handle(String path, Map<String, String> params, Map<String, byte[]> parts, String token) {
		q = params;
		f = parts;
		me = token == null ? null : tokens.get(token);
		if (me != null && !users.containsKey(me))
			me = null;
		try {
			Map<String, Object> r = m("status", 1);
			dispatch(path.endsWith("/") ? path.substring(0, path.length() - 1) : path, r);
			return r;
		} catch (Fail e) {
			return m("status", e.code, "message", e.getMessage(), "info", e.getMessage());
		}
	}

	private void dispatch(String path, Map<String, Object> r) {
		long now = now();
		switch (path) {
		// ------------------------------------------------ account
		case "/user/get_phone_code": {
			String phone = p("phone");
			int type = pi("codetype", 1);
			if (!phone.matches("\\d{5,15}"))
				throw fail("bad phone number");
			if (type == 1 && userByPhone(phone) != null)
				throw fail("this phone number is already registered");
			if (type == 2 && userByPhone(phone) == null)
				throw fail("no account with this phone number");
			String code = String.valueOf(1000 + random.nextInt(9000));
			smsCodes.put(phone, code);
			System.out.println("[stand-in] SMS to " + phone + ": code " + code);
			break;
		}
		case "/user/register": {
			String phone = p("phone");
			if (userByPhone(phone) != null)
				throw fail("this phone number is already registered");
			if (p("pwd").length() < 6)
				throw fail("the password needs at least 6 characters");
			checkCode(phone);
			String uid = String.valueOf(nextId());
			users.put(uid, m("uid", uid, "zensalor_id", String.valueOf(800000 + n(uid)), "phone", phone, "pwd", p("pwd"),
					"nickname", "", "gender", 0, "phone_check", 1, "level", 1, "point", 0, "online", now));
			r.put("logintoken", token(uid));
			me = uid;
			r.put("user", user(uid));
			break;
		}
		case "/user/login": {
			if (!q.containsKey("account")) { // tourist
				r.put("tourist", 1);
				break;
			}
			Map<String, Object> u = userByPhone(p("account"));
			for (Map<String, Object> x : users.values())
				if (u == null && (p("account").equals(x.get("zensalor_id")) || p("account").equals(x.get("uid"))))
					u = x;
			if (u == null || !s(u.get("pwd")).equals(p("pwd")))
				throw fail("wrong account or password");
			String uid = s(u.get("uid"));
			if (n(u.get("phone_check")) != 1)
				throw new Fail(4, uid);
			me = uid;
			r.put("user", user(uid));
			r.put("logintoken", token(uid));
			break;
		}
		case "/user/logout":
			tokens.values().remove(me());
			break;
		case "/user/bind_user": {
			Map<String, Object> u = userOf(p("userid"));
			if (userByPhone(p("phone")) != null)
				throw fail("this phone number is already registered");
			checkCode(p("phone"));
			u.put("phone", p("phone"));
			u.put("phone_check", 1);
			r.put("user", user(s(u.get("uid"))));
			r.put("logintoken", token(s(u.get("uid"))));
			break;
		}
		case "/user/reset_pwd": {
			Map<String, Object> u = userByPhone(p("phone"));
			if (u == null)
				throw fail("no account with this phone number");
			if (!p("pwd1").equals(p("pwd2")))
				throw fail("the passwords differ");
			checkCode(p("phone"));
			u.put("pwd", p("pwd1"));
			break;
		}
		case "/user/update_pwd": {
			Map<String, Object> u = userOf(me());
			if (!s(u.get("pwd")).equals(p("old_pwd")))
				throw fail("the old password is wrong");
			if (p("new_pwd").length() < 6)
				throw fail("the password needs at least 6 characters");
			u.put("pwd", p("new_pwd"));
			break;
		}
		case "/user/register_update_userinfo":
		case "/user/update_userinfo":
			profile(userOf(me()));
			r.put("user", user(me()));
			break;
		case "/user/upload_bander": {
			String img = saveImage("bander", "bander");
			if (img == null)
				throw fail("no picture");
			userOf(me()).put("bander", img);
			r.put("img", img);
			break;
		}
		case "/user/get_avatar_check_status":
			r.put("avatar_check", n(userOf(me()).get("avatar_check")));
			break;
		// ------------------------------------------------ users
		case "/user/get_userinfo_byuid":
		case "/open/get_userinfo_by_zensalor_id": {
			Map<String, Object> u = null;
			for (Map<String, Object> x : users.values())
				if (path.startsWith("/user") ? p("uid").equals(x.get("uid")) : p("zensalor_id").equals(x.get("zensalor_id")))
					u = x;
			if (u == null)
				throw fail("no such user");
			if (me != null && !me.equals(u.get("uid"))) {
				u.put("look", n(u.get("look")) + 1);
				event(s(u.get("uid")), me, 3, "", "");
			}
			r.put("user", user(s(u.get("uid"))));
			break;
		}
		case "/user/totalk": {
			Map<String, Object> u = userOf(p("uid"));
			r.put("info", m("uid", u.get("uid"), "a_lnglat", m("lat", u.get("lat"), "lng", u.get("lng"))));
			break;
		}
		case "/user/search_user": {
			List<String> l = new ArrayList<String>();
			for (Map<String, Object> u : users.values()) {
				String nick = s(u.get("nickname")).toLowerCase();
				boolean hit = p("search").isEmpty() || nick.contains(p("search").toLowerCase()) || p("search").equals(u.get("zensalor_id"));
				hit &= pi("sex", 0) == 0 || pi("sex", 0) == n(u.get("gender"));
				// the app sends the province and city by name (SelectLocationActivity); ids are taken too
				hit &= place(p("sheng"), p("shi"), u.get("addr_sheng_j"), u.get("addr_shi_j"));
				// age 1: 18-22, 2: 23-26, 3: 27-35, 4: over 35 (the app's ages list); 0: any
				long age = (now() - n(u.get("birthday"))) / 31557600L;
				int[] lo = { 0, 18, 23, 27, 36 }, hi = { 999, 22, 26, 35, 999 };
				int ai = Math.min(Math.max(pi("age", 0), 0), 4);
				hit &= age >= lo[ai] && age <= hi[ai];
				if (hit && !s(u.get("uid")).equals(me))
					l.add(s(u.get("uid")));
			}
			r.put("list", users(page(l)));
			break;
		}
		case "/datalist/samecity_user":
		case "/datalist/nearuser_map_list": {
			Map<String, Object> mine = me == null ? null : users.get(me);
			boolean map = path.endsWith("map_list");
			// the app's codes (FindFragment): filter/gender 1 all, 2 male, 3 female; order 1 nearby,
			// 2 active, 3 new (no sign-up time is stored: newest online stands in for it)
			int sex = Math.max(0, (map ? pi("gender", 1) : pi("filter", 1)) - 1);
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> u : users.values())
				if (!s(u.get("uid")).equals(me) && (sex == 0 || sex == n(u.get("gender")))
						&& (map || mine == null || n(mine.get("addr_sheng_j")) == n(u.get("addr_sheng_j"))
								&& n(mine.get("addr_shi_j")) == n(u.get("addr_shi_j"))))
					l.add(u);
			if (map)
				l = byDistance(l, p("maplat"), p("maplng"));
			else if (pi("order", 1) != 1 || mine == null)
				l = newestFirst(l, "online");
			else
				l = byDistance(l, mine.get("lat"), mine.get("lng"));
			List<String> ids = new ArrayList<String>();
			for (Map<String, Object> u : map ? l : page(l))
				ids.add(s(u.get("uid")));
			r.put("users", users(map ? ids.subList(0, Math.min(ids.size(), PAGE)) : ids));
			break;
		}
		case "/user/set_follow": {
			String uid = s(userOf(p("uid")).get("uid"));
			if (pi("type", 1) == 1) {
				if (uid.equals(me()))
					throw fail("you cannot follow yourself");
				if (follows.add(me + ">" + uid))
					event(uid, me, 1, "", "");
			} else
				follows.remove(me() + ">" + uid);
			break;
		}
		case "/user/add_userblack":
			blacks.add(me() + ">" + userOf(p("uid")).get("uid"));
			follows.remove(p("uid") + ">" + me);
			break;
		case "/user/del_userblack":
			blacks.remove(me() + ">" + p("uid"));
			break;
		case "/user/get_userblack": {
			List<String> l = new ArrayList<String>();
			for (String b : blacks)
				if (b.startsWith(me() + ">"))
					l.add(b.substring(b.indexOf('>') + 1));
			r.put("userlist", users(page(l)));
			break;
		}
		case "/user/user_greet":
			event(s(userOf(p("buid")).get("uid")), me(), 2, "", "");
			break;
		case "/user/user_report":
			userOf(p("buid"));
			reports.add(m("uid", me(), "buid", p("buid"), "type", pi("type", 0), "objectid", p("objectid"), "content", p("content"),
					"ctime", now));
			break;
		case "/user/user_feedback":
			if (p("mess").isEmpty())
				throw fail("empty feedback");
			feedback.add(m("uid", me(), "mess", p("mess"), "ctime", now));
			break;
		case "/user/lbs": {
			Map<String, Object> best = null;
			for (Object o : list(seed, "cities"))
				if (best == null || dist(p("lat"), p("lng"), ((Map<String, Object>) o).get("lat"), ((Map<String, Object>) o).get("lng"))
						< dist(p("lat"), p("lng"), best.get("lat"), best.get("lng")))
					best = (Map<String, Object>) o;
			if (me != null) {
				users.get(me).put("lat", d(p("lat")));
				users.get(me).put("lng", d(p("lng")));
			}
			for (String k : new String[] { "sheng_id", "shi_id", "sheng", "shi" })
				r.put(k, best.get(k));
			break;
		}
		// ------------------------------------------------ settings, contacts, bindings
		case "/user/get_my_setup":
			r.put("data", setup(me()));
			break;
		case "/user/my_setup": {
			Map<String, Object> s = setup(me());
			String[][] keys = { { "chat", "ischat" }, { "photocm", "photocm" }, { "stealth", "stealth" }, { "push", "user_push" },
					{ "sound", "sound" }, { "shock", "shock" }, { "auto_reply", "auto_reply" }, { "mute", "mute" } };
			for (String[] k : keys)
				if (q.containsKey(k[0]))
					s.put(k[1], n(q.get(k[0])));
			for (String k : new String[] { "auto_reply_mess", "mute_stime", "mute_etime" })
				if (q.containsKey(k))
					s.put(k, p(k));
			if (q.containsKey("mute_stime"))
				s.put("mute_time", p("mute_stime") + "-" + p("mute_etime"));
			break;
		}
		case "/user/get_phones_type":
			r.put("data", m("enable_sp", n(userOf(me()).get("enable_sp"))));
			break;
		case "/user/set_phones_type": {
			Map<String, Object> u = userOf(me());
			if (q.containsKey("code"))
				checkCode(s(u.get("phone")));
			u.put("enable_sp", pi("type", 0));
			break;
		}
		case "/user/set_user_phones": {
			List<Object> l = new ArrayList<Object>();
			for (Object ph : (List<Object>) Json.parse(p("phones").isEmpty() ? "[]" : p("phones"))) {
				Map<String, Object> u = userByPhone(s(ph));
				String uid = u == null ? "" : s(u.get("uid"));
				l.add(m("phone", s(ph), "state", u == null ? 0 : follows.contains(me() + ">" + uid) ? 2 : 1, "uid", uid));
			}
			r.put("phones", l);
			break;
		}
		case "/user/add_renrenuid":
			userOf(me()).put("renren", m("renrentype", p("renrentype"), "renrenname", p("renrenname"), "renrentoken", p("renrentoken")));
			r.put("status", "1");
			break;
		case "/user/del_renrenuid":
			userOf(me()).remove("renren");
			r.put("status", "1");
			break;
		case "/user/get_renrenstatus": {
			Object rr = userOf(p("uid").isEmpty() ? me() : p("uid")).get("renren");
			List<Object> l = new ArrayList<Object>();
			if (rr != null)
				l.add(rr);
			r.put("data", l);
			break;
		}
		// ------------------------------------------------ misc data
		case "/datalist/version":
			r.put("version", m("android", seed.get("version")));
			break;
		case "/user/get_boot_image":
			r.put("data", java.util.Arrays.asList(m("url", seed.get("boot_image"))));
			break;
		case "/user/get_recommended":
			r.put("data", list(seed, "recommended"));
			break;
		case "/user/get_qiandaotime":
			r.put("qiandaotime", now);
			break;
		case "/datalist/load_log":
			logs.add(m("uid", me == null ? "" : me, "ctime", now));
			break;
		case "/user/add_notepad":
			if (p("mess").isEmpty())
				throw fail("empty note");
			notepads.add(m("id", nextId(), "uid", me(), "rtime", n(p("rtime")), "mess", p("mess"), "ctime", now));
			break;
		case "/user/notepad_list": {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> np : notepads)
				if (me().equals(np.get("uid")) && n(np.get("id")) > pi("new_id", 0))
					l.add(np);
			r.put("notepad", page(l));
			break;
		}
		// ------------------------------------------------ friends' activity
		case "/message/get_message_dongtai": {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> e : newestFirst(events, "ctime"))
				if (me().equals(e.get("uid"))) {
					Map<String, Object> v = with(s(e.get("fuid")), e);
					v.put("state", 0);
					l.add(v);
				}
			l = page(l);
			r.put("ctime", l.isEmpty() ? 0 : ((Map<String, Object>) l.get(0)).get("ctime"));
			r.put("data", l);
			break;
		}
		case "/message/user_footing":
		case "/message/user_footing_search": {
			String uid = p("uid").isEmpty() ? me() : p("uid");
			// type 1: whom uid follows, 2: who follows uid (fans), 3: friends (both ways)
			int type = pi("type", 1);
			List<Object> l = new ArrayList<Object>();
			for (String fo : follows) {
				String from = fo.substring(0, fo.indexOf('>')), to = fo.substring(fo.indexOf('>') + 1);
				String fid = type == 2 ? (to.equals(uid) ? from : null) : (from.equals(uid) ? to : null);
				if (fid != null && (type != 3 || follows.contains(fid + ">" + uid))) {
					Map<String, Object> u = users.get(fid);
					if (u == null || !s(u.get("nickname")).toLowerCase().contains(p("search").toLowerCase()))
						continue;
					Map<String, Object> last = null;
					for (Map<String, Object> t : tracks)
						if (fid.equals(t.get("uid")) && (last == null || n(t.get("ctime")) >= n(last.get("ctime"))))
							last = t;
					Map<String, Object> c = last == null ? null : clubs.get(s(last.get("cid")));
					Map<String, Object> v = user(fid);
					v.put("clubid", c == null ? 0 : n(c.get("id")));
					v.put("clubname", c == null ? "" : c.get("name"));
					v.put("clubtype", c == null ? 0 : c.get("type"));
					v.put("is_online", online.contains(fid) ? 1 : 0);
					l.add(v);
				}
			}
			r.put("list", page(l));
			break;
		}
		// ------------------------------------------------ periphery (check-in board)
		case "/periphery/apply_periphery": {
			if (p("name").isEmpty() || p("cardid").isEmpty())
				throw fail("name and card number are needed");
			Map<String, Object> u = userOf(me());
			if (n(u.get("apply_qd")) == 0)
				u.put("apply_qd", 1);
			u.put("periphery_apply", m("name", p("name"), "sex", p("sex"), "cardid", p("cardid"), "phone", p("phone")));
			break;
		}
		case "/periphery/registration": {
			// only an approved application (apply_qd 2) checks in
			long applied = n(userOf(me()).get("apply_qd"));
			if (applied != 2)
				throw fail(applied == 1 ? "your check-in application is still under review" : "apply for the check-in first");
			// the board's own check-in (EntertainmentFragment) names no club: clubid "0"
			Map<String, Object> c = p("clubid").isEmpty() || p("clubid").equals("0") ? null : clubOf(p("clubid"));
			checkins.remove(myCheckin());
			checkins.add(m("uid", me, "clubid", c == null ? "0" : c.get("id"), "pianqu", pi("pianqu", 0), "xiaofei", pi("xiaofei", 0),
					"status", 1, "qdtime", now, "desc", ""));
			if (c != null)
				tracks.add(m("uid", me, "cid", c.get("id"), "ctime", now));
			break;
		}
		case "/periphery/change_state": {
			Map<String, Object> ci = myCheckin();
			if (ci == null)
				throw fail("not checked in");
			ci.put("status", pi("type", 0));
			ci.put("xiaofei", pi("xiaofei", 0));
			break;
		}
		case "/periphery/my_periphery_state": {
			Map<String, Object> ci = myCheckin();
			long qd = ci == null ? 0 : n(ci.get("qdtime"));
			r.put("mystate", m("apply_qd", n(userOf(me).get("apply_qd")), "qdtime", qd, "state", ci == null ? 0 : ci.get("status"),
					"etime", qd == 0 ? 0 : 3600)); // the app reads etime as the check-in's length in seconds
			break;
		}
		case "/periphery/periphery_list": {
			// the board's codes (EntertainmentFragment): pianqu 1 or 3 (SignInActivity: 1 nearby, 3 city); sex 1 women
			// (R.id.chooseSexWoman), 0 and 2 anyone
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> ci : newestFirst(checkins, "qdtime")) {
				Map<String, Object> u = users.get(s(ci.get("uid")));
				if ((pi("pianqu", 0) == 0 || pi("pianqu", 0) == n(ci.get("pianqu"))) && (pi("xiaofei", 0) == 0
						|| pi("xiaofei", 0) == n(ci.get("xiaofei"))) && (pi("sex", 0) != 1 || n(u.get("gender")) == 2))
					l.add(checkinView(ci));
			}
			l = page(l);
			r.put("qdtime", l.isEmpty() ? 0 : ((Map<String, Object>) l.get(0)).get("qdtime"));
			r.put("list", l);
			break;
		}
		case "/periphery/periphery_chosen":
			if (pi("type", 1) == 1)
				chosen.add(me() + ">" + userOf(p("uid")).get("uid"));
			else
				chosen.remove(me() + ">" + p("uid"));
			break;
		case "/periphery/periphery_chosen_list": {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> ci : checkins)
				if (chosen.contains(me() + ">" + ci.get("uid")))
					l.add(checkinView(ci));
			r.put("list", page(l));
			break;
		}
		// ------------------------------------------------ clubs
		case "/club/club_list":
		case "/club/club_search":
		case "/club/club_map_list": {
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : clubs.values()) {
				boolean hit = pi("clubtype", 0) == 0 || pi("clubtype", 0) == n(c.get("type"));
				hit &= pi("cityid", 0) == 0 || pi("cityid", 0) == n(c.get("shi_id"));
				hit &= s(c.get("name")).toLowerCase().contains(p("clubname").toLowerCase());
				hit &= pi("sheng", 0) == 0 || pi("sheng", 0) == n(c.get("sheng_id"));
				hit &= pi("shi", 0) == 0 || pi("shi", 0) == n(c.get("shi_id"));
				if (hit)
					l.add(c);
			}
			Map<String, Object> mine = me == null ? null : users.get(me);
			if (path.endsWith("map_list"))
				l = byDistance(l, p("maplat"), p("maplng"));
			else if (pi("ordertype", 0) == 1 && mine != null)
				l = byDistance(l, mine.get("lat"), mine.get("lng"));
			else if (pi("ordertype", 0) == 2) {
				List<Object> v = clubList(l);
				l = newestFirst((List<Map<String, Object>>) (List<?>) v, "favor");
			}
			r.put("clubs", clubList(path.endsWith("map_list") ? l.subList(0, Math.min(l.size(), PAGE)) : page(l)));
			break;
		}
		case "/club/club_info": {
			Map<String, Object> v = club(clubOf(p("clubid")));
			List<Object> per = new ArrayList<Object>();
			for (Map<String, Object> ci : newestFirst(checkins, "qdtime"))
				if (v.get("id").equals(ci.get("clubid"))) {
					Map<String, Object> pv = user(s(ci.get("uid")));
					pv.put("qdtime", s(ci.get("qdtime")));
					per.add(pv);
				}
			v.put("perlist", page(per));
			r.put("clubinfo", v);
			break;
		}
		case "/club/club_follow": {
			String id = s(clubOf(p("cid")).get("id"));
			if (pi("type", 1) == 1)
				clubFollows.add(me() + ">" + id);
			else
				clubFollows.remove(me() + ">" + id);
			break;
		}
		case "/club/club_follow_list": {
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (String k : clubFollows)
				if (k.startsWith((p("uid").isEmpty() ? me() : p("uid")) + ">"))
					l.add(clubs.get(k.substring(k.indexOf('>') + 1)));
			r.put("clubs", clubList(l));
			break;
		}
		case "/club/add_club_track": {
			String id = s(clubOf(p("cid")).get("id"));
			for (Iterator<Map<String, Object>> it = tracks.iterator(); it.hasNext();) {
				Map<String, Object> t = it.next();
				if (me().equals(t.get("uid")) && id.equals(t.get("cid")))
					it.remove();
			}
			// type 1 "here now", 2 "been before" (AddFootActivity): both leave a footprint
			tracks.add(m("uid", me, "cid", id, "ctime", now));
			break;
		}
		case "/club/club_track_list":
		case "/club/user_track_list": {
			boolean byClub = path.startsWith("/club/club");
			List<String> ids = new ArrayList<String>();
			for (Map<String, Object> t : newestFirst(tracks, "ctime"))
				if ((byClub ? p("cid") : p("uid")).equals(t.get(byClub ? "cid" : "uid")) && !ids.contains(s(t.get(byClub ? "uid" : "cid"))))
					ids.add(s(t.get(byClub ? "uid" : "cid")));
			ids = page(ids);
			if (byClub)
				r.put("users", users(ids));
			else {
				List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
				for (String id : ids)
					l.add(clubs.get(id));
				r.put("clubs", clubList(l));
			}
			break;
		}
		// ------------------------------------------------ statuses, photos, comments
		case "/photo/user_dt_post":
		case "/photo/user_club_dt_post": {
			String photo = saveImage("photo", "photo");
			if (photo == null)
				throw fail("no picture");
			Map<String, Object> u = userOf(me());
			String id = String.valueOf(nextId());
			Map<String, Object> st = m("id", id, "uid", me, "photo", photo, "desc", p("desc"), "ctime", now, "lat", u.get("lat"),
					"lng", u.get("lng"), "clubid", path.contains("club") ? s(clubOf(p("clubid")).get("id")) : "", "isremark",
					pi("isremark", 0), "ww", pi("ww", 0), "music_url", "", "music_time", 0);
			if (f.get("sound") != null) {
				st.put("music_url", saveFile(f.get("sound"), "amr"));
				st.put("music_time", pi("sound_time", 0));
			}
			statuses.put(id, st);
			r.put("pid", id);
			break;
		}
		case "/photo/dt_del": {
			Map<String, Object> st = statusOf(p("dtid"));
			if (!me().equals(st.get("uid")))
				throw fail("not your status");
			statuses.remove(p("dtid"));
			break;
		}
		case "/photo/photo_zan":
		case "/photo/photo_zan_del": {
			Map<String, Object> st = statusOf(p("pid"));
			if (path.endsWith("del"))
				zans.remove(me() + ">" + p("pid"));
			else if (zans.add(me() + ">" + p("pid")))
				event(s(st.get("uid")), me, 7, p("pid"), "");
			break;
		}
		case "/photo/remark_post": {
			Map<String, Object> st = statusOf(p("pid"));
			if (n(st.get("isremark")) != 0 && !me().equals(st.get("uid")))
				throw fail("comments are closed");
			if (p("content").isEmpty())
				throw fail("empty comment");
			Map<String, Object> rm = m("id", String.valueOf(nextId()), "pid", p("pid"), "uid", me(), "content", p("content"), "time", now);
			for (Map<String, Object> x : remarks)
				if (p("reply").equals(x.get("id")))
					rm.put("reply", x.get("uid"));
			remarks.add(rm);
			event(s(st.get("uid")), me, 8, p("pid"), p("content"));
			if (rm.containsKey("reply"))
				event(s(rm.get("reply")), me, 8, p("pid"), p("content"));
			r.put("id", rm.get("id"));
			break;
		}
		case "/photo/remark_del": {
			Map<String, Object> st = statusOf(p("pid"));
			for (Iterator<Map<String, Object>> it = remarks.iterator(); it.hasNext();) {
				Map<String, Object> x = it.next();
				if (p("rid").equals(x.get("id"))) {
					if (!me().equals(x.get("uid")) && !me.equals(st.get("uid")))
						throw fail("not your comment");
					it.remove();
					return;
				}
			}
			throw fail("no such comment");
		}
		case "/photo/get_photo_remark": {
			statusOf(p("pid"));
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> x : remarks)
				if (p("pid").equals(x.get("pid"))) {
					Map<String, Object> v = m("id", x.get("id"), "content", x.get("content"), "time", x.get("time"), "user",
							user(s(x.get("uid"))));
					if (x.containsKey("reply")) {
						Map<String, Object> ru = user(s(x.get("reply")));
						v.put("replyuser", m("uid", ru.get("uid"), "nickname", ru.get("nickname"), "avatar", ru.get("avatar")));
					}
					l.add(v);
				}
			r.put("remarks", page(l));
			break;
		}
		case "/photo/user_dt_info": {
			Map<String, Object> st = status(statusOf(p("pid")));
			r.put("photos", with(s(st.get("uid")), st));
			break;
		}
		case "/photo/user_albums":
		case "/photo/user_dt_list":
		case "/photo/user_club_albums":
		case "/photo/user_circle_albums":
		case "/photo/club_albums": {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> st : newestFirst(new ArrayList<Map<String, Object>>(statuses.values()), "ctime")) {
				boolean hit = path.equals("/photo/club_albums") ? p("clubid").equals(st.get("clubid")) : p("uid").equals(st.get("uid"));
				if (path.endsWith("user_club_albums"))
					hit &= !s(st.get("clubid")).isEmpty();
				if (path.endsWith("circle_albums"))
					hit &= !s(st.get("crowd_id")).isEmpty();
				if (path.endsWith("user_albums"))
					hit &= !s(st.get("photo")).isEmpty();
				if (hit)
					l.add(path.equals("/photo/club_albums") ? with(s(st.get("uid")), status(st)) : status(st));
			}
			r.put("photos", page(l));
			break;
		}
		case "/photo/user_albums_count": {
			int own = 0, club = 0;
			String up = "", cp = "", gp = "";
			for (Map<String, Object> st : newestFirst(new ArrayList<Map<String, Object>>(statuses.values()), "ctime"))
				if (p("uid").equals(st.get("uid"))) {
					boolean atClub = !s(st.get("clubid")).isEmpty();
					if (atClub && club++ == 0)
						cp = s(st.get("photo"));
					if (!atClub && own++ == 0)
						up = s(st.get("photo"));
					if (gp.isEmpty() && !s(st.get("crowd_id")).isEmpty())
						gp = s(st.get("photo"));
				}
			r.put("photo_count", m("user", own, "club", club));
			r.put("photos", m("user_photo", up, "club_photo", cp, "circle_photo", gp));
			break;
		}
		case "/datalist/get_app_show": {
			long cz = pi("page", 1) > 1 && n(p("cztime")) > 0 ? n(p("cztime")) : now;
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> st : statuses.values()) {
				Map<String, Object> u = users.get(s(st.get("uid")));
				if (u != null && n(st.get("ctime")) <= cz && (pi("sex", 0) == 0 || pi("sex", 0) == n(u.get("gender"))))
					l.add(status(st));
			}
			// the app's codes (ShowFragment): type 1 hottest, 2 newest, 4 recommended (here: as hottest); sex 0 all,
			// 1 male, 2 female; od is always 1
			l = newestFirst(l, "ctime");
			if (pi("type", 1) != 2)
				l = newestFirst(l, "zan");
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> st : page(l)) {
				Map<String, Object> v = with(s(st.get("uid")), st);
				v.put("sex", users.get(s(st.get("uid"))).get("gender"));
				v.put("lnglat", m("lat", st.get("lat"), "lng", st.get("lng")));
				out.add(v);
			}
			r.put("cztime", cz);
			r.put("show_data", out);
			break;
		}
		// ------------------------------------------------ crowds (groups)
		case "/crowd/add_crowd": {
			if (p("name").isEmpty())
				throw fail("the crowd needs a name");
			String img = saveImage("img", "crowd");
			String id = String.valueOf(nextId());
			Map<String, Object> u = userOf(me());
			Map<String, Object> mem = new LinkedHashMap<String, Object>();
			mem.put(me, 1L);
			groups.put(id, m("id", id, "name", p("name"), "mess", p("mess"), "owner", me, "club_id", clubs.containsKey(p("club_id"))
					? p("club_id") : "0", "hasv", pi("hasv", 0), "maxnum", 100, "img", img == null ? "" : img, "lat", u.get("lat"), "lng",
					u.get("lng"), "ctime", now, "members", mem));
			addNews(id, me, 1, "create", p("name"));
			r.put("crowd_id", id);
			break;
		}
		case "/crowd/update_crowd": {
			Map<String, Object> g = groupOf(p("crowd_id"));
			requireManager(g);
			for (String k : new String[] { "name", "mess" })
				if (q.containsKey(k))
					g.put(k, p(k));
			if (q.containsKey("hasv"))
				g.put("hasv", pi("hasv", 0));
			if (q.containsKey("club_id"))
				g.put("club_id", clubs.containsKey(p("club_id")) ? p("club_id") : "0");
			String img = saveImage("img", "crowd");
			if (img != null)
				g.put("img", img);
			break;
		}
		case "/crowd/crowd_info":
			r.put("crowdinfo", group(groupOf(p("crowd_id")), true));
			break;
		case "/crowd/crowd_apply": {
			Map<String, Object> g = groupOf(p("crowd_id"));
			if (role(g, me()) >= 0)
				throw fail("already a member");
			if (members(g).size() >= n(g.get("maxnum")))
				throw fail("the crowd is full");
			if (n(g.get("hasv")) == 0) {
				members(g).put(me, 0L);
				addNews(p("crowd_id"), me, 1, "join", "");
			} else {
				applies.add(m("crowd_id", p("crowd_id"), "uid", me, "mess", p("mess"), "ctime", now));
				addNews(p("crowd_id"), me, 0, "apply", p("mess"));
			}
			break;
		}
		case "/crowd/check_user_apply": {
			Map<String, Object> g = groupOf(p("crowd_id"));
			requireManager(g);
			Map<String, Object> found = null;
			for (Map<String, Object> a : applies)
				if (p("crowd_id").equals(a.get("crowd_id")) && p("apply_uid").equals(a.get("uid")))
					found = a;
			if (found == null)
				throw fail("no such application");
			applies.remove(found);
			if (pi("state", 0) == 1) {
				if (members(g).size() >= n(g.get("maxnum")))
					throw fail("the crowd is full");
				members(g).put(p("apply_uid"), 0L);
			}
			// the decision goes on the request itself (GroupStatisListAdapter: state 1 joined, 2 refused)
			for (Map<String, Object> e : news)
				if (p("crowd_id").equals(e.get("crowd_id")) && p("apply_uid").equals(e.get("uid")) && "apply".equals(e.get("type"))
						&& n(e.get("state")) == 0)
					e.put("state", pi("state", 0) == 1 ? 1 : 2);
			break;
		}
		case "/crowd/check_user_has_crowd": {
			boolean has = false; // the limit counts the crowds the user owns
			for (Map<String, Object> g : groups.values())
				has |= role(g, me()) == 1;
			r.put("has_crowd", has ? "1" : "0");
			break;
		}
		case "/crowd/crowd_news": {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> e : newestFirst(news, "ctime")) {
				Map<String, Object> g = groups.get(s(e.get("crowd_id")));
				int myRole = g == null ? -1 : role(g, me());
				if (myRole < 0 || "apply".equals(e.get("type")) && n(e.get("state")) == 0 && myRole == 0)
					continue;
				Map<String, Object> v = with(s(e.get("uid")), e);
				v.put("crowd_name", g.get("name"));
				v.put("now_time", now);
				// the app's codes (GroupStatisListAdapter): "1" joining (state 0 asked, 1 joined, 2 refused;
				// the creator counts as joined), "2" quit, "3" removed
				String t = s(e.get("type"));
				v.put("type", "quit".equals(t) ? "2" : "removed".equals(t) ? "3" : "1");
				l.add(v);
			}
			for (Map<String, Object> g : groups.values())
				if (members(g).containsKey(me)) {
					if (g.get("visits") == null)
						g.put("visits", new LinkedHashMap<String, Object>());
					((Map<String, Object>) g.get("visits")).put(me, n(p("visit_time")));
				}
			r.put("news_list", page(l));
			break;
		}
		case "/crowd/crowd_online":
		case "/crowd/crowd_user_online": {
			Map<String, Object> g = groupOf(p("crowd_id"));
			if (role(g, me()) < 0)
				throw fail("not a member");
			// crowd_online (online/hidden) keeps the member's messages back; crowd_user_online only turns alerts off
			// ("quiet"), the messages still arrive
			String key = path.equals("/crowd/crowd_online") ? "offline" : "quiet";
			if (g.get(key) == null)
				g.put(key, new ArrayList<Object>());
			List<Object> off = (List<Object>) g.get(key);
			off.remove(me);
			if (pi("online", 1) == 0)
				off.add(me);
			break;
		}
		case "/crowd/crowd_user_list": {
			Map<String, Object> g = groupOf(p("crowd_id"));
			List<Object> l = new ArrayList<Object>();
			for (Map.Entry<String, Object> e : members(g).entrySet()) {
				Map<String, Object> v = user(e.getKey());
				v.put("type", e.getValue());
				l.add(v);
			}
			r.put("user_list", page(l));
			break;
		}
		case "/crowd/dismiss_crowd": {
			Map<String, Object> g = groupOf(p("crowd_id"));
			if (role(g, me()) != 1)
				throw fail("only the owner may dismiss the crowd");
			groups.remove(p("crowd_id"));
			break;
		}
		case "/crowd/quit_crowd": {
			Map<String, Object> g = groupOf(p("crowd_id"));
			int role = role(g, me());
			if (role < 0)
				throw fail("not a member");
			if (role == 1)
				throw fail("the owner cannot quit; dismiss the crowd instead");
			members(g).remove(me);
			addNews(p("crowd_id"), me, 1, "quit", "");
			break;
		}
		case "/crowd/remove_user_from_crowd": {
			Map<String, Object> g = groupOf(p("crowd_id"));
			requireManager(g);
			int role = role(g, p("user_id"));
			if (role < 0)
				throw fail("not a member");
			if (role >= role(g, me) && role(g, me) != 1 || role == 1)
				throw fail("you cannot remove this member");
			members(g).remove(p("user_id"));
			addNews(p("crowd_id"), p("user_id"), 1, "removed", "");
			break;
		}
		case "/crowd/set_crowd_manager": {
			Map<String, Object> g = groupOf(p("crowd_id"));
			if (role(g, me()) != 1)
				throw fail("only the owner may set managers");
			int role = role(g, p("user_id"));
			if (role < 0 || role == 1)
				throw fail("not a member");
			members(g).put(p("user_id"), (long) (pi("type", 0) == 2 ? 2 : 0));
			break;
		}
		case "/crowd/get_user_crowds":
		case "/crowd/nearby_crowd":
		case "/crowd/search_crowd": {
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> g : groups.values()) {
				if (path.endsWith("get_user_crowds") && !members(g).containsKey(me()))
					continue;
				if (path.endsWith("search_crowd") && !s(g.get("name")).toLowerCase().contains(p("search").toLowerCase())
						&& !p("search").equals(String.valueOf(100000 + n(g.get("id")))))
					continue;
				l.add(g);
			}
			Map<String, Object> mine = me == null ? null : users.get(me);
			if (path.endsWith("nearby_crowd") && mine != null)
				l = byDistance(l, mine.get("lat"), mine.get("lng"));
			r.put(path.endsWith("get_user_crowds") ? "crowd_list" : "list", groupList(page(l)));
			break;
		}
		// ------------------------------------------------ gifts and coins
		case "/gift/gift_list":
			r.put("gifts", new ArrayList<Object>(gifts.values()));
			break;
		case "/gift/buy_gift": {
			Map<String, Object> g = giftOf(p("gift"));
			pay(userOf(me()), n(g.get("price")));
			if (owned.get(me) == null)
				owned.put(me, new LinkedHashMap<String, Object>());
			owned.get(me).put(p("gift"), n(owned.get(me).get(p("gift"))) + 1);
			break;
		}
		case "/gift/my_gift": {
			List<Object> l = new ArrayList<Object>();
			if (owned.get(me()) != null)
				for (Map.Entry<String, Object> e : owned.get(me).entrySet())
					if (n(e.getValue()) > 0)
						l.add(m("gift", gifts.get(e.getKey()), "num", e.getValue()));
			r.put("gifts", page(l));
			break;
		}
		case "/gift/send_gift": {
			Map<String, Object> g = giftOf(p("gift"));
			Map<String, Object> to = userOf(p("touid")), from = userOf(me());
			if (me.equals(p("touid")))
				throw fail("you cannot send a gift to yourself");
			Map<String, Object> mine = owned.get(me);
			if (mine != null && n(mine.get(p("gift"))) > 0)
				mine.put(p("gift"), n(mine.get(p("gift"))) - 1);
			else
				pay(from, n(g.get("price")));
			to.put("valmingx", n(to.get("valmingx")) + n(g.get("mx")));
			from.put("valcaiq", n(from.get("valcaiq")) + n(g.get("cq")));
			giftRecords.add(m("id", nextId(), "ctime", now, "fromuid", me, "touid", p("touid"), "gift", p("gift")));
			event(p("touid"), me, 4, "", s(g.get("name")));
			break;
		}
		case "/gift/get_gift_record":
		case "/gift/send_gift_record": {
			boolean received = path.endsWith("get_gift_record");
			String uid = p("uid").isEmpty() ? me() : p("uid");
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> gr : newestFirst(giftRecords, "ctime"))
				if (uid.equals(gr.get(received ? "touid" : "fromuid"))) {
					String other = s(gr.get(received ? "fromuid" : "touid"));
					l.add(m("id", gr.get("id"), "ctime", gr.get("ctime"), "uid", uid, "user", user(uid).get("nickname"),
							received ? "fromuid" : "touid", other, received ? "fromuser" : "touser", user(other).get("nickname"),
							"gift", gifts.get(s(gr.get("gift")))));
				}
			r.put("gifts", page(l));
			break;
		}
		case "/user/get_myaccount": {
			Map<String, Object> u = userOf(me());
			r.put("user_account", m("mymoney", n(u.get("mymoney")), "gold", n(u.get("gold"))));
			break;
		}
		case "/user/gold_chongzhi_ios": {
			r.put("user_account", m("have_buy", boughtCoins(me()) ? 1 : 0, "gold_cfg", seed.get("gold_cfg")));
			break;
		}
		// ------------------------------------------------ orders (created unpaid; payment needs the user's money)
		case "/order/creat_order_iap": {
			int money = pi("money", 0), type = pi("type", 0);
			if (money <= 0 || type != 1 && type != 2)
				throw fail("bad order");
			Map<String, Object> tier = (Map<String, Object>) ((Map<String, Object>) seed.get("gold_cfg")).get(String.valueOf(money));
			if (type == 2 && tier == null)
				throw fail("no such coin package");
			int id = nextId();
			Map<String, Object> o = m("order_id", String.valueOf(id), "ordernumber", "SI" + now + id, "uid", me(), "sub_money", money,
					"type", type, "ctime", now, "step", 0, "company_order_num", "", "pay_type", 0, "affirm_money", 0, "affirm_time", 0,
					"expired", 0, "gold_num", coins(me, money), "buy_gold_type", money);
			orders.add(o);
			Map<String, Object> v = new LinkedHashMap<String, Object>(o);
			v.remove("uid");
			r.put("order_info", v);
			break;
		}
		case "/order/submit_alipay_app": {
			Map<String, Object> o = orderOf(p("ordernumber"));
			o.put("pay_type", 1);
			r.put("content", "out_trade_no=\"" + o.get("ordernumber") + "\"&subject=\"recharge\"&total_fee=\"" + o.get("sub_money") + "\"");
			break;
		}
		case "/order/submit_yinlian_app": {
			Map<String, Object> o = orderOf(p("ordernumber"));
			o.put("pay_type", 2);
			r.put("data", "TN" + o.get("ordernumber"));
			break;
		}
		case "/order/submit_zensalor_money": {
			Map<String, Object> o = orderOf(p("ordernumber"));
			Map<String, Object> u = userOf(me);
			long fen = n(o.get("sub_money")) * 100;
			if (n(o.get("type")) != 2 || n(o.get("step")) != 0)
				throw fail("this order cannot be paid with the account's money");
			if (n(u.get("mymoney")) < fen)
				throw fail("not enough money in the account");
			u.put("mymoney", n(u.get("mymoney")) - fen);
			u.put("gold", n(u.get("gold")) + coins(me, o.get("sub_money")));
			o.put("step", 2);
			o.put("affirm_money", o.get("sub_money"));
			o.put("affirm_time", now);
			break;
		}
		default:
			throw new Fail(0, "unknown path " + path);
		}
	}
}
