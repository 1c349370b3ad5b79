package com.obrabex.apps.guimiquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.find.H5Activity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.GmsHeartHoleDetailActivity;
import com.obrabex.apps.guimiquan.guimishuo.shopChannel.ShopChannelActivityV2;
import com.obrabex.apps.guimiquan.push.GmqService;
import com.obrabex.apps.guimiquan.talk.TalkActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimishuo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.util.Arrays;

import stubserver.Config;

/** The inactivity reminder and pushed gmq:// links: a tapped notification opens the main screen, which follows the link. */
@RunWith(RobolectricTestRunner.class)
public class PushLinkTest {

	@Test
	public void reminderAfterAWeekAndPushedLinksOpenTheirScreens() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Config.wakeupUser(true);
		AppDriver.logIn("13800003401", "推送");
		AppDriver.launch(2500).finish();

		// a week and a day without the main screen
		SharedPerferencesUtils.initPerferencesUtils(app).saveEnterMainTime(System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
		// 8 × 24 × 3600 × 1000 = 691,200,000 ms before now, so the unlock finds the main screen
		// unvisited for more than a week.
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		Notification reminder = null;
		// Polls for up to 40 rounds of 50 ms for notification id 101 to appear.
		for (int i = 0; i < 40 && reminder == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			reminder = shadowOf(notifications).getNotification(101);
			Thread.sleep(50);
		}
		assertNotNull(reminder);
		assertEquals("hi蜜蜜，我在闺蜜说等你很久了，点我！点我！", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		notifications.cancelAll();
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		// A zero-length later just runs the looper's pending work and then follows for one second;
		// null is returned unless an activity starts.
		AppDriver.later(null, 0);
		assertNull(shadowOf(notifications).getNotification(101));

		PendingIntent tap = reminder.contentIntent;
		// The tap starts a service rather than an activity, which is why push replays it through
		// GmqService.
		assertTrue(shadowOf(tap).isServiceIntent());
		Intent opened = push(shadowOf(tap).getSavedIntent());
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("push", opened.getStringExtra("from"));
		assertEquals(101, opened.getIntExtra("type", 0));
		AppDriver.start(opened);
		// The main screen opened by the reminder carries no link, so it must ask for no further
		// screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		assertEquals("5001", follow("gmq://topic?id=5001", TopicDetailActivity.class).getStringExtra("topicId"));
		assertEquals("777", follow("gmq://thread?id=777", GmsDetailActivity.class).getStringExtra("postId"));
		assertEquals("88", follow("gmq://heart?id=88", GmsHeartHoleDetailActivity.class).getStringExtra("intent_key_id"));
		Intent chat = follow("gmq://chat_list?id=10009&name=小美", TalkActivity.class);
		assertEquals("10009", chat.getStringExtra(TalkActivity.EXTRA_FRIEND_ID));
		assertEquals("小美", chat.getStringExtra(TalkActivity.EXTRA_FRIEND_NAME));
		// The chat link also moves the main screen's pager to the messages tab; main is the
		// instance that follow started last.
		assertEquals(MainActivity.TAB_INDEX_MSG, ((ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());
		// a page given by its full https address opens at that address
		assertEquals("https://m.example.com/help.html",
				follow("gmq://h5?webUrl=https://m.example.com/help.html&webTitle=帮助", H5Activity.class).getStringExtra(H5Activity.INTENT_URL));

		// The shop screen is started and followed so that it can load its categories from the
		// server before its list is read.
		Activity shop = AppDriver.follow(AppDriver.start(follow("gmq://business", ShopChannelActivityV2.class)), 1000);
		ListView categories = (ListView) shop.findViewById(R.id.shop_channel_index_v2_listview);
		assertTrue(AppDriver.visibleTexts(categories).toString(),
				AppDriver.visibleTexts(categories).containsAll(Arrays.asList("服饰", "美妆", "美食")));
	}

	/**
	 * Set by each follow call to the MainActivity the push opened, so the test can inspect its
	 * pager afterwards.
	 */
	private Activity main;

	/** Starts the push service with a tapped notification's intent; returns the activity it opens. */
	private static Intent push(Intent tapped) throws Exception {
		// The service is created and then given one start command (flags 0, startId 1); whatever
		// activity it starts in response is returned.
		Robolectric.buildService(GmqService.class, tapped).create().startCommand(0, 1);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** A push carrying link is tapped; the main screen it opens starts the screen asserted, whose intent is returned. */
	private Intent follow(String link, Class<? extends Activity> screen) throws Exception {
		// from and push_msg_type are put as ints, alongside the link as a string.
		Intent tapped = new Intent("android.intent.action.RUN").setClass(RuntimeEnvironment.getApplication(), GmqService.class)
				.putExtra("from", 1).putExtra("push_msg_type", 1).putExtra("push_msg_link", link);
		// The MainActivity asked for by the service is built, and idling lets it request the
		// linked screen.
		main = AppDriver.start(push(tapped));
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The link is the failure message, so a wrong route names the link that caused it.
		assertEquals(link, screen.getName(), next.getComponent().getClassName());
		return next;
	}
}
