/*
 * Stand-in server: the chat socket that TalkClient speaks (plain TCP on TALK_HOST:TALK_PORT, one JSON
 * object a line, as TalkClient's comment gives it), and the calls of private chat and the messages
 * tab. A logon is checked against the account's current auth; a message is acked to its sender with
 * the sender's msgId and delivered to the addressee, or to each member of a group but the sender;
 * lines for a user who is offline are kept and pushed after her next logon; a second logon of a uid
 * kicks the first connection ("kicked").
 */
package stubserver;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

class Chat {

	/** The uids of a group's members; Groups sets it. */
	static Function<String, Collection<String>> groupMembers = g -> Collections.<String>emptyList();

	private static Chat chat;
	/** Ids of the notices each user deleted. */
	private static final Map<String, Set<String>> deleted = new ConcurrentHashMap<String, Set<String>>();

	private final StubServer server;
	/** Logged-on connections by uid. */
	private final Map<String, Session> online = new ConcurrentHashMap<String, Session>();
	/** Lines kept for users who are offline, by uid. */
	private final Map<String, List<String>> kept = new ConcurrentHashMap<String, List<String>>();
	private long nextMsgId = 1;

	private Chat(StubServer server) {
		this.server = server;
	}

	static void register(StubServer server, Map<String, StubServer.Api> apis) {
		chat = new Chat(server);
		// notices of replies, love and @mentions on my posts (MsgReplyIndexActivity), 20 a page
		apis.put("/v1/my/notice_list.json", f -> {
			Accounts.User u = server.accounts.user(f);
			if (u == null) {
				return StubServer.refuse(17);
			}
			Config.seen(u.uid, "bbs");
			List<JSONObject> all = notices(u);
			int start = 0;
			for (int i = 0; i < all.size(); i++) {
				if (all.get(i).getString("id").equals(f.get("beforeid"))) {
					start = i + 1;
				}
			}
			return StubServer.ok().put("data", new JSONArray(all.subList(start, Math.min(start + 20, all.size()))));
		});
		apis.put("/mobi/v3/my/notice_del.json", f -> {
			Accounts.User u = server.accounts.user(f);
			if (u == null) {
				return StubServer.refuse(17);
			}
			deleted.computeIfAbsent(u.uid, k -> ConcurrentHashMap.newKeySet()).add(f.get("id"));
			return StubServer.ok();
		});
		// the names and icons of chat partners (UserModel)
		apis.put("/mobi/v6/user/info_batch_get.json", f -> {
			JSONArray data = new JSONArray();
			for (String uid : f.get("uids").split(",")) {
				Accounts.User u = server.accounts.byUid.get(uid);
				if (u != null) {
					data.put(new JSONObject().put("id", u.uid).put("nickname", u.nickname).put("icon", Social.icon(u))
							.put("isSeller", Mine.profile(u.uid).shop ? 1 : 0));
				}
			}
			return StubServer.ok().put("data", data);
		});
		try {
			ServerSocket socket = new ServerSocket();
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(InetAddress.getByName(ServerCfg.TALK_HOST), ServerCfg.TALK_PORT), 50);
			Thread accept = new Thread(() -> chat.accept(socket), "chat-accept");
			accept.setDaemon(true);
			accept.start();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The notices of replies, love and @mentions for u that she has not deleted, the latest first. */
	private static List<JSONObject> notices(Accounts.User u) throws JSONException {
		List<Map.Entry<Long, JSONObject>> found = new ArrayList<Map.Entry<Long, JSONObject>>();
		synchronized (Posts.class) {
			for (Posts.Post p : new ArrayList<Posts.Post>(Posts.posts.values())) {
				if (p.uid.equals(u.uid) && !p.lovers.isEmpty()) {
					JSONArray froms = new JSONArray();
					for (String lover : p.lovers) {
						froms.put(user(lover).nickname);
					}
					found.add(notice(u, "2-" + p.tid, p.created, p, 2, p.lovers.get(0), false));
					found.get(found.size() - 1).getValue().put("count", String.valueOf(p.lovers.size())).put("froms", froms);
				}
				if (p.at.contains(u.uid) && !p.uid.equals(u.uid)) {
					found.add(notice(u, "3-" + p.tid, p.created, p, 3, p.uid, p.anonymous));
					found.get(found.size() - 1).getValue().put("content", atContent(u, p, p.content, p.deleted, p.at));
				}
				for (Posts.Reply r : p.replies) {
					if (r.deleted || r.uid.equals(u.uid)) {
						continue;
					}
					if (r.at.contains(u.uid)) {
						found.add(notice(u, "3-" + r.pid, r.created, p, 3, r.uid, r.anonymous));
						found.get(found.size() - 1).getValue().put("pid", r.pid).put("content", atContent(u, p, r.content, r.deleted, r.at));
					}
					boolean toMyReply = r.quote != null && r.quote.uid.equals(u.uid);
					if (toMyReply || p.uid.equals(u.uid)) {
						found.add(notice(u, "1-" + r.pid, r.created, p, 1, r.uid, r.anonymous));
						JSONObject o = found.get(found.size() - 1).getValue().put("pid", r.pid).put("content", r.content);
						if (r.quote != null) {
							JSONObject quoted = new JSONObject().put("content", r.quote.content).put("deleted", r.quote.deleted);
							if (toMyReply) {
								o.put("reply", quoted);
							} else {
								o.put("replyOther", r.quote.anonymous ? quoted : quoted.put("at", user(r.quote.uid).nickname));
							}
						}
					}
				}
			}
		}
		Set<String> gone = deleted.computeIfAbsent(u.uid, k -> ConcurrentHashMap.newKeySet());
		found.sort((a, b) -> Long.compare(b.getKey(), a.getKey()));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map.Entry<Long, JSONObject> n : found) {
			if (!gone.contains(n.getValue().getString("id"))) {
				list.add(n.getValue());
			}
		}
		return list;
	}

