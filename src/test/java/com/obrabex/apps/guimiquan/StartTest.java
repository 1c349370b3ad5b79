package com.obrabex.apps.guimiquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.obrabex.apps.guimiquan.login.LoginAppActivity;
import com.obrabex.apps.guimishuo.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: from the launcher intent to the first screen a user sees. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void landsOnLoginWithoutAccountAndOnTheMainTabsWithOne() throws Exception {
		Activity screen = AppDriver.launch(2500);
		assertEquals(LoginAppActivity.class, screen.getClass());

		AppDriver.logIn("13800000001", "小美");
		screen = AppDriver.launch(2500);
		assertEquals(MainActivity.class, screen.getClass());
		ViewPager pager = (ViewPager) screen.findViewById(R.id.main_viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		assertTrue(AppDriver.visibleTexts(screen.getWindow().getDecorView()).containsAll(
				Arrays.asList("闺蜜说", "发现", "消息", "我的")));
	}
}
