/*
 * Works as the author on my own post and reply, opened from the newest stream. The reply is copied
 * to the clipboard, then deleted and shown in place as removed. The post is deleted from its menu,
 * the detail finishes, and the list drops it once the result comes back. The score falls from 15
 * to 0. After the same account logs in on another device, both deletes fail and nothing is
 * removed.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.guimishuo.Gms;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimishuo.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My own reply: copied, then deleted (marked in place); my own post deleted from its menu leaves
 * the list it was opened from; the score they earned is taken back. */
@RunWith(RobolectricTestRunner.class)
public class DeleteTest {

	@Test
	public void copiesAndDeletesMyOwn() throws Exception {
		JSONObject me = Gms.user(AppDriver.logIn("13800400701", "小删"));
		String tid = Gms.post(me, "这篇帖子写错了");
		Gms.reply(me, tid, "补充一句话");
		Activity main = AppDriver.launch(2500);
		main.findViewById(R.id.main_tab_mine).performClick();
		AppDriver.follow(main, 800);
		// 15 is the score after one post and one reply; the dialogs below take back 5 for the
		// reply and 10 for the post, giving 0.
		assertEquals("15", ((TextView) main.findViewById(R.id.homeinfo_score_txt)).getText().toString());
		Activity list = Gms.push(main, "gmq://new_thread");
		ScrollListView rows = (ScrollListView) list.findViewById(R.id.common_activity_new_scrollListView);
		Activity detail = Gms.tapRow(list, rows, 0);

		ListView lv = ((ScrollListView) detail.findViewById(R.id.gms_detail_scroll_listView)).getRefreshableView();
		// The listener is called directly with a null view. Position 1 is the reply's row, as the
		// later getView(1) reads show.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
		// Menu item 0 is copy.
		pick(detail, 0);
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
		ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("补充一句话", clip.getPrimaryClip().getItemAt(0).getText().toString());

		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
		// Menu item 2 is delete, which asks for confirmation first.
		pick(detail, 2);
		assertTrue(AppDriver.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains("确定要删除该回复吗？删除回复扣5积分。"));
		AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
		AppDriver.follow(detail, 1000);
		assertEquals("回复已删除", ShadowToast.getTextOfLatestToast());
		// The reply's row stays at position 1 and shows the removed text instead of being dropped.
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("该评论已被作者删除~请遵守发言规范",
				((TextView) row.findViewById(R.id.gms_detail_noreply_text)).getText().toString());

		CollectTest.menu(detail, "删除");
		assertTrue(AppDriver.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains("确定要删除该帖子吗？删除帖子扣10积分。"));
		AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		AppDriver.follow(detail, 1000);
		assertEquals("帖子已删除", ShadowToast.getTextOfLatestToast());
		// The detail finishes at once, yet the stream still lists the post until the detail's
		// result is handed back to it.
		assertTrue(detail.isFinishing());
		assertEquals(1, rows.getRefreshableView().getAdapter().getCount() - rows.getRefreshableView().getFooterViewsCount());
		AppDriver.returnResult(detail, list);
		// After the result, the stream has no post rows left.
		assertEquals(0, rows.getRefreshableView().getAdapter().getCount() - rows.getRefreshableView().getFooterViewsCount());
		// The server's thread detail answers ret 33 for the deleted tid.
		assertEquals(33, AppDriver.post(ServerCfg.HOST + "/mobi/v5/stream/threads_detail.json", "tid", tid).getInt("ret"));
		// Mine's list is pulled down so the score is fetched again.
		AppDriver.pullDown(main.findViewById(R.id.homeinfo_listview));
		AppDriver.follow(main, 800);
		assertEquals("0", ((TextView) main.findViewById(R.id.homeinfo_score_txt)).getText().toString());

		// The same account then logs in on another device: the server refuses both deletes, nothing goes.
		Gms.reply(me, Gms.post(me, "再写一篇"), "再补一句");
		list = Gms.push(main, "gmq://new_thread");
		detail = Gms.tapRow(list, (ScrollListView) list.findViewById(R.id.common_activity_new_scrollListView), 0);
		// Logging the same phone in through the GMS host puts the account on another device, after
		// which the server refuses both deletes.
		AppDriver.post(ServerCfg.HOST_GMS + "/v1/login/phone.json", "phone", "13800400701", "password", "secret1");
		lv = ((ScrollListView) detail.findViewById(R.id.gms_detail_scroll_listView)).getRefreshableView();
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
		pick(detail, 2);
		AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
		AppDriver.follow(detail, 1000);
		assertEquals("删除回复失败", ShadowToast.getTextOfLatestToast());
		// The reply row still shows its text, so a failed delete changes nothing in place.
		assertTrue(AppDriver.visibleTexts(lv.getAdapter().getView(1, null, lv)).contains("再补一句"));
		CollectTest.menu(detail, "删除");
		AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		AppDriver.follow(detail, 1000);
		assertEquals("删除失败", ShadowToast.getTextOfLatestToast());
		// The detail stays open when the post delete fails.
		assertFalse(detail.isFinishing());
	}

	private static void pick(Activity detail, int item) throws Exception {
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_gmq_menu_list);
		// The item is clicked by index on the dialog's menu list with a null view, and the wait
		// lets the action's answer arrive.
		menu.performItemClick(null, item, item);
		AppDriver.follow(detail, 800);
	}
}
