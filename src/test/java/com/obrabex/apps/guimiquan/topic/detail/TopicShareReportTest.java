/*
 * Drives the detail screen's more menu on another user's topic, first sharing and then reporting.
 * Sharing ends in a toast that the share app is missing, yet the topic id is still stored as true
 * in a per-user shared-preferences file. Reporting opens a list of four reasons; the first report
 * succeeds, and a second report with another reason is refused. menu opens the bottom menu, checks
 * the tapped item's text and idles the main looper after each step, so dialogs and handlers have
 * run before the next check.
 */
package com.obrabex.apps.guimiquan.topic.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.find.topic.TopicLastActivity;
import com.obrabex.apps.guimiquan.topic.TopicSetup;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sharing another user's topic from its detail's menu, and reporting it with a configured reason. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class TopicShareReportTest {

	@Test
	public void sharesAndReports() throws Exception {
		JSONObject amy = TopicSetup.user("13905000601", "阿美");
		String tid = TopicSetup.topic(amy.getString("auth"), "追剧", "最近在追什么剧");
		Account me = AppDriver.logIn("13905000602", "小追");
		AppDriver.launch(2500);
		Activity list = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), TopicLastActivity.class));
		AppDriver.follow(list, 1000);
		AppDriver.clickText(list.getWindow().getDecorView(), "追剧");
		Activity detail = AppDriver.follow(list, 1500);

		// Button 0 of the bottom menu must be the share entry.
		menu(detail, R.id.dialog_bottom_list_btn_0, "分享");
		AppDriver.follow(detail, 1500);
		assertTrue(ShadowToast.showedToast("未安装微信，无法分享"));
		// The preferences file name ends in the user id and the key is the topic id, so the flag
		// is per user and per topic; false is read when unset.
		assertTrue(detail.getSharedPreferences("gmq_topic_detail_share_preferences" + me.getUid(), 0).getBoolean(tid, false));

		menu(detail, R.id.dialog_bottom_list_btn_1, "举报");
		Dialog reasons = ShadowDialog.getLatestDialog();
		// The title has a space between its two characters and is matched exactly.
		assertEquals("举 报", ((TextView) reasons.findViewById(R.id.dialog_gmq_menu_title)).getText().toString());
		ListView items = (ListView) reasons.findViewById(R.id.dialog_gmq_menu_list);
		// Only the first four adapter entries are read, so extra entries would not fail this
		// check.
		assertEquals("[广告, 色情, 人身攻击, 其他]", java.util.Arrays.toString(new Object[] { items.getAdapter().getItem(0),
				items.getAdapter().getItem(1), items.getAdapter().getItem(2), items.getAdapter().getItem(3) }));
		// The first report picks reason 0.
		items.performItemClick(null, 0, 0);
		AppDriver.follow(detail, 1000);
		assertEquals("举报成功，我们会尽快处理", ShadowToast.getTextOfLatestToast());

		menu(detail, R.id.dialog_bottom_list_btn_1, "举报");
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_gmq_menu_list)).performItemClick(null, 3, 3);
		AppDriver.follow(detail, 1000);
		assertEquals("你已经举报过了", ShadowToast.getTextOfLatestToast());
	}

	/** Opens the detail's "more" menu and taps the item with this id and text. */
	private static void menu(Activity detail, int id, String text) {
		// Opens the more menu; the idle that follows shows the dialog, and the idle after the tap
		// lets its handler run before the caller continues.
		detail.findViewById(R.id.topic_detail_title_btn_more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TextView item = (TextView) ShadowDialog.getLatestDialog().findViewById(id);
		assertEquals(text, item.getText().toString());
		item.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
