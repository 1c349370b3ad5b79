/*
 * Sets up an official account with a profile line and one circle, then opens the assistant page
 * through the main screen's menu popup. It checks that the title and list show her name, her line
 * and her circle. Tapping the bottom button must start TalkActivity with the chat partner's id and
 * name as extras.
 */
package com.obrabex.apps.guimiquan.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.talk.TalkActivity;
import com.obrabex.apps.guimishuo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.Social;

/** The assistant's page from the menu key's 反馈: her profile, her circles, and a chat with her. */
@RunWith(RobolectricTestRunner.class)
public class AssistantTest {

	@Test
	public void showsTheAssistantAndOpensHerChat() throws Exception {
		// Social.official returns the token that serves as auth for the official account's own
		// posts, such as the circle below.
		String official = Social.official("11111111111111111111111111111111", "闺蜜小秘书", "有问题随时找我哦");
		AppDriver.post(ServerCfg.HOST + "/mobi/v5/topic/add.json", "auth", official, "title", "新手指南", "content", "怎么玩",
				"classid", "1");
		AppDriver.logIn("13800611001", "小问");
		Activity main = AppDriver.launch(2500);

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.menu_txt_feedback).performClick();
		Activity assistant = AppDriver.follow(main, 1000);
		assertEquals(AssistantIndexActivity.class, assistant.getClass());
		assertEquals("闺蜜小秘书", ((TextView) assistant.findViewById(R.id.assistant_title_txt)).getText().toString());
		// Only the list view's texts are checked, so the title bar does not count toward these
		// matches.
		List<String> shown = AppDriver.visibleTexts(assistant.findViewById(R.id.assistant_main_scroll_listView));
		assertTrue(shown.toString(), shown.contains("有问题随时找我哦"));
		assertTrue(shown.toString(), shown.contains("新手指南"));

		assistant.findViewById(R.id.assistant_bottom_btn).performClick();
		// follow returns the activity the tap started, and that activity's intent carries the chat
		// extras.
		Intent chat = AppDriver.follow(assistant, 800).getIntent();
		assertEquals(TalkActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("00000000000000000000000000000000", chat.getStringExtra("friend_id"));
		assertEquals("闺蜜小秘书", chat.getStringExtra("friend_name"));
	}
}
