/*
 * Takes a user with no labels or circles through the first-time setup after a password login and
 * checks what StubServer stores at each step. Twelve circles by another owner are made first, so
 * the recommendation list shows a batch of 10 and then one of 2. The label save is first made to
 * fail by routing HTTP through a dead proxy, then retried. The file keeps its own helpers: tap and
 * waitFor idle the main looper, and reach follows the app, so toasts and screen changes can be
 * checked right after.
 */
package com.obrabex.apps.guimiquan.login.label;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.login.LoginIndexActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.accountSystem.AccountSystem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** First-time setup after a login: labels, then recommended circles, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class FirstSetupTest {

	@Test
	public void labelsThenCirclesLeadToTheMainScreen() throws Exception {
		JSONObject owner = AppDriver.register("13800003502", "圈主");
		for (int i = 1; i <= 12; i++) {
			AppDriver.post(ServerCfg.HOST + "/mobi/v5/topic/add.json", "auth", owner.getString("auth"),
					"pauth", owner.getString("pauth"), "title", "新人圈" + i, "content", "欢迎", "classid", "1");
		}
		String phone = "13800003501";
		String uid = AppDriver.register(phone, "新人").getString("userid");

		Activity screen = AppDriver.launch(2500);
		tap(screen, R.id.app_login_txt_login);
		Activity login = reach(screen, LoginIndexActivity.class);
		((EditText) login.findViewById(R.id.login_id_input)).setText(phone);
		((EditText) login.findViewById(R.id.login_passwd_input)).setText("secret1");
		tap(login, R.id.login_btn_login);
		Activity labels = reach(login, IndividualLabelActivity.class);

		tap(labels, R.id.head_title_btn_submit);
		// Submitting with no label checked is refused with a tip, read at once because tap idles
		// the looper.
		assertEquals("你还未选择属性标签哦", ShadowToast.getTextOfLatestToast());
		CheckBox first = (CheckBox) labels.findViewById(R.id.label_center);
		CheckBox second = (CheckBox) labels.findViewById(R.id.label_top);
		first.setChecked(true);
		second.setChecked(true);
		// no connection: the save fails and says so
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "1");
		tap(labels, R.id.head_title_btn_submit);
		waitFor(() -> "服务器繁忙，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		System.clearProperty("http.proxyHost");
		tap(labels, R.id.head_title_btn_submit);
		Activity circles = reach(labels, RecommendTopicActivity.class);
		List<String> ids = Arrays.asList(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.gms_individual_label_array));
		String stored = StubServer.userFor(phone).getString("labels");
		// Labels are stored as ids joined by |, such as 3|7. Each id is the label's position in
		// gms_individual_label_array plus one, so the label at index 2 is stored as 3.
		List<String> chosen = Arrays.asList(stored.split("\\|"));
		assertEquals(2, chosen.size());
		assertTrue(chosen.contains(String.valueOf(ids.indexOf(first.getText().toString()) + 1)));
		assertTrue(chosen.contains(String.valueOf(ids.indexOf(second.getText().toString()) + 1)));

		ListView list = (ListView) circles.findViewById(R.id.interest_topic_listview);
		// The first batch must hold 10 of the 12 circles made above.
		waitFor(() -> list.getAdapter().getCount() == 10);
		tap(circles, R.id.head_title_btn_submit);
		assertEquals("至少要选择一个关注的圈子哦~！", ShadowToast.getTextOfLatestToast());

		RecommendTopicEntity topic = (RecommendTopicEntity) list.getAdapter().getItem(0);
		// Item 0 is followed, then tapped again, which asks for a confirm before it is unfollowed.
		list.performItemClick(null, 0, 0);
		waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(topic.isFocus());
		list.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_ok).performClick();
		waitFor(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));

		tap(circles, R.id.interest_topic_batch_btn);
		// The next batch holds the remaining 2 of the 12, and its second entry must be the first
		// circle made.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("新人圈1", ((RecommendTopicEntity) list.getAdapter().getItem(1)).getTitle());
		list.performItemClick(null, 1, 1);
		waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		tap(circles, R.id.head_title_btn_submit);
		Activity main = reach(circles, MainActivity.class);
		assertEquals(MainActivity.class, main.getClass());
		Account saved = AccountSystem.instance(RuntimeEnvironment.getApplication()).getAccount();
		assertEquals(uid, saved.getUid());
		// the account saved carries the pauth the server issued, not the auth twice
		assertNotEquals(saved.getAuth(), saved.getPauth());
	}

	/**
	 * ShadowToast is reset first, so the latest toast read afterwards can only come from this tap.
	 */
	private static void tap(Activity screen, int id) {
		ShadowToast.reset();
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Follows the app in 100 ms steps for up to 10 s. It returns the last screen reached even on
	 * timeout, leaving the check to whatever comes next.
	 */
	private static Activity reach(Activity current, Class<? extends Activity> screen) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!screen.isInstance(current) && System.currentTimeMillis() < end) {
			current = AppDriver.follow(current, 100);
		}
		return current;
	}

	/**
	 * Polls the condition every 50 ms, idling the main looper, for up to 10 s and then asserts it,
	 * so a timeout fails the test right here.
	 */
	private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}
}
