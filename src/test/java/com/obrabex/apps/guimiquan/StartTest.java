package com.obrabex.apps.guimiquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.obrabex.apps.guimiquan.login.LoginAppActivity;
import com.obrabex.apps.guimishuo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: from the launcher intent to the first screen a user sees. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void landsOnLoginWithoutAccountAndOnTheMainTabsWithOne() throws Exception {
		Activity screen = AppDriver.launch(2500);
		assertEquals(LoginAppActivity.class, screen.getClass());

		// Turned during the splash: the login screen still opens once.
		Intent launcher = screen.getPackageManager().getLaunchIntentForPackage(screen.getPackageName());
		// Recreating the splash stands for a turn of the device. Both the first and the recreated
		// instance could schedule a start.
		Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().recreate();
		List<String> started = new ArrayList<String>();
		// the splash timers run on their own threads: wait for the first start, then a while for a second
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				started.add(next.getComponent().getClassName());
				end = Math.min(end, System.currentTimeMillis() + 2000);
			}
		}
		// Exactly one start, and it is the login screen.
		assertEquals(Arrays.asList(LoginAppActivity.class.getName()), started);

		AppDriver.logIn("13800000001", "小美");
		screen = AppDriver.launch(2500);
		assertEquals(MainActivity.class, screen.getClass());
		ViewPager pager = (ViewPager) screen.findViewById(R.id.main_viewpager);
		// Four tabs, whose labels must all show.
		assertEquals(4, pager.getAdapter().getCount());
		assertTrue(AppDriver.visibleTexts(screen.getWindow().getDecorView()).containsAll(
				Arrays.asList("闺蜜说", "发现", "消息", "我的")));
	}
}
