/*
 * Sets up love-medal data on the server before the app starts. The current user posts, and the
 * other account likes that post and signs in once, so the current user has one heart received and
 * the other account has one sent and one day signed. On launch, the Mine tab's sync shows the
 * level-up dialog, and its button opens the love medal screen, where the first tier is claimed.
 * The other account's home page then shows her sign and love medals in dialogs worded in the third
 * person.
 */
package com.obrabex.apps.guimiquan.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.mine.achievement.AchievementItemEntity;
import com.obrabex.apps.guimiquan.mine.achievement.LoveAchievementActivity;
import com.obrabex.apps.guimiquan.zone.ZoneMainActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Love medals: the level-up pop-up on the Mine tab, the love medal screen and its claim; another user's medals. */
@RunWith(RobolectricTestRunner.class)
public class MineLoveTest {

	@Test
	public void aHeartReceivedGivesTheFirstLoveMedal() throws Exception {
		JSONObject lily = AppDriver.register("13820000071", "莉莉");
		Account me = AppDriver.logIn("13820000072", "小美");
		// The thread is created through the server, and its tid is what the other account votes
		// on.
		String tid = AppDriver.post(ServerCfg.HOST + "/mobi/v5/stream/threads_add.json", "auth", me.getAuth(),
				"content", "第一次发帖").getJSONObject("data").getJSONObject("thread").getString("tid");
		// This vote gives the current user one heart received and the other account one heart
		// sent, as both medal views later show.
		AppDriver.post(ServerCfg.HOST + "/mobi/v1/stream/threads_vote_good.json", "auth", lily.getString("auth"), "tid", tid);
		// One sign-in by the other account makes her sign medal show one day.
		AppDriver.post(ServerCfg.HOST + "/mobi/v6/achievement/sign.json", "auth", lily.getString("auth"));

		// The Mine tab's sync finds the new love level and offers its reward.
		Activity main = AppDriver.launch(2500);
		// The level-up dialog is already the latest dialog right after launch, with no tap needed.
		Dialog levelUp = ShadowDialog.getLatestDialog();
		List<String> texts = AppDriver.visibleTexts(levelUp.getWindow().getDecorView());
		// containsAll checks only that the texts are present, not their order; the message lists
		// every visible text on failure.
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("一级勋章", "获得爱心成就勋章！", "领取奖励")));
		assertEquals("1", ((TextView) main.findViewById(R.id.homeinfo_love_txt)).getText().toString());
		levelUp.findViewById(R.id.dialog_achievement_level_share_btn).performClick();
		Activity love = AppDriver.follow(main, 1000);
		assertEquals(LoveAchievementActivity.class, love.getClass());
		assertEquals("您的爱心值1个", text(love, R.id.achievement_love_total_cnt_txt));
		assertEquals("(送出0+收到1)", text(love, R.id.achievement_love_detail_cnt_txt));
		assertEquals("PS:每天送出爱心上限20个，收到上限100个", text(love, R.id.achievement_love_ps_txt));
		// The progress of 1 out of 10 toward level two leaves 10 - 1 = 9 hearts, the number in the
		// text below.
		assertEquals("1/10", text(love, R.id.achievement_love_prgress_txt));
		// The level name comes from the same getLevelStr the app uses, so the test does not fix
		// its wording.
		assertEquals("再增加9个爱心可以获得" + AchievementItemEntity.getLevelStr(2) + "哦！", text(love, R.id.achievement_love_desc_txt));

		ListView tiers = (ListView) love.findViewById(R.id.achievement_love_listview);
		// Row 0 is the level-one tier; claiming it gives 5 points.
		rowButton(tiers, 0).performClick();
		AppDriver.follow(love, 800);
		assertEquals("恭喜你领取奖励5积分！继续加油哦~", ShadowToast.getTextOfLatestToast());
		assertEquals("已领取", rowButton(tiers, 0).getText().toString());
		// A second claim is refused at once with a toast, so no wait is needed before reading it.
		rowButton(tiers, 0).performClick();
		assertEquals("您已领取该奖励", ShadowToast.getTextOfLatestToast());
		// The medal screen is finished so that the profile is opened next from the main screen.
		love.finish();

		// Another user's medals, from her home page: hers, in the third person.
		Activity zone = AppDriver.start(new Intent(main, ZoneMainActivity.class)
				.putExtra(ZoneMainActivity.NAME_UID, lily.getString("userid")));
		AppDriver.follow(zone, 800);
		zone.findViewById(R.id.homeinfo_sign_layout).performClick();
		AppDriver.follow(zone, 500);
		texts = AppDriver.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("她的签到勋章成就：", "她已累计签到1天")));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_achievement_sign_cancel_btn).performClick();
		zone.findViewById(R.id.homeinfo_love_layout).performClick();
		AppDriver.follow(zone, 500);
		texts = AppDriver.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("她的爱心勋章成就：", "她的爱心值1个", "(送出1+收到0)")));
	}

	/**
	 * getView with a null convertView builds a fresh row from the adapter's current data, so the
	 * button text reflects the latest claim state.
	 */
	private static Button rowButton(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return (Button) row.findViewById(R.id.item_achievement_btn);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
