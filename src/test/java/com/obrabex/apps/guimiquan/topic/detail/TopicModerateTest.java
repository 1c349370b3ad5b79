/*
 * Exercises the topic author's moderation menu on follow posts in the newest tab of the detail
 * screen: pin, a refused second pin, unpin and hide. The author makes the topic through the add
 * endpoint, another user writes three posts into it, and the detail is reached from the mine tab.
 * Each action goes through menu, which long-presses a row, picks a menu entry by its text and
 * confirms the question. rows then reads the visible post texts so the resulting order can be
 * checked, and a final query to the follows endpoint confirms the server kept the result.
 */
package com.obrabex.apps.guimiquan.topic.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The author of a topic pins, unpins and hides follow posts from the newest tab by long-pressing them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class TopicModerateTest {

	@Test
	public void pinsUnpinsAndHides() throws Exception {
		Account me = AppDriver.logIn("13905000501", "小管");
		// The topic is added directly without imagesInfo, so no picture upload is needed before
		// the posts.
		String tid = AppDriver.post(ServerCfg.HOST + "/mobi/v5/topic/add.json", "auth", me.getAuth(), "title", "跑步",
				"content", "每天跑五公里", "classid", "11").getJSONObject("data").getJSONObject("topic").getString("tid");
		JSONObject amy = AppDriver.register("13905000502", "阿美");
		// Posted in this order, so the newest tab lists them reversed, as the first assertion
		// shows.
		for (String text : new String[] { "今天跑了十公里", "新买的跑鞋", "求推荐跑步耳机" }) {
			AppDriver.post(ServerCfg.HOST + "/mobi/v5/stream/threads_add.json", "auth", amy.getString("auth"),
					"title", "跑步", "content", text);
		}
		Activity main = AppDriver.launch(2500);
		main.findViewById(R.id.main_tab_mine).performClick();
		AppDriver.follow(main, 1500);
		AppDriver.clickText(main.getWindow().getDecorView(), "跑步");
		Activity detail = AppDriver.follow(main, 1500);
		ListView list = ((ScrollListView) detail.findViewById(R.id.common_activity_scrollListView)).getRefreshableView();
		assertEquals("[求推荐跑步耳机, 新买的跑鞋, 今天跑了十公里]", rows(detail).toString());

		menu(list, 1, "置顶帖子", "是否确认置顶帖子？", detail);
		// Pinning row 1 puts a copy of that post on top while it keeps its own place, so the list
		// grows to four rows.
		assertEquals("[新买的跑鞋, 求推荐跑步耳机, 新买的跑鞋, 今天跑了十公里]", rows(detail).toString());
		// Row 2 is now the normal row of the post pinned above; pinning again is refused with a
		// toast, and the rows are not rechecked.
		menu(list, 2, "置顶帖子", "是否确认置顶帖子？", detail);
		assertEquals("该圈子已经置顶", ShadowToast.getTextOfLatestToast());
		// Unpinning from row 0, the pinned copy, brings back the three-row order.
		menu(list, 0, "取消置顶", "是否确认取消置顶帖子？", detail);
		assertEquals("[求推荐跑步耳机, 新买的跑鞋, 今天跑了十公里]", rows(detail).toString());
		// Hiding row 2, the oldest post, removes it from the tab.
		menu(list, 2, "隐藏帖子", "是否确认从圈子中隐藏帖子？", detail);
		assertEquals("[求推荐跑步耳机, 新买的跑鞋]", rows(detail).toString());

		// Asked without auth and with an empty beforeid, the endpoint returns only two posts, so
		// the hide reached the server; isPin falls back to "0" when absent, and the first post
		// must not be pinned.
		JSONArray shown = AppDriver.post(ServerCfg.HOST + "/mobi/v5/topic/follows.json", "id", tid, "beforeid", "")
				.getJSONArray("data");
		assertEquals(2, shown.length());
		assertEquals("0", shown.getJSONObject(0).optString("isPin", "0"));
	}

	/** Long-presses row i, picks the menu item and confirms. */
	private static void menu(ListView list, int i, String item, String question, Activity detail) throws Exception {
		// Calls the long-click listener directly instead of simulating a gesture, passing row i's
		// visible child with i as both position and id.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i), i, i);
		// Runs queued main-looper work so the menu dialog is shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("圈子", ((TextView) dialog.findViewById(R.id.dialog_gmq_menu_title)).getText().toString());
		ListView items = (ListView) dialog.findViewById(R.id.dialog_gmq_menu_list);
		// Clicks every entry whose text equals item; with no match the menu stays the latest
		// dialog, and the question check below then fails.
		for (int k = 0; k < items.getAdapter().getCount(); k++) {
			if (item.equals(items.getAdapter().getItem(k))) {
				items.performItemClick(null, k, k);
			}
		}
		// The confirmation is a new dialog, so the latest one is fetched again.
		dialog = ShadowDialog.getLatestDialog();
		assertEquals(question, ((TextView) dialog.findViewById(R.id.dialog_common_msg)).getText().toString());
		dialog.findViewById(R.id.dialog_common_ok).performClick();
		// Gives the detail 1000 ms for the confirmed action before the caller reads rows.
		AppDriver.follow(detail, 1000);
	}

	/** The texts of the newest tab's posts, top down. */
	private static List<String> rows(Activity detail) {
		// Keeps only texts starting with one of the three post prefixes, in top-down order, so
		// other labels in the list are dropped.
		List<String> rows = new ArrayList<String>();
		for (String s : AppDriver.visibleTexts(detail.findViewById(R.id.common_activity_scrollListView))) {
			if (s.startsWith("今天") || s.startsWith("新买") || s.startsWith("求推荐")) {
				rows.add(s);
			}
		}
		return rows;
	}
}
