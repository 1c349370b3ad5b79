/*
 * Runs the post composer's friend picker end to end against the server. It registers eleven users
 * and befriends each with the logged-in account, then makes these checks: the anonymous box stops
 * the picker from opening, an eleventh pick is refused with a toast, and tapping a chip drops that
 * pick. It also checks that the submitted uid list returns to the composer as a count. befriend is
 * also called from MutualFriendTest to add a friend and return that friend's uid.
 */
package com.obrabex.apps.guimiquan.mine.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.find.People;
import com.obrabex.apps.guimiquan.post.PostIndexActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Picking friends to @ from the post composer: not when anonymous, at most ten, a chip removed. */
@RunWith(RobolectricTestRunner.class)
public class AtFriendsTest {

	@Test
	public void picksUpToTenFriends() throws Exception {
		Account me = AppDriver.logIn("13800609001", "小at");
		List<String> uids = new ArrayList<String>();
		for (int i = 0; i < 11; i++) {
			// The format gives eleven distinct phone numbers ending 00 to 10 and names Frienda to
			// Friendk, and uids keeps them in tap order, so index 0 is the first friend picked.
			uids.add(befriend(String.format("138006091%02d", i), "Friend" + (char) ('a' + i), me));
		}
		Activity main = AppDriver.launch(2500);
		Activity post = AppDriver.start(new Intent(main, PostIndexActivity.class));

		CheckBox anonymous = (CheckBox) post.findViewById(R.id.posts_add_anonym_checkBox);
		anonymous.setChecked(true);
		post.findViewById(R.id.posts_at_firends).performClick();
		assertEquals(post.getString(R.string.posts_anonmy_to_friends), ShadowToast.getTextOfLatestToast());
		anonymous.setChecked(false);
		post.findViewById(R.id.posts_at_firends).performClick();
		Activity pick = AppDriver.follow(post, 800);
		assertEquals(MineAtFriendsIndexActivity.class, pick.getClass());

		ListView list = (ListView) pick.findViewById(R.id.mine_at_friends_datalist);
		assertEquals(11, People.rows(list).getCount());
		for (int i = 0; i < 11; i++) {
			View row = People.rows(list).getView(i, null, list);
			// The list position adds the header count because the list's positions include header
			// rows, while getView on the rows adapter counts from the first data row.
			list.performItemClick(row, i + list.getHeaderViewsCount(), 0);
		}
		// Only the eleventh tap is refused, so the latest toast is the ten-friend limit and ten
		// chips remain.
		assertEquals("你已经选择了10位好友啦~", ShadowToast.getTextOfLatestToast());
		ViewGroup chips = (ViewGroup) pick.findViewById(R.id.mine_at_friends_names);
		assertEquals(10, chips.getChildCount());
		assertEquals("Frienda", ((TextView) chips.getChildAt(0)).getText().toString());
		// Tapping a chip takes that friend out again.
		chips.getChildAt(0).performClick();
		assertEquals(9, chips.getChildCount());

		pick.findViewById(R.id.mine_at_friends_title_btn_submit).performClick();
		assertTrue(pick.isFinishing());
		ArrayList<String> chosen = org.robolectric.Shadows.shadowOf(pick).getResultIntent().getStringArrayListExtra("at_friends_list");
		// With the first pick removed by its chip, the result holds picks 1 through 9 in tap
		// order, which is what subList(1, 10) yields: nine uids.
		assertEquals(uids.subList(1, 10), chosen);
		AppDriver.returnResult(pick, post);
		// returnResult hands the picker's result intent to the composer, whose counter must then
		// show the nine chosen.
		assertEquals("9", ((TextView) post.findViewById(R.id.posts_at_friends_limit_text)).getText().toString());
	}

	/** A new user who becomes my friend; her uid. */
	static String befriend(String phone, String name, Account me) throws Exception {
		JSONObject her = AppDriver.register(phone, name);
		People.befriend(her.getString("auth"), me.getUid(), me.getAuth());
		return her.getString("userid");
	}
}
