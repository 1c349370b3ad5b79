/*
 * Stand-in server: groups: the build check and build, group info, my groups, hot groups, invites,
 * joins (with a photo or voice introduction, waiting for the owner when the group checks joins),
 * edits and settings, quit, dismiss, members (remove, blacklist), reports, the announcement, the
 * owner's call, and the group notices, which also count in the message centre. Each event is
 * broadcast to the members over the chat socket (msgType 8, as TalkGroupBroadcastData reads it),
 * and the chat socket takes a group's members from here.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Groups {

	/** Groups a user may own, groups a user may be in, members a group may have. */
	static final int MAX_OWN = 2, MAX_IN = 10, MAX_MEMBERS = 50;
	/** Hot groups a page, group notices a page. */
	static final int HOT_PAGE = 6, NOTICE_PAGE = 20;

	static class Group {
		String id, groupNum, masterId, name, icon, voice = "", announcement = "", announcer, addr = "", city = "",
				cityCode = "";
		long voiceLength, created, announced;
		int joinCheck, visual = 1;
		boolean dismissed;
		/** Members in the order they joined (the owner first) -> {messageRemindSwitch, callSwitch, last spoke (s, 0 never)}. */
		final Map<String, long[]> members = new LinkedHashMap<String, long[]>();
		final Set<String> blacklist = new LinkedHashSet<String>();
		/** "uid type" of each report of the group. */
		final Set<String> reports = new LinkedHashSet<String>();
	}

	/** A group notice: 1 invite, 2 invite accepted, 3 joined, 4 join request, 5 request accepted,
	 * 6 quit, 7 removed, 8 dismissed. */
	static class Notice {
		String id, to, from, groupId, image = "", voice = "";
		int type, accepted;
		long voiceLength, ctime;
	}

	private static final String[] LABELS = { "", "邀请你加入群：", "接受了你的邀请，加入了群：", "加入了群：", "申请加入群：",
			"同意你加入群：", "退出了群：", "将你移出了群：", "解散了群：" };

	/**
	 * Groups and notices live only in these static collections for the life of the process, where
	 * a server would keep them in its store.
	 */
	private static final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	private static final List<Notice> notices = new ArrayList<Notice>();
	private static int nextId = 1001, nextNotice = 1;
	private static StubServer server;

	static void register(StubServer s, Map<String, StubServer.Api> apis) {
		server = s;
		Chat.groupMembers = Groups::members;
		apis.put("/mobi/v6/group/validate_group_build.json", f -> {
			Accounts.User u = server.accounts.user(f);
			return u == null ? StubServer.refuse(17) : mayBuild(u.uid, null);
		});
		apis.put("/mobi/v6/group/group_build.json", Groups::build);
		apis.put("/mobi/v6/group/group_info.json", Groups::info);
		apis.put("/mobi/v6/group/my_group_list.json", f -> myGroups(f, false));
		apis.put("/mobi/v6/group/my_group_info_sync.json", f -> myGroups(f, true));
		apis.put("/mobi/v6/group/hot.json", Groups::hot);
		apis.put("/mobi/v6/group/invite.json", Groups::invite);
		apis.put("/mobi/v6/group/group_join.json", Groups::join);
		apis.put("/mobi/v6/group/group_edit.json", Groups::edit);
		apis.put("/mobi/v6/group/group_quit.json", Groups::quit);
		apis.put("/mobi/v6/group/group_dismiss.json", Groups::dismiss);
		apis.put("/mobi/v6/group/my_group_setting_edit.json", Groups::setting);
		apis.put("/mobi/v6/group/report_group.json", Groups::report);
		apis.put("/mobi/v6/group/group_member_list.json", Groups::memberList);
		apis.put("/mobi/v6/group/group_member_remove.json", f -> remove(f, false));
		apis.put("/mobi/v6/group/group_blacklist_add.json", f -> remove(f, true));
		apis.put("/mobi/v6/group/announcement_detail.json", Groups::announcement);
		apis.put("/mobi/v6/group/announcement_publish.json", Groups::publish);
		apis.put("/mobi/v6/group/call.json", Groups::call);
		apis.put("/mobi/v6/group/my_notice_list.json", Groups::noticeList);
		apis.put("/mobi/v6/group/my_notice_del.json", Groups::noticeDel);
		apis.put("/mobi/v6/group/my_notice_clean.json", Groups::noticeClean);
		apis.put("/mobi/v6/group/invite_accept.json", f -> accept(f, 1));
		apis.put("/mobi/v6/group/join_request_accept.json", f -> accept(f, 4));
	}

	/** The members of a live group (none for an unknown or dismissed one). */
	static synchronized Collection<String> members(String groupId) {
		Group g = groups.get(groupId);
		return g == null || g.dismissed ? new ArrayList<String>() : new ArrayList<String>(g.members.keySet());
	}

	/** A member sent a chat message (not a broadcast) to the group over the chat socket. */
	static synchronized void spoke(String groupId, String uid, int msgType) {
		Group g = groups.get(groupId);
		if (g != null && msgType != 8 && g.members.containsKey(uid)) {
			g.members.get(uid)[2] = now();
		}
	}

	private static JSONObject refuse(int ret, String msg) throws JSONException {
		return StubServer.refuse(ret).put("msg", msg);
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** 0 (ok) when uid may build a group: 130 she owns too many, 131 she is in too many, 132 the name is taken. */
	private static synchronized JSONObject mayBuild(String uid, String name) throws JSONException {
		int own = 0, in = 0;
		for (Group g : groups.values()) {
			if (!g.dismissed && g.members.containsKey(uid)) {
				in++;
				own += g.masterId.equals(uid) ? 1 : 0;
			}
			if (!g.dismissed && g.name.equals(name)) {
				return refuse(132, "已经有叫“" + name + "”的闺蜜群了，去热聊群看看吧");
			}
		}
		if (own >= MAX_OWN) {
			return refuse(130, "每人最多只能创建" + MAX_OWN + "个闺蜜群哦");
		}
		if (in >= MAX_IN) {
			return refuse(131, "每人最多只能加入" + MAX_IN + "个闺蜜群哦");
		}
		return StubServer.ok();
	}

	private static synchronized JSONObject build(Map<String, String> f) throws JSONException {
		Accounts.User u = server.accounts.user(f);
		if (u == null) {
			return StubServer.refuse(17);
		}
		String name = f.get("name") == null ? "" : f.get("name").trim();
		if (name.length() < 2 || name.length() > 10) {
			return refuse(2, "群名称为2到10个字");
		}
		JSONObject check = mayBuild(u.uid, name);
		if (check.getInt("ret") != 0) {
			return check;
		}
		Group g = new Group();
		g.id = "g" + nextId;
		g.groupNum = String.valueOf(800000 + nextId++);
		g.masterId = u.uid;
		g.name = name;
		g.icon = f.get("icon");
		g.joinCheck = "1".equals(f.get("joinCheck")) ? 1 : 0;
		g.created = now();
		if (f.get("addr") != null) {
			g.addr = f.get("addr");
			g.city = f.get("city") == null ? "" : f.get("city");
			g.cityCode = Posts.cityCode(g.city);
		}
		g.members.put(u.uid, new long[] { 1, 1, 0 });
		groups.put(g.id, g);
		JSONObject data = new JSONObject().put("id", g.id).put("groupNum", g.groupNum).put("masterId", g.masterId)
				.put("name", g.name).put("icon", g.icon).put("voice", g.voice).put("voiceLength", g.voiceLength)
				.put("announcement", g.announcement);
		if (!g.addr.isEmpty()) {
			data.put("location", location(g));
		}
		return StubServer.ok().put("data", data);
	}

	private static JSONObject location(Group g) throws JSONException {
		return new JSONObject().put("addr", g.addr).put("cityCode", g.cityCode);
	}

	private static JSONObject person(String uid) throws JSONException {
		Accounts.User u = server.accounts.byUid.get(uid);
		return new JSONObject().put("id", uid).put("icon", Social.icon(u)).put("name", u.nickname);
	}

	private static synchronized JSONObject info(Map<String, String> f) throws JSONException {
		Accounts.User u = server.accounts.user(f);
		Group g = groups.get(f.get("groupId"));
		if (u == null || g == null) {
			return StubServer.refuse(u == null ? 17 : 135);
		}
		int role = g.masterId.equals(u.uid) ? 1 : g.members.containsKey(u.uid) ? 2 : 0;
		if (g.dismissed) {
			return StubServer.ok().put("data", new JSONObject().put("groupStatus", 1).put("msg", "该群已被群主解散").put("role", role));
		}
		JSONObject group = new JSONObject().put("id", g.id).put("groupNum", g.groupNum).put("masterId", g.masterId)
				.put("name", g.name).put("icon", g.icon).put("voice", g.voice).put("voiceLength", g.voiceLength)
				.put("memberNum", g.members.size()).put("joinCheck", g.joinCheck).put("visual", g.visual)
				.put("isFull", g.members.size() >= MAX_MEMBERS ? 1 : 0).put("announcement", g.announcement)
				.put("my", new JSONObject().put("isIn", role > 0 ? 1 : 0).put("isOwned", role == 1 ? 1 : 0));
		if (!g.addr.isEmpty()) {
			group.put("location", location(g));
		}
		JSONArray list = new JSONArray();
		for (String m : g.members.keySet()) {
			list.put(person(m));
		}
		return StubServer.ok().put("data", new JSONObject().put("groupStatus", 0).put("group", group)
				.put("groupMaster", person(g.masterId)).put("groupMemberList", list));
	}

	/** The groups the caller is in (sync: only icon and punish status). */
	private static synchronized JSONObject myGroups(Map<String, String> f, boolean sync) throws JSONException {
		Accounts.User u = server.accounts.user(f);
		if (u == null) {
			return StubServer.refuse(17);
		}
		JSONArray data = new JSONArray();
		for (Group g : groups.values()) {
			if (g.dismissed || !g.members.containsKey(u.uid)) {
				continue;
			}
			JSONObject o = new JSONObject().put("id", g.id).put("icon", g.icon).put("punishStatus", 0);
			if (!sync) {
				long[] s = g.members.get(u.uid);
				o.put("name", g.name).put("memberNum", g.members.size()).put("masterId", g.masterId)
						.put("joinCheck", g.joinCheck).put("visual", g.visual)
						.put("setting", new JSONObject().put("messageRemindSwitch", s[0]).put("callSwitch", s[1]));
			}
			data.put(o);
		}
		return StubServer.ok().put("data", data);
	}

	/** Visible groups, the biggest first, a page at a time; track is where the next page starts,
	 * and after the last page the list starts over. */
	private static synchronized JSONObject hot(Map<String, String> f) throws JSONException {
		List<Group> shown = new ArrayList<Group>();
		for (Group g : groups.values()) {
			if (!g.dismissed && g.visual == 1) {
				shown.add(g);
			}
		}
		shown.sort((a, b) -> b.members.size() - a.members.size());
		int start = 0;
		try {
			start = Integer.parseInt(f.get("track"));
		} catch (NumberFormatException e) {
			// the first page
		}
		if (start >= shown.size()) {
			start = 0;
		}
		JSONArray data = new JSONArray();
		for (Group g : shown.subList(start, Math.min(start + HOT_PAGE, shown.size()))) {
			data.put(new JSONObject().put("id", g.id).put("name", g.name).put("icon", g.icon)
					.put("memberNum", g.members.size()).put("temperature", Math.min(5, 1 + g.members.size() / 10)));
		}
		return StubServer.ok().put("track", String.valueOf(start + HOT_PAGE)).put("data", data);
	}

	/** The caller's group by groupId, or the refusal: 17 not logged in, 147 dismissed, 134 not a
	 * member, 146 not the owner (when owner). */
	private static Object[] mine(Map<String, String> f, boolean owner) throws JSONException {
		Accounts.User u = server.accounts.user(f);
		Group g = groups.get(f.get("groupId"));
		if (u == null) {
			return new Object[] { StubServer.refuse(17) };
		}
		if (g == null || g.dismissed) {
			return new Object[] { refuse(147, "该群已经解散") };
		}
		if (!g.members.containsKey(u.uid)) {
			return new Object[] { refuse(134, "你还没有加入该群") };
		}
		if (owner && !g.masterId.equals(u.uid)) {
			return new Object[] { refuse(146, "没有权限") };
		}
		return new Object[] { null, u, g };
	}

	private static synchronized JSONObject invite(Map<String, String> f) throws JSONException {
		Object[] m = mine(f, true);
		if (m[0] != null) {
			return (JSONObject) m[0];
		}
		Accounts.User u = (Accounts.User) m[1];
		Group g = (Group) m[2];
		for (String uid : f.get("uid").split(",")) {
			if (Social.areFriends(u.uid, uid) && !g.members.containsKey(uid)) {
				notice(1, uid, u.uid, g);
			}
		}
		return StubServer.ok();
	}

	private static synchronized JSONObject join(Map<String, String> f) throws JSONException {
		Accounts.User u = server.accounts.user(f);
		Group g = groups.get(f.get("groupId"));
		if (u == null) {
			return StubServer.refuse(17);
		}
		if (g == null || g.dismissed) {
			return refuse(147, "该群已经解散");
		}
		if (g.members.containsKey(u.uid)) {
			return refuse(133, "你已经是该群成员了");
		}
		if (g.blacklist.contains(u.uid)) {
			return refuse(140, "你已被群主拉黑，无法加入该群");
		}
		if (g.members.size() >= MAX_MEMBERS) {
			return refuse(136, "该群成员已满");
		}
		if (g.joinCheck == 1) {
			Notice n = notice(4, g.masterId, u.uid, g);
			n.image = f.get("image") == null ? "" : f.get("image");
			n.voice = f.get("voice") == null ? "" : f.get("voice");
			n.voiceLength = f.get("voiceLength") == null ? 0 : Long.parseLong(f.get("voiceLength"));
			return StubServer.ok().put("data", new JSONObject().put("joinCheck", 1));
		}
		admit(g, u.uid, 3);
		notice(3, g.masterId, u.uid, g);
		return StubServer.ok().put("data", new JSONObject().put("joinCheck", 0));
	}

	/** uid becomes a member; every member hears of it (3 joined, 8 joined by invitation). */
	private static void admit(Group g, String uid, int type) throws JSONException {
		g.members.put(uid, new long[] { 1, 1, 0 });
		String text = server.accounts.byUid.get(uid).nickname + (type == 8 ? "接受邀请加入了本群" : "加入了本群");
		broadcast(g, g.members.keySet(), uid, new JSONObject().put("type", type).put("text", text).put("userid", uid));
	}

	private static void broadcast(Group g, Collection<String> to, String from, JSONObject data) {
		Chat.toGroup(new ArrayList<String>(to), g.id, from, 8, data.toString());
	}

	/** The members but one. */
	private static List<String> others(Group g, String uid) {
		List<String> to = new ArrayList<String>(g.members.keySet());
		to.remove(uid);
		return to;
	}

	private static synchronized JSONObject edit(Map<String, String> f) throws JSONException {
		Object[] m = mine(f, true);
		if (m[0] != null) {
			return (JSONObject) m[0];
		}
		Group g = (Group) m[2];
		if (f.containsKey("name")) {
			String name = f.get("name").trim();
			if (name.length() < 2 || name.length() > 10) {
				return refuse(2, "群名称为2到10个字");
			}
			g.name = name;
		}
		if (f.containsKey("icon")) {
			g.icon = f.get("icon");
		}
		if (f.containsKey("voice")) {
			g.voice = f.get("voice");
			g.voiceLength = Long.parseLong(f.get("voiceLength"));
		}
		if (f.containsKey("joinCheck")) {
			g.joinCheck = Integer.parseInt(f.get("joinCheck"));
		}
		if (f.containsKey("visual")) {
			g.visual = Integer.parseInt(f.get("visual"));
		}
		if (f.containsKey("addr")) {
			g.addr = f.get("addr");
			g.city = f.get("city") == null ? "" : f.get("city");
			g.cityCode = f.get("cityCode") == null ? "" : f.get("cityCode");
		}
		return StubServer.ok();
	}

	private static synchronized JSONObject quit(Map<String, String> f) throws JSONException {
		Object[] m = mine(f, false);
		if (m[0] != null) {
			return (JSONObject) m[0];
		}
		Accounts.User u = (Accounts.User) m[1];
		Group g = (Group) m[2];
		if (g.masterId.equals(u.uid)) {
			return refuse(146, "群主不能退出，可以解散该群");
		}
		g.members.remove(u.uid);
		broadcast(g, g.members.keySet(), u.uid,
				new JSONObject().put("type", 1).put("text", u.nickname + "退出了本群").put("userid", u.uid));
		notice(6, g.masterId, u.uid, g);
		return StubServer.ok();
	}

	private static synchronized JSONObject dismiss(Map<String, String> f) throws JSONException {
		Object[] m = mine(f, true);
		if (m[0] != null) {
			return (JSONObject) m[0];
		}
		Accounts.User u = (Accounts.User) m[1];
		Group g = (Group) m[2];
		g.dismissed = true;
		broadcast(g, others(g, u.uid), u.uid, new JSONObject().put("type", 7).put("text", "群主解散了本群"));
		for (String member : others(g, u.uid)) {
			notice(8, member, u.uid, g);
		}
		return StubServer.ok();
	}

	private static synchronized JSONObject setting(Map<String, String> f) throws JSONException {
		Object[] m = mine(f, false);
		if (m[0] != null) {
			return (JSONObject) m[0];
		}
		long[] s = ((Group) m[2]).members.get(((Accounts.User) m[1]).uid);
		if (f.containsKey("messageRemindSwitch")) {
			s[0] = Long.parseLong(f.get("messageRemindSwitch"));
		}
		if (f.containsKey("callSwitch")) {
			s[1] = Long.parseLong(f.get("callSwitch"));
		}
		return StubServer.ok();
	}

	private static synchronized JSONObject report(Map<String, String> f) throws JSONException {
		Object[] m = mine(f, false);
		if (m[0] != null) {
			return (JSONObject) m[0];
		}
		Group g = (Group) m[2];
		String uid = ((Accounts.User) m[1]).uid;
		for (String r : g.reports) {
			if (r.startsWith(uid + " ")) {
				return refuse(38, "你已经举报过该群了");
			}
		}
		g.reports.add(uid + " " + f.get("type"));
		return StubServer.ok();
	}

	private static synchronized JSONObject memberList(Map<String, String> f) throws JSONException {
		Object[] m = mine(f, false);
		if (m[0] != null) {
			return (JSONObject) m[0];
		}
		Group g = (Group) m[2];
		JSONArray common = new JSONArray();
		for (Map.Entry<String, long[]> e : g.members.entrySet()) {
			if (!e.getKey().equals(g.masterId)) {
				common.put(member(e.getKey(), e.getValue()[2]));
			}
		}
		return StubServer.ok().put("data", new JSONObject().put("master", member(g.masterId, g.members.get(g.masterId)[2]))
				.put("commonList", common));
	}

	/** A member as the member list shows her; lastActiveTime is when she last spoke in the group (s, 0 never). */
	private static JSONObject member(String uid, long spoke) throws JSONException {
		Accounts.User u = server.accounts.byUid.get(uid);
		Map<String, String> loc = Mine.locationVisible(uid) ? Config.location(uid) : null;
		return person(uid).put("age", Math.max(0, Mine.age(u.birth))).put("about", u.about)
				.put("addr", loc == null || loc.get("addr") == null ? "" : loc.get("addr")).put("lastActiveTime", spoke);
	}

	/** The owner removes a member (blacklist: and keeps her out, reported when report=1). */
	private static synchronized JSONObject remove(Map<String, String> f, boolean blacklist) throws JSONException {
		Object[] m = mine(f, true);
		if (m[0] != null) {
			return (JSONObject) m[0];
		}
		Accounts.User u = (Accounts.User) m[1];
		Group g = (Group) m[2];
		String uid = f.get("uid");
		if (uid == null || uid.equals(u.uid) || !server.accounts.byUid.containsKey(uid)) {
			return refuse(2, "操作失败");
		}
		if (blacklist) {
			if (!g.blacklist.add(uid)) {
				return refuse(140, "已经在黑名单中");
			}
			if ("1".equals(f.get("report"))) {
				g.reports.add(u.uid + " " + uid + " " + f.get("reportType"));
			}
		}
		if (!g.members.containsKey(uid)) {
			return blacklist ? StubServer.ok() : refuse(134, "该用户已不在群中");
		}
		broadcast(g, g.members.keySet(), u.uid, new JSONObject().put("type", 2)
				.put("text", server.accounts.byUid.get(uid).nickname + "被群主移出了本群").put("userid", uid));
		g.members.remove(uid);
		notice(7, uid, u.uid, g);
		return StubServer.ok();
	}

	private static synchronized JSONObject announcement(Map<String, String> f) throws JSONException {
		Object[] m = mine(f, false);
		if (m[0] != null) {
			return (JSONObject) m[0];
		}
		Group g = (Group) m[2];
		return StubServer.ok().put("data", new JSONObject().put("content", g.announcement)
				.put("ctime", g.announcer == null ? g.created : g.announced)
				.put("author", person(g.announcer == null ? g.masterId : g.announcer)));
	}

	private static synchronized JSONObject publish(Map<String, String> f) throws JSONException {
		Object[] m = mine(f, true);
		if (m[0] != null) {
			return (JSONObject) m[0];
		}
		Accounts.User u = (Accounts.User) m[1];
		Group g = (Group) m[2];
		String content = f.get("content") == null ? "" : f.get("content").trim();
		if (content.length() < 5 || content.length() > 1024) {
			return refuse(2, "群公告为5到1024个字");
		}
		g.announcement = content;
		g.announcer = u.uid;
		g.announced = now();
		broadcast(g, others(g, u.uid), u.uid, new JSONObject().put("type", 4).put("text", "群主更新了群公告")
				.put("announcement", content));
		return StubServer.ok();
	}

	/** The owner calls the members who take calls. */
	private static synchronized JSONObject call(Map<String, String> f) throws JSONException {
		Object[] m = mine(f, true);
		if (m[0] != null) {
			return (JSONObject) m[0];
		}
		Accounts.User u = (Accounts.User) m[1];
		Group g = (Group) m[2];
		List<String> to = new ArrayList<String>();
		for (Map.Entry<String, long[]> e : g.members.entrySet()) {
			if (!e.getKey().equals(u.uid) && e.getValue()[1] == 1) {
				to.add(e.getKey());
			}
		}
		broadcast(g, to, u.uid, new JSONObject().put("type", 5).put("text", "群主" + u.nickname + "呼唤大家上线聊天啦~"));
		return StubServer.ok();
	}

	/** A notice for to about group g from from, counted in to's message centre. */
	private static Notice notice(int type, String to, String from, Group g) throws JSONException {
		Notice n = new Notice();
		n.id = String.valueOf(nextNotice++);
		n.type = type;
		n.to = to;
		n.from = from;
		n.groupId = g.id;
		n.ctime = now();
		notices.add(n);
		Config.notice(to, "group", new JSONObject().put("content",
				server.accounts.byUid.get(from).nickname + LABELS[type] + g.name).put("dateline", n.ctime));
		return n;
	}

	private static synchronized JSONObject noticeList(Map<String, String> f) throws JSONException {
		Accounts.User u = server.accounts.user(f);
		if (u == null) {
			return StubServer.refuse(17);
		}
		Config.seen(u.uid, "group");
		List<Notice> mine = new ArrayList<Notice>();
		for (int i = notices.size() - 1; i >= 0; i--) {
			if (notices.get(i).to.equals(u.uid)) {
				mine.add(notices.get(i));
			}
		}
		int start = 0;
		for (int i = 0; i < mine.size(); i++) {
			if (mine.get(i).id.equals(f.get("beforeid"))) {
				start = i + 1;
			}
		}
		JSONArray data = new JSONArray();
		for (Notice n : mine.subList(start, Math.min(start + NOTICE_PAGE, mine.size()))) {
			Group g = groups.get(n.groupId);
			data.put(new JSONObject().put("type", n.type).put("id", n.id).put("ctime", n.ctime).put("fromUser", person(n.from))
					.put("groupInfo", new JSONObject().put("id", g.id).put("name", g.name))
					.put("extra", new JSONObject().put("accepted", n.accepted).put("image", n.image).put("voice", n.voice)
							.put("voiceLength", n.voiceLength)));
		}
		return StubServer.ok().put("data", data);
	}

	private static Notice notice(Accounts.User u, String id) {
		for (Notice n : notices) {
			if (n.id.equals(id) && n.to.equals(u.uid)) {
				return n;
			}
		}
		return null;
	}

	private static synchronized JSONObject noticeDel(Map<String, String> f) throws JSONException {
		Accounts.User u = server.accounts.user(f);
		if (u == null) {
			return StubServer.refuse(17);
		}
		notices.remove(notice(u, f.get("id")));
		return StubServer.ok();
	}

	private static synchronized JSONObject noticeClean(Map<String, String> f) throws JSONException {
		Accounts.User u = server.accounts.user(f);
		if (u == null) {
			return StubServer.refuse(17);
		}
		notices.removeIf(n -> n.to.equals(u.uid));
		return StubServer.ok();
	}

	/** Accepts an invitation (type 1: the caller joins) or a join request (type 4: the applicant joins). */
	private static synchronized JSONObject accept(Map<String, String> f, int type) throws JSONException {
		Accounts.User u = server.accounts.user(f);
		if (u == null) {
			return StubServer.refuse(17);
		}
		Notice n = notice(u, f.get("id"));
		if (n == null || n.type != type) {
			return refuse(2, "该通知已不存在");
		}
		if (n.accepted == 1) {
			return type == 1 ? refuse(143, "你已经接受过该邀请了") : refuse(144, "你已经同意过该申请了");
		}
		Group g = groups.get(n.groupId);
		if (g.dismissed) {
			return refuse(147, "该群已经解散");
		}
		String joiner = type == 1 ? u.uid : n.from;
		if (g.members.containsKey(joiner)) {
			n.accepted = 1;
			return type == 1 ? refuse(143, "你已经是该群成员了") : refuse(144, "她已经是该群成员了");
		}
		if (g.members.size() >= MAX_MEMBERS) {
			return refuse(136, "该群成员已满");
		}
		n.accepted = 1;
		if (type == 1) {
			admit(g, joiner, 8);
			notice(2, n.from, joiner, g);
		} else {
			admit(g, joiner, 3);
			notice(5, joiner, u.uid, g);
		}
		return StubServer.ok();
	}

	/** What the server keeps of the group with this name (for tests): id, groupNum, masterId, icon,
	 * voice, voiceLength, joinCheck, visual, addr, city, cityCode, announcement, dismissed,
	 * members (uid -> [messageRemindSwitch, callSwitch]), blacklist, reports; or null. */
	public static synchronized JSONObject stored(String name) throws JSONException {
		for (Group g : groups.values()) {
			if (g.name.equals(name)) {
				JSONObject members = new JSONObject();
				for (Map.Entry<String, long[]> e : g.members.entrySet()) {
					members.put(e.getKey(), new JSONArray().put(e.getValue()[0]).put(e.getValue()[1]));
				}
				return new JSONObject().put("id", g.id).put("groupNum", g.groupNum).put("masterId", g.masterId)
						.put("icon", g.icon).put("voice", g.voice).put("voiceLength", g.voiceLength)
						.put("joinCheck", g.joinCheck).put("visual", g.visual).put("addr", g.addr).put("city", g.city)
						.put("cityCode", g.cityCode).put("announcement", g.announcement).put("dismissed", g.dismissed)
						.put("members", members).put("blacklist", new JSONArray(g.blacklist))
						.put("reports", new JSONArray(g.reports));
			}
		}
		return null;
	}
}
