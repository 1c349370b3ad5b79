/*
 * Runs the three-step topic creation flow from the main screen's post button: a title screen, an
 * edit screen for intro and picture, and a category screen. At each step an empty submit is tried
 * first and must show its refusal toast. The created topic's detail then opens, and the server's
 * own detail record is fetched to confirm the intro, category, author and uploaded image. The
 * author's avatar is uploaded before launch, so the followers tab has a real picture to load. A
 * second attempt with the same title must be refused.
 */
package com.obrabex.apps.guimiquan.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailFocusFragment;
import com.obrabex.apps.guimiquan.topic.insert.TopicInsertIndexActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Creating a topic from the GMS tab: title, intro and picture, category; the new topic opens,
 * its author's avatar on the followers tab. */
@RunWith(RobolectricTestRunner.class)
public class TopicCreateTest {

	@Test
	public void createsATopicWithPictureAndCategory() throws Exception {
		Account me = AppDriver.logIn("13905000001", "小织");
		// Uploads a picture and saves its key as my avatar, so the followers tab later loads a
		// picture rather than a bundled drawable.
		AppDriver.post(ServerCfg.HOST + "/mobi/v2/user/save_info.json", "auth", me.getAuth(), "avatar",
				new JSONObject(TopicSetup.picture(me.getAuth())).getString("key"));
		Activity main = AppDriver.launch(2500);
		main.findViewById(R.id.gms_main_post).performClick();
		Activity insert = AppDriver.follow(main, 500);
		assertEquals(TopicInsertIndexActivity.class, insert.getClass());

		insert.findViewById(R.id.topic_insert_title_btn_submit).performClick();
		// Submitting with no title is refused.
		assertEquals("内容不能输入空哦~", ShadowToast.getTextOfLatestToast());
		((EditText) insert.findViewById(R.id.posts_topic_insert_title_text)).setText("编织");
		insert.findViewById(R.id.topic_insert_title_btn_submit).performClick();
		Activity edit = AppDriver.follow(insert, 1000);
		assertEquals(TopicEditActivity.class, edit.getClass());
		assertEquals("编织", ((TextView) edit.findViewById(R.id.topic_edit_name)).getText().toString());

		((EditText) edit.findViewById(R.id.topic_edit_editText)).setText("一起来织围巾和毛衣");
		edit.findViewById(R.id.topic_edit_title_btn_next).performClick();
		// The intro alone is not enough; a picture is required.
		assertEquals("请为圈子添加图片", ShadowToast.getTextOfLatestToast());
		pickPicture(edit);
		edit.findViewById(R.id.topic_edit_title_btn_next).performClick();
		Activity sort = AppDriver.follow(edit, 1000);
		assertEquals(TopicSortTypeActivity.class, sort.getClass());

		sort.findViewById(R.id.gms_type_title_btn_submit).performClick();
		// Submitting without a category is refused.
		assertEquals("你还没有选分类哦", ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) sort.findViewById(R.id.gms_type_listview);
		// Picks the list row at position 1, which the server later records as classid 11.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		sort.findViewById(R.id.gms_type_title_btn_submit).performClick();
		Activity detail = AppDriver.follow(sort, 1500);
		assertEquals(TopicDetailActivity.class, detail.getClass());
		assertTrue(ShadowToast.showedToast("创建圈子成功！"));
		assertEquals("编织", ((TextView) detail.findViewById(R.id.topic_detail_title_name)).getText().toString());
		// Fragments kept by a FragmentPagerAdapter are tagged "android:switcher:" plus the pager
		// id and the position, so position 2 is the followers tab.
		ListView focus = ((TopicDetailFocusFragment) ((FragmentActivity) detail).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.topic_detail_viewpager + ":2")).getListView().getRefreshableView();
		// The first row after the list's headers is the topic's creator.
		ImageView icon = (ImageView) focus.getAdapter().getView(focus.getHeaderViewsCount(), null, focus)
				.findViewById(R.id.topic_focus_icon);
		AppDriver.follow(detail, 1000);
		// -1 means the drawable was not created from a resource id, so the avatar came from the
		// loaded picture.
		assertEquals(-1, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// The topic's id comes from the entity the detail activity was started with, and the
		// server's detail record is read for it.
		JSONObject topic = AppDriver.post(ServerCfg.HOST + "/mobi/v5/topic/detail.json", "id",
				((com.obrabex.apps.guimiquan.common.entity.MainTopicEntity) detail.getIntent()
						.getSerializableExtra("topicEntity")).getTid()).getJSONObject("data").getJSONObject("topic");
		assertEquals("一起来织围巾和毛衣", topic.getString("content"));
		assertEquals("11", topic.getString("classid"));
		assertEquals(me.getUid(), topic.getJSONObject("author").getString("id"));
		// The picture was uploaded and stored under an attachment path.
		assertTrue(topic.getJSONObject("extra").getString("img").startsWith("attachment/"));

		// the same title a second time is taken
		main.findViewById(R.id.gms_main_post).performClick();
		insert = AppDriver.follow(main, 500);
		((EditText) insert.findViewById(R.id.posts_topic_insert_title_text)).setText("编织");
		insert.findViewById(R.id.topic_insert_title_btn_submit).performClick();
		AppDriver.follow(insert, 1000);
		// Reusing a title is refused by the server, and its message is shown.
		assertEquals("该圈子名称已被占用，请重新输入", ShadowToast.getTextOfLatestToast());
	}

	/** Picks a picture from the gallery through the add-picture dialog, as the crop app hands it back. */
	private static void pickPicture(Activity edit) throws Exception {
		// Opens the add-picture dialog and picks the gallery option, which starts a pick for a
		// result.
		edit.findViewById(R.id.topic_edit_add_pic_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bottom_list_btn_1).performClick();
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		File png = new File(edit.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Answers the pick with a file URI; the edit screen then starts the crop for a result.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
		Uri output = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		// Writes the picked image where the crop was told to write its output, as a crop app
		// would.
		copy(png, new File(output.getPath()));
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// Runs the work the crop result posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void copy(File from, File to) throws Exception {
		// REPLACE_EXISTING keeps the copy from failing if the crop output file already exists.
		java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}
}
