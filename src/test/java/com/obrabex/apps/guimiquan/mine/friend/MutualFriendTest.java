/*
 * Builds a small friendship graph on the server. The logged-in user and another user both befriend
 * the same two people, and the logged-in user has a third friend the other user lacks. It then
 * opens the mutual-friend screen for that other user. It checks the title and footer counts, the
 * row order, and that tapping a row opens that person's zone page with her uid. Last, it checks
 * the empty state for a user with no shared friends and that an intent without other_user_id makes
 * the screen finish with a toast.
 */
package com.obrabex.apps.guimiquan.mine.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.find.People;
import com.obrabex.apps.guimiquan.zone.ZoneMainActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The friends I share with another user; none shared; no user given. */
@RunWith(RobolectricTestRunner.class)
public class MutualFriendTest {

	@Test
	public void listsTheFriendsWeShare() throws Exception {
		Account me = AppDriver.logIn("13800610001", "小共");
		JSONObject her = AppDriver.register("13800610002", "Helen");
		JSONObject ann = AppDriver.register("13800610003", "Ann");
		JSONObject bob = AppDriver.register("13800610004", "Bob");
		People.befriend(ann.getString("auth"), me.getUid(), me.getAuth());
		People.befriend(bob.getString("auth"), me.getUid(), me.getAuth());
		// This third friend is not befriended by the other user, so the shared count must stay at
		// two.
		AtFriendsTest.befriend("13800610005", "Cat", me);
		// The same two users are befriended with the other user's auth, which makes exactly them
		// the shared friends.
		People.befriend(ann.getString("auth"), her.getString("userid"), her.getString("auth"));
		People.befriend(bob.getString("auth"), her.getString("userid"), her.getString("auth"));
		// This user has no friends at all and serves the empty-state case.
		JSONObject lonely = AppDriver.register("13800610006", "Lone");
		Activity main = AppDriver.launch(2500);

		Activity mutual = AppDriver.start(new Intent(main, MutualFriendActivity.class).putExtra("other_user_id", her.getString("userid")));
		AppDriver.follow(mutual, 800);
		assertEquals("共同好友(2)", ((TextView) mutual.findViewById(R.id.mine_friend_title_txt)).getText().toString());
		View list = mutual.findViewById(R.id.mine_friend_datalist);
		assertEquals(2, People.rows(list).getCount());
		assertTrue(People.row(list, 0).contains("Ann"));
		assertTrue(People.row(list, 1).contains("Bob"));
		assertEquals("你们有2位共同蜜友", ((TextView) mutual.findViewById(R.id.minefriend_foot_text)).getText().toString());
		People.tapRow(list, 1);
		Activity zone = AppDriver.follow(mutual, 300);
		assertEquals(ZoneMainActivity.class, zone.getClass());
		assertEquals(bob.getString("userid"), zone.getIntent().getStringExtra("uid"));

		Activity none = AppDriver.start(new Intent(main, MutualFriendActivity.class).putExtra("other_user_id", lonely.getString("userid")));
		AppDriver.follow(none, 800);
		assertTrue(AppDriver.visibleTexts(none.findViewById(R.id.mine_friend_layout_null)).contains("没有共同好友"));

		// The activity is checked right after start, without a follow, since it finishes during
		// start-up.
		Activity nobody = AppDriver.start(new Intent(main, MutualFriendActivity.class));
		assertTrue(nobody.isFinishing());
		assertEquals("无效的用户id", ShadowToast.getTextOfLatestToast());
	}
}
