/*
 * Stand-in server: the Mine tab: profile, sign-in and medals, profile edits and the one-time ID, shop
 * registration, my collection, push and privacy switches, feedback. A test reads the feedback as
 * the operator does, with the public static feedbacks().
 */
package stubserver;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Mine {

	/** Sign-in medals: days needed and score given, tier 1 to 10. */
	static final int[] SIGN_NEED = {1, 3, 7, 15, 30, 60, 100, 150, 200, 365};
	static final int[] SIGN_REWARD = {5, 10, 20, 30, 50, 80, 100, 150, 200, 300};
	/** Love medals: hearts (sent plus received) needed and score given, tier 1 to 10. */
	static final int[] LOVE_NEED = {1, 10, 30, 60, 100, 200, 300, 500, 800, 1000};
	static final int[] LOVE_REWARD = {5, 10, 20, 30, 50, 80, 100, 150, 200, 300};
	/** Hearts a user may send and receive a day. */
	static final int LOVE_SENT_LIMIT = 20, LOVE_RECVED_LIMIT = 100;
	/** Score needed for user levels 2 to 10. */
	private static final int[] LEVEL_COIN = {50, 200, 500, 1000, 2000, 5000, 10000, 20000, 50000};

	/** What this area keeps of a user. */
	static class Profile {
		String guimiId = "";
		int coin;
		int signCount;
		String signDay = "";
		final Set<Integer> signClaimed = new HashSet<Integer>();
		final Set<Integer> loveClaimed = new HashSet<Integer>();
		int lovesSent, lovesReceived;
		boolean shop;
		String businessman = "", phone = "", qq = "", productDesc = "";
		String pushBbs = "1", pushPeriod = "1";
		int locAvai = 1, denialOfFriendRequest = 0;
	}

	private static final Map<String, Profile> profiles = new ConcurrentHashMap<String, Profile>();
	/** Feedback as sent: the form of each. */
	private static final List<Map<String, String>> feedbacks = new ArrayList<Map<String, String>>();

	static synchronized Profile profile(String uid) {
		Profile p = profiles.get(uid);
		if (p == null) {
			p = new Profile();
			profiles.put(uid, p);
		}
		return p;
	}

	/** The feedback received, oldest first (email, content, client, phone_mod, sys_ver, screen). */
	public static List<Map<String, String>> feedbacks() {
		synchronized (feedbacks) {
			return new ArrayList<Map<String, String>>(feedbacks);
		}
	}

	/** Whether a user lets others see her location (privacy setting). */
	static boolean locationVisible(String uid) {
		return profile(uid).locAvai == 1;
	}

	/** Whether a user refuses friend requests (privacy setting). */
	static boolean refusesFriendRequests(String uid) {
		return profile(uid).denialOfFriendRequest == 1;
	}

	/** Adds (or, negative, takes) score. */
	static synchronized void addCoin(String uid, int coin) {
		profile(uid).coin += coin;
	}

	/** Counts one heart sent from one user to another. */
	static synchronized void love(String fromUid, String toUid) {
		profile(fromUid).lovesSent++;
		profile(toUid).lovesReceived++;
	}

	/** A user's level, from her score. */
	static int level(String uid) {
		int coin = profile(uid).coin;
		int level = 1;
		while (level <= LEVEL_COIN.length && coin >= LEVEL_COIN[level - 1]) {
			level++;
		}
		return level;
	}

	static void register(StubServer server, Map<String, StubServer.Api> apis) {
		apis.put("/mobi/v1/entry.json", f -> {
			Accounts.User u = server.accounts.user(f);
			return u == null ? StubServer.refuse(17) : StubServer.ok().put("data", new JSONObject().put("user", entry(u)));
		});
		apis.put("/mobi/v6/achievement/sign.json", f -> {
			Accounts.User u = server.accounts.user(f);
			if (u == null) {
				return StubServer.refuse(17);
			}
			synchronized (Mine.class) {
				Profile p = profile(u.uid);
				if (today().equals(p.signDay)) {
					return StubServer.refuse(120);
				}
				int before = reached(SIGN_NEED, p.signCount);
				p.signCount++;
				p.signDay = today();
				int after = reached(SIGN_NEED, p.signCount);
				return StubServer.ok().put("data", new JSONObject().put("upgrade", after > before ? after : 0));
			}
		});
		apis.put("/mobi/v6/achievement/sign_reward_list_get.json", f -> {
			Accounts.User u = server.accounts.user(f);
			if (u == null) {
				return StubServer.refuse(17);
			}
			Profile p = profile(u.uid);
			return StubServer.ok().put("data", medals(SIGN_NEED, SIGN_REWARD, p.signCount, p.signClaimed)
					.put("signCount", p.signCount));
		});
		apis.put("/mobi/v6/achievement/good_reward_list_get.json", f -> {
			Accounts.User u = server.accounts.user(f);
			if (u == null) {
				return StubServer.refuse(17);
			}
			Profile p = profile(u.uid);
			return StubServer.ok().put("data", medals(LOVE_NEED, LOVE_REWARD, p.lovesSent + p.lovesReceived, p.loveClaimed)
					.put("recvedLimit", LOVE_RECVED_LIMIT).put("sentLimit", LOVE_SENT_LIMIT)
					.put("recvedCount", p.lovesReceived).put("sentCount", p.lovesSent));
		});
		apis.put("/mobi/v6/achievement/sign_reward_recv.json", f -> claim(server, f, SIGN_NEED, SIGN_REWARD, false));
		apis.put("/mobi/v6/achievement/good_reward_recv.json", f -> claim(server, f, LOVE_NEED, LOVE_REWARD, true));
		apis.put("/mobi/v6/achievement/sign_medal_info_get.json", f -> {
			Accounts.User u = server.accounts.byUid.get(String.valueOf(f.get("userId")));
			if (u == null) {
				return StubServer.refuse(48);
			}
			Profile p = profile(u.uid);
			return StubServer.ok().put("data", new JSONObject().put("reachedLevel", reached(SIGN_NEED, p.signCount))
					.put("signCount", p.signCount));
		});
		apis.put("/mobi/v6/achievement/good_medal_info_get.json", f -> {
			Accounts.User u = server.accounts.byUid.get(String.valueOf(f.get("userId")));
			if (u == null) {
				return StubServer.refuse(48);
			}
			Profile p = profile(u.uid);
			return StubServer.ok().put("data", new JSONObject()
					.put("reachedLevel", reached(LOVE_NEED, p.lovesSent + p.lovesReceived))
					.put("recvedCount", p.lovesReceived).put("sentCount", p.lovesSent));
		});
		// Profile edits: nickname, avatar and the shop fields here; the rest as Accounts keeps them.
		final StubServer.Api saveInfo = apis.get("/mobi/v2/user/save_info.json");
		apis.put("/mobi/v2/user/save_info.json", f -> {
			Accounts.User u = server.accounts.user(f);
			if (u == null) {
				return StubServer.refuse(17);
			}
			if (f.containsKey("avatar") && !server.files.containsKey(f.get("avatar"))) {
				return StubServer.refuse(2);
			}
			Profile p = profile(u.uid);
			u.nickname = f.containsKey("nickname") ? f.get("nickname") : u.nickname;
			u.avatar = f.containsKey("avatar") ? f.get("avatar") : u.avatar;
			p.businessman = f.containsKey("businessman") ? f.get("businessman") : p.businessman;
			p.phone = f.containsKey("phone") ? f.get("phone") : p.phone;
			p.qq = f.containsKey("qq") ? f.get("qq") : p.qq;
			p.productDesc = f.containsKey("productDesc") ? f.get("productDesc") : p.productDesc;
			return saveInfo != null ? saveInfo.answer(f) : StubServer.ok();
		});
		apis.put("/mobi/v4/user/set_guimi_id.json", f -> {
			Accounts.User u = server.accounts.user(f);
			if (u == null) {
				return StubServer.refuse(17);
			}
			String id = f.get("guimi_id");
			synchronized (Mine.class) {
				if (!profile(u.uid).guimiId.isEmpty()) {
					return StubServer.refuse(77);
				}
				for (Profile other : profiles.values()) {
					if (other.guimiId.equalsIgnoreCase(id)) {
						return StubServer.refuse(78);
					}
				}
				profile(u.uid).guimiId = id;
			}
			return StubServer.ok();
		});
		apis.put("/mobi/v4/user/business_register.json", f -> {
			Accounts.User u = server.accounts.user(f);
			if (u == null) {
				return StubServer.refuse(17);
			}
			Profile p = profile(u.uid);
			if (p.shop) {
				return StubServer.refuse(72);
			}
			p.shop = true;
			p.businessman = f.get("businessman");
			p.phone = f.get("phone");
			p.qq = f.get("qq");
			p.productDesc = f.get("productDesc");
			return StubServer.ok();
		});
		apis.put("/mobi/v2/android/push_switch_get.json", f -> {
			Accounts.User u = server.accounts.user(f);
			if (u == null) {
				return StubServer.refuse(17);
			}
			Profile p = profile(u.uid);
			return StubServer.ok().put("data", new JSONObject().put("bbs", p.pushBbs).put("period", p.pushPeriod));
		});
		apis.put("/mobi/v2/android/push_switch_set.json", f -> {
			Accounts.User u = server.accounts.user(f);
			if (u == null) {
				return StubServer.refuse(17);
			}
			Profile p = profile(u.uid);
			p.pushBbs = "1".equals(f.get("bbs")) ? "1" : "0";
			p.pushPeriod = "1".equals(f.get("period")) ? "1" : "0";
			return StubServer.ok();
		});
		apis.put("/mobi/v4/user/get_privacy_setting.json", f -> {
			Accounts.User u = server.accounts.user(f);
			if (u == null) {
				return StubServer.refuse(17);
			}
			Profile p = profile(u.uid);
			return StubServer.ok().put("data", new JSONObject().put("locAvai", p.locAvai)
					.put("denialOfFriendRequest", p.denialOfFriendRequest));
		});
		apis.put("/mobi/v4/user/set_loc_avai.json", f -> {
			Accounts.User u = server.accounts.user(f);
			if (u == null) {
				return StubServer.refuse(17);
			}
			profile(u.uid).locAvai = "1".equals(f.get("avai")) ? 1 : 0;
			return StubServer.ok();
		});
		apis.put("/mobi/v4/user/set_denial_of_friend_request.json", f -> {
			Accounts.User u = server.accounts.user(f);
			if (u == null) {
				return StubServer.refuse(17);
			}
			profile(u.uid).denialOfFriendRequest = "1".equals(f.get("denialOfFriendRequest")) ? 1 : 0;
			return StubServer.ok();
		});
		// My collection: the posts and heart-hole articles kept by Posts, the latest first, then
		// the hairstyle articles kept by Social (which counts no reads of them).
		apis.put("/v1/my/collect_list.json", f -> {
			Accounts.User u = server.accounts.user(f);
			if (u == null) {
				return StubServer.refuse(17);
			}
			List<Object> items;
			synchronized (Posts.class) {
				List<Object> kept = Posts.collections.get(u.uid);
				items = kept == null ? new ArrayList<Object>() : new ArrayList<Object>(kept);
			}
			items.addAll(Social.collectedBy(u.uid));
			String before = f.get("beforeid");
			boolean after = before == null || before.isEmpty();
			JSONArray data = new JSONArray();
			for (Object item : items) {
				JSONObject row;
				String id;
				if (item instanceof Posts.Post) {
					row = Posts.json((Posts.Post) item, u);
					id = ((Posts.Post) item).tid;
				} else if (item instanceof Posts.Article) {
					Posts.Article a = (Posts.Article) item;
					row = new JSONObject().put("itemType", 1).put("id", a.id).put("img", a.img)
							.put("title", a.title).put("read", String.valueOf(a.read));
					id = a.id;
				} else {
					Social.Hairstyle h = (Social.Hairstyle) item;
					row = new JSONObject().put("itemType", 3).put("id", h.id).put("img", h.img)
							.put("title", h.title).put("read", "0");
					id = h.id;
				}
				if (after && data.length() < Posts.PAGE) {
					data.put(row);
				}
				after = after || id.equals(before);
			}
			return StubServer.ok().put("data", data);
		});
		// My speech: my posts, and my replies with the post each answers; the latest first.
		apis.put("/mobi/v5/my/thread_list.json", f -> {
			Accounts.User u = server.accounts.user(f);
			if (u == null) {
				return StubServer.refuse(17);
			}
			JSONArray data = new JSONArray();
			boolean after = f.get("beforeid") == null || f.get("beforeid").isEmpty();
			for (Posts.Post p : Posts.newestFirst()) {
				if (p.uid.equals(u.uid)) {
					if (after && data.length() < Posts.PAGE) {
						data.put(Posts.json(p, u));
					}
					after = after || p.tid.equals(f.get("beforeid"));
				}
			}
			return StubServer.ok().put("data", data);
		});
		apis.put("/mobi/v5/my/post_list.json", f -> {
			Accounts.User u = server.accounts.user(f);
			if (u == null) {
				return StubServer.refuse(17);
			}
			List<Posts.Reply> mine = new ArrayList<Posts.Reply>();
			synchronized (Posts.class) {
				synchronized (Posts.posts) {
					for (Posts.Post p : Posts.posts.values()) {
						for (Posts.Reply r : p.replies) {
							if (r.uid.equals(u.uid) && !r.deleted) {
								mine.add(r);
							}
						}
					}
				}
			}
			mine.sort((a, b) -> Long.compare(Long.parseLong(b.pid), Long.parseLong(a.pid)));
			JSONArray data = new JSONArray();
			boolean after = f.get("beforeid") == null || f.get("beforeid").isEmpty();
			for (Posts.Reply r : mine) {
				if (after && data.length() < Posts.PAGE) {
					data.put(Posts.json(r, u).put("thread", Posts.json(Posts.posts.get(r.tid), u)));
				}
				after = after || r.pid.equals(f.get("beforeid"));
			}
			return StubServer.ok().put("data", data);
		});
		apis.put("/mobi/v1/suggests/feedback.json", f -> {
			if (f.get("content") == null || f.get("content").trim().isEmpty()) {
				return StubServer.refuse(2);
			}
			synchronized (feedbacks) {
				feedbacks.add(f);
			}
			return StubServer.ok();
		});
	}

	/** data.user of entry.json. */
	private static JSONObject entry(Accounts.User u) throws JSONException {
		Profile p = profile(u.uid);
		JSONObject user = new JSONObject();
		user.put("id", u.uid);
		user.put("icon", u.avatar.isEmpty() ? "" : ServerCfg.CDN + "/" + u.avatar);
		user.put("nickname", u.nickname);
		user.put("about", u.about);
		user.put("coin", p.coin);
		user.put("level", level(u.uid));
		user.put("receiveGoodCounts", p.lovesReceived);
		user.put("recvTopicGoodCounts", 0);
		user.put("punishStatus", 0);
		user.put("age", age(u.birth));
		user.put("birth", u.birth);
		user.put("hometown", "");
		user.put("hometownCode", "");
		user.put("isBusiness", p.shop ? "1" : "0");
		user.put("isSeller", p.shop ? "1" : "0");
		if (p.shop) {
			user.put("extra", new JSONObject().put("businessman", p.businessman).put("phone", p.phone)
					.put("qq", p.qq).put("productDesc", p.productDesc));
		}
		if (!p.guimiId.isEmpty()) {
			user.put("guimiId", p.guimiId);
		}
		user.put("totalGoodCount", p.lovesSent + p.lovesReceived);
		user.put("signCount", p.signCount);
		user.put("totalTopicCount", u.focusTopics.size());
		user.put("hasSignedToday", today().equals(p.signDay) ? 1 : 0);
		int love = reached(LOVE_NEED, p.lovesSent + p.lovesReceived);
		if (love > 0) {
			user.put("goodUpgrade", new JSONObject().put("needCnt", LOVE_NEED[love - 1])
					.put("rewardCoin", LOVE_REWARD[love - 1]).put("upgradeLevel", love));
		}
		return user;
	}

	/** The medal list of one kind: reachedLevel, numNeedToUpgrade and list{"1".."10"}. */
	private static JSONObject medals(int[] need, int[] reward, int count, Set<Integer> claimed) throws JSONException {
		int reached = reached(need, count);
		JSONObject list = new JSONObject();
		for (int i = 0; i < need.length; i++) {
			int status = i < reached ? (claimed.contains(i + 1) ? 2 : 1) : 0;
			list.put(String.valueOf(i + 1), new JSONObject().put("needCnt", need[i]).put("rewardCoin", reward[i])
					.put("status", status));
		}
		return new JSONObject().put("reachedLevel", reached)
				.put("numNeedToUpgrade", reached < need.length ? need[reached] - count : 0).put("list", list);
	}

	/** Claims the reward of a reached, unclaimed tier. */
	private static JSONObject claim(StubServer server, Map<String, String> f, int[] need, int[] reward, boolean love)
			throws JSONException {
		Accounts.User u = server.accounts.user(f);
		if (u == null) {
			return StubServer.refuse(17);
		}
		int level;
		try {
			level = Integer.parseInt(f.get("level"));
		} catch (NumberFormatException e) {
			return StubServer.refuse(2);
		}
		synchronized (Mine.class) {
			Profile p = profile(u.uid);
			Set<Integer> claimed = love ? p.loveClaimed : p.signClaimed;
			int reached = reached(need, love ? p.lovesSent + p.lovesReceived : p.signCount);
			if (level < 1 || level > reached || claimed.contains(level)) {
				return StubServer.refuse(2);
			}
			claimed.add(level);
			p.coin += reward[level - 1];
		}
		return StubServer.ok();
	}

	/** How many tiers a count reaches. */
	private static int reached(int[] need, int count) {
		int n = 0;
		while (n < need.length && count >= need[n]) {
			n++;
		}
		return n;
	}

	static int age(String birth) {
		if (birth == null || birth.isEmpty()) {
			return -1;
		}
		try {
			Calendar b = Calendar.getInstance();
			b.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birth));
			Calendar now = Calendar.getInstance();
			int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
			if (now.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR)) {
				age--;
			}
			return age;
		} catch (java.text.ParseException e) {
			return -1;
		}
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
