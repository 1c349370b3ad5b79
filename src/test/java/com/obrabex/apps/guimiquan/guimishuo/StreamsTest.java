/*
 * Opens four post streams through push links as a logged-in user, after another user has written
 * two city posts and one channel post. The city stream must first show the not-located state. It
 * must then show only the Shanghai post once Place sets a Shanghai fix and retry is pressed. The
 * 情感 channel must list its post, and a post written from its menu must come first on reopening.
 * The square shows no rows and a hidden menu. The newest stream lists all four posts.
 */
package com.obrabex.apps.guimiquan.guimishuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.post.PostIndexActivity;
import com.obrabex.apps.guimishuo.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The post streams that links open: the city's posts (not located first, then the located city),
 * a channel's posts (and a post written there joins it), the followed circles' square, the newest. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Place.class)
public class StreamsTest {

	@Test
	public void opensEachStream() throws Exception {
		JSONObject bei = AppDriver.register("13800401202", "小贝");
		// The city, addr, lat and lng extras give the first two posts a place. The classid extra
		// files the third post under channel 3.
		Gms.post(bei, "上海的咖啡馆推荐", "city", "上海市", "addr", "上海市静安区", "lat", "31.22", "lng", "121.45");
		Gms.post(bei, "北京的胡同真有味道", "city", "北京市", "addr", "北京市东城区", "lat", "39.93", "lng", "116.40");
		Gms.post(bei, "情感话题聊一聊", "classid", "3");
		AppDriver.logIn("13800401201", "小流");
		Activity main = AppDriver.launch(2500);

		// The city stream opens before Place.locateIn is called, so no fix or address has been set
		// yet.
		Activity city = Gms.push(main, "gmq://city_trend");
		assertEquals(CityTrendsActivity.class, city.getClass());
		// App time moves 21 s before the not-located texts are checked.
		AppDriver.later(city, 21000);
		assertTrue(texts(city).toString(), texts(city).containsAll(java.util.Arrays.asList("未定位", "定位失败了，请检查GPS定位状态后点击重试")));
		// Placing the phone in Shanghai's 黄浦区 while the post there was written in 静安区 shows the
		// stream goes by city, not by district.
		Place.locateIn(31.23, 121.47, "上海市", "黄浦区");
		city.findViewById(R.id.common_btn_located_action).performClick();
		AppDriver.follow(city, 1500);
		assertEquals("上海市", ((TextView) city.findViewById(R.id.common_activity_new_title_txt)).getText().toString());
		assertEquals("[上海的咖啡馆推荐]", contents(city).toString());

		Activity channel = Gms.push(main, "gmq://class_thread?classId=3&name=情感");
		assertEquals("情感", ((TextView) channel.findViewById(R.id.common_activity_new_title_txt)).getText().toString());
		assertEquals("[情感话题聊一聊]", contents(channel).toString());
		// The channel's title menu button opens the post-writing screen.
		channel.findViewById(R.id.common_activity_new_title_btn_menu).performClick();
		Activity write = AppDriver.follow(channel, 1000);
		assertEquals(PostIndexActivity.class, write.getClass());
		((EditText) write.findViewById(R.id.posts_add_editText)).setText("频道里的新帖子哈");
		write.findViewById(R.id.posts_title_btn_submit).performClick();
		// Submitting the new post leads to its detail screen.
		assertEquals(GmsDetailActivity.class, AppDriver.follow(write, 2000).getClass());
		// The channel is pushed again so the fresh screen reloads and lists the new post ahead of
		// the older one.
		channel = Gms.push(main, "gmq://class_thread?classId=3&name=情感");
		assertEquals("[频道里的新帖子哈, 情感话题聊一聊]", contents(channel).toString());

		Activity square = Gms.push(main, "gmq://hot_thread");
		assertEquals(GmsHotActivity.class, square.getClass());
		assertEquals("圈子广场", ((TextView) square.findViewById(R.id.common_activity_new_title_txt)).getText().toString());
		// INVISIBLE rather than GONE is what the square's title menu button must be.
		assertEquals(View.INVISIBLE, square.findViewById(R.id.common_activity_new_title_btn_menu).getVisibility());
		assertEquals(0, contents(square).size());

		Activity newest = Gms.push(main, "gmq://new_thread");
		assertEquals("最新帖子", ((TextView) newest.findViewById(R.id.common_activity_new_title_txt)).getText().toString());
		// Four rows: the three set-up posts plus the one written in the channel.
		assertEquals(4, contents(newest).size());
	}

	private static List<String> texts(Activity a) {
		// The whole window's decor view is read, so texts outside the list count too.
		return AppDriver.visibleTexts(a.getWindow().getDecorView());
	}

	/** The text of each post row of a stream screen. */
	private static List<String> contents(Activity a) {
		// The stream screens share this list id, so the same helper serves all four.
		ListView lv = ((ScrollListView) a.findViewById(R.id.common_activity_new_scrollListView)).getRefreshableView();
		List<String> list = new ArrayList<String>();
		// The loop runs from the first row after the headers up to the footers, so only post rows
		// are read.
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			TextView content = (TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.main_entity_post_content);
			list.add(content.getText().toString());
		}
		return list;
	}
}
