/*
 * Signs in, opens the messages tab, then logs a second chat client on with this device's own uid
 * and auth. After a second of app time, the other client must have seen its logon, the app must
 * have shown its signed-in-elsewhere toast, and the local session must be gone.
 */
package com.obrabex.apps.guimiquan.message.pillowTalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.talk.Chats;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A second logon of my account on the chat server signs this phone out. */
@RunWith(RobolectricTestRunner.class)
public class ChatKickedTest {

	@Test
	public void aSecondLogonElsewhereSignsThisOneOut() throws Exception {
		Account me = AppDriver.logIn("13900000762", "我");
		Activity main = AppDriver.launch(3000);
		main.findViewById(R.id.main_tab_msg).performClick();
		AppDriver.follow(main, 500);
		assertEquals("消息", ((TextView) main.findViewById(R.id.head_title_txt)).getText().toString());

		// Clears the toasts left by the launch, so the toast check below can only match one raised
		// after the second logon.
		ShadowToast.reset();
		// the same account logs on to the chat server from another phone
		Chats.Peer other = new Chats.Peer(new JSONObject().put("userid", me.getUid()).put("auth", me.getAuth()));
		AppDriver.follow(main, 1000);
		assertTrue(other.events.contains("logon"));
		assertTrue(ShadowToast.showedToast(main.getString(R.string.talk_login_else)));
		assertFalse(new LoginBusiness(main).isLogon());
	}
}
