/*
 * Opens bei's post from the new-thread list as a second user and drives the detail's reply dialog
 * through these steps: an empty send, an over-long text, a plain reply, an anonymous reply to
 * floor 1, and a cancelled draft that must come back when the post is reopened. The dialog is
 * fetched once, and input stays bound to its edit box while the bottom bar and the floor's reply
 * button reopen it, so all steps share one text field. The row helpers skip the list's header
 * views.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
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

import java.util.List;

/** Replying in a post's detail: to the post, to a floor (its "@name：" alone is empty), anonymously;
 * an empty or over-long text and a kept draft. */
@RunWith(RobolectricTestRunner.class)
public class ReplyTest {

	@Test
	public void repliesToThePostAndToAFloor() throws Exception {
		JSONObject bei = AppDriver.register("13800400101", "小贝");
		String tid = Gms.post(bei, "周末去哪里玩好呢");
		Gms.reply(bei, tid, "我也想知道");
		AppDriver.logIn("13800400102", "小安");
		Activity main = AppDriver.launch(2500);
		Activity list = Gms.push(main, "gmq://new_thread");
		Activity detail = Gms.tapRow(list, (ScrollListView) list.findViewById(R.id.common_activity_new_scrollListView), 0);
		assertEquals(GmsDetailActivity.class, detail.getClass());
		assertEquals("评论(1)", text(detail, R.id.gms_detail_reply_num));

		detail.findViewById(R.id.gms_detail_bottom_layout_reply).performClick();
		AppDriver.follow(detail, 800);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		EditText input = (EditText) dialog.findViewById(R.id.reply_content_text);
		dialog.findViewById(R.id.btn_reply_send).performClick();
		assertEquals(detail.getString(R.string.reply_content_null_tip), ShadowToast.getTextOfLatestToast());

		// Setting 600 characters leaves 512 in the field and raises the limit toast, so the field
		// caps its text at 512.
		input.setText(repeat("好", 600));
		assertEquals(512, input.getText().length());
		assertEquals(detail.getString(R.string.post_surpass_limit), ShadowToast.getTextOfLatestToast());

		input.setText("去公园野餐吧");
		dialog.findViewById(R.id.btn_reply_send).performClick();
		AppDriver.follow(detail, 1000);
		// A successful send shows the points toast and raises the comment count from 1 to 2. The
		// reply appears as floor 2 with the replier's name.
		assertEquals("回复成功，获得5积分！", ShadowToast.getTextOfLatestToast());
		assertEquals("评论(2)", text(detail, R.id.gms_detail_reply_num));
		List<String> second = row(detail, 1);
		assertTrue(second.toString(), second.contains("2") && second.contains("去公园野餐吧") && second.contains("小安"));

		row(detail, 0);
		// The floor's reply button prefills "@name：". Sending that prefix alone counts as empty,
		// as the header comment says.
		rowView(detail, 0).findViewById(R.id.gms_detail_reply).performClick();
		AppDriver.follow(detail, 800);
		assertEquals("@小贝：", input.getText().toString());
		dialog.findViewById(R.id.btn_reply_send).performClick();
		assertEquals(detail.getString(R.string.reply_content_null_tip), ShadowToast.getTextOfLatestToast());
		input.setText("@小贝：一起去吧");
		dialog.findViewById(R.id.reply_anonym_checkBox).performClick();
		AppDriver.later(detail, 3100);
		dialog.findViewById(R.id.btn_reply_send).performClick();
		AppDriver.follow(detail, 1000);
		// The anonymous floor reply becomes floor 3 without the replier's name, and it quotes the
		// replied floor's author and text.
		List<String> third = row(detail, 2);
		assertTrue(third.toString(), third.contains("3") && third.contains("一起去吧") && !third.contains("小安")
				&& third.contains("小贝：  我也想知道"));

		// A draft that is typed and then cancelled must survive closing the detail: reopening the
		// same row and its reply dialog shows it again.
		detail.findViewById(R.id.gms_detail_bottom_layout_reply).performClick();
		AppDriver.follow(detail, 500);
		input.setText("还没想好");
		dialog.findViewById(R.id.btn_reply_cancle).performClick();
		AppDriver.close(detail);
		Activity again = Gms.tapRow(list, (ScrollListView) list.findViewById(R.id.common_activity_new_scrollListView), 0);
		again.findViewById(R.id.gms_detail_bottom_layout_reply).performClick();
		AppDriver.follow(again, 800);
		assertEquals("还没想好", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.reply_content_text)).getText().toString());
	}

	private static String text(Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Builds the adapter view for reply row i, after the list's header views.
	 */
	private static View rowView(Activity detail, int i) {
		ListView lv = ((ScrollListView) detail.findViewById(R.id.gms_detail_scroll_listView)).getRefreshableView();
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	private static List<String> row(Activity detail, int i) {
		return AppDriver.visibleTexts(rowView(detail, i));
	}

	/**
	 * Joins n copies of s; an n of 0 or less gives an empty string.
	 */
	private static String repeat(String s, int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) {
			b.append(s);
		}
		return b.toString();
	}
}
