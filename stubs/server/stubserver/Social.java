/*
 * Stand-in server: people, friends, search and the city: public profiles, search by ID, friend
 * requests (text or voice), friends and remarks, blacklists, users in a city, reports, and the
 * hairstyle articles. The operator's settings are the public static methods below (a test plays
 * the operator): the official accounts and the articles.
 */
package stubserver;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Social {

	/** Friend requests a user may send a day, and friends a user may have. */
	static final int DAILY_REQUESTS = 10, MAX_FRIENDS = 200;
	static final int PAGE = 20;

	static class Request {
		String id, from, to, msg;
		int msgType;
		long voiceLength, sent;
		int status;
	}

	/** uid -> friend uid -> the remark the user gave that friend ("" for none), in the order made. */
	private static final Map<String, Map<String, String>> friends = new ConcurrentHashMap<String, Map<String, String>>();
	/** uid -> the uids the user blocked, in the order blocked. */
	private static final Map<String, Set<String>> blacklists = new ConcurrentHashMap<String, Set<String>>();
	/** Friend requests still kept, in the order sent. */
	private static final List<Request> requests = new ArrayList<Request>();
	/** "reporter target" of each report of a user. */
	private static final Set<String> reports = new LinkedHashSet<String>();
	private static int nextRequestId = 1;

	static class Hairstyle {
		String id, title, desc, img;
		int cate;
		double ratio;
		boolean withdrawn;
		/** Steps in order: text (type 0) or a picture's key with its width / height (type 1). */
		final JSONArray content = new JSONArray();
		final Set<String> collectors = new LinkedHashSet<String>();
	}

	/** The hairstyle articles by id, in the order published. */
	private static final Map<String, Hairstyle> hairstyles = new LinkedHashMap<String, Hairstyle>();
	private static int nextHairstyleId = 301;
	private static StubServer server;

	static void register(StubServer server, Map<String, StubServer.Api> apis) {
		Social.server = server;
		apis.put("/mobi/v3/home/user_info.json", Social::userInfo);
		apis.put("/mobi/v6/friend/search.json", f -> {
			if (server.accounts.user(f) == null) {
				return StubServer.refuse(17);
			}
			JSONArray data = new JSONArray();
			String id = f.get("guimiId");
			for (Accounts.User u : server.accounts.byUid.values()) {
				if (id != null && !id.isEmpty() && Mine.profile(u.uid).guimiId.equalsIgnoreCase(id)) {
					data.put(new JSONObject().put("userId", u.uid).put("icon", icon(u)).put("name", u.nickname)
							.put("about", u.about).put("guimiId", Mine.profile(u.uid).guimiId)
							.put("level", Mine.level(u.uid)).put("isBusiness", Mine.profile(u.uid).shop ? 1 : 0));
				}
			}
			return StubServer.ok().put("data", data);
		});
		apis.put("/mobi/v3/friend/vali_request.json", Social::sendRequest);
		apis.put("/mobi/v6/friend/vali_list.json", Social::requestList);
		apis.put("/mobi/v3/friend/vali_agree.json", Social::accept);
		apis.put("/mobi/v3/friend/vali_ignore.json", f -> {
			Accounts.User u = server.accounts.user(f);
			if (u == null) {
				return StubServer.refuse(17);
			}
			synchronized (Social.class) {
				Request r = request(f.get("id"), u.uid);
				if (r == null) {
					return StubServer.refuse(2);
				}
				requests.remove(r);
				if ("1".equals(f.get("blacklist"))) {
					block(u.uid, r.from);
				}
			}
			return StubServer.ok();
		});
		apis.put("/mobi/v3/friend/vali_report_user.json", f -> {
			Accounts.User u = server.accounts.user(f);
			if (u == null) {
				return StubServer.refuse(17);
			}
			synchronized (Social.class) {
				for (Request r : new ArrayList<Request>(requests)) {
					if (r.to.equals(u.uid) && r.from.equals(f.get("uid"))) {
						requests.remove(r);
					}
				}
				return reports.add(u.uid + " " + f.get("uid")) ? StubServer.ok() : StubServer.refuse(38);
			}
		});
		apis.put("/mobi/v3/friend/vali_cleanup.json", f -> {
			Accounts.User u = server.accounts.user(f);
			if (u == null) {
				return StubServer.refuse(17);
			}
			synchronized (Social.class) {
				for (Request r : new ArrayList<Request>(requests)) {
					if (r.to.equals(u.uid)) {
						requests.remove(r);
					}
				}
			}
			return StubServer.ok();
		});
		apis.put("/v1/friend/list.json", f -> {
			Accounts.User u = server.accounts.user(f);
			if (u == null) {
				return StubServer.refuse(17);
			}
			JSONArray data = new JSONArray();
			for (Map.Entry<String, String> e : friendsOf(u.uid).entrySet()) {
				data.put(row(e.getKey(), e.getValue()).put("about", server.accounts.byUid.get(e.getKey()).about));
			}
			return StubServer.ok().put("data", data);
		});
		apis.put("/mobi/v3/friend/remark.json", f -> {
			Accounts.User u = server.accounts.user(f);
			if (u == null) {
				return StubServer.refuse(17);
			}
			Map<String, String> mine = friendsOf(u.uid);
			if (!mine.containsKey(f.get("uid"))) {
				return StubServer.refuse(2);
			}
			mine.put(f.get("uid"), f.get("remark") == null ? "" : f.get("remark"));
			return StubServer.ok();
		});
		apis.put("/mobi/v3/friend/remove.json", f -> {
			Accounts.User u = server.accounts.user(f);
			if (u == null) {
				return StubServer.refuse(17);
			}
			return unfriend(u.uid, f.get("uid")) ? StubServer.ok() : StubServer.refuse(2);
		});
		apis.put("/mobi/v6/friend/mutual_friend_list_get.json", f -> {
			Accounts.User u = server.accounts.user(f);
			if (u == null) {
				return StubServer.refuse(17);
			}
			Map<String, JSONArray> groups = new java.util.TreeMap<String, JSONArray>();
			Map<String, String> theirs = friendsOf(f.get("otherUserId"));
			for (Map.Entry<String, String> e : friendsOf(u.uid).entrySet()) {
				if (theirs.containsKey(e.getKey())) {
					JSONObject row = row(e.getKey(), e.getValue()).put("about", server.accounts.byUid.get(e.getKey()).about);
					String name = row.getString("username");
					char c = name.isEmpty() ? '#' : Character.toUpperCase(name.charAt(0));
					String letter = c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
					if (!groups.containsKey(letter)) {
						groups.put(letter, new JSONArray());
					}
					groups.get(letter).put(row);
				}
			}
			JSONArray data = new JSONArray();
			for (Map.Entry<String, JSONArray> g : groups.entrySet()) {
				data.put(new JSONObject().put("groupName", g.getKey()).put("groupMembers", g.getValue()));
			}
			return StubServer.ok().put("data", data);
		});
		apis.put("/mobi/v3/blacklist/add.json", f -> {
			Accounts.User u = server.accounts.user(f);
			if (u == null) {
				return StubServer.refuse(17);
			}
			if (!server.accounts.byUid.containsKey(f.get("uid")) || u.uid.equals(f.get("uid"))) {
				return StubServer.refuse(64);
			}
			block(u.uid, f.get("uid"));
			return StubServer.ok();
		});
		apis.put("/mobi/v3/blacklist/del.json", f -> {
			Accounts.User u = server.accounts.user(f);
			if (u == null) {
				return StubServer.refuse(17);
			}
			return blacklist(u.uid).remove(f.get("uid")) ? StubServer.ok() : StubServer.refuse(2);
		});
		apis.put("/mobi/v3/blacklist/all.json", f -> {
			Accounts.User u = server.accounts.user(f);
			if (u == null) {
				return StubServer.refuse(17);
			}
			return StubServer.ok().put("data", new JSONArray(new ArrayList<String>(blacklist(u.uid))));
		});
		apis.put("/mobi/v3/blacklist/list.json", f -> {
			Accounts.User u = server.accounts.user(f);
			if (u == null) {
				return StubServer.refuse(17);
			}
			List<String> newestFirst = new ArrayList<String>(blacklist(u.uid));
			java.util.Collections.reverse(newestFirst);
			JSONArray data = new JSONArray();
			for (String uid : after(newestFirst, f.get("beforeid"))) {
				data.put(row(uid, ""));
			}
			return StubServer.ok().put("data", data);
		});
		apis.put("/mobi/v3/home/report_user.json", f -> {
			Accounts.User u = server.accounts.user(f);
			if (u == null) {
				return StubServer.refuse(17);
			}
			if (!server.accounts.byUid.containsKey(f.get("uid"))) {
				return StubServer.refuse(64);
			}
			synchronized (Social.class) {
				return reports.add(u.uid + " " + f.get("uid")) ? StubServer.ok() : StubServer.refuse(38);
			}
		});
		apis.put("/v1/user/topic_list.json", f -> {
			List<String> ids = new ArrayList<String>();
			Map<String, Topics.Topic> byId = new LinkedHashMap<String, Topics.Topic>();
			for (Topics.Topic t : Topics.newestFirst()) {
				if (t.author.equals(f.get("userid"))) {
					ids.add(t.tid);
					byId.put(t.tid, t);
				}
			}
			JSONArray data = new JSONArray();
			for (String tid : after(ids, f.get("beforeid"))) {
				data.put(Topics.json(byId.get(tid), server.accounts.user(f)));
			}
			return StubServer.ok().put("data", data);
		});
		apis.put("/mobi/v6/hairstyle/article_list.json", f -> {
			List<Hairstyle> hot = hairstyles(null);
			java.util.Collections.sort(hot, (a, b) -> b.collectors.size() - a.collectors.size());
			JSONArray data = new JSONArray();
			for (Hairstyle h : hot.subList(0, Math.min(PAGE, hot.size()))) {
				data.put(item(h));
			}
			return StubServer.ok().put("data", data);
		});
		apis.put("/mobi/v6/hairstyle/article_category_get.json", f -> {
			List<String> ids = new ArrayList<String>();
			for (Hairstyle h : hairstyles(f.get("cate"))) {
				ids.add(h.id);
			}
			JSONArray data = new JSONArray();
			for (String id : after(ids, f.get("beforeid"))) {
				data.put(item(hairstyles.get(id)));
			}
			return StubServer.ok().put("data", data);
		});
		apis.put("/mobi/v6/hairstyle/article_detail.json", f -> {
			Hairstyle h = hairstyles.get(f.get("id"));
			if (h == null || h.withdrawn) {
				return StubServer.refuse(125);
			}
			Accounts.User u = server.accounts.user(f);
			JSONObject data = new JSONObject().put("title", h.title).put("collectCount", h.collectors.size())
					.put("iscollect", u != null && h.collectors.contains(u.uid) ? "1" : "0")
					.put("header", new JSONObject().put("desc", h.desc).put("img", h.img).put("ratio", h.ratio))
					.put("content", h.content);
			return StubServer.ok().put("data", data);
		});
		apis.put("/mobi/v6/hairstyle/article_collect_add.json", f -> collect(f, true));
		apis.put("/mobi/v6/hairstyle/article_collect_del.json", f -> collect(f, false));
		apis.put("/mobi/v4/friend/samecity.json", f -> {
			Accounts.User u = server.accounts.user(f);
			if (u == null) {
				return StubServer.refuse(17);
			}
			JSONArray data = new JSONArray();
			for (Accounts.User other : server.accounts.byUid.values()) {
				Map<String, String> place = Config.location(other.uid);
				if (other == u || place == null || !Mine.locationVisible(other.uid)
						|| f.get("cityCode") == null || !f.get("cityCode").equals(Posts.cityCode(place.get("city")))) {
					continue;
				}
				JSONObject row = row(other.uid, "").put("age", Mine.age(other.birth)).put("about", other.about)
						.put("isBusiness", Mine.profile(other.uid).shop ? "1" : "0").put("level", Mine.level(other.uid))
						.put("addr", place.get("addr") == null ? "" : place.get("addr"));
				try {
					row.put("loc", new JSONObject().put("lat", Double.parseDouble(place.get("lat")))
							.put("lng", Double.parseDouble(place.get("lng"))));
				} catch (RuntimeException e) {
					// no coordinates: the row shows no distance
				}
				data.put(row);
			}
			return StubServer.ok().put("data", data);
		});
	}

	/** C1: a user's public profile as the viewer (who may be logged out) sees it. */
	private static JSONObject userInfo(Map<String, String> f) throws JSONException {
		Accounts.User viewer = server.accounts.user(f);
		Accounts.User u = server.accounts.byUid.get(f.get("uid"));
		if (u == null) {
			return StubServer.refuse(64);
		}
		String me = viewer == null ? "" : viewer.uid;
		if (blacklist(u.uid).contains(me)) {
			return StubServer.refuse(28);
		}
		Mine.Profile p = Mine.profile(u.uid);
		JSONObject user = new JSONObject();
		user.put("nickname", u.nickname).put("icon", icon(u)).put("guimiId", p.guimiId).put("level", Mine.level(u.uid));
		String remark = friendsOf(me).get(u.uid);
		user.put("remark", remark == null ? "" : remark);
		user.put("isFriend", remark != null ? 1 : 0);
		user.put("reqWait", pending(me, u.uid) != null ? 1 : 0);
		user.put("inBlacklist", blacklist(me).contains(u.uid) ? 1 : 0);
		user.put("inOtherBlacklist", 0);
		user.put("isBusiness", p.shop ? 1 : 0);
		user.put("denialOfFriendRequest", p.denialOfFriendRequest);
		user.put("age", Mine.age(u.birth)).put("birth", u.birth).put("about", u.about);
		user.put("isSeller", p.shop ? 1 : 0);
		if (p.shop) {
			user.put("shopInfo", new JSONObject().put("name", p.businessman));
		}
		user.put("coin", p.coin).put("signCount", p.signCount).put("totalGoodCount", p.lovesSent + p.lovesReceived);
		user.put("totalTopicCount", u.focusTopics.size());
		Map<String, String> place = Config.location(u.uid);
		user.put("cityCode", place == null || !Mine.locationVisible(u.uid) ? "" : Posts.cityCode(place.get("city")));
		JSONObject data = new JSONObject().put("user", user);
		if (viewer != null) {
			data.put("requestLeft", String.valueOf(DAILY_REQUESTS - sentToday(me)));
		}
		return StubServer.ok().put("data", data);
	}

	/** C9: a friend request, as text (msg) or as an uploaded voice clip (voice, voiceLength in ms). */
	private static JSONObject sendRequest(Map<String, String> f) throws JSONException {
		Accounts.User u = server.accounts.user(f);
		if (u == null) {
			return StubServer.refuse(17);
		}
		String to = f.get("uid");
		if (!server.accounts.byUid.containsKey(to) || to.equals(u.uid)) {
			return StubServer.refuse(64);
		}
		synchronized (Social.class) {
			if (friendsOf(u.uid).containsKey(to)) {
				return StubServer.refuse(59);
			}
			if (blacklist(u.uid).contains(to)) {
				return StubServer.refuse(61);
			}
			if (blacklist(to).contains(u.uid) || Mine.refusesFriendRequests(to)) {
				return StubServer.refuse(58);
			}
			if (pending(u.uid, to) != null) {
				return StubServer.refuse(62);
			}
			if (friendsOf(u.uid).size() >= MAX_FRIENDS) {
				return StubServer.refuse(54);
			}
			if (sentToday(u.uid) >= DAILY_REQUESTS) {
				return StubServer.refuse(57);
			}
			Request r = new Request();
			r.id = String.valueOf(nextRequestId++);
			r.from = u.uid;
			r.to = to;
			if (f.get("voice") != null) {
				if (!server.files.containsKey(f.get("voice").substring(1))) {
					return StubServer.refuse(2);
				}
				r.msgType = 1;
				r.msg = f.get("voice");
				r.voiceLength = Long.parseLong(f.get("voiceLength"));
			} else {
				r.msg = f.get("msg") == null ? "" : f.get("msg");
			}
			r.sent = System.currentTimeMillis();
			requests.add(r);
		}
		Config.notice(to, "friendVali", new JSONObject().put("username", u.nickname)
				.put("dateline", System.currentTimeMillis() / 1000));
		return StubServer.ok();
	}

	/** C10: the requests sent to the user, the newest first, a page after beforeid. */
	private static JSONObject requestList(Map<String, String> f) throws JSONException {
		Accounts.User u = server.accounts.user(f);
		if (u == null) {
			return StubServer.refuse(17);
		}
		Config.seen(u.uid, "friendVali");
		List<Request> mine = new ArrayList<Request>();
		synchronized (Social.class) {
			for (Request r : requests) {
				if (r.to.equals(u.uid)) {
					mine.add(0, r);
				}
			}
		}
		List<String> ids = new ArrayList<String>();
		for (Request r : mine) {
			ids.add(r.id);
		}
		List<String> page = after(ids, f.get("beforeid"));
		JSONArray data = new JSONArray();
		for (Request r : mine) {
			if (page.contains(r.id)) {
				Accounts.User from = server.accounts.byUid.get(r.from);
				data.put(new JSONObject().put("id", r.id).put("userid", r.from).put("username", from.nickname)
						.put("usericon", icon(from)).put("msg", r.msg).put("status", r.status)
						.put("isBusiness", Mine.profile(r.from).shop ? 1 : 0).put("level", Mine.level(r.from))
						.put("msgType", r.msgType).put("voiceLength", r.voiceLength));
			}
		}
		return StubServer.ok().put("data", data);
	}

	/** C11: accepts a request sent to the user; both become friends. */
	private static JSONObject accept(Map<String, String> f) throws JSONException {
		Accounts.User u = server.accounts.user(f);
		if (u == null) {
			return StubServer.refuse(17);
		}
		synchronized (Social.class) {
			Request r = request(f.get("id"), u.uid);
			if (r == null) {
				return StubServer.refuse(2);
			}
			if (friendsOf(u.uid).containsKey(r.from)) {
				return StubServer.refuse(59);
			}
			if (blacklist(u.uid).contains(r.from)) {
				return StubServer.refuse(61);
			}
			if (blacklist(r.from).contains(u.uid)) {
				return StubServer.refuse(58);
			}
			if (friendsOf(u.uid).size() >= MAX_FRIENDS) {
				return StubServer.refuse(54);
			}
			if (friendsOf(r.from).size() >= MAX_FRIENDS) {
				return StubServer.refuse(55);
			}
			r.status = 1;
			friendsOf(u.uid).put(r.from, "");
			friendsOf(r.from).put(u.uid, "");
		}
		return StubServer.ok();
	}

	/** The operator publishes a hairstyle article in a category (1000-1007) with its header picture
	 * and description, then its steps: texts and pictures (byte[]) in order; returns its id. */
	public static synchronized String publishHairstyle(int cate, String title, byte[] picture, String desc,
			Object... steps) throws Exception {
		Hairstyle h = new Hairstyle();
		h.id = String.valueOf(nextHairstyleId++);
		h.cate = cate;
		h.title = title;
		h.desc = desc;
		h.img = picture(picture);
		h.ratio = ratio(picture);
		for (Object step : steps) {
			if (step instanceof byte[]) {
				h.content.put(new JSONObject().put("type", 1).put("detail", picture((byte[]) step)).put("ratio", ratio((byte[]) step)));
			} else {
				h.content.put(new JSONObject().put("type", 0).put("detail", step));
			}
		}
		hairstyles.put(h.id, h);
		return h.id;
	}

	/** The operator takes an article down. */
	public static synchronized void withdrawHairstyle(String id) {
		hairstyles.get(id).withdrawn = true;
	}

	/** The users who collected an article. */
	public static synchronized List<String> hairstyleCollectors(String id) {
		return new ArrayList<String>(hairstyles.get(id).collectors);
	}

	/** The operator puts a web page (such as the score rules) at its path on the servers. */
	public static void publishPage(String path, String html) throws Exception {
		StubServer.start().files.put(path.substring(1), html.getBytes(StandardCharsets.UTF_8));
	}

	/** The operator sets up an official account (such as the assistant's) with its uid, name and
	 * intro; returns the session that the operator acts with as that account. */
	public static String official(String uid, String nickname, String about) throws Exception {
		StubServer running = StubServer.start();
		Accounts.User u = new Accounts.User();
		u.uid = uid;
		u.nickname = nickname;
		u.about = about;
		u.auth = java.util.UUID.randomUUID().toString().replace("-", "");
		u.pauth = u.auth;
		running.accounts.byUid.put(uid, u);
		running.accounts.byAuth.put(u.auth, u);
		return u.auth;
	}

	/** Whether two users are friends. */
	static boolean areFriends(String a, String b) {
		return friendsOf(a).containsKey(b);
	}

	/** The remark that the viewer (may be null) gave a friend, or "". */
	static String remark(Accounts.User viewer, String uid) {
		String remark = friendsOf(viewer == null ? null : viewer.uid).get(uid);
		return remark == null ? "" : remark;
	}

	/** Whether a user has blocked another. */
	static boolean blocks(String uid, String other) {
		return blacklist(uid).contains(other);
	}

	private static synchronized Map<String, String> friendsOf(String uid) {
		Map<String, String> map = friends.get(uid == null ? "" : uid);
		if (map == null) {
			map = java.util.Collections.synchronizedMap(new LinkedHashMap<String, String>());
			friends.put(uid == null ? "" : uid, map);
		}
		return map;
	}

	private static synchronized Set<String> blacklist(String uid) {
		Set<String> set = blacklists.get(uid == null ? "" : uid);
		if (set == null) {
			set = java.util.Collections.synchronizedSet(new LinkedHashSet<String>());
			blacklists.put(uid == null ? "" : uid, set);
		}
		return set;
	}

	/** Blocking ends the friendship and drops the requests between the two. */
	private static synchronized void block(String uid, String other) {
		blacklist(uid).add(other);
		unfriend(uid, other);
		for (Request r : new ArrayList<Request>(requests)) {
			if (r.from.equals(other) && r.to.equals(uid) || r.from.equals(uid) && r.to.equals(other)) {
				requests.remove(r);
			}
		}
	}

	private static synchronized boolean unfriend(String uid, String other) {
		boolean was = friendsOf(uid).remove(other) != null;
		friendsOf(other).remove(uid);
		return was;
	}

	/** The request with this id sent to uid, or null. */
	private static synchronized Request request(String id, String to) {
		for (Request r : requests) {
			if (r.id.equals(id) && r.to.equals(to)) {
				return r;
			}
		}
		return null;
	}

	/** The pending request from one user to another, or null. */
	static synchronized Request pending(String from, String to) {
		for (Request r : requests) {
			if (r.from.equals(from) && r.to.equals(to) && r.status == 0) {
				return r;
			}
		}
		return null;
	}

	private static synchronized int sentToday(String uid) {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		int n = 0;
		for (Request r : requests) {
			if (r.from.equals(uid) && today.equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(r.sent)))) {
				n++;
			}
		}
		return n;
	}

	private static synchronized JSONObject collect(Map<String, String> f, boolean add) throws JSONException {
		Accounts.User u = server.accounts.user(f);
		if (u == null) {
			return StubServer.refuse(17);
		}
		Hairstyle h = hairstyles.get(f.get("id"));
		if (h == null || h.withdrawn) {
			return StubServer.refuse(125);
		}
		if (add) {
			return h.collectors.add(u.uid) ? StubServer.ok() : StubServer.refuse(19);
		}
		return h.collectors.remove(u.uid) ? StubServer.ok() : StubServer.refuse(2);
	}

	/** The articles a user collected, the newest first (read by Mine's collection list). */
	static synchronized List<Hairstyle> collectedBy(String uid) {
		List<Hairstyle> list = new ArrayList<Hairstyle>();
		for (Hairstyle h : hairstyles.values()) {
			if (h.collectors.contains(uid)) {
				list.add(0, h);
			}
		}
		return list;
	}

	/** The live articles of a category (all when null), the newest first. */
	private static synchronized List<Hairstyle> hairstyles(String cate) {
		List<Hairstyle> list = new ArrayList<Hairstyle>();
		for (Hairstyle h : hairstyles.values()) {
			if (!h.withdrawn && (cate == null || cate.equals(String.valueOf(h.cate)))) {
				list.add(0, h);
			}
		}
		return list;
	}

	/** A list item of an article: its picture as a CDN path, and how many collected it. */
	private static JSONObject item(Hairstyle h) throws JSONException {
		return new JSONObject().put("id", h.id).put("img", h.img).put("title", h.title)
				.put("attention", String.valueOf(h.collectors.size()));
	}

	/** Puts a picture on the CDN; its path there. */
	private static String picture(byte[] bytes) throws Exception {
		String key = "hairstyle/" + java.util.UUID.randomUUID().toString().replace("-", "") + ".png";
		StubServer.start().files.put(key, bytes);
		return key;
	}

	/** A picture's width over its height. */
	private static double ratio(byte[] bytes) throws java.io.IOException {
		java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(bytes));
		return (double) image.getWidth() / image.getHeight();
	}

	/** The userid, username (the viewer's remark when given) and usericon of a list row. */
	private static JSONObject row(String uid, String remark) throws JSONException {
		Accounts.User u = server.accounts.byUid.get(uid);
		return new JSONObject().put("userid", uid).put("usericon", icon(u))
				.put("username", remark == null || remark.isEmpty() ? u.nickname : remark);
	}

	static String icon(Accounts.User u) {
		return u.avatar.isEmpty() ? "" : ServerCfg.CDN + "/" + u.avatar;
	}

	/** Up to a page of the ids that come after beforeid (from the start when blank). */
	private static List<String> after(List<String> ids, String beforeid) {
		int start = beforeid == null || beforeid.isEmpty() ? 0 : ids.indexOf(beforeid) + 1;
		return ids.subList(Math.min(start, ids.size()), Math.min(start + PAGE, ids.size()));
	}
}
