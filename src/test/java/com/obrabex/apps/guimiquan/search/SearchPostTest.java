/*
 * Searches posts by a word through GmsSearchPostIndexActivity, started directly from its intent.
 * Three posts by another user are created first, and two of them contain the searched word. The
 * test then checks the toast for an empty search and the cap on an over-long word. Next it checks
 * that two results come back, with the word highlighted by exactly one colour span in the first.
 * Last, an unmatched word must show the empty-result tip.
 */
package com.obrabex.apps.guimiquan.search;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.guimishuo.Gms;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimishuo.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Searching posts by a word (the screen has no entry in the app, so it starts from its intent): the
 * matching posts with the word highlighted; an empty, an over-long and an unmatched word. */
@RunWith(RobolectricTestRunner.class)
public class SearchPostTest {

	@Test
	public void findsPostsByAWord() throws Exception {
		// Another user writes three posts, two with 爬山 and one without, so the search below must
		// find exactly two.
		JSONObject bei = AppDriver.register("13800401602", "小贝");
		Gms.post(bei, "周末一起去爬山吧");
		Gms.post(bei, "爬山装备推荐一下");
		Gms.post(bei, "今天吃火锅好开心");
		AppDriver.logIn("13800401601", "小搜");
		Activity main = AppDriver.launch(2500);
		Activity search = AppDriver.start(new Intent(main, GmsSearchPostIndexActivity.class));
		EditText word = (EditText) search.findViewById(R.id.gms_search_post_edt_search);

		// Searching with an empty field only shows a toast.
		search.findViewById(R.id.gms_search_post_btn).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		// The text is 21 characters long; the field keeps 20, and reaching the limit shows the
		// toast checked below.
		word.setText("一二三四五六七八九十一二三四五六七八九十多");
		assertEquals(20, word.getText().length());
		assertEquals("您输入的内容已经够多了，搜索一下试试看", ShadowToast.getTextOfLatestToast());

		word.setText("爬山");
		search.findViewById(R.id.gms_search_post_btn).performClick();
		AppDriver.follow(search, 1500);
		ListView lv = ((ScrollListView) search.findViewById(R.id.gms_search_post_listview)).getRefreshableView();
		// The adapter's count includes header and footer rows, so they are subtracted to get the
		// result rows.
		assertEquals(2, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		TextView first = (TextView) lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv)
				.findViewById(R.id.main_entity_post_content);
		// The later of the two matching posts comes first.
		assertEquals("爬山装备推荐一下", first.getText().toString());
		Spanned text = (Spanned) first.getText();
		// Exactly one colour span must exist, and it must cover just the searched word.
		ForegroundColorSpan[] marks = text.getSpans(0, text.length(), ForegroundColorSpan.class);
		assertEquals(1, marks.length);
		assertEquals("爬山", text.subSequence(text.getSpanStart(marks[0]), text.getSpanEnd(marks[0])).toString());

		// No post contains this word, so the list is replaced by the empty-result tip.
		word.setText("潜水");
		search.findViewById(R.id.gms_search_post_btn).performClick();
		AppDriver.follow(search, 1500);
		TextView none = (TextView) search.findViewById(R.id.gms_search_post_result_null_tips);
		assertEquals(View.VISIBLE, none.getVisibility());
		assertEquals("没有相关内容，试试搜索其他内容", none.getText().toString());
	}
}
