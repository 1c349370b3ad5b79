/*
 * Seeds the server for a logged-in user with one topic, 25 posts, and friend requests from two
 * other users. After launch, each of four tabs is clicked, and the main ViewPager must land on the
 * matching page index. The test then reaches into the first page's nested pager for the posts list
 * and waits until at least 20 rows are loaded and the messages badge is visible. The badge must
 * count the two requests. After scrolling to row 15, a click on the posts tab must bring the list
 * back to its top. Last, the exit dialog is dismissed from the menu, and when reopened by Back it
 * is confirmed, which finishes the activity.
 */
package com.obrabex.apps.guimiquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The main screen: its tabs, the posts tab going back to the top, the messages badge, and leaving. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void tabsBadgeBackToTopAndExitDialog() throws Exception {
		Account me = AppDriver.logIn("13800003801", "主页");
		AppDriver.post(ServerCfg.HOST + "/mobi/v5/topic/add.json", "auth", me.getAuth(), "title", "主页圈", "content", "聊天", "classid", "1");
		for (int i = 1; i <= 25; i++) {
			// 25 posts give the list enough rows that row 15 can be the first visible one.
			AppDriver.post(ServerCfg.HOST + "/mobi/v5/stream/threads_add.json", "auth", me.getAuth(), "title", "主页圈", "content", "第" + i + "帖");
		}
		for (String phone : new String[] { "13800003802", "13800003803" }) {
			// substring(9) of an 11-digit phone keeps its last two digits as the nickname suffix.
			JSONObject other = AppDriver.register(phone, "蜜友" + phone.substring(9));
			// Both requests go to this user's uid, so the badge below must read 2.
			AppDriver.post(ServerCfg.HOST + "/mobi/v3/friend/vali_request.json", "auth", other.getString("auth"), "uid", me.getUid(), "msg", "加我");
		}

		Activity main = AppDriver.launch(2500);
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
		int[] tabs = { R.id.main_tab_find, R.id.main_tab_msg, R.id.main_tab_mine, R.id.main_tab_gms };
		int[] pages = { MainActivity.TAB_INDEX_FIND, MainActivity.TAB_INDEX_MSG, MainActivity.TAB_INDEX_MINE, MainActivity.TAB_INDEX_GMS };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			assertEquals(pages[i], pager.getCurrentItem());
		}

		// The first page's fragment holds a second pager. Its current page holds the
		// ScrollListView whose inner ListView is checked. Its views exist because that page was
		// the one clicked last.
		ViewPager posts = (ViewPager) ((GmqFragmentPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.gms_main_viewpager_slipping);
		ListView list = ((ScrollListView) ((GmqFragmentPagerAdapter) posts.getAdapter()).getItem(posts.getCurrentItem())
				.getView().findViewById(R.id.main_topic_list)).getRefreshableView();
		TextView badge = (TextView) main.findViewById(R.id.main_new_tip_msg);
		// Waits for up to 200 rounds of 50 ms (about 10 s) until both the rows and the badge are
		// there.
		for (int i = 0; i < 200 && (list.getCount() < 20 || badge.getVisibility() != View.VISIBLE); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals("2", badge.getText().toString());
		list.setSelection(15);
		// Idling lays the list out, so the first visible position reflects setSelection.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(15, list.getFirstVisiblePosition());
		// Clicking the posts tab while it is already selected must scroll the list back to
		// position 0.
		main.findViewById(R.id.main_tab_gms).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getFirstVisiblePosition());

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.menu_txt_exit).performClick();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(AppDriver.visibleTexts(exit.getWindow().getDecorView()).contains("蜜，你确定要离开闺蜜说吗o(>\ufe4f<)o？"));
		// The stay button only closes the dialog; the activity keeps running.
		AppDriver.clickText(exit.getWindow().getDecorView(), "再看看");
		assertFalse(exit.isShowing());
		assertFalse(main.isFinishing());

		// Back raises the same leave dialog, and its leave button finishes the activity.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		exit = ShadowDialog.getLatestDialog();
		AppDriver.clickText(exit.getWindow().getDecorView(), "离开");
		assertTrue(main.isFinishing());
	}
}
