package com.obrabex.apps.guimiquan.guimishuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimishuo.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The GMS tab's first page: the hot posts of the circles I follow. The recommended circle is
 * followed from its card; its posts come in pages, the most loved first, with author, circle and
 * counts; offline the next time, the kept rows show. */
@RunWith(RobolectricTestRunner.class)
public class GmsHotTest {

	/**
	 * Following from the card, then one page of 20 plus one more row, then a restart with no
	 * network.
	 */
	@Test
	public void showsTheHotPostsOfFollowedCircles() throws Exception {
		JSONObject bei = AppDriver.register("13800401002", "小贝");
		JSONObject cai = AppDriver.register("13800401003", "小彩");
		AppDriver.post(ServerCfg.HOST + "/mobi/v5/topic/add.json", "auth", bei.getString("auth"),
				"title", "宠物圈", "content", "晒晒家里的猫狗", "classid", "1");
		String loved = null;
		// 21 posts is one more than the first page of 20, so loading more adds exactly one row.
		for (int i = 1; i <= 21; i++) {
			String tid = Gms.post(bei, "我家猫咪第" + i + "天", "title", "宠物圈");
			// Only the fifth post gets a vote. Being first despite being older shows the most
			// loved come first.
			loved = i == 5 ? tid : loved;
		}
		// The vote comes from another user than the author.
		AppDriver.post(ServerCfg.HOST + "/mobi/v1/stream/threads_vote_good.json", "auth", cai.getString("auth"), "tid", loved);
		AppDriver.logIn("13800401001", "小热");

		Activity main = AppDriver.launch(3000);
		ScrollListView list = hotList(main);
		ListView lv = list.getRefreshableView();
		// Nothing is followed yet, so the page has no rows and only the card.
		assertEquals(0, rows(lv));
		View card = main.findViewById(R.id.topic_headview_recommend_layout);
		assertEquals(View.VISIBLE, card.getVisibility());
		assertTrue(AppDriver.visibleTexts(card).contains("宠物圈"));
		card.findViewById(R.id.item_topic_recommend_care_txt).performClick();
		Activity topic = AppDriver.follow(main, 1500);
		assertEquals("关注成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(TopicDetailActivity.class, topic.getClass());
		AppDriver.close(topic);

		AppDriver.pullDown(list);
		AppDriver.follow(main, 1500);
		assertEquals(20, rows(lv));
		List<String> first = AppDriver.visibleTexts(lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv));
		assertTrue(first.toString(), first.containsAll(java.util.Arrays.asList(
				"小贝", "我家猫咪第5天", "来自：宠物圈", "1", "评论", "分享")));
		// Selecting the second-to-last position brings the list near its end. The 100 ms lets the
		// scroll handling run before the next page is awaited.
		lv.setSelection(lv.getAdapter().getCount() - 2);
		AppDriver.later(main, 100);
		AppDriver.follow(main, 1000);
		assertEquals(21, rows(lv));

		// Offline next time: the rows kept from last time are shown, and the failed refresh is told.
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network info means the app sees itself offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		// A new instance of the main screen. Its 21 rows can only come from what the first
		// instance kept.
		Activity again = AppDriver.follow(AppDriver.start(new Intent(main, main.getClass())), 1000);
		assertEquals(21, rows(hotList(again).getRefreshableView()));
		assertEquals(again.getString(R.string.network_exception), ShadowToast.getTextOfLatestToast());

		// Backed out of the main screens: the page's 15 s recommend fetch does not fire on the gone screens.
		AppDriver.close(again);
		AppDriver.close(main);
		AppDriver.later(main, 16000);
	}

	private static ScrollListView hotList(Activity main) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.gms_main_viewpager_slipping);
		Fragment hot = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
		return (ScrollListView) hot.getView().findViewById(R.id.main_topic_list);
	}

	private static int rows(ListView lv) {
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}
}
