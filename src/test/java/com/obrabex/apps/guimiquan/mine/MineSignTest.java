/*
 * Checks the Mine tab head, the daily sign-in and the sign medals against the server, switching
 * the network off and on through the shadow ConnectivityManager. A profile about text and a topic
 * are saved first. The tab is opened offline so its list stays hidden, then loaded by a tap on its
 * refresh text. One sign-in opens the medal screen with a level-up dialog, and claiming the first
 * tier adds 5 points. The head shows those points only after an online pull-down; an offline pull
 * leaves the score at 0. The score block finally opens the H5 screen with its URL and title.
 */
package com.obrabex.apps.guimiquan.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.find.H5Activity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.mine.achievement.SignAchievementActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The Mine tab head, the daily sign-in and the sign medals with their reward claims. */
@RunWith(RobolectricTestRunner.class)
public class MineSignTest {

	@Test
	public void signInOpensTheMedalsAndAClaimAddsTheScore() throws Exception {
		Account me = AppDriver.logIn("13820000001", "小美");
		AppDriver.post(ServerCfg.HOST + "/mobi/v2/user/save_info.json", "auth", me.getAuth(), "about", "爱生活");
		// A topic is posted beforehand so that the tab's list has a row to show once it loads.
		AppDriver.post(ServerCfg.HOST + "/mobi/v5/topic/add.json", "auth", me.getAuth(), "title", "周末去哪儿",
				"content", "一起出去玩", "classid", "31");

		// Offline at the start the tab shows its error; back online, a tap on it loads the tab.
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be restored after each offline phase.
		NetworkInfo online = net.getActiveNetworkInfo();
		// With no active network the app sees no connection, so the tab shows its error state.
		shadowOf(net).setActiveNetworkInfo(null);
		Activity main = AppDriver.launch(2500);
		assertEquals(MainActivity.class, main.getClass());
		main.findViewById(R.id.main_tab_mine).performClick();
		// The refresh text lives in the list's parent, so the click searches that view.
		View tab = (View) main.findViewById(R.id.homeinfo_listview).getParent();
		// The list stays GONE while the tab is in its offline error state.
		assertEquals(View.GONE, main.findViewById(R.id.homeinfo_listview).getVisibility());
		shadowOf(net).setActiveNetworkInfo(online);
		AppDriver.clickText(tab, "点击刷新");
		AppDriver.follow(main, 800);
		assertEquals(View.VISIBLE, main.findViewById(R.id.homeinfo_listview).getVisibility());
		ListView topics = ((ScrollListView) main.findViewById(R.id.homeinfo_listview)).getRefreshableView();
		assertTrue(AppDriver.visibleTexts(topics.getAdapter().getView(1, null, topics)).contains("周末去哪儿"));

		// The root view covers the whole head area, so all of its texts are collected together.
		View head = main.findViewById(R.id.homeinfo_head_img).getRootView();
		List<String> texts = AppDriver.visibleTexts(head);
		assertTrue(texts.toString(), texts.contains("小美"));
		// The ID line shows its not-set placeholder because no ID was set.
		assertTrue(texts.contains("闺蜜号：未设置"));
		assertTrue(texts.contains("爱生活"));
		Button sign = (Button) main.findViewById(R.id.homeinfo_action_btn);
		assertEquals("签到", sign.getText().toString());

		// Day one reaches the first medal: the medal screen opens with its level-up dialog.
		sign.performClick();
		// follow returns the medal screen that the sign button opened.
		Activity medals = AppDriver.follow(main, 1000);
		assertEquals(SignAchievementActivity.class, medals.getClass());
		// After one sign-in the button switches to its signed text and is disabled for the day.
		assertEquals("已签到", sign.getText().toString());
		assertFalse(sign.isEnabled());
		assertEquals("您已累计签到1天", text(medals, R.id.achievement_sign_cnt_txt));
		// One day of the three needed for level two gives 1/3, and 3 - 1 = 2 days remain in the
		// text below.
		assertEquals("1/3", text(medals, R.id.achievement_sign_prgress_txt));
		assertEquals("再签到2天可以获得" + levelName(2) + "哦！", text(medals, R.id.achievement_sign_desc_txt));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_achievement_level_cancel_btn).performClick();

		ListView tiers = (ListView) medals.findViewById(R.id.achievement_sign_listview);
		// The sign medal list has ten tiers.
		assertEquals(10, tiers.getAdapter().getCount());
		Button first = rowButton(tiers, 0);
		assertEquals("领取奖励", first.getText().toString());
		first.performClick();
		AppDriver.follow(medals, 800);
		assertEquals("恭喜你领取奖励5积分！继续加油哦~", ShadowToast.getTextOfLatestToast());
		assertEquals("已领取", rowButton(tiers, 0).getText().toString());
		// Tier 1 is not reached yet, so its button only shows a toast and sends no request.
		rowButton(tiers, 1).performClick();
		assertEquals("暂未获得该勋章", ShadowToast.getTextOfLatestToast());
		medals.finish();

		// Pulling the tab down reloads the head from the server: the claimed score shows; a pull
		// made offline changes nothing and leaves the next one free.
		shadowOf(net).setActiveNetworkInfo(null);
		// This pull is made offline, so the head is not reloaded.
		AppDriver.pullDown(main.findViewById(R.id.homeinfo_listview));
		AppDriver.follow(main, 300);
		// The score stays 0 even though 5 points were claimed on the server, because the head
		// changes only after a successful reload.
		assertEquals("0", text(main, R.id.homeinfo_score_txt));
		shadowOf(net).setActiveNetworkInfo(online);
		AppDriver.pullDown(main.findViewById(R.id.homeinfo_listview));
		AppDriver.follow(main, 800);
		// Back online, the pull reloads the head and shows the 5 claimed points.
		assertEquals("5", text(main, R.id.homeinfo_score_txt));
		// The sign count is reloaded with the score and shows one day.
		assertEquals("1", text(main, R.id.homeinfo_sign_txt));

		// The score block explains the score.
		main.findViewById(R.id.homeinfo_score_layout).performClick();
		Activity score = AppDriver.follow(main, 300);
		// The score block opens an H5Activity with the credit level URL from H5URLConfig.
		assertEquals(H5URLConfig.CREDITE_LEVEL_URL, score.getIntent().getStringExtra(H5Activity.INTENT_URL));
		assertEquals("积分说明", score.getIntent().getStringExtra(H5Activity.INTENT_TITLE));
	}

	private static String levelName(int level) {
		return com.obrabex.apps.guimiquan.mine.achievement.AchievementItemEntity.getLevelStr(level);
	}

	/**
	 * A fresh row is built from the adapter's current data so the button shows the latest claim
	 * state.
	 */
	private static Button rowButton(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return (Button) row.findViewById(R.id.item_achievement_btn);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
