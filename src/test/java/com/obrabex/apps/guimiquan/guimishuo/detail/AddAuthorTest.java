/*
 * Opens post details through push links and checks the author friend button in four cases. On an
 * open post it sends a request with a message through the dialog and then reads "等待验证". The button
 * is gone on an anonymous post and on my own post. On a post whose author has blacklisted me,
 * tapping it shows a refusal toast.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.guimishuo.Gms;
import com.obrabex.apps.guimishuo.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding a post's author as a friend from the detail head: the request waits for her; an
 * anonymous author can't be asked, one who blocked me says so, and my own post has no button. */
@RunWith(RobolectricTestRunner.class)
public class AddAuthorTest {

	@Test
	public void asksTheAuthorToBeFriends() throws Exception {
		JSONObject bei = AppDriver.register("13800401302", "小贝");
		JSONObject cai = AppDriver.register("13800401303", "小彩");
		String open = Gms.post(bei, "有没有一起跑步的");
		// The call is made directly because Gms.post always sends isanonymous 0.
		String secret = AppDriver.post(ServerCfg.HOST + "/mobi/v5/stream/threads_add.json", "auth", bei.getString("auth"),
				"content", "悄悄说个秘密", "isanonymous", "1").getJSONObject("data").getJSONObject("thread").getString("tid");
		String blocked = Gms.post(cai, "别加我好友");
		JSONObject me = Gms.user(AppDriver.logIn("13800401301", "小友"));
		// The blacklist entry takes my userid, read from the account by Gms.user.
		AppDriver.post(ServerCfg.HOST + "/mobi/v3/blacklist/add.json", "auth", cai.getString("auth"), "uid", me.getString("userid"));
		Activity main = AppDriver.launch(2500);

		Activity detail = Gms.push(main, "gmq://thread?id=" + open);
		assertEquals("好友", text(detail));
		detail.findViewById(R.id.gms_detail_layout_add_friend).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.zone_addfriend_igv_txt).performClick();
		((EditText) dialog.findViewById(R.id.zone_addfriend_edit_msg)).setText("我也爱跑步");
		dialog.findViewById(R.id.dialog_gmq_commit_btn_ok).performClick();
		// Waiting on the detail lets the request's answer arrive before the toast and label are
		// read.
		AppDriver.follow(detail, 1000);
		assertEquals("请求已发送", ShadowToast.getTextOfLatestToast());
		assertEquals("等待验证", text(detail));
		// A freshly pushed detail of the same post also reads "等待验证", so the pending state holds
		// beyond the screen that sent it.
		assertEquals("等待验证", text(Gms.push(main, "gmq://thread?id=" + open)));

		Activity anonymous = Gms.push(main, "gmq://thread?id=" + secret);
		assertEquals(View.GONE, anonymous.findViewById(R.id.gms_detail_layout_add_friend).getVisibility());

		Activity refused = Gms.push(main, "gmq://thread?id=" + blocked);
		refused.findViewById(R.id.gms_detail_layout_add_friend).performClick();
		assertEquals("对方已将你拉黑，不能加为蜜友", ShadowToast.getTextOfLatestToast());

		// My own post is written after logging in, using the auth fields Gms.user read from my
		// account.
		String mine = Gms.post(me, "我自己的帖子");
		Activity own = Gms.push(main, "gmq://thread?id=" + mine);
		assertEquals(View.GONE, own.findViewById(R.id.gms_detail_layout_add_friend).getVisibility());
	}

	private static String text(Activity detail) {
		return ((TextView) detail.findViewById(R.id.gms_detail_add_friend_text)).getText().toString();
	}
}
