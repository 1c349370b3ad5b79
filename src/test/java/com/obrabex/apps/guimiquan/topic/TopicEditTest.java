/*
 * Opens one of my own topics from Mine's list and edits it through the detail menu. The flow goes
 * to the edit screen, where a new intro and picture are set, then to the category screen, and back
 * to the topic's detail. Along the way it checks that a long press on the intro copies it and
 * stays on the detail screen, that an intro under five characters is refused, and that cancelling
 * the picture upload keeps the category screen. The server's record must then show the new intro
 * and category with the name unchanged.
 */
package com.obrabex.apps.guimiquan.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.group.GroupSteps;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Editing my own topic from its detail's menu: a new intro and category; the edited topic opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class TopicEditTest {

	@Test
	public void editsIntroAndCategory() throws Exception {
		Account me = AppDriver.logIn("13905000401", "小编");
		String tid = TopicSetup.topic(me.getAuth(), "瑜伽", "一起练瑜伽");
		Activity main = AppDriver.launch(2500);
		main.findViewById(R.id.main_tab_mine).performClick();
		AppDriver.follow(main, 1500);
		AppDriver.clickText(main.getWindow().getDecorView(), "瑜伽");
		Activity detail = AppDriver.follow(main, 1500);
		// a long press on the intro copies it and does not open the editor
		AppDriver.longPress(detail.findViewById(R.id.topic_detail_content), "小编：一起练瑜伽");
		// follow returning the same activity shows that no new screen opened.
		assertEquals(detail, AppDriver.follow(detail, 1000));
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

		detail.findViewById(R.id.topic_detail_title_btn_more).performClick();
		// The first option of the menu dialog is the edit entry.
		assertEquals("编辑圈子", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bottom_list_btn_0)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bottom_list_btn_0).performClick();
		Activity edit = AppDriver.follow(detail, 1000);
		assertEquals(TopicEditActivity.class, edit.getClass());
		EditText intro = (EditText) edit.findViewById(R.id.topic_edit_editText);
		// The edit screen starts with the current intro filled in.
		assertEquals("一起练瑜伽", intro.getText().toString());

		intro.setText("练瑜伽");
		edit.findViewById(R.id.topic_edit_title_btn_next).performClick();
		// Three characters is below the five the screen requires.
		assertEquals("圈子简介不少于5字哦", ShadowToast.getTextOfLatestToast());
		intro.setText("每天早上一起练瑜伽");
		edit.findViewById(R.id.topic_edit_add_pic_layout).performClick();
		// Adds a picture, so that saving has an upload to cancel.
		GroupSteps.pickPicture(edit);
		edit.findViewById(R.id.topic_edit_title_btn_next).performClick();
		Activity sort = AppDriver.follow(edit, 1000);
		assertEquals(TopicSortTypeActivity.class, sort.getClass());
		ListView list = (ListView) sort.findViewById(R.id.gms_type_listview);
		// Row 5 of the category list is what the server later stores as classid 22.
		list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
		sort.findViewById(R.id.gms_type_title_btn_submit).performClick();
		// cancelling the picture's upload leaves the topic as it was
		Dialog progress = ShadowDialog.getLatestDialog();
		// A full back key press, down then up, cancels the upload's progress dialog; the confirm
		// dialog that follows is then accepted.
		progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_ok).performClick();
		// After cancelling, the flow is still on the category screen, so submit can be pressed
		// again.
		assertEquals(TopicSortTypeActivity.class, AppDriver.follow(sort, 1500).getClass());
		sort.findViewById(R.id.gms_type_title_btn_submit).performClick();
		Activity edited = AppDriver.follow(sort, 1500);
		assertEquals(TopicDetailActivity.class, edited.getClass());
		// The second submit saves, and the edited topic's detail opens with a success toast.
		assertTrue(ShadowToast.showedToast("编辑圈子成功！"));
		assertTrue(AppDriver.visibleTexts(edited.getWindow().getDecorView()).contains("小编：每天早上一起练瑜伽"));

		JSONObject topic = AppDriver.post(ServerCfg.HOST + "/mobi/v5/topic/detail.json", "id", tid)
				.getJSONObject("data").getJSONObject("topic");
		assertEquals("每天早上一起练瑜伽", topic.getString("content"));
		assertEquals("22", topic.getString("classid"));
		// The edit leaves the topic's name as it was.
		assertEquals("瑜伽", topic.getJSONObject("extra").getString("topic"));
	}
}
