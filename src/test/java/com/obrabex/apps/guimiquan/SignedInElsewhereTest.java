/*
 * Logs a user in, launches MainActivity, and waits until the app's chat client reports logon. A
 * second session for the same phone comes from a password login. A raw socket to the chat host
 * then logs that session on with one newline-ended JSON line and must read back ret 0. The test
 * follows until a new MainActivity replaces the first one. It then checks the toast, that the
 * stored account is no longer logged on, and that the dialog is non-cancelable with only an OK
 * button. As a guest, the hot tab must load without the network error text. Tapping the messages
 * or me tab keeps the pager on the GMS page and shows a login prompt whose items start login or
 * registration.
 */
package com.obrabex.apps.guimiquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.login.LoginIndexActivity;
import com.obrabex.apps.guimiquan.login.phoneRegister.PhoneRegisterInputActivity;
import com.obrabex.apps.guimiquan.common.talk.GmqTalkClient;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.AccountSystem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** The same account logs in on another device: the chat server kicks this one, which stays on the main screen as a guest. */
@RunWith(RobolectricTestRunner.class)
public class SignedInElsewhereTest {

	@Test
	public void kickedUserIsToldAndStaysAsAGuestWithLoginPrompts() throws Exception {
		String phone = "13800003701";
		AppDriver.logIn(phone, "被顶");
		Activity main = AppDriver.launch(2500);
		assertEquals(MainActivity.class, main.getClass());
		// Waits for up to 100 rounds of 50 ms, so this client is logged on before the other device
		// logs on.
		for (int i = 0; i < 100 && !GmqTalkClient.instance().isLogon(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}

		// the other device: a password login, then its chat client logs on
		JSONObject other = AppDriver.post(ServerCfg.HOST_GMS + "/v1/login/phone.json", "phone", phone, "password", "secret1");
		Socket device = new Socket(ServerCfg.TALK_HOST, ServerCfg.TALK_PORT);
		OutputStream out = device.getOutputStream();
		// One JSON object per line; the device value differs from this app's, so the server sees
		// two devices for one uid.
		out.write(new JSONObject().put("type", "logon").put("uid", other.getString("userid")).put("auth", other.getString("auth"))
				.put("device", "other").toString().concat("\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
		// Reads one reply line, which must carry ret 0 for the second logon to count.
		String result = new BufferedReader(new InputStreamReader(device.getInputStream(), StandardCharsets.UTF_8)).readLine();
		assertEquals(0, new JSONObject(result).getInt("ret"));

		Activity shown = main;
		// Up to 100 follows of 100 ms each (about 10 s), ending as soon as follow returns an
		// activity other than the first main screen.
		for (int i = 0; i < 100 && shown == main; i++) {
			shown = AppDriver.follow(main, 100);
		}
		// The socket stays open until the replacement is seen, so the other session lasts while
		// the kick is delivered.
		device.close();
		assertNotSame(main, shown);
		assertEquals(MainActivity.class, shown.getClass());
		assertTrue(ShadowToast.showedToast("你的账号在其他设备登录了"));
		// After the kick, the stored account must be logged off.
		assertFalse(AccountSystem.instance(RuntimeEnvironment.getApplication()).getAccount().isLogon());
		Dialog told = ShadowDialog.getLatestDialog();
		View toldView = told.getWindow().getDecorView();
		assertTrue(AppDriver.visibleTexts(toldView).contains(
				"亲，你的帐号已在另一台设备登录。如非本人操作，则密码可能已泄露，可退出到登录页-点击[忘记密码]进行修改。"));
		// The cancel button is gone, so OK is the only way out of the non-cancelable dialog.
		assertEquals(View.GONE, toldView.findViewById(R.id.dialog_common_cancel).getVisibility());
		assertFalse(shadowOf(told).isCancelable());
		toldView.findViewById(R.id.dialog_common_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(told.isShowing());

		// the guest's hot tab answers (no circle followed): no network error
		View hot = ((FragmentPagerAdapter) ((ViewPager) shown.findViewById(R.id.gms_main_viewpager_slipping)).getAdapter()).getItem(0).getView();
		// Follows in 100 ms steps, for up to 100 rounds, until the hot tab's list becomes visible.
		for (int i = 0; i < 100 && hot.findViewById(R.id.main_topic_list).getVisibility() != View.VISIBLE; i++) {
			AppDriver.follow(shown, 100);
		}
		assertFalse(AppDriver.visibleTexts(hot).contains(shown.getString(R.string.network_exception)));

		ViewPager pager = (ViewPager) shown.findViewById(R.id.main_viewpager);
		shown.findViewById(R.id.main_tab_msg).performClick();
		// For a guest, the messages tab leaves the pager on the GMS page and opens a login prompt
		// instead.
		assertEquals(MainActivity.TAB_INDEX_GMS, pager.getCurrentItem());
		Dialog prompt = ShadowDialog.getLatestDialog();
		// Idling lays out the prompt, so the tip below has a measured width.
		shadowOf(Looper.getMainLooper()).idle();
		// the whole tip on one line (CJK letters are an em wide)
		TextView tip = (TextView) ((ViewGroup) prompt.findViewById(R.id.dialog_login_txt_login).getParent()).getChildAt(1);
		// One line needs room for every character at one em each: 20 characters at a 14 px text
		// size need at least 280 px inside the padding.
		assertTrue(tip.getWidth() - tip.getTotalPaddingLeft() - tip.getTotalPaddingRight() >= tip.length() * tip.getTextSize());
		prompt.findViewById(R.id.dialog_login_txt_login).performClick();
		// The login item starts LoginIndexActivity and closes the prompt.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginIndexActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(prompt.isShowing());

		shown.findViewById(R.id.main_tab_mine).performClick();
		assertEquals(MainActivity.TAB_INDEX_GMS, pager.getCurrentItem());
		// The me tab raises the same prompt; its register item starts phone registration.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_login_txt_register).performClick();
		next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PhoneRegisterInputActivity.class.getName(), next.getComponent().getClassName());
		// start_type 4 is the value the prompt's register item passes to the registration screen.
		assertEquals(4, next.getIntExtra("start_type", 0));
	}
}
