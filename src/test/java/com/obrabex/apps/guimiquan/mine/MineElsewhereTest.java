/*
 * Plays out two actions done on another device between loading the tab and tapping in it: a
 * sign-in posted straight to the server before the sign button is pressed, and an ID set on the
 * server before the ID edit is submitted. In both cases the app meets the server's refusal. The
 * sign case still ends as signed with a one-day count, while the ID case shows a toast and keeps
 * the edit screen open.
 */
package com.obrabex.apps.guimiquan.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.mine.achievement.SignAchievementActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What was done on another device meanwhile: the server's refusals of a second sign-in (120) and a second ID (77). */
@RunWith(RobolectricTestRunner.class)
public class MineElsewhereTest {

	@Test
	public void aSecondSignInAndASecondIdAreRefused() throws Exception {
		Account me = AppDriver.logIn("13820000002", "小红");
		Activity main = AppDriver.launch(2500);
		main.findViewById(R.id.main_tab_mine).performClick();
		AppDriver.follow(main, 500);
		Button sign = (Button) main.findViewById(R.id.homeinfo_action_btn);
		assertEquals("签到", sign.getText().toString());

		// Signed elsewhere the same day: the server refuses (120), the app opens the medals as signed.
		assertEquals(0, AppDriver.post(ServerCfg.HOST + "/mobi/v6/achievement/sign.json",
				"auth", me.getAuth()).getInt("ret"));
		// The server has already recorded today's sign-in, so the app's own request made here is
		// the one that gets refused.
		sign.performClick();
		Activity medals = AppDriver.follow(main, 1000);
		assertEquals(SignAchievementActivity.class, medals.getClass());
		assertEquals("已签到", sign.getText().toString());
		assertEquals("您已累计签到1天", ((TextView) medals.findViewById(R.id.achievement_sign_cnt_txt)).getText().toString());
		Dialog shown = ShadowDialog.getLatestDialog();
		// Passes when there is no latest dialog, when it is hidden, or when it lacks the level
		// share button; the refusal must not bring up that share dialog.
		assertTrue(shown == null || !shown.isShowing() || shown.findViewById(R.id.dialog_achievement_level_share_btn) == null);
		medals.finish();

		// The ID set elsewhere after the tab was loaded: the server refuses another (77).
		AppDriver.post(ServerCfg.HOST + "/mobi/v4/user/set_guimi_id.json", "auth", me.getAuth(), "guimi_id", "xiaohong");
		main.findViewById(R.id.homeinfo_icon_update).performClick();
		Activity edit = AppDriver.follow(main, 800);
		edit.findViewById(R.id.info_edit_id_input).performClick();
		Activity id = AppDriver.follow(edit, 300);
		((EditText) id.findViewById(R.id.info_edit_edt)).setText("xiaohong2");
		id.findViewById(R.id.head_title_btn_submit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_ok).performClick();
		AppDriver.follow(id, 500);
		assertEquals("闺蜜号只能设置一次", ShadowToast.getTextOfLatestToast());
		// After the refusal, the ID screen stays open rather than closing.
		assertFalse(id.isFinishing());
	}

}
