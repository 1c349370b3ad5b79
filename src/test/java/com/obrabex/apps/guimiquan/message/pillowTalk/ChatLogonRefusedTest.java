package com.obrabex.apps.guimiquan.message.pillowTalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chat server refuses a logon with an auth that is no longer valid; the messages tab says so. */
@RunWith(RobolectricTestRunner.class)
public class ChatLogonRefusedTest {

	@Test
	public void aStaleAuthIsRefused() throws Exception {
		Account me = AppDriver.logIn("13900000761", "我");
		// the account signed in again elsewhere: the auth kept on this device is no longer valid
		AppDriver.post(ServerCfg.HOST + "/v1/login/phone.json", "phone", "13900000761", "password", "secret1");
		Activity main = AppDriver.launch(3000);
		main.findViewById(R.id.main_tab_msg).performClick();
		AppDriver.follow(main, 500);
		// A refused logon only marks the tab as not connected.
		assertEquals("消息(未连接)", ((TextView) main.findViewById(R.id.head_title_txt)).getText().toString());
		// The refusal does not sign the user out; the stored account stays.
		assertTrue(new LoginBusiness(main).isLogon());
		assertEquals(me.getUid(), new LoginBusiness(main).getAccount().getUid());
	}
}
