/*
 * Stand-in server: the configuration centre (mix, extent, function control, group and QR-code
 * configs), the release record (upgrade), the maintenance state, the message centre's unread
 * counts, device binding, app-action reports and location reports. The operator's settings are
 * the public static setters below (a test plays the operator).
 */
package stubserver;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Config {

	/** The kinds of news the message centre counts, as the app reads them. */
	static final String[] KINDS = { "bbs", "friendVali", "group", "friendFeed" };

	private static final Map<Integer, JSONObject> configs = new HashMap<Integer, JSONObject>();
	private static JSONObject version;
	private static volatile boolean maintaining;
	private static boolean reachable = true;
	/** uid -> kind -> the unseen news of that kind, oldest first. */
	private static final Map<String, Map<String, List<JSONObject>>> news = new HashMap<String, Map<String, List<JSONObject>>>();
	private static final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private static final Map<String, Map<String, String>> locations = new ConcurrentHashMap<String, Map<String, String>>();
	private static final Map<String, Map<String, String>> devices = new ConcurrentHashMap<String, Map<String, String>>();

	static {
		try {
			configs.put(199, new JSONObject("{"
					+ "categories:[{id:'1',name:'情感',level:0,desc:'恋爱婚姻'},{id:'2',name:'美妆',level:0,desc:'护肤彩妆'},"
					+ "{id:'3',name:'八卦',level:0,desc:'娱乐新闻'},{id:'4',name:'吐槽',level:1,desc:'心情树洞'}],"
					+ "feed:{title:['闺蜜说'],summary:['女生的私密社区'],desc:['快来闺蜜说，和闺蜜们聊聊心里话'],"
					+ "imgs:['" + ServerCfg.CDN + "/share/logo.png'],urls:{download:'" + ServerCfg.CDN + "/apk/guimishuo.apk'},"
					+ "weixin:{title:['闺蜜说'],summary:['女生的私密社区'],desc:['快来闺蜜说，和闺蜜们聊聊心里话']}},"
					+ "report_types:{'1':'广告','2':'色情','3':'人身攻击','4':'其他'},"
					+ "chat:{pullInterval:30,sendMsgInterval:1,chatWindowMaxNum:50,"
					+ "alert:{words:[['汇款','转账']],tips:['谈到钱时要当心，谨防诈骗']}},"
					+ "report_user_types:{'1':'广告骚扰','2':'色情','3':'诈骗','4':'其他'},"
					+ "sys:{upgrade:{tips:'亲，闺蜜说维护升级中~，暂时无法使用，请稍后再来~'},wakeupUser:{active:0}}}"));
			configs.put(264, new JSONObject("{"
					+ "business:{categories:[{id:'201',name:'服饰'},{id:'202',name:'美妆'},{id:'203',name:'美食'}],"
					+ "report_types:{'1':'假货','2':'欺诈','3':'其他'}},"
					+ "dialog:{topic_detailpage_dialog:{is_active:0}}}"));
			configs.put(512, new JSONObject("{disaster_recovery:{close:{"
					+ "items:{save_info:'0',add_topic:'0',add_thread:'0',add_post:'0'},desc:'机器故障，该功能暂时无法使用'}}}"));
			configs.put(10, new JSONObject().put("feed", new JSONObject().put("twodcode_url", ServerCfg.CDN + "/share/qrcode.png")));
			configs.put(2048, new JSONObject("{group:{report_types:{'1':'广告','2':'色情','3':'其他'}}}"));
			version = new JSONObject().put("ver", "1.0").put("lowest", "1.0")
					.put("download", ServerCfg.CDN + "/apk/guimishuo.apk").put("updates", new JSONArray());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static void register(StubServer server, Map<String, StubServer.Api> apis) {
		// The pictures that the configs name: a plain placeholder, as an operator would have uploaded.
		byte[] picture = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAAGklEQVR42mP4XzXrPyWYYdSAUQNGDRguBgAA4ZQSLoXIk7gAAAAASUVORK5CYII=");
		server.files.put("share/logo.png", picture);
		server.files.put("share/qrcode.png", picture);
		// HOST_GMS: the release record (type 48) and the mix config (type 199) share one path.
		apis.put("/v1/config/latest.json", f -> {
			if ("48".equals(f.get("type"))) {
				return upgrade();
			}
			return config(f.get("type"));
		});
		apis.put("/mobi/v3/config/latest.json", f -> config(f.get("type")));
		// Only ret 3 means "under maintenance".
		apis.put("/mobi/v2/sys/status.json", f -> maintaining ? StubServer.refuse(3) : StubServer.ok());
		apis.put("/v1/mc/list.json", f -> {
			Accounts.User u = server.accounts.user(f);
			return u == null ? StubServer.refuse(17) : StubServer.ok().put("data", unread(u.uid));
		});
		apis.put("/mobi/v4/user/loc_report.json", f -> {
			Accounts.User u = server.accounts.user(f);
			if (u == null) {
				return StubServer.refuse(17);
			}
			locations.put(u.uid, f);
			return StubServer.ok();
		});
		apis.put("/mobi/v1/user/bind_device.json", f -> {
			Accounts.User u = server.accounts.user(f);
			if (u == null) {
				return StubServer.refuse(17);
			}
			u.deviceid = f.get("deviceid");
			devices.put(u.uid, f);
			return StubServer.ok();
		});
		apis.put("/report/app_action.json", f -> {
			reports.add(f);
			return StubServer.ok();
		});
	}

	private static synchronized JSONObject upgrade() throws JSONException {
		JSONObject active = new JSONObject().put("quick", "1").put("qq", "1").put("gmq", "1").put("sina", "1");
		return StubServer.ok().put("data", new JSONObject().put("version", new JSONObject(version.toString()))
				.put("login_actived", active));
	}

	private static synchronized JSONObject config(String type) throws Exception {
		if (!reachable) {
			throw new IOException("configuration centre down");
		}
		JSONObject data = type == null ? null : configs.get(Integer.valueOf(type));
		return data == null ? StubServer.refuse(1) : StubServer.ok().put("data", new JSONObject(data.toString()));
	}

	/** Each kind's count of unseen news, with the latest one when there is any. */
	private static synchronized JSONObject unread(String uid) throws JSONException {
		JSONObject data = new JSONObject();
		for (String kind : KINDS) {
			List<JSONObject> list = kinds(uid).get(kind);
			JSONObject item = new JSONObject().put("count", list.size());
			if (!list.isEmpty()) {
				item.put("message", list.get(list.size() - 1));
			}
			data.put(kind, item);
		}
		return data;
	}

	private static Map<String, List<JSONObject>> kinds(String uid) {
		Map<String, List<JSONObject>> kinds = news.get(uid);
		if (kinds == null) {
			kinds = new HashMap<String, List<JSONObject>>();
			for (String kind : KINDS) {
				kinds.put(kind, new ArrayList<JSONObject>());
			}
			news.put(uid, kinds);
		}
		return kinds;
	}

	/** News for uid in the message centre; message holds what the app shows: content (username
	 * for friendVali) and dateline in seconds. Other areas call this when it happens. */
	static synchronized void notice(String uid, String kind, JSONObject message) {
		kinds(uid).get(kind).add(message);
	}

	/** uid has seen the news of a kind (its list was opened). */
	static synchronized void seen(String uid, String kind) {
		kinds(uid).get(kind).clear();
	}

	/** The operator publishes a release: its package is put on the CDN. */
	public static synchronized void release(String ver, String lowest, byte[] apk, String... updates) throws Exception {
		String key = "apk/guimishuo-" + ver + ".apk";
		StubServer.start().files.put(key, apk);
		version = new JSONObject().put("ver", ver).put("lowest", lowest).put("download", ServerCfg.CDN + "/" + key)
				.put("updates", new JSONArray(java.util.Arrays.asList(updates)));
	}

	/** The operator starts or ends maintenance, with the notice's text (sys.upgrade.tips). */
	public static synchronized void maintain(boolean on, String tips) throws JSONException {
		maintaining = on;
		configs.get(199).getJSONObject("sys").getJSONObject("upgrade").put("tips", tips);
	}

	/** The operator closes or opens a function (save_info, add_topic, add_thread, add_post) with
	 * the text shown for closed ones. */
	public static synchronized void close(String item, boolean closed, String desc) throws JSONException {
		JSONObject close = configs.get(512).getJSONObject("disaster_recovery").getJSONObject("close");
		close.getJSONObject("items").put(item, closed ? "1" : "0");
		close.put("desc", desc);
	}

	/** The operator switches the inactivity reminder (sys.wakeupUser.active). */
	public static synchronized void wakeupUser(boolean active) throws JSONException {
		configs.get(199).getJSONObject("sys").getJSONObject("wakeupUser").put("active", active ? 1 : 0);
	}

	/** Whether the configuration centre answers at all. */
	public static synchronized void reachable(boolean up) {
		reachable = up;
	}

	/** The app-action reports received, oldest first (udid, client, action, version). */
	public static List<Map<String, String>> reports() {
		synchronized (reports) {
			return new ArrayList<Map<String, String>>(reports);
		}
	}

	/** The device a user's account was last bound to (deviceid, client, system, model, screen), or null. */
	public static Map<String, String> device(String uid) {
		return devices.get(uid);
	}

	/** The last location a user reported (addr, lat, lng, city), or null. */
	public static Map<String, String> location(String uid) {
		return locations.get(uid);
	}
}