	/** A notice for u's list, with its time: id, the post, its kind and who did it (none when anonymous). */
	private static Map.Entry<Long, JSONObject> notice(Accounts.User u, String id, long time, Posts.Post p, int type,
			String from, boolean anonymous) throws JSONException {
		JSONObject o = new JSONObject().put("id", id).put("dateline", Topics.when(time)).put("tid", p.tid)
				.put("subject", p.content).put("type", type)
				.put("thread", new JSONObject().put("type", p.topic.isEmpty() ? 0 : 2).put("deleted", p.deleted));
		if (!anonymous) {
			o.put("fromuser", Posts.author(from).put("remark", Social.remark(u, from)));
		}
		return new AbstractMap.SimpleEntry<Long, JSONObject>(time, o);
	}

	private static JSONObject atContent(Accounts.User u, Posts.Post p, String detail, boolean deleted, List<String> at)
			throws JSONException {
		JSONArray names = new JSONArray();
		for (String uid : at) {
			names.put(new JSONObject().put("id", uid).put("name", user(uid).nickname).put("remark", Social.remark(u, uid)));
		}
		return new JSONObject().put("detail", detail).put("delete", deleted).put("type", p.topic.isEmpty() ? 0 : 2)
				.put("at", names);
	}

	private static Accounts.User user(String uid) {
		return chat.server.accounts.byUid.get(uid);
	}

	/** Delivers a message of group groupId to each of uids (online now, or at their next logon). */
	static void toGroup(Collection<String> uids, String groupId, String fromUid, int msgType, String msg) {
		for (String uid : uids) {
			chat.deliver(uid, "group_msg", chat.newId(), fromUid, groupId, msgType, msg);
		}
	}

	private synchronized String newId() {
		return String.valueOf(nextMsgId++);
	}

	private void accept(ServerSocket socket) {
		while (true) {
			try {
				Session s = new Session(socket.accept());
				s.start();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}
	}

	/** Sends a message line to uid if she is online, else keeps it for her logon. */
	private void deliver(String uid, String type, String msgId, String fromUid, String toUid, int msgType, String msg) {
		String line;
		try {
			line = new JSONObject().put("type", type).put("msgId", msgId).put("fromUid", fromUid).put("toUid", toUid)
					.put("msgType", msgType).put("msg", msg).put("timestamp", System.currentTimeMillis()).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		synchronized (this) {
			Session s = online.get(uid);
			if (s != null) {
				s.write(line);
			} else {
				kept.computeIfAbsent(uid, k -> new ArrayList<String>()).add(line);
			}
		}
	}

	/** One client connection. */
	private class Session extends Thread {
		private final Socket socket;
		private OutputStream out;
		private String uid;

		Session(Socket socket) {
			super("chat-session");
			setDaemon(true);
			this.socket = socket;
		}

		@Override
		public void run() {
			try {
				out = socket.getOutputStream();
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				String line;
				while ((line = in.readLine()) != null) {
					if (line.trim().length() > 0 && !handle(new JSONObject(line))) {
						break;
					}
				}
			} catch (IOException | JSONException e) {
				// the connection ends
			}
			synchronized (Chat.this) {
				if (uid != null && online.get(uid) == this) {
					online.remove(uid);
				}
			}
			close();
		}

		/** Handles one client line; false when the connection is to end. */
		private boolean handle(JSONObject json) throws JSONException {
			String type = json.optString("type");
			if ("logon".equals(type)) {
				Accounts.User u = server.accounts.byUid.get(json.optString("uid"));
				if (u == null || u.auth == null || !u.auth.equals(json.optString("auth"))) {
					write(new JSONObject().put("type", "logon_result").put("ret", 17).toString());
					return false;
				}
				synchronized (Chat.this) {
					uid = u.uid;
					Session old = online.put(uid, this);
					if (old != null) {
						old.write(new JSONObject().put("type", "kicked").toString());
						old.close();
					}
					write(new JSONObject().put("type", "logon_result").put("ret", 0).toString());
					List<String> lines = kept.remove(uid);
					if (lines != null) {
						for (String l : lines) {
							write(l);
						}
					}
				}
			} else if (uid == null) {
				return false;
			} else if ("talk".equals(type) || "group_talk".equals(type)) {
				String msgId = json.getString("msgId");
				String toUid = json.getString("toUid");
				int msgType = json.getInt("msgType");
				String msg = json.getString("msg");
				boolean group = "group_talk".equals(type);
				if (!group && Social.blocks(toUid, uid)) {
					// not taken from a sender whom the addressee blocked: no ack, the sender's app marks it failed
					return true;
				}
				String serverId = newId();
				write(new JSONObject().put("type", group ? "group_talk_ack" : "talk_ack")
						.put("msgId", msgId).put("serverMsgId", serverId).toString());
				if (group) {
					Groups.spoke(toUid, uid, msgType);
					for (String member : groupMembers.apply(toUid)) {
						if (!member.equals(uid)) {
							deliver(member, "group_msg", msgId, uid, toUid, msgType, msg);
						}
					}
				} else {
					deliver(toUid, "msg", msgId, uid, toUid, msgType, msg);
				}
			}
			return true;
		}

		synchronized void write(String line) {
			try {
				out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
