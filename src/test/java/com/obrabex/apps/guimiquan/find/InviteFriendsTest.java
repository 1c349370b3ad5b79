/*
 * Logs in, gives the account a guimi id, fills the phone book, and invites from the find-friends
 * screen. The contact list loads only after its permission button is tapped. It hides the contact
 * without a number and does not keep phone book order. Tapping a row opens an SMS to that number,
 * whose text ends with the download link and the guimi id. A second visit loads without the
 * prompt, and the WeChat invite ends in a not-installed toast.
 */
package com.obrabex.apps.guimiquan.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Inviting phone contacts by SMS (after the in-app permission prompt) and WeChat friends. */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest {

	@Test
	public void invitesContactsBySmsAndWeChatFriends() throws Exception {
		Account me = AppDriver.logIn("13800603001", "小邀");
		// This id must appear at the end of the SMS text below.
		AppDriver.post(ServerCfg.HOST + "/mobi/v4/user/set_guimi_id.json", "auth", me.getAuth(), "guimi_id", "yaoyao");
		putContacts();

		Activity main = AppDriver.launch(2500);
		Activity index = People.findFriends(main);
		assertEquals(FindFriendsIndexActivity.class, index.getClass());
		index.findViewById(R.id.find_friends_contacts_txt).performClick();
		Activity contacts = AppDriver.follow(index, 300);
		assertEquals(ContactListActivity.class, contacts.getClass());
		contacts.findViewById(R.id.contact_list_btn_permission).performClick();
		AppDriver.follow(contacts, 1000);
		View list = contacts.findViewById(R.id.contact_list_listview);
		// The cursor has three rows and two are shown: the one with an empty number is left out.
		assertEquals(2, People.rows(list).getCount());
		// 李娜 is third in the cursor but comes first here, so the list does not keep cursor order.
		assertEquals(Arrays.asList("李娜"), People.row(list, 0));
		assertEquals(Arrays.asList("王芳"), People.row(list, 1));

		// Row 1 is 王芳, so the SMS goes to her number.
		People.tapRow(list, 1);
		Intent sms = shadowOf(contacts).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13911112222", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").endsWith("http://app.example/download ，安装完记得加我闺蜜号哦：yaoyao"));

		// The prompt was accepted once: the list loads at once next time.
		putContacts();
		Activity again = AppDriver.start(new Intent(index, ContactListActivity.class));
		AppDriver.follow(again, 1000);
		assertEquals(2, People.rows(again.findViewById(R.id.contact_list_listview)).getCount());

		index.findViewById(R.id.find_friends_wechat_txt).performClick();
		assertTrue(AppDriver.visibleTexts(People.dialog().getWindow().getDecorView()).contains("邀请微信好友"));
		People.menu("微信好友");
		// WeChat is not installed on the test device, so the share stops with this toast.
		assertEquals("未安装微信，无法分享", ShadowToast.getTextOfLatestToast());
	}

	/** The device's phone book: two contacts with a number, one without. */
	private static void putContacts() {
		// The columns are number, then display name; the middle row has an empty number to check
		// that it is filtered out.
		RoboCursor phones = new RoboCursor();
		phones.setColumnNames(Arrays.asList(ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
		phones.setResults(new Object[][] { { "13911112222", "王芳" }, { "", "没号码" }, { "13733334444", "李娜" } });
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phones);
	}
}
