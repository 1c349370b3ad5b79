/*
 * Builds a post by bei that @-mentions the logged-in user, gets a love from cai, and gets three
 * replies, of which cai deletes the middle one. It then opens the post by push link and checks the
 * head, the likers, each floor and the reversed order. All the data is on the server before
 * launch, so the detail's first load must show it. floor() renders a reply row as "number text",
 * which lets a whole row be compared as one string.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;
import java.util.List;

/** A post opened from a push link: its text with the @mention, who gave love, the replies with
 * their floors (a deleted one marked), and the newest-first order. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailTest {

	@Test
	public void showsThePostAndItsReplies() throws Exception {
		String me = AppDriver.logIn("13800400301", "小安").getUid();
		JSONObject bei = AppDriver.register("13800400302", "小贝");
		JSONObject cai = AppDriver.register("13800400303", "小彩");
		String tid = Gms.post(bei, "新买的裙子好看吗", "at", me);
		// cai's love is why the head shows a count of 1 and the likers strip holds one avatar.
		AppDriver.post(ServerCfg.HOST + "/mobi/v1/stream/threads_vote_good.json", "auth", cai.getString("auth"), "tid", tid);
		Gms.reply(cai, tid, "很好看");
		String gone = Gms.reply(cai, tid, "说错了");
		Gms.reply(bei, tid, "谢谢");
		// After deletion the middle reply keeps floor 2 and shows the deleted notice, and the head
		// still counts 3 comments.
		AppDriver.post(ServerCfg.HOST + "/mobi/v1/my/post_del.json", "auth", cai.getString("auth"), "pid", gone);

		Activity main = AppDriver.launch(2500);
		Activity detail = Gms.push(main, "gmq://thread?id=" + tid);
		assertEquals(GmsDetailActivity.class, detail.getClass());
		List<String> head = AppDriver.visibleTexts(detail.getWindow().getDecorView());
		assertTrue(head.toString(), head.contains("小贝") && head.contains("评论(3)") && head.contains("1"));
		assertTrue(head.toString(), head.contains("新买的裙子好看吗 @小安"));
		assertEquals(1, ((ViewGroup) detail.findViewById(R.id.gms_detail_zan_people_container)).getChildCount());

		assertEquals("1 很好看", floor(detail, 0));
		assertEquals("2 该评论已被作者删除~请遵守发言规范", floor(detail, 1));
		assertEquals("3 谢谢", floor(detail, 2));

		// The sort button switches to newest first and shows a tip dialog. Floor numbers stay with
		// their replies, so floor 3 moves to the top and floor 1 to the bottom.
		detail.findViewById(R.id.gms_detail_head_desc_sort).performClick();
		AppDriver.follow(detail, 1000);
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(AppDriver.visibleTexts(tip.getWindow().getDecorView()).contains(
				"您切换到了最新回复显示在前的顺序查看评论~点击“↑”返回之前的查看顺序！"));
		assertEquals("3 谢谢", floor(detail, 0));
		assertEquals("1 很好看", floor(detail, 2));
	}

	/** The floor number and the text of reply row i. */
	private static String floor(Activity detail, int i) {
		ListView lv = ((ScrollListView) detail.findViewById(R.id.gms_detail_scroll_listView)).getRefreshableView();
		View row = lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
		// When the deleted-notice text is visible, it replaces the content text. That is how floor
		// 2 reads as the notice.
		TextView deleted = (TextView) row.findViewById(R.id.gms_detail_noreply_text);
		String text = deleted.getVisibility() == View.VISIBLE ? deleted.getText().toString()
				: ((TextView) row.findViewById(R.id.gms_detail_content)).getText().toString();
		return ((TextView) row.findViewById(R.id.gms_detail_floor)).getText() + " " + text;
	}
}
