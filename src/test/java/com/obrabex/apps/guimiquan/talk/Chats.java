package com.obrabex.apps.guimiquan.talk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.talkClient.TalkClient;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** What the chat tests share: the other user's own chat connection, friendship, reaching a chat. */
public class Chats {

	/** The other user's phone: her own connection to the chat server, keeping what reaches her. */
	public static class Peer implements TalkClient.Callback {
		public final String uid, auth;
		/**
		 * The client's callbacks fill these lists while the test polls them, so they are
		 * synchronized and every loop reads a copy.
		 */
		public final List<TalkClient.RecvMsg> got = Collections.synchronizedList(new ArrayList<TalkClient.RecvMsg>());
		public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		public final TalkClient client;

		public Peer(JSONObject user) throws Exception {
			uid = user.getString("userid");
			auth = user.getString("auth");
			client = new TalkClient(RuntimeEnvironment.getApplication(), ServerCfg.TALK_HOST, ServerCfg.TALK_PORT,
					uid, auth, "peer", this);
			client.start();
		}

		/** Sends a private message; returns its id. */
		public String say(String to, int msgType, String msg) {
			// Each message gets a fresh id, so every "ack" event can be told apart.
			String id = UUID.randomUUID().toString();
			client.talk(new TalkClient.TalkMsg(id, uid, to, msgType, msg));
			return id;
		}

		/** Waits up to 10 s until the server has taken n of her messages. */
		public void awaitTaken(int n) throws Exception {
			long end = System.currentTimeMillis() + 10000;
			while (taken() < n && System.currentTimeMillis() < end) {
				// Idling the main looper runs the callbacks posted to it; without this the wait
				// can spin until it times out.
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			if (taken() < n) {
				throw new AssertionError("the server took " + taken() + " of " + n + " messages");
			}
		}

		private int taken() {
			int n = 0;
			// The list is copied first, because iterating a synchronized list is unsafe while
			// callbacks are adding to it.
			for (String e : new ArrayList<String>(events)) {
				// Only private acks count. "group ack " does not start with "ack ", so group sends
				// never raise the count.
				n += e.startsWith("ack ") ? 1 : 0;
			}
			return n;
		}

		/** The n-th message that reached her (from 1), waiting up to 10 s for it. */
		public TalkClient.RecvMsg await(int n) throws Exception {
			long end = System.currentTimeMillis() + 10000;
			while (got.size() < n && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			if (got.size() < n) {
				throw new AssertionError("message " + n + " did not arrive; got " + got.size());
			}
			// n counts from 1.
			return got.get(n - 1);
		}

		public void onLogon() { events.add("logon"); }
		public void onLogout() { events.add("logout"); }
		public void onStopped() { events.add("stopped"); }
		public void onError(int reason) { events.add("error " + reason); }
		public void onTalkSucc(String msgId) { events.add("ack " + msgId); }
		public void onGroupTalkSucc(String msgId) { events.add("group ack " + msgId); }
		public void onRecvMsg(TalkClient.RecvMsg m) { got.add(m); }
		public void onGroupRecvMsg(TalkClient.RecvMsg m) { got.add(m); }
	}

	/** other asks me for friendship and I accept (the friend request screens are covered by FriendRequestsTest). */
	public static void befriend(String myAuth, String myUid, String otherAuth) throws Exception {
		// The request goes from other to me. Agreeing to entry 0 of my list assumes this is my
		// only pending request.
		AppDriver.post(ServerCfg.HOST + "/mobi/v3/friend/vali_request.json", "auth", otherAuth, "uid", myUid, "msg", "");
		JSONObject list = AppDriver.post(ServerCfg.HOST + "/mobi/v6/friend/vali_list.json", "auth", myAuth);
		AppDriver.post(ServerCfg.HOST + "/mobi/v3/friend/vali_agree.json", "auth", myAuth,
				"id", list.getJSONArray("data").getJSONObject(0).getString("id"));
	}

	/** From the main screen: the messages tab, "start a chat", the friend with this name. */
	public static Activity openChat(Activity main, String name) throws Exception {
		main.findViewById(R.id.main_tab_msg).performClick();
		AppDriver.follow(main, 300);
		main.findViewById(R.id.head_title_btn_submit).performClick();
		Activity friends = AppDriver.follow(main, 1500);
		ListView list = (ListView) friends.findViewById(R.id.mine_friend_datalist);
		// If no row shows the name, nothing is clicked and no error is raised here.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (AppDriver.visibleTexts(list.getAdapter().getView(i, null, list)).contains(name)) {
				list.performItemClick(null, i, 0);
				break;
			}
		}
		return AppDriver.follow(friends, 1000);
	}

	/** Types text into the chat's input and taps send. */
	public static void send(Activity talk, String text) throws Exception {
		((EditText) talk.findViewById(R.id.chat_content_text)).setText(text);
		AppDriver.follow(talk, 100);
		talk.findViewById(R.id.chat_send_btn).performClick();
		AppDriver.follow(talk, 300);
	}

	/** Long-presses the row of a list at position (counted as the list counts, headers included). */
	public static void longPress(ListView list, int position) {
		// The listener is called directly with a view the adapter has just built, not the one on
		// screen; position includes headers.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, 0);
		// Idling here lets the dialog the listener opens appear before menu() looks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the entry with this text in the menu dialog on top. */
	public static void menu(String text) {
		// The latest dialog is used, so the menu must have been opened just before this call.
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_gmq_menu_list);
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (AppDriver.visibleTexts(items.getAdapter().getView(i, null, items)).contains(text)) {
				items.performItemClick(null, i, 0);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no menu entry " + text);
	}

	/** The position of the first row of a list that shows text. */
	public static int rowOf(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (AppDriver.visibleTexts(list.getAdapter().getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** The message list of a chat. */
	public static ListView rows(Activity talk) {
		return ((ScrollListView) talk.findViewById(R.id.talk_msg_list)).getRefreshableView();
	}

	/** The texts of the chat's message rows, top to bottom. */
	public static List<String> shown(Activity talk) {
		ListView list = rows(talk);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A row adds every text it shows, such as name and message, so a contains check
			// matches any of them.
			texts.addAll(AppDriver.visibleTexts(list.getAdapter().getView(i, null, list)));
		}
		return texts;
	}
}
