/*
 * Stand-in server: posts, replies, love, collections, the post streams (followed circles, newest,
 * channel, city), search, the heart-hole articles, banners and adverts in the streams, and the shop
 * channel's posts. The articles and banners are the operator's: a test publishes them with the
 * public static publishArticle and banner (it plays the operator).
 */
package stubserver;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Posts {

	static class Post {
		String tid, uid, content, classid = "", topic = "", title = "", city = "", cityCode = "", addr = "", lat, lng;
		long created;
		boolean anonymous, business, deleted;
		int views;
		JSONArray imgs = new JSONArray();
		List<String> at = new ArrayList<String>();
		/** Who gave love, the latest first. */
		final List<String> lovers = new ArrayList<String>();
		final Set<String> reporters = new HashSet<String>();
		final List<Reply> replies = new ArrayList<Reply>();
	}

	static class Reply {
		String pid, tid, uid, content;
		long created;
		boolean anonymous, deleted;
		Reply quote;
		JSONArray imgs = new JSONArray();
		List<String> at = new ArrayList<String>();
		final Set<String> reporters = new HashSet<String>();
	}

	static class Article {
		String id, title, desc, category, img;
		long created;
		int read, shares;
		final List<String> paragraphs = new ArrayList<String>();
		final List<Comment> comments = new ArrayList<Comment>();
	}

	static class Comment {
		String pid, uid, content;
		long created;
		boolean anonymous;
		final Set<String> reporters = new HashSet<String>();
	}

	/** A banner pinned atop a stream, or a picture advert as its first row; set by the operator. */
	static class Banner {
		String id, fid, link, img;
		boolean advert;
		int clicks;
	}

	static final int PAGE = 20;
	/** Score that a post and a reply earn and that deleting them takes back (the app's delete
	 * dialogs: 删除帖子扣10积分, 删除回复扣5积分). */
	static final int POST_COIN = 10, REPLY_COIN = 5;
	/** Every post by tid, in the order written. */
	static final Map<String, Post> posts = Collections.synchronizedMap(new LinkedHashMap<String, Post>());
	static final Map<String, Article> articles = Collections.synchronizedMap(new LinkedHashMap<String, Article>());
	/** uid -> what she collected (Post or Article), the latest first. */
	static final Map<String, List<Object>> collections = new HashMap<String, List<Object>>();
	/** "uid\ncontent" of each verified post -> whether it is a business post. */
	private static final Map<String, Boolean> verified = new java.util.concurrent.ConcurrentHashMap<String, Boolean>();
	static final Map<String, Banner> banners = Collections.synchronizedMap(new LinkedHashMap<String, Banner>());
	private static final Map<String, String> cityCodes = new HashMap<String, String>();
	private static int nextTid = 80001, nextPid = 90001, nextArticle = 701, nextBanner = 601;
	private static StubServer server;

	static void register(StubServer server, Map<String, StubServer.Api> apis) {
		Posts.server = server;
		// The create call carries no business flag: the verify before it tells whether the post
		// (its author and text) is a business one.
		apis.put("/mobi/v3/stream/validate_threads_add.json", f -> {
			Accounts.User u = server.accounts.user(f);
			if (u == null) {
				return StubServer.refuse(17);
			}
			int refused = check(u, f);
			if (refused == 0) {
				verified.put(u.uid + "\n" + f.get("content"), "1".equals(f.get("isBusiness")));
			}
			return StubServer.refuse(refused);
		});
		apis.put("/mobi/v5/stream/threads_add.json", Posts::add);
		apis.put("/mobi/v5/stream/threads_detail.json", f -> {
			Post p = posts.get(f.get("tid"));
			if (p == null || p.deleted) {
				return StubServer.refuse(33);
			}
			synchronized (Posts.class) {
				p.views++;
			}
			return StubServer.ok().put("data", json(p, server.accounts.user(f)));
		});
		apis.put("/mobi/v6/stream/threads_extra.json", Posts::extra);
		apis.put("/mobi/v5/stream/posts_list.json", Posts::replies);
		apis.put("/mobi/v5/stream/posts_add.json", Posts::reply);
		apis.put("/mobi/v1/stream/threads_vote_good.json", Posts::love);
		apis.put("/mobi/v6/stream/threads_good_users_list.json", Posts::lovers);
		apis.put("/mobi/v1/collect/thread_add.json", f -> {
			Accounts.User u = server.accounts.user(f);
			Post p = posts.get(f.get("tid"));
			if (u == null) {
				return StubServer.refuse(17);
			}
			if (p == null || p.deleted) {
				return StubServer.refuse(33);
			}
			return collect(u, p) ? StubServer.ok() : StubServer.refuse(19);
		});
		apis.put("/mobi/v1/collect/thread_del.json", f -> {
			Accounts.User u = server.accounts.user(f);
			if (u == null) {
				return StubServer.refuse(17);
			}
			uncollect(u, posts.get(f.get("tid")));
			return StubServer.ok();
		});
		apis.put("/mobi/v1/stream/report_thread.json", f -> {
			Accounts.User u = server.accounts.user(f);
			Post p = posts.get(f.get("tid"));
			if (u == null) {
				return StubServer.refuse(17);
			}
			if (p == null) {
				return StubServer.refuse(33);
			}
			synchronized (Posts.class) {
				return p.reporters.add(u.uid) ? StubServer.ok() : StubServer.refuse(38);
			}
		});
		apis.put("/mobi/v1/stream/report_post.json", f -> {
			Accounts.User u = server.accounts.user(f);
			Reply r = reply(f.get("pid"));
			if (u == null) {
				return StubServer.refuse(17);
			}
			if (r == null) {
				return StubServer.refuse(30);
			}
			synchronized (Posts.class) {
				return r.reporters.add(u.uid) ? StubServer.ok() : StubServer.refuse(38);
			}
		});
		apis.put("/mobi/v1/my/thread_del.json", f -> {
			Accounts.User u = server.accounts.user(f);
			Post p = posts.get(f.get("tid"));
			if (u == null) {
				return StubServer.refuse(17);
			}
			if (p == null || !p.uid.equals(u.uid)) {
				return StubServer.refuse(2);
			}
			if (!p.deleted) {
				Mine.addCoin(u.uid, -POST_COIN);
			}
			p.deleted = true;
			return StubServer.ok();
		});
		apis.put("/mobi/v1/my/post_del.json", f -> {
			Accounts.User u = server.accounts.user(f);
			Reply r = reply(f.get("pid"));
			if (u == null) {
				return StubServer.refuse(17);
			}
			if (r == null || !r.uid.equals(u.uid)) {
				return StubServer.refuse(2);
			}
			if (!r.deleted) {
				Mine.addCoin(u.uid, -REPLY_COIN);
			}
			r.deleted = true;
			return StubServer.ok();
		});
		// The posts of the circles that the user follows or made, the most loved and replied first;
		// none for a guest (no sign-in needed).
		apis.put("/v1/stream/thread_digest_follow.json", f -> {
			Accounts.User u = server.accounts.user(f);
			List<Post> list = new ArrayList<Post>();
			for (Post p : newestFirst()) {
				Topics.Topic t = Topics.topics.get(p.topic);
				if (u != null && t != null && !t.deleted && (u.focusTopics.contains(t.tid) || t.author.equals(u.uid))) {
					list.add(p);
				}
			}
			Collections.sort(list, (a, b) -> score(b) - score(a));
			return tracked(list, f, u);
		});
		apis.put("/mobi/v7/stream/threads_list.json", Posts::stream);
		apis.put("/mobi/v5/stream/threads_geo.json", f -> {
			List<Post> list = new ArrayList<Post>();
			String city = f.get("city") == null ? "" : f.get("city");
			String code = f.get("cityCode") == null ? "" : f.get("cityCode");
			for (Post p : newestFirst()) {
				if (!p.city.isEmpty() && (p.city.equals(city) || p.cityCode.equals(code))) {
					list.add(p);
				}
			}
			return tracked(list, f, server.accounts.user(f));
		});
		apis.put("/mobi/v4/serv/convert_baidu_citycode.json", f -> {
			String code = cityCode(f.get("city"));
			return code.isEmpty() ? StubServer.refuse(2) : StubServer.ok().put("data", new JSONObject().put("code", code));
		});
		apis.put("/mobi/v6/search/thread.json", f -> {
			String word = f.get("keyword") == null ? "" : f.get("keyword").trim();
			List<Post> list = new ArrayList<Post>();
			for (Post p : newestFirst()) {
				if (!word.isEmpty() && p.content.contains(word)) {
					list.add(p);
				}
			}
			return tracked(list, f, server.accounts.user(f)).put("wordList", new JSONArray().put(word));
		});
		apis.put("/mobi/v6/banner/click_report.json", f -> click(f.get("id")));
		apis.put("/mobi/v6/advertise/advertise_click.json", f -> click(f.get("advertiseId")));
		articles(apis);
	}

	private static JSONObject click(String id) throws JSONException {
		Banner b = id == null ? null : banners.get(id);
		if (b == null) {
			return StubServer.refuse(2);
		}
		synchronized (Posts.class) {
			b.clicks++;
		}
		return StubServer.ok();
	}

	/** The operator pins a banner (its picture, stored on the CDN) atop a stream (fid, e.g. 102 the
	 * newest posts) that opens link; or, advert true, puts it as a picture advert first in the
	 * stream. Its id. */
	public static String banner(String fid, String link, byte[] picture, boolean advert) throws Exception {
		StubServer s = StubServer.start();
		Banner b = new Banner();
		synchronized (Posts.class) {
			b.id = String.valueOf(nextBanner++);
		}
		b.fid = fid;
		b.link = link;
		b.advert = advert;
		b.img = "banner/" + b.id + ".jpg";
		s.files.put(b.img, picture);
		banners.put(b.id, b);
		return b.id;
	}

	/** How many times a banner or advert was clicked, as the app reported. */
	public static int clicks(String id) {
		Banner b = banners.get(id);
		return b == null ? 0 : b.clicks;
	}

	/** Why a post can't be written (the verify call's refusal), or 0. */
	private static int check(Accounts.User u, Map<String, String> f) {
		String title = f.get("title");
		if (title != null && !title.trim().isEmpty() && Topics.byTitle(title) == null) {
			return 65;
		}
		if ("1".equals(f.get("isBusiness")) && !Mine.profile(u.uid).shop) {
			return 80;
		}
		return 0;
	}

	private static JSONObject add(Map<String, String> f) throws JSONException {
		Accounts.User u = server.accounts.user(f);
		if (u == null) {
			return StubServer.refuse(17);
		}
		int refused = check(u, f);
		if (refused != 0) {
			return StubServer.refuse(refused);
		}
		Post p = new Post();
		p.uid = u.uid;
		p.content = f.get("content");
		p.classid = f.get("classid") == null ? "" : f.get("classid");
		p.anonymous = "1".equals(f.get("isanonymous"));
		p.business = Boolean.TRUE.equals(verified.remove(u.uid + "\n" + p.content));
		p.at = uids(f.get("at"));
		p.imgs = images(f.get("imagesInfo"));
		String title = f.get("title");
		if (title != null && !title.trim().isEmpty()) {
			Topics.Topic t = Topics.byTitle(title);
			p.topic = t.tid;
			p.title = t.title;
		}
		if (f.get("lat") != null && f.get("lng") != null) {
			p.city = f.get("city") == null ? "" : f.get("city");
			p.cityCode = cityCode(p.city);
			p.addr = f.get("addr") == null ? "" : f.get("addr");
			p.lat = f.get("lat");
			p.lng = f.get("lng");
		}
		p.created = System.currentTimeMillis();
		synchronized (Posts.class) {
			p.tid = String.valueOf(nextTid++);
			posts.put(p.tid, p);
		}
		for (String to : p.at) {
			tell(to, u.uid, p.content, p.created);
		}
		Mine.addCoin(u.uid, POST_COIN);
		return StubServer.ok().put("data", new JSONObject().put("coin", POST_COIN).put("thread", json(p, u)));
	}

	private static JSONObject reply(Map<String, String> f) throws JSONException {
		Accounts.User u = server.accounts.user(f);
		Post p = posts.get(f.get("tid"));
		if (u == null) {
			return StubServer.refuse(17);
		}
		if (p == null || p.deleted) {
			return StubServer.refuse(33);
		}
		Reply r = new Reply();
		String pid = f.get("pid");
		if (pid != null && !pid.trim().isEmpty()) {
			r.quote = reply(pid);
			if (r.quote == null || r.quote.deleted) {
				return StubServer.refuse(30);
			}
		}
		r.tid = p.tid;
		r.uid = u.uid;
		r.content = f.get("content");
		r.anonymous = "1".equals(f.get("isanonymous"));
		r.at = uids(f.get("at"));
		r.imgs = images(f.get("imagesInfo"));
		r.created = System.currentTimeMillis();
		synchronized (Posts.class) {
			r.pid = String.valueOf(nextPid++);
			p.replies.add(r);
		}
		tell(p.uid, u.uid, r.content, r.created);
		for (String to : r.at) {
			tell(to, u.uid, r.content, r.created);
		}
		Mine.addCoin(u.uid, REPLY_COIN);
		return StubServer.ok().put("data", new JSONObject().put("coin", REPLY_COIN).put("post", json(r, u)));
	}

	/** The replies of a post, oldest first (sort 0) or newest first (1), after the reply beforeid. */
	private static JSONObject replies(Map<String, String> f) throws JSONException {
		Post p = posts.get(f.get("tid"));
		if (p == null || p.deleted) {
			return StubServer.refuse(33);
		}
		List<Reply> list;
		synchronized (Posts.class) {
			list = new ArrayList<Reply>(p.replies);
		}
		if ("1".equals(f.get("sort"))) {
			Collections.reverse(list);
		}
		int start = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).pid.equals(f.get("beforeid"))) {
				start = i + 1;
			}
		}
		JSONArray data = new JSONArray();
		for (int i = start; i < list.size() && i < start + PAGE; i++) {
			data.put(json(list.get(i), server.accounts.user(f)));
		}
		return StubServer.ok().put("total", list.size()).put("data", data);
	}

	/** Who gave love (as many as the detail shows) and how the viewer stands with the author. */
	private static JSONObject extra(Map<String, String> f) throws JSONException {
		Post p = posts.get(f.get("tid"));
		if (p == null || p.deleted) {
			return StubServer.refuse(33);
		}
		JSONArray voted = new JSONArray();
		synchronized (Posts.class) {
			for (String uid : p.lovers) {
				voted.put(new JSONObject().put("userid", uid).put("usericon", icon(uid)));
			}
		}
		Accounts.User viewer = server.accounts.user(f);
		String me = viewer == null ? "" : viewer.uid;
		JSONObject author = new JSONObject().put("isFriend", Social.areFriends(me, p.uid) ? "1" : "0")
				.put("reqWait", Social.pending(me, p.uid) != null ? "1" : "0")
				.put("inBlacklist", Social.blocks(me, p.uid) ? "1" : "0")
				.put("inOtherBlacklist", Social.blocks(p.uid, me) ? "1" : "0")
				.put("denialOfFriendRequest", Mine.refusesFriendRequests(p.uid) ? "1" : "0").put("punishStatus", 0);
		return StubServer.ok().put("data", new JSONObject().put("votedGoodUsers", voted).put("author", author));
	}

	private static JSONObject love(Map<String, String> f) throws JSONException {
		Accounts.User u = server.accounts.user(f);
		Post p = posts.get(f.get("tid"));
		if (u == null) {
			return StubServer.refuse(17);
		}
		if (p == null || p.deleted) {
			return StubServer.refuse(33);
		}
		synchronized (Posts.class) {
			if (p.lovers.contains(u.uid)) {
				return StubServer.refuse(2);
			}
			p.lovers.add(0, u.uid);
		}
		tell(p.uid, u.uid, "送了你一颗爱心", System.currentTimeMillis());
		Mine.Profile me = Mine.profile(u.uid);
		int before = tiers(me.lovesSent + me.lovesReceived);
		Mine.love(u.uid, p.uid);
		int after = tiers(me.lovesSent + me.lovesReceived);
		return StubServer.ok().put("data", new JSONObject().put("upgrade", after > before ? after : 0));
	}

	/** A reply, love or @ for uid, counted in the message centre's "bbs" news (not one's own). */
	private static void tell(String uid, String from, String content, long created) throws JSONException {
		if (!uid.equals(from)) {
			Config.notice(uid, "bbs", new JSONObject().put("content", content).put("dateline", created / 1000));
		}
	}

	/** How many love medal tiers a count of hearts reaches. */
	private static int tiers(int hearts) {
		int n = 0;
		while (n < Mine.LOVE_NEED.length && hearts >= Mine.LOVE_NEED[n]) {
			n++;
		}
		return n;
	}

	/** The users who gave love to a post, the latest first, after the user beforeid. */
	private static JSONObject lovers(Map<String, String> f) throws JSONException {
		Post p = posts.get(f.get("tid"));
		if (p == null || p.deleted) {
			return StubServer.refuse(33);
		}
		List<String> list;
		synchronized (Posts.class) {
			list = new ArrayList<String>(p.lovers);
		}
		int start = list.indexOf(f.get("beforeid")) + 1;
		JSONArray data = new JSONArray();
		for (int i = start; i < list.size() && i < start + PAGE; i++) {
			Accounts.User a = server.accounts.byUid.get(list.get(i));
			boolean shop = Mine.profile(a.uid).shop;
			data.put(new JSONObject().put("userid", a.uid).put("username", a.nickname).put("usericon", icon(a.uid))
					.put("age", Mine.age(a.birth)).put("level", Mine.level(a.uid)).put("about", a.about)
					.put("hometown", "").put("isBusiness", shop ? "1" : "0").put("isSeller", shop ? "1" : "0"));
		}
		return StubServer.ok().put("data", data);
	}

	/** The newest posts (fid 102), a channel's posts (fid = its classid), or the topics of the topic
	 * lists (fid 101 the newest, 106 the most followed). */
	private static JSONObject stream(Map<String, String> f) throws JSONException {
		String fid = f.get("fid") == null ? "" : f.get("fid");
		Accounts.User u = server.accounts.user(f);
		if (fid.equals("101") || fid.equals("106")) {
			List<Topics.Topic> topics = Topics.newestFirst();
			if (fid.equals("106")) {
				Collections.sort(topics, (a, b) -> b.focus.size() - a.focus.size());
			}
			int start = offset(f);
			JSONArray data = new JSONArray();
			for (int i = start; i < topics.size() && i < start + PAGE; i++) {
				data.put(Topics.json(topics.get(i), u));
			}
			return StubServer.ok().put("track", String.valueOf(start + data.length())).put("data", data);
		}
		List<Post> list = new ArrayList<Post>();
		for (Post p : newestFirst()) {
			if (fid.equals("102") ? !p.business : fid.equals(p.classid)) {
				list.add(p);
			}
		}
		JSONObject page = tracked(list, f, u);
		if (offset(f) == 0) {
			JSONArray data = new JSONArray();
			synchronized (banners) {
				for (Banner b : banners.values()) {
					if (!b.fid.equals(fid)) {
						continue;
					}
					if (b.advert) {
						data.put(new JSONObject().put("itemType", 4).put("img", b.img).put("link", b.link)
								.put("advertiseId", b.id));
					} else {
						page.put("pin", new JSONObject().put("pinFigure", ServerCfg.CDN + "/" + b.img).put("link", b.link)
								.put("id", b.id));
					}
				}
			}
			JSONArray rows = page.getJSONArray("data");
			for (int i = 0; i < rows.length(); i++) {
				data.put(rows.get(i));
			}
			page.put("data", data);
		}
		return page;
	}

	/** A page of posts by track (the offset of the next page). */
	private static JSONObject tracked(List<Post> list, Map<String, String> f, Accounts.User viewer) throws JSONException {
		int start = offset(f);
		JSONArray data = new JSONArray();
		for (int i = start; i < list.size() && i < start + PAGE; i++) {
			data.put(json(list.get(i), viewer));
		}
		return StubServer.ok().put("track", String.valueOf(start + data.length())).put("data", data);
	}

	private static int offset(Map<String, String> f) {
		String track = f.get("track");
		return track != null && track.matches("\\d+") ? Integer.parseInt(track) : 0;
	}

	private static int score(Post p) {
		return p.lovers.size() + p.replies.size();
	}

	/** The live posts, the newest first. */
	static List<Post> newestFirst() {
		List<Post> list = new ArrayList<Post>();
		synchronized (posts) {
			for (Post p : posts.values()) {
				if (!p.deleted) {
					list.add(0, p);
				}
			}
		}
		return list;
	}

	static Reply reply(String pid) {
		synchronized (posts) {
			for (Post p : posts.values()) {
				for (Reply r : p.replies) {
					if (r.pid.equals(pid)) {
						return r;
					}
				}
			}
		}
		return null;
	}

	/** Collects a post or an article; false if she had it already. */
	static synchronized boolean collect(Accounts.User u, Object item) {
		List<Object> list = collections.get(u.uid);
		if (list == null) {
			list = new ArrayList<Object>();
			collections.put(u.uid, list);
		}
		if (list.contains(item)) {
			return false;
		}
		list.add(0, item);
		return true;
	}

	static synchronized boolean uncollect(Accounts.User u, Object item) {
		List<Object> list = collections.get(u.uid);
		return list != null && list.remove(item);
	}

	static synchronized boolean collected(Accounts.User u, Object item) {
		List<Object> list = u == null ? null : collections.get(u.uid);
		return list != null && list.contains(item);
	}

	/** A post as the app's parsers read it, seen by viewer (may be null). */
	static JSONObject json(Post p, Accounts.User viewer) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("tid", p.tid).put("content", p.content).put("dateline", Topics.when(p.created))
				.put("type", p.topic.isEmpty() ? 0 : 2).put("itemType", 0).put("deleted", p.deleted ? "1" : "0")
				.put("isBusiness", p.business ? "1" : "0").put("classid", p.classid);
		if (!p.anonymous) {
			o.put("author", author(p.uid));
		}
		synchronized (Posts.class) {
			if (!p.replies.isEmpty()) {
				Reply last = p.replies.get(p.replies.size() - 1);
				o.put("lastpost", new JSONObject().put("poster", last.anonymous ? "" : nickname(last.uid))
						.put("posttime", Topics.when(last.created)));
			}
			o.put("status", new JSONObject().put("views", p.views).put("replies", p.replies.size())
					.put("collects", collectors(p)).put("feeds", 0).put("good", p.lovers.size()).put("hotScore", score(p)));
			String me = viewer == null ? "" : viewer.uid;
			Topics.Topic t = Topics.topics.get(p.topic);
			o.put("my", new JSONObject().put("isCollect", collected(viewer, p) ? "1" : "0")
					.put("isFocused", t != null && t.focus.contains(me) ? "1" : "0")
					.put("isOwned", p.uid.equals(me) ? "1" : "0")
					.put("isVotedGood", p.lovers.contains(me) ? "1" : "0"));
		}
		o.put("imgs", p.imgs);
		if (p.lat != null && p.lng != null) {
			o.put("location", new JSONObject().put("addr", p.addr).put("cityCode", p.cityCode)
					.put("loc", new JSONObject().put("lat", Double.parseDouble(p.lat)).put("lng", Double.parseDouble(p.lng))));
		}
		if (!p.topic.isEmpty()) {
			o.put("extra", new JSONObject().put("topic", p.title).put("parentid", p.topic));
		}
		o.put("at", at(p.at, viewer));
		return o;
	}

	/** A reply as the detail's parser reads it, seen by viewer (may be null). */
	static JSONObject json(Reply r, Accounts.User viewer) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("pid", r.pid).put("tid", r.tid).put("content", r.deleted ? "该评论已被作者删除~" : r.content)
				.put("dateline", Topics.when(r.created)).put("deleted", r.deleted ? "1" : "0");
		if (!r.anonymous) {
			o.put("author", author(r.uid));
		}
		if (r.quote != null) {
			o.put("reply", new JSONObject().put("pid", r.quote.pid).put("content", r.quote.content)
					.put("deleted", r.quote.deleted ? "1" : "0")
					.put("author", new JSONObject().put("nickname", r.quote.anonymous ? "匿名" : nickname(r.quote.uid))));
		}
		o.put("imgs", r.imgs);
		o.put("at", at(r.at, viewer));
		return o;
	}

	private static int collectors(Object item) {
		int n = 0;
		for (List<Object> list : collections.values()) {
			n += list.contains(item) ? 1 : 0;
		}
		return n;
	}

	static JSONObject author(String uid) throws JSONException {
		boolean shop = Mine.profile(uid).shop;
		return new JSONObject().put("id", uid).put("nickname", nickname(uid)).put("icon", icon(uid))
				.put("level", Mine.level(uid)).put("isBusiness", shop ? "1" : "0");
	}

	private static String nickname(String uid) {
		Accounts.User a = server.accounts.byUid.get(uid);
		return a == null ? "" : a.nickname;
	}

	static String icon(String uid) {
		Accounts.User a = server.accounts.byUid.get(uid);
		return a == null || a.avatar.isEmpty() ? "" : ServerCfg.CDN + "/" + a.avatar;
	}

	private static JSONArray at(List<String> uids, Accounts.User viewer) throws JSONException {
		JSONArray at = new JSONArray();
		for (String uid : uids) {
			at.put(new JSONObject().put("id", uid).put("name", nickname(uid)).put("remark", Social.remark(viewer, uid)));
		}
		return at;
	}

	private static List<String> uids(String at) {
		List<String> list = new ArrayList<String>();
		if (at != null) {
			for (String uid : at.split(",")) {
				if (server.accounts.byUid.containsKey(uid.trim())) {
					list.add(uid.trim());
				}
			}
		}
		return list;
	}

	/** The pictures of a post or reply from the storage host's answers (key), as stored there. */
	private static JSONArray images(String imagesInfo) throws JSONException {
		JSONArray imgs = new JSONArray();
		if (imagesInfo == null || imagesInfo.trim().isEmpty()) {
			return imgs;
		}
		JSONArray info = new JSONArray(imagesInfo);
		for (int i = 0; i < info.length(); i++) {
			String key = info.getJSONObject(i).optString("key");
			byte[] file = server.files.get(key);
			if (file == null) {
				continue;
			}
			int width = 0, height = 0;
			try {
				java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new ByteArrayInputStream(file));
				if (image != null) {
					width = image.getWidth();
					height = image.getHeight();
				}
			} catch (Exception e) {
				// not a picture that can be measured here
			}
			imgs.put(new JSONObject().put("filename", key).put("width", width).put("height", height)
					.put("isGif", key.endsWith(".gif") ? "1" : "0").put("isLong", height > 3 * width ? "1" : "0")
					.put("isLarge", 0).put("size", file.length));
		}
		return imgs;
	}

	/** The administrative code of a city from the app's own city list (assets/citys.json), or "". */
	static synchronized String cityCode(String city) {
		if (cityCodes.isEmpty()) {
			try {
				JSONArray groups = new JSONArray(new String(Files.readAllBytes(Paths.get("src/main/assets/citys.json")),
						StandardCharsets.UTF_8));
				for (int i = 0; i < groups.length(); i++) {
					JSONArray members = groups.getJSONObject(i).getJSONArray("members");
					for (int j = 0; j < members.length(); j++) {
						cityCodes.put(members.getJSONObject(j).getString("name"), members.getJSONObject(j).getString("code"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String code = city == null ? null : cityCodes.get(city);
		return code == null ? "" : code;
	}

	// ---- the heart-hole articles ----

	/** The operator publishes an article: its list picture (stored on the CDN) and its paragraphs;
	 * returns its id. */
	public static String publishArticle(String title, String desc, String category, byte[] picture, String... paragraphs)
			throws Exception {
		StubServer s = StubServer.start();
		Article a = new Article();
		synchronized (Posts.class) {
			a.id = String.valueOf(nextArticle++);
		}
		a.title = title;
		a.desc = desc;
		a.category = category;
		a.img = "hearthole/" + a.id + ".jpg";
		s.files.put(a.img, picture);
		a.created = System.currentTimeMillis();
		Collections.addAll(a.paragraphs, paragraphs);
		articles.put(a.id, a);
		return a.id;
	}

	private static void articles(Map<String, StubServer.Api> apis) {
		apis.put("/mobi/v6/hearthole/article_list.json", f -> {
			List<Article> list = new ArrayList<Article>();
			synchronized (articles) {
				for (Article a : articles.values()) {
					list.add(0, a);
				}
			}
			int start = offset(f);
			JSONArray data = new JSONArray();
			for (int i = start; i < list.size() && i < start + PAGE; i++) {
				Article a = list.get(i);
				data.put(new JSONObject().put("itemType", 0).put("type", 3).put("id", a.id).put("img", a.img)
						.put("title", a.title).put("desc", a.desc).put("read", String.valueOf(a.read))
						.put("category", a.category)
						.put("label", System.currentTimeMillis() - a.created < 24 * 3600 * 1000L ? "1" : ""));
			}
			return StubServer.ok().put("track", String.valueOf(start + data.length())).put("data", data);
		});
		apis.put("/mobi/v6/hearthole/article_detail.json", f -> {
			Article a = articles.get(f.get("id"));
			if (a == null) {
				return StubServer.refuse(124);
			}
			JSONArray content = new JSONArray();
			synchronized (Posts.class) {
				a.read++;
				for (String text : a.paragraphs) {
					content.put(new JSONObject().put("type", 0).put("detail", text));
				}
			}
			return StubServer.ok().put("data", new JSONObject().put("title", a.title).put("read", String.valueOf(a.read))
					.put("from", "").put("fromurl", "").put("urltype", "0").put("category", a.category)
					.put("iscollect", collected(server.accounts.user(f), a) ? "1" : "0").put("shareImg", a.img)
					.put("content", content));
		});
		apis.put("/mobi/v6/hearthole/article_post_list.json", f -> {
			Article a = articles.get(f.get("id"));
			if (a == null) {
				return StubServer.refuse(124);
			}
			List<Comment> list;
			synchronized (Posts.class) {
				list = new ArrayList<Comment>(a.comments);
			}
			int start = 0;
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).pid.equals(f.get("beforeid"))) {
					start = i + 1;
				}
			}
			JSONArray data = new JSONArray();
			for (int i = start; i < list.size() && i < start + PAGE; i++) {
				Comment c = list.get(i);
				JSONObject o = new JSONObject().put("pid", c.pid).put("content", c.content)
						.put("dateline", Topics.when(c.created)).put("userid", c.uid).put("userlevel", Mine.level(c.uid));
				if (!c.anonymous) {
					o.put("userinfo", new JSONObject().put("name", nickname(c.uid)).put("icon", icon(c.uid)));
				}
				data.put(o);
			}
			return StubServer.ok().put("total", list.size()).put("data", data);
		});
		// The app reads the new comment's pid and dateline at the top level.
		apis.put("/mobi/v6/hearthole/article_post_add.json", f -> {
			Accounts.User u = server.accounts.user(f);
			Article a = articles.get(f.get("id"));
			if (u == null) {
				return StubServer.refuse(17);
			}
			if (a == null) {
				return StubServer.refuse(124);
			}
			Comment c = new Comment();
			c.uid = u.uid;
			c.content = f.get("content");
			c.anonymous = "1".equals(f.get("isanonymous"));
			c.created = System.currentTimeMillis();
			synchronized (Posts.class) {
				c.pid = String.valueOf(nextPid++);
				a.comments.add(c);
			}
			return StubServer.ok().put("pid", c.pid).put("dateline", Topics.when(c.created));
		});
		apis.put("/mobi/v6/hearthole/article_collect_add.json", f -> {
			Accounts.User u = server.accounts.user(f);
			Article a = articles.get(f.get("id"));
			if (u == null) {
				return StubServer.refuse(17);
			}
			if (a == null) {
				return StubServer.refuse(124);
			}
			return collect(u, a) ? StubServer.ok() : StubServer.refuse(19);
		});
		apis.put("/mobi/v6/hearthole/article_collect_del.json", f -> {
			Accounts.User u = server.accounts.user(f);
			if (u == null) {
				return StubServer.refuse(17);
			}
			uncollect(u, articles.get(f.get("id")));
			return StubServer.ok();
		});
		apis.put("/mobi/v6/hearthole/article_post_del.json", f -> {
			Accounts.User u = server.accounts.user(f);
			Article a = articles.get(f.get("aid"));
			if (u == null) {
				return StubServer.refuse(17);
			}
			if (a == null) {
				return StubServer.refuse(124);
			}
			synchronized (Posts.class) {
				for (Comment c : a.comments) {
					if (c.pid.equals(f.get("pid")) && c.uid.equals(u.uid)) {
						a.comments.remove(c);
						return StubServer.ok();
					}
				}
			}
			return StubServer.refuse(2);
		});
		apis.put("/mobi/v6/hearthole/report_post.json", f -> {
			Accounts.User u = server.accounts.user(f);
			if (u == null) {
				return StubServer.refuse(17);
			}
			synchronized (Posts.class) {
				for (Article a : articles.values()) {
					for (Comment c : a.comments) {
						if (c.pid.equals(f.get("pid"))) {
							return c.reporters.add(u.uid) ? StubServer.ok() : StubServer.refuse(38);
						}
					}
				}
			}
			return StubServer.refuse(124);
		});
		// Shares of an article (type 2005) are counted.
		apis.put("/mobi/v6/share/report_center.json", f -> {
			Article a = articles.get(f.get("id"));
			if ("2005".equals(f.get("type")) && a != null) {
				synchronized (Posts.class) {
					a.shares++;
				}
			}
			return StubServer.ok();
		});
	}
}
