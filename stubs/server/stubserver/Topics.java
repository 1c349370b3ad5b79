/*
 * Stand-in server: topics (circles): create (title check, then the picture's upload answer), edit,
 * detail, the newest/hot/followers tabs, follow and unfollow (kept in each user's focusTopics),
 * the recommended topics (newcomers' list and the GMS card), the topic categories (type 1 of the
 * configuration centre), the topic lists and feeds, pin/unpin/hide of follow posts, report, delete.
 * Follow posts are the Posts stand-in's posts that name a topic.
 */
package stubserver;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class Topics {

	static class Topic {
		String tid, title, content, classid, img = "", author, city, addr, lat, lng;
		long created;
		boolean deleted;
		/** Followers' uids, in the order they followed (the author is not one). */
		final Set<String> focus = new LinkedHashSet<String>();
		/** Pinned follow posts, the newest pin first. */
		final List<String> pins = new ArrayList<String>();
		/** Follow posts that the author hid from the topic. */
		final Set<String> hidden = new HashSet<String>();
		final Set<String> reporters = new HashSet<String>();
	}

	static final int PAGE = 20;
	private static final int FRESHMAN_BATCH = 10;

	/** Every topic by tid, in the order made. */
	static final Map<String, Topic> topics = Collections.synchronizedMap(new LinkedHashMap<String, Topic>());
	/** When each follow happened, by "uid/tid". */
	private static final Map<String, Long> followedAt = new ConcurrentHashMap<String, Long>();
	/** Where each user's next batch of recommended topics starts. */
	private static final Map<String, Integer> freshmanOffset = new HashMap<String, Integer>();
	private static int nextTid = 5001;
	private static StubServer server;

	/** The topic categories as the operator set them: headings, each with its sub-categories. */
	private static final String CATEGORIES = "[{id:'1',name:'情感',subCategories:[{id:'11',name:'恋爱'},{id:'12',name:'婚姻'}]},"
			+ "{id:'2',name:'美妆',subCategories:[{id:'21',name:'护肤'},{id:'22',name:'彩妆'}]},"
			+ "{id:'3',name:'生活',subCategories:[{id:'31',name:'美食'},{id:'32',name:'旅行'}]}]";

	static void register(StubServer server, Map<String, StubServer.Api> apis) {
		Topics.server = server;
		// Type 1 of the configuration centre is the topic categories; Config (registered before)
		// answers every other type.
		StubServer.Api config = apis.get("/v1/config/latest.json");
		apis.put("/v1/config/latest.json", f -> "1".equals(f.get("type"))
				? StubServer.ok().put("data", new JSONObject().put("categories", new JSONArray(CATEGORIES)))
				: config.answer(f));
		apis.put("/mobi/v3/topic/validate_title.json", f -> {
			if (server.accounts.user(f) == null) {
				return StubServer.refuse(17);
			}
			return StubServer.ok().put("data", new JSONObject().put("isExists", byTitle(f.get("title")) != null ? 1 : 0));
		});
		apis.put("/mobi/v3/topic/validate_topics_add.json", f -> {
			if (server.accounts.user(f) == null) {
				return StubServer.refuse(17);
			}
			return byTitle(f.get("title")) != null ? StubServer.refuse(69) : StubServer.ok();
		});
		// an edit sends no topic id: the caller must still own a topic that is not gone
		apis.put("/mobi/v3/my/validate_topic_edit.json", f -> {
			Accounts.User u = server.accounts.user(f);
			if (u == null) {
				return StubServer.refuse(17);
			}
			synchronized (topics) {
				return topics.values().stream().anyMatch(t -> !t.deleted && t.author.equals(u.uid)) ? StubServer.ok() : StubServer.refuse(65);
			}
		});
		apis.put("/mobi/v5/topic/add.json", Topics::add);
		apis.put("/mobi/v5/my/topic_edit.json", Topics::edit);
		apis.put("/mobi/v5/topic/detail.json", f -> {
			Topic t = topics.get(f.get("id"));
			if (t == null || t.deleted) {
				return StubServer.refuse(65);
			}
			return StubServer.ok().put("data", new JSONObject().put("topic", json(t, server.accounts.user(f))));
		});
		apis.put("/mobi/v3/topic/focus_users.json", Topics::focusUsers);
		apis.put("/mobi/v3/topic/focus_add.json", f -> {
			Accounts.User u = server.accounts.user(f);
			Topic t = topics.get(f.get("id"));
			if (u == null) {
				return StubServer.refuse(17);
			}
			if (t == null || t.deleted) {
				return StubServer.refuse(65);
			}
			if (t.author.equals(u.uid)) {
				return StubServer.refuse(68);
			}
			follow(u, t);
			return StubServer.ok();
		});
		apis.put("/mobi/v3/my/topic_focus_del.json", f -> {
			Accounts.User u = server.accounts.user(f);
			if (u == null) {
				return StubServer.refuse(17);
			}
			synchronized (Topics.class) {
				u.focusTopics.remove(f.get("id"));
				Topic t = topics.get(f.get("id"));
				if (t != null) {
					t.focus.remove(u.uid);
				}
			}
			return StubServer.ok();
		});
		apis.put("/v1/recommend/topic_freshman.json", Topics::freshman);
		apis.put("/mobi/v4/topic/report_topic.json", f -> {
			Accounts.User u = server.accounts.user(f);
			Topic t = topics.get(f.get("id"));
			if (u == null) {
				return StubServer.refuse(17);
			}
			if (t == null || t.deleted) {
				return StubServer.refuse(65);
			}
			return t.reporters.add(u.uid) ? StubServer.ok() : StubServer.refuse(38);
		});
		apis.put("/mobi/v3/my/topic_del.json", f -> {
			Accounts.User u = server.accounts.user(f);
			Topic t = topics.get(f.get("id"));
			if (u == null) {
				return StubServer.refuse(17);
			}
			if (t == null || t.deleted) {
				return StubServer.refuse(65);
			}
			if (!t.author.equals(u.uid)) {
				return StubServer.refuse(2);
			}
			t.deleted = true;
			return StubServer.ok();
		});
		apis.put("/mobi/v6/my/topic_list.json", f -> {
			Accounts.User u = server.accounts.user(f);
			if (u == null) {
				return StubServer.refuse(17);
			}
			List<Topic> mine = new ArrayList<Topic>();
			for (Topic t : newestFirst()) {
				if (t.author.equals(u.uid) || t.focus.contains(u.uid)) {
					mine.add(t);
				}
			}
			return StubServer.ok().put("data", page(mine, f.get("beforeid"), u));
		});
		apis.put("/v1/topic/hot.json", f -> {
			List<Topic> hot = newestFirst();
			Collections.sort(hot, (a, b) -> b.focus.size() - a.focus.size());
			return tracked(hot, f);
		});
		apis.put("/v1/topic/new.json", f -> tracked(newestFirst(), f));
		apis.put("/mobi/v5/topic/follows.json", Topics::follows);
		apis.put("/mobi/v6/topic/hot_follow_list.json", f -> {
			Topic t = topics.get(f.get("id"));
			if (t == null || t.deleted) {
				return StubServer.refuse(65);
			}
			return StubServer.ok().put("data", postPage(hot(t), f.get("beforeid"), server.accounts.user(f)));
		});
		apis.put("/mobi/v6/topic/topics_follow_pin_add.json", f -> moderate(f, (t, p) -> {
			if (t.pins.contains(p.tid)) {
				return 111;
			}
			if (t.pins.size() >= 5) {
				return 110;
			}
			t.pins.add(0, p.tid);
			return 0;
		}));
		apis.put("/mobi/v6/topic/topics_follow_pin_del.json", f -> moderate(f, (t, p) -> t.pins.remove(p.tid) ? 0 : 2));
		apis.put("/mobi/v6/topic/topics_follow_remove.json", f -> moderate(f, (t, p) -> {
			t.pins.remove(p.tid);
			t.hidden.add(p.tid);
			return 0;
		}));
		apis.put("/v1/my/topic_follows_list.json", f -> {
			Accounts.User u = server.accounts.user(f);
			return u == null ? StubServer.refuse(17) : StubServer.ok().put("data", postPage(followPostsBy(u.uid, true), f.get("beforeid"), u));
		});
		apis.put("/v1/user/topic_follows_list.json", f -> {
			if (!server.accounts.byUid.containsKey(String.valueOf(f.get("userid")))) {
				return StubServer.refuse(64);
			}
			return StubServer.ok().put("data", postPage(followPostsBy(f.get("userid"), false), f.get("beforeid"), server.accounts.user(f)));
		});
		apis.put("/v2/my/friends_feeds.json", Topics::friendsFeeds);
		apis.put("/v1/my/topic_feed.json", Topics::topicFeed);
		// The card on the GMS tab: the most followed topic that the user neither made nor follows.
		apis.put("/v1/topic/recommend.json", f -> {
			Accounts.User u = server.accounts.user(f);
			if (u == null) {
				return StubServer.refuse(17);
			}
			Topic best = null;
			for (Topic t : newestFirst()) {
				if (!t.author.equals(u.uid) && !t.focus.contains(u.uid) && (best == null || t.focus.size() > best.focus.size())) {
					best = t;
				}
			}
			return StubServer.ok().put("data", best == null ? new JSONObject() : json(best, u));
		});
		// Writing into a topic follows it, unless it is one's own (the detail screen counts on it).
		StubServer.Api postAdd = apis.get("/mobi/v5/stream/threads_add.json");
		apis.put("/mobi/v5/stream/threads_add.json", f -> {
			JSONObject answer = postAdd.answer(f);
			Topic t = f.get("title") == null ? null : byTitle(f.get("title"));
			Accounts.User u = server.accounts.user(f);
			if (answer.getInt("ret") == 0 && t != null && !t.author.equals(u.uid)) {
				follow(u, t);
			}
			return answer;
		});
	}

	/** What the topic's author does to one follow post: 0 or the refusal. */
	interface Moderation {
		int apply(Topic t, Posts.Post p);
	}

	private static JSONObject moderate(Map<String, String> f, Moderation m) throws JSONException {
		Accounts.User u = server.accounts.user(f);
		Topic t = topics.get(f.get("topicId"));
		Posts.Post p = Posts.posts.get(f.get("followId"));
		if (u == null) {
			return StubServer.refuse(17);
		}
		if (t == null || t.deleted) {
			return StubServer.refuse(65);
		}
		if (!t.author.equals(u.uid)) {
			return StubServer.refuse(2);
		}
		if (p == null || p.deleted || !p.topic.equals(t.tid) || t.hidden.contains(p.tid)) {
			return StubServer.refuse(122);
		}
		int refused;
		synchronized (Topics.class) {
			refused = m.apply(t, p);
		}
		return refused == 0 ? StubServer.ok() : StubServer.refuse(refused);
	}

	/** The topic's follow posts that show, the newest first. */
	static List<Posts.Post> followPosts(Topic t) {
		List<Posts.Post> list = new ArrayList<Posts.Post>();
		for (Posts.Post p : Posts.newestFirst()) {
			if (p.topic.equals(t.tid) && !t.hidden.contains(p.tid)) {
				list.add(p);
			}
		}
		return list;
	}

	/** The follow posts that got love or replies, the most first. */
	static List<Posts.Post> hot(Topic t) {
		List<Posts.Post> list = new ArrayList<Posts.Post>();
		for (Posts.Post p : followPosts(t)) {
			if (p.lovers.size() + p.replies.size() > 0) {
				list.add(p);
			}
		}
		Collections.sort(list, (a, b) -> b.lovers.size() + b.replies.size() - a.lovers.size() - a.replies.size());
		return list;
	}

	/** The newest tab: on the first page the pinned posts (marked) first, then every follow post. */
	private static JSONObject follows(Map<String, String> f) throws JSONException {
		Topic t = topics.get(f.get("id"));
		if (t == null || t.deleted) {
			return StubServer.refuse(65);
		}
		Accounts.User u = server.accounts.user(f);
		JSONArray data = new JSONArray();
		String beforeid = f.get("beforeid");
		if (beforeid == null || beforeid.isEmpty()) {
			for (String tid : new ArrayList<String>(t.pins)) {
				Posts.Post p = Posts.posts.get(tid);
				if (!p.deleted) {
					data.put(Posts.json(p, u).put("isPin", "1"));
				}
			}
		}
		JSONArray rows = postPage(followPosts(t), beforeid, u);
		for (int i = 0; i < rows.length(); i++) {
			data.put(rows.get(i));
		}
		return StubServer.ok().put("data", data);
	}

	/** Up to a page of posts after the one whose tid is beforeid (from the start when blank). */
	private static JSONArray postPage(List<Posts.Post> list, String beforeid, Accounts.User viewer) throws JSONException {
		int start = 0;
		for (int i = 0; beforeid != null && i < list.size(); i++) {
			if (list.get(i).tid.equals(beforeid)) {
				start = i + 1;
			}
		}
		JSONArray data = new JSONArray();
		for (int i = start; i < list.size() && i < start + PAGE; i++) {
			data.put(Posts.json(list.get(i), viewer));
		}
		return data;
	}

	/** The live topic with this title, or null. */
	static Topic byTitle(String title) {
		synchronized (topics) {
			for (Topic t : topics.values()) {
				if (!t.deleted && t.title.equals(title)) {
					return t;
				}
			}
		}
		return null;
	}

	/** The live topics, the newest first. */
	static List<Topic> newestFirst() {
		List<Topic> list = new ArrayList<Topic>();
		synchronized (topics) {
			for (Topic t : topics.values()) {
				if (!t.deleted) {
					list.add(0, t);
				}
			}
		}
		return list;
	}

	static synchronized void follow(Accounts.User u, Topic t) {
		u.focusTopics.add(t.tid);
		if (t.focus.add(u.uid)) {
			followedAt.put(u.uid + "/" + t.tid, System.currentTimeMillis());
		}
	}

	/** The posts a user wrote into topics, the newest first; anonymous ones only when they are her own. */
	private static List<Posts.Post> followPostsBy(String uid, boolean own) {
		List<Posts.Post> list = new ArrayList<Posts.Post>();
		for (Posts.Post p : Posts.newestFirst()) {
			if (p.uid.equals(uid) && !p.topic.isEmpty() && (own || !p.anonymous)) {
				list.add(p);
			}
		}
		return list;
	}

	/** The topics the user follows or made, the latest written into first, each with the count
	 * of today's follow posts and the latest one's text; a page at a time by track. */
	private static JSONObject topicFeed(Map<String, String> f) throws JSONException {
		Accounts.User u = server.accounts.user(f);
		if (u == null) {
			return StubServer.refuse(17);
		}
		List<Object[]> feed = new ArrayList<Object[]>();
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		for (Topic t : newestFirst()) {
			if (t.author.equals(u.uid) || t.focus.contains(u.uid)) {
				List<Posts.Post> posts = followPosts(t);
				int today = 0;
				for (Posts.Post p : posts) {
					today += p.created >= midnight.getTimeInMillis() ? 1 : 0;
				}
				long latest = posts.isEmpty() ? t.created : Math.max(t.created, posts.get(0).created);
				feed.add(new Object[] { latest, new JSONObject().put("topic", json(t, u)).put("newFollowCount", today)
						.put("desc", posts.isEmpty() ? t.content : posts.get(0).content) });
			}
		}
		return trackedFeed(feed, f);
	}

	/** A page of [time, item] rows, the latest first, by track (the offset of the next page). */
	private static JSONObject trackedFeed(List<Object[]> feed, Map<String, String> f) throws JSONException {
		Collections.sort(feed, (a, b) -> Long.compare((Long) b[0], (Long) a[0]));
		String track = f.get("track");
		int start = track != null && track.matches("\\d+") ? Integer.parseInt(track) : 0;
		JSONArray data = new JSONArray();
		for (int i = start; i < feed.size() && i < start + PAGE; i++) {
			data.put(feed.get(i)[1]);
		}
		return StubServer.ok().put("track", String.valueOf(start + data.length())).put("data", data);
	}

	/** What the user's friends did, the latest first: their posts, the topics they made and the
	 * topics they followed; a page at a time by track (the offset of the next page). */
	private static JSONObject friendsFeeds(Map<String, String> f) throws JSONException {
		Accounts.User u = server.accounts.user(f);
		if (u == null) {
			return StubServer.refuse(17);
		}
		List<Object[]> feed = new ArrayList<Object[]>();
		for (Posts.Post p : Posts.newestFirst()) {
			if (!p.anonymous && Social.areFriends(u.uid, p.uid)) {
				feed.add(new Object[] { p.created, Posts.json(p, u) });
			}
		}
		for (Topic t : newestFirst()) {
			if (Social.areFriends(u.uid, t.author)) {
				feed.add(new Object[] { t.created, json(t, u) });
			}
			for (String uid : new ArrayList<String>(t.focus)) {
				if (Social.areFriends(u.uid, uid)) {
					long at = followedAt.get(uid + "/" + t.tid);
					feed.add(new Object[] { at, json(t, u).put("itemType", 7).put("focusTime", when(at)).put("friend", Posts.author(uid)) });
				}
			}
		}
		return trackedFeed(feed, f);
	}

	private static JSONObject add(Map<String, String> f) throws JSONException {
		Accounts.User u = server.accounts.user(f);
		if (u == null) {
			return StubServer.refuse(17);
		}
		Topic t = new Topic();
		synchronized (Topics.class) {
			if (byTitle(f.get("title")) != null) {
				return StubServer.refuse(69);
			}
			t.tid = String.valueOf(nextTid++);
			t.title = f.get("title");
			t.author = u.uid;
			t.created = System.currentTimeMillis();
			t.city = f.get("city");
			t.addr = f.get("addr");
			t.lat = f.get("lat");
			t.lng = f.get("lng");
			fill(t, f);
			topics.put(t.tid, t);
		}
		return StubServer.ok().put("data", new JSONObject().put("coin", 0).put("topic", json(t, u)));
	}

	private static JSONObject edit(Map<String, String> f) throws JSONException {
		Accounts.User u = server.accounts.user(f);
		Topic t = topics.get(f.get("id"));
		if (u == null) {
			return StubServer.refuse(17);
		}
		if (t == null || t.deleted) {
			return StubServer.refuse(65);
		}
		if (!t.author.equals(u.uid)) {
			return StubServer.refuse(2);
		}
		fill(t, f);
		return StubServer.ok().put("data", new JSONObject().put("topic", json(t, u)));
	}

	/** The intro, category and (when one was uploaded) picture that create and edit send. */
	private static void fill(Topic t, Map<String, String> f) throws JSONException {
		t.content = f.get("content");
		t.classid = f.get("classid");
		if (f.containsKey("imagesInfo")) {
			JSONArray images = new JSONArray(f.get("imagesInfo"));
			if (images.length() > 0) {
				t.img = images.getJSONObject(0).getString("key");
			}
		}
	}

	/** A topic as the app's parsers read it, seen by viewer (may be null). */
	static JSONObject json(Topic t, Accounts.User viewer) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("tid", t.tid).put("type", "1").put("content", t.content).put("classid", t.classid);
		o.put("dateline", when(t.created));
		o.put("deleted", t.deleted ? "1" : "0");
		o.put("author", Posts.author(t.author));
		o.put("my", new JSONObject()
				.put("isFocused", viewer != null && t.focus.contains(viewer.uid) ? "1" : "0")
				.put("isOwned", viewer != null && t.author.equals(viewer.uid) ? "1" : "0"));
		if (t.lat != null && t.lng != null) {
			o.put("location", new JSONObject().put("addr", t.addr == null ? "" : t.addr)
					.put("loc", new JSONObject().put("lat", Double.parseDouble(t.lat)).put("lng", Double.parseDouble(t.lng))));
		}
		o.put("extra", new JSONObject().put("topic", t.title).put("img", t.img)
				.put("follows", followPosts(t).size()).put("focuses", t.focus.size()).put("hotFollows", hot(t).size()));
		return o;
	}

	static String when(long ms) {
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(ms));
	}

	/** Up to a page of topics after the one whose tid is beforeid (from the start when blank). */
	private static JSONArray page(List<Topic> list, String beforeid, Accounts.User viewer) throws JSONException {
		int start = 0;
		if (beforeid != null && !beforeid.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).tid.equals(beforeid)) {
					start = i + 1;
				}
			}
		}
		JSONArray data = new JSONArray();
		for (int i = start; i < list.size() && i < start + PAGE; i++) {
			data.put(json(list.get(i), viewer));
		}
		return data;
	}

	/** A batch of topics by track (the offset of the next batch; "" after the last, so that the
	 * screens' refresh, which sends the last track, starts again from the first). */
	private static JSONObject tracked(List<Topic> list, Map<String, String> f) throws JSONException {
		String track = f.get("track");
		int start = track != null && track.matches("\\d+") ? Integer.parseInt(track) : 0;
		Accounts.User u = server.accounts.user(f);
		JSONArray data = new JSONArray();
		for (int i = start; i < list.size() && i < start + PAGE; i++) {
			data.put(json(list.get(i), u));
		}
		String next = start + PAGE < list.size() ? String.valueOf(start + PAGE) : "";
		return StubServer.ok().put("track", next).put("data", data);
	}

	/** The followers of a topic, the author first, then by order of following. */
	private static JSONObject focusUsers(Map<String, String> f) throws JSONException {
		Topic t = topics.get(f.get("id"));
		if (t == null || t.deleted) {
			return StubServer.refuse(65);
		}
		List<String> uids = new ArrayList<String>();
		uids.add(t.author);
		synchronized (Topics.class) {
			uids.addAll(t.focus);
		}
		int start = uids.indexOf(f.get("beforeid")) + 1;
		JSONArray data = new JSONArray();
		for (int i = start; i < uids.size() && i < start + PAGE; i++) {
			Accounts.User a = server.accounts.byUid.get(uids.get(i));
			data.put(new JSONObject().put("userid", a.uid).put("username", a.nickname).put("usericon", Posts.icon(a.uid))
					.put("about", a.about).put("age", age(a.birth)).put("level", Mine.level(a.uid)).put("hometown", "")
					.put("isBusiness", Mine.profile(a.uid).shop ? "1" : "0"));
		}
		return StubServer.ok().put("data", data);
	}

	/** Years since the birth date's year, or -1 when unknown. */
	private static int age(String birth) {
		if (birth == null || !birth.matches("\\d{4}.*")) {
			return -1;
		}
		return Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birth.substring(0, 4));
	}

	/** Topics for a newcomer to follow: the most followed ones that she neither made nor follows,
	 * a batch at a time; next=1 asks for the batch after the last one. */
	private static JSONObject freshman(Map<String, String> f) throws JSONException {
		Accounts.User u = server.accounts.user(f);
		if (u == null) {
			return StubServer.refuse(17);
		}
		List<Topic> list = new ArrayList<Topic>();
		for (Topic t : newestFirst()) {
			if (!t.author.equals(u.uid) && !t.focus.contains(u.uid)) {
				list.add(t);
			}
		}
		Collections.sort(list, (a, b) -> b.focus.size() - a.focus.size());
		int start = 0;
		synchronized (freshmanOffset) {
			if ("1".equals(f.get("next")) && freshmanOffset.containsKey(u.uid)) {
				start = freshmanOffset.get(u.uid) + FRESHMAN_BATCH;
			}
			freshmanOffset.put(u.uid, start);
		}
		JSONArray data = new JSONArray();
		for (int i = start; i < list.size() && i < start + FRESHMAN_BATCH; i++) {
			Topic t = list.get(i);
			data.put(new JSONObject().put("tid", t.tid).put("title", t.title)
					.put("pic", t.img.isEmpty() ? "" : ServerCfg.CDN + "/" + t.img)
					.put("status", new JSONObject().put("focuses", t.focus.size()).put("follows", followPosts(t).size())));
		}
		return StubServer.ok().put("data", data);
	}
}
