/*
 * Checks the followed-circles page, the pager's second page, on the main tab. One user creates two
 * circles and writes two posts into one of them. The logged-in user follows only that circle. The
 * page must list it with its follower, post and today counts, and a row tap must open
 * TopicDetailActivity. Following the other circle from the header card must open its detail and
 * put it at the top of a two-row list.
 */
package com.obrabex.apps.guimiquan.guimishuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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

import java.util.Arrays;
import java.util.List;

/** The GMS tab's second page: the circles I follow with their counts and today's posts; a row opens
 * the circle; the recommended circle followed from the card goes to the top. */
@RunWith(RobolectricTestRunner.class)
public class GmsFocusTest {

	@Test
	public void listsTheFollowedCircles() throws Exception {
		JSONObject bei = AppDriver.register("13800401102", "小贝");
		// The new circle's tid is kept because focus_add takes it as the id to follow.
		String pets = AppDriver.post(ServerCfg.HOST + "/mobi/v5/topic/add.json", "auth", bei.getString("auth"),
				"title", "宠物圈", "content", "晒晒家里的猫狗", "classid", "1")
				.getJSONObject("data").getJSONObject("topic").getString("tid");
		AppDriver.post(ServerCfg.HOST + "/mobi/v5/topic/add.json", "auth", bei.getString("auth"),
				"title", "美食圈", "content", "今天吃什么", "classid", "1");
		// The title extra files both posts under the pets circle, which the row's "帖子数： 2" and
		// "今日：2" texts then count.
		Gms.post(bei, "我家猫咪会握手了", "title", "宠物圈");
		Gms.post(bei, "狗狗洗澡记", "title", "宠物圈");
		String auth = AppDriver.logIn("13800401101", "小关").getAuth();
		// Only the pets circle is followed, so the page starts with one row and the food circle is
		// left for the recommend card.
		AppDriver.post(ServerCfg.HOST + "/mobi/v3/topic/focus_add.json", "auth", auth, "id", pets);

		Activity main = AppDriver.launch(3000);
		main.findViewById(R.id.gms_main_tab_topic_focus).performClick();
		AppDriver.follow(main, 1500);
		ListView lv = focusList(main).getRefreshableView();
		assertEquals(1, rows(lv));
		List<String> row = row(lv, 0);
		assertTrue(row.toString(), row.containsAll(Arrays.asList("宠物圈", "关注数： 1", "帖子数： 2", "今日：2")));

		// The row's own view is clicked at adapter position header count plus zero, not through
		// the list's item click.
		lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).performClick();
		Activity topic = AppDriver.follow(main, 1000);
		assertEquals(TopicDetailActivity.class, topic.getClass());
		AppDriver.close(topic);

		// Position 0 of the adapter is the list's header, which holds the recommend card.
		View card = headerCard(lv);
		assertTrue(AppDriver.visibleTexts(card).contains("美食圈"));
		card.findViewById(R.id.item_topic_recommend_care_txt).performClick();
		topic = AppDriver.follow(main, 1000);
		assertEquals(TopicDetailActivity.class, topic.getClass());
		// The same ListView is read again after following, so the page has refreshed in place to
		// two rows with the new circle first.
		assertEquals(2, rows(lv));
		assertTrue(row(lv, 0).contains("美食圈"));

		// Backed out of the main screen: the page's 15 s recommend fetch does not fire on the gone screen.
		AppDriver.close(topic);
		// The main screen is closed before time moves on.
		AppDriver.close(main);
		// Moving time 16 s runs past the page's 15 s recommend fetch, which must then find no live
		// screen.
		AppDriver.later(main, 16000);
	}

	private static Fragment focusFragment(Activity main) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.gms_main_viewpager_slipping);
		// Index 1 of the slipping pager's adapter is the followed-circles page.
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
	}

	private static ScrollListView focusList(Activity main) {
		return (ScrollListView) focusFragment(main).getView().findViewById(R.id.main_topic_list);
	}

	private static View headerCard(ListView lv) {
		return lv.getAdapter().getView(0, null, lv).findViewById(R.id.topic_headview_recommend_layout);
	}

	private static int rows(ListView lv) {
		// Visible rows are the adapter count less headers and footers; a count of 4 with 1 header
		// and 1 footer gives 2.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static List<String> row(ListView lv, int i) {
		// Row i is read at header count plus i, so 0 is the first circle row.
		return AppDriver.visibleTexts(lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv));
	}
}
