/*
 * Searches for another user by her 闺蜜号. The other user is registered and given the id "xiaomi88"
 * through the API; then the searcher logs in and reaches `SearchFriendsActivity` from the friends
 * index. Blank input, a miss, and a hit are tried in that order on the same screen, and tapping
 * the hit must open her zone page with her uid.
 */
package com.obrabex.apps.guimiquan.find.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.find.FindFriendsIndexActivity;
import com.obrabex.apps.guimiquan.find.People;
import com.obrabex.apps.guimiquan.zone.ZoneMainActivity;
import com.obrabex.apps.guimishuo.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Finding a user by her 闺蜜号 from the Mine tab's 找朋友: none, the one found and her page; an empty ID. */
@RunWith(RobolectricTestRunner.class)
public class SearchFriendsTest {

	@Test
	public void findsAUserByHerId() throws Exception {
		JSONObject her = AppDriver.register("13800602002", "小蜜");
		// Her id is set with her own auth, so "xiaomi88" matches exactly one user.
		AppDriver.post(ServerCfg.HOST + "/mobi/v4/user/set_guimi_id.json", "auth", her.getString("auth"), "guimi_id", "xiaomi88");
		AppDriver.logIn("13800602001", "小搜");
		Activity main = AppDriver.launch(2500);
		Activity index = People.findFriends(main);
		assertEquals(FindFriendsIndexActivity.class, index.getClass());
		index.findViewById(R.id.find_friends_search_txt).performClick();
		Activity search = AppDriver.follow(index, 300);
		assertEquals(SearchFriendsActivity.class, search.getClass());

		EditText input = (EditText) search.findViewById(R.id.seach_friends_edt_search);
		// Whitespace alone counts as empty. The toast appears without any request, so no follow is
		// needed.
		input.setText("   ");
		search.findViewById(R.id.search_friends_btn).performClick();
		assertEquals("请输入闺蜜号", ShadowToast.getTextOfLatestToast());

		input.setText("nobody");
		search.findViewById(R.id.search_friends_btn).performClick();
		AppDriver.follow(search, 500);
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_friends_result_null_tips).getVisibility());
		assertTrue(AppDriver.visibleTexts(search.getWindow().getDecorView()).contains(search.getString(R.string.result_search_null)));

		input.setText("xiaomi88");
		search.findViewById(R.id.search_friends_btn).performClick();
		AppDriver.follow(search, 500);
		// After a hit, the empty-result tips go back to GONE, so the miss's state does not linger.
		assertEquals(View.GONE, search.findViewById(R.id.search_friends_result_null_tips).getVisibility());
		View list = search.findViewById(R.id.search_friends_listview);
		assertEquals(1, People.rows(list).getCount());
		List<String> row = People.row(list, 0);
		// The row shows her nickname, and her id behind the 闺蜜号： prefix.
		assertTrue(row.toString(), row.contains("小蜜") && row.contains("闺蜜号：xiaomi88"));
		People.tapRow(list, 0);
		Activity zone = AppDriver.follow(search, 300);
		assertEquals(ZoneMainActivity.class, zone.getClass());
		// Her zone opens with her server userid as the "uid" extra.
		assertEquals(her.getString("userid"), zone.getIntent().getStringExtra("uid"));
	}
}
