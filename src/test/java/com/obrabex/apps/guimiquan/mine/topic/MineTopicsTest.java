/*
 * Creates four topics, two by the logged-in user and two by another user, and has the logged-in
 * user follow the other user's two. It checks that the Mine tab lists them in reverse creation
 * order, then unfollows one from its detail screen. It checks that the edit icon shows only on the
 * user's own topics and that the editor opens with the saved text. It deletes an own topic from
 * the long-press menu and checks the server too, then unfollows the last followed topic by
 * long-press without opening it. titles and row search the view tree under homeinfo_listview for
 * mine_topic_title views instead of going through the adapter.
 */
package com.obrabex.apps.guimiquan.mine.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.topic.TopicEditActivity;
import com.obrabex.apps.guimiquan.topic.TopicSetup;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My topics in the Mine tab: open one, edit, delete, unfollow (from its detail and by long-press). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class MineTopicsTest {

	@Test
	public void managesMyTopics() throws Exception {
		Account me = AppDriver.logIn("13905000901", "小管");
		JSONObject amy = TopicSetup.user("13905000902", "阿美");
		TopicSetup.topic(me.getAuth(), "摄影", "随手拍的照片");
		String travel = TopicSetup.topic(amy.getString("auth"), "旅行", "说走就走");
		String craft = TopicSetup.topic(me.getAuth(), "手工", "手工达人");
		String bake = TopicSetup.topic(amy.getString("auth"), "烘焙", "烤蛋糕");
		TopicSetup.follow(me.getAuth(), travel);
		TopicSetup.follow(me.getAuth(), bake);
		Activity main = AppDriver.launch(2500);
		main.findViewById(R.id.main_tab_mine).performClick();
		AppDriver.follow(main, 1500);
		// The expected order is the reverse of creation order, with followed and own topics mixed.
		assertEquals("[烘焙, 手工, 旅行, 摄影]", titles(main).toString());

		// open a followed topic, unfollow it there and come back: it leaves the list
		AppDriver.clickText(main.getWindow().getDecorView(), "旅行");
		Activity detail = AppDriver.follow(main, 1500);
		assertEquals(TopicDetailActivity.class, detail.getClass());
		detail.findViewById(R.id.topic_detail_care_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_ok).performClick();
		AppDriver.follow(detail, 1000);
		// Back goes through onKeyDown, then returnResult delivers the detail's result to main,
		// after which the unfollowed topic must be gone from the list.
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppDriver.returnResult(detail, main);
		AppDriver.follow(main, 500);
		assertEquals("[烘焙, 手工, 摄影]", titles(main).toString());

		// the edit icon shows on my own topics only and opens the editor
		assertEquals(View.GONE, row(main, "烘焙").findViewById(R.id.mine_topic_edit).getVisibility());
		// The edit icon is tapped on an own topic, and the editor must show the description that
		// topic was created with.
		row(main, "摄影").findViewById(R.id.mine_topic_edit).performClick();
		Activity edit = AppDriver.follow(main, 1000);
		assertEquals(TopicEditActivity.class, edit.getClass());
		assertEquals("随手拍的照片", ((TextView) edit.findViewById(R.id.topic_edit_editText)).getText().toString());
		edit.finish();

		// delete my own topic by long-press
		row(main, "手工").performLongClick();
		// The looper is idled so the menu dialog is showing before the latest dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_gmq_menu_list);
		assertEquals("删除", menu.getAdapter().getItem(1));
		// Position 1 is the delete item, as the line above checks.
		menu.performItemClick(null, 1, 1);
		confirm("您真的要删除话题吗？");
		AppDriver.follow(main, 1000);
		assertEquals("删除话题成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("[烘焙, 摄影]", titles(main).toString());
		// The deleted topic is also checked on the server, whose detail call must answer with ret
		// 65.
		assertEquals(65, AppDriver.post(ServerCfg.HOST + "/mobi/v5/topic/detail.json", "id", craft).getInt("ret"));

		// unfollow a followed topic by long-press; lifting the finger opens nothing
		AppDriver.longPress(main.findViewById(R.id.homeinfo_listview), "烘焙");
		confirm("您要取消关注该话题吗？");
		// follow returning main itself shows that no new activity opened when the long press
		// ended.
		assertEquals(main, AppDriver.follow(main, 1000));
		assertEquals("取消关注成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("[摄影]", titles(main).toString());
	}

	/**
	 * Idles the looper so the confirm dialog is showing, checks its question and presses OK;
	 * callers still follow afterwards to wait for the request.
	 */
	private static void confirm(String question) {
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(question, ((TextView) dialog.findViewById(R.id.dialog_common_msg)).getText().toString());
		dialog.findViewById(R.id.dialog_common_ok).performClick();
	}

	/** The titles of the Mine tab's topic rows, top down. */
	private static List<String> titles(Activity main) {
		List<String> titles = new java.util.ArrayList<String>();
		collect(main.findViewById(R.id.homeinfo_listview), titles);
		return titles;
	}

	private static void collect(View v, List<String> titles) {
		// Only visible title views are collected, so rows whose title is hidden are left out.
		if (v.getId() == R.id.mine_topic_title && v.getVisibility() == View.VISIBLE) {
			titles.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), titles);
			}
		}
	}

	/** The row of the topic with this title. */
	private static View row(Activity main, String title) {
		View v = find(main.findViewById(R.id.homeinfo_listview), title);
		// Climbs from the title view to the ancestor whose parent is the ListView, which is the
		// row itself; if no title matched, find's null makes this throw.
		while (!(v.getParent() instanceof ListView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	/**
	 * Depth-first search that returns the first title view with exactly this text, or null if
	 * there is none.
	 */
	private static View find(View v, String title) {
		if (v.getId() == R.id.mine_topic_title && title.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), title);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
