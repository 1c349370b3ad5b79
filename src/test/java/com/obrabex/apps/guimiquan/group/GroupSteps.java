package com.obrabex.apps.guimiquan.group;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.talk.Chats;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.talkClient.TalkClient;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** What the group tests share: reaching the group screens, picking a picture, other users' own calls. */
public class GroupSteps {

	/** From the main screen: the Find tab, then 私密群聊 (the hot groups). */
	public static Activity hotGroups(Activity main) throws Exception {
		main.findViewById(R.id.main_tab_find).performClick();
		// Idling runs the tab switch, so the Find grid exists before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) main.findViewById(R.id.fragment_find_gridview);
		// Position 0 of the Find grid is 私密群聊.
		grid.getAdapter().getView(0, null, grid).performClick();
		return AppDriver.follow(main, 1000);
	}

	/** From the main screen: the Find tab, my groups, the group with this name, its chat button. */
	public static Activity myGroupChat(Activity main, String name) throws Exception {
		Activity info = myGroup(main, name);
		info.findViewById(R.id.group_info_btn_chat).performClick();
		return AppDriver.follow(info, 1500);
	}

	/** From the main screen: the Find tab, my groups, the profile of the group with this name. */
	public static Activity myGroup(Activity main, String name) throws Exception {
		main.findViewById(R.id.main_tab_find).performClick();
		// Idling runs the tab switch, so the group entry exists before the click.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.fragment_find_layout_group).performClick();
		Activity mine = AppDriver.follow(main, 1500);
		AppDriver.clickRow(mine.getWindow().getDecorView(), name);
		return AppDriver.follow(mine, 1500);
	}

	/** The n-th chat message (from 1, broadcasts left out) that reached a peer from uid, waiting up to 10 s for it. */
	public static TalkClient.RecvMsg awaitFrom(Chats.Peer peer, String uid, int n) throws Exception {
		// Uses a wall-clock limit of 10 s, since the messages arrive over the network.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			List<TalkClient.RecvMsg> from = new ArrayList<TalkClient.RecvMsg>();
			for (TalkClient.RecvMsg m : new ArrayList<TalkClient.RecvMsg>(peer.got)) {
				// Broadcasts (msgType 8) and other senders are left out. n counts only chat
				// messages from uid.
				if (m.fromUid.equals(uid) && m.msgType != 8) {
					from.add(m);
				}
			}
			// n counts from 1. If fewer have arrived, the loop looks again.
			if (from.size() >= n) {
				return from.get(n - 1);
			}
			// Runs the main thread's pending tasks, then gives the network real time.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		throw new AssertionError("message " + n + " from " + uid + " did not arrive");
	}

	/** Taps OK in the alert dialog on top, after checking its text. */
	public static void ok(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		String says = ((TextView) d.findViewById(R.id.dialog_common_msg)).getText().toString();
		// A wrong text fails with what the dialog really says.
		if (!text.equals(says)) {
			throw new AssertionError("the dialog says " + says);
		}
		d.findViewById(R.id.dialog_common_ok).performClick();
		// Idling runs what the OK click posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks a picture for an image loader's crop: the album, then the crop app writing its output. */
	public static void pickPicture(Activity activity) throws Exception {
		// The first button of the bottom list dialog is the album.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bottom_list_btn_1).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Answers the album pick with a real picture file, as if it had been chosen.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("picked.png"))));
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The crop writes to the EXTRA_OUTPUT Uri, so the file is made there before the crop
		// result is sent back.
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(out.getPath());
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	/** A picture file at path (absolute, or in the cache dir). */
	public static File picture(String path) throws Exception {
		// A relative path goes under the cache dir.
		File file = path.startsWith("/") ? new File(path) : new File(RuntimeEnvironment.getApplication().getCacheDir(), path);
		// Makes the parent directories, so the FileOutputStream can open.
		file.getParentFile().mkdirs();
		// A 120×120 magenta square. PNG is lossless, so the quality of 100 has no effect.
		Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.MAGENTA);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** The texts of a group chat's message rows, top to bottom. */
	public static List<String> shown(Activity talk) {
		ListView list = ((ScrollListView) talk.findViewById(R.id.group_talk_msg_list)).getRefreshableView();
		List<String> texts = new ArrayList<String>();
		// Each row is built fresh from the adapter, so rows off screen count too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.addAll(AppDriver.visibleTexts(list.getAdapter().getView(i, null, list)));
		}
		return texts;
	}

	/** Types into an EditText of the activity. */
	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Another user's app builds a group (icon as if uploaded); returns the group's id. */
	public static String build(String auth, String name, boolean joinCheck) throws Exception {
		// The icon path comes from the name's hashCode, which may be negative, for example
		// /chat/-123.jpg. joinCheck is sent as "1" or "0".
		JSONObject r = api("group_build", auth, "name", name, "icon", "/chat/" + name.hashCode() + ".jpg",
				"joinCheck", joinCheck ? "1" : "0");
		return r.getJSONObject("data").getString("id");
	}

	/** Another user's app calls /mobi/v6/group/<path>.json with her auth and these fields. */
	public static JSONObject api(String path, String auth, String... keysAndValues) throws Exception {
		// Puts auth first, then the pairs. For example, ("groupId", x) becomes {"auth", auth,
		// "groupId", x}.
		String[] all = new String[keysAndValues.length + 2];
		all[0] = "auth";
		all[1] = auth;
		System.arraycopy(keysAndValues, 0, all, 2, keysAndValues.length);
		return AppDriver.post(ServerCfg.HOST + "/mobi/v6/group/" + path + ".json", all);
	}
}
