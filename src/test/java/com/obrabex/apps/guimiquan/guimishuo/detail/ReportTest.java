/*
 * As a second user on bei's post, reports the post through the detail's menu and the first reply
 * through a long press, each twice. The first report succeeds and the second gets the
 * already-reported toast. reasons() and pick() both act on the latest menu dialog, so each call
 * must come right after the dialog it targets has been shown.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.guimishuo.Gms;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimishuo.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Reporting a post (its menu) and a reply (a long press) with the configured reasons; a second
 * report is refused as already made. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	@Test
	public void reportsOnceEach() throws Exception {
		JSONObject bei = AppDriver.register("13800400602", "小贝");
		String tid = Gms.post(bei, "这里有广告快来买");
		Gms.reply(bei, tid, "加我微信买更便宜");
		AppDriver.logIn("13800400601", "小举");
		Activity main = AppDriver.launch(2500);
		Activity detail = Gms.push(main, "gmq://thread?id=" + tid);

		// CollectTest.menu opens the post's menu and chooses the report entry. The latest dialog
		// then lists exactly four reasons.
		CollectTest.menu(detail, "举报");
		assertEquals("[广告, 色情, 人身攻击, 其他]", reasons().toString());
		pick(detail, 0);
		assertEquals("举报成功，我们会尽快处理", ShadowToast.getTextOfLatestToast());
		CollectTest.menu(detail, "举报");
		pick(detail, 3);
		assertEquals("你已经举报过了", ShadowToast.getTextOfLatestToast());

		ListView lv = ((ScrollListView) detail.findViewById(R.id.gms_detail_scroll_listView)).getRefreshableView();
		String[] tips = { "举报成功，我们会尽快处理", "你已经举报过了" };
		for (String tip : tips) {
			// A long press at position 1 opens a two-item menu for the first reply. The first
			// pick(…, 1) chooses report, and the second picks index 1 in the reason menu that has
			// become the latest dialog.
			lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
			assertEquals("[复制, 举报]", reasons().toString());
			pick(detail, 1);
			pick(detail, 1);
			assertEquals(tip, ShadowToast.getTextOfLatestToast());
		}
	}

	private static List<String> reasons() {
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_gmq_menu_list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			names.addAll(AppDriver.visibleTexts(menu.getAdapter().getView(i, null, menu)));
		}
		return names;
	}

	/**
	 * Clicks item reason of the latest menu, with position and id equal, then runs the detail for
	 * 1 s so that the request's toast has arrived before the caller reads it.
	 */
	private static void pick(Activity detail, int reason) throws Exception {
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_gmq_menu_list);
		menu.performItemClick(null, reason, reason);
		AppDriver.follow(detail, 1000);
	}
}
