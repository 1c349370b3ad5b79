/*
 * Posts a thread with one uploaded 300x200 picture as bei, opens it by link as another user, and
 * works the full-screen viewer's more menu. The menu is used to save with the storage card
 * unmounted and then mounted, and then to send the picture to a friend. more() carries every
 * action: it reopens the menu on the same viewer each time and returns the screen that the action
 * opened.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.commonList.tools.ImageViewerDialog;
import com.obrabex.apps.guimiquan.guimishuo.Gms;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendActivity;
import com.obrabex.apps.guimiquan.mine.friend.command.SendPictureCommand;
import com.obrabex.apps.guimishuo.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** A post's picture full-screen: saved to the phone (not without an SD card), sent to a friend. */
@RunWith(RobolectricTestRunner.class)
public class PictureViewTest {

	@Test
	public void savesAndSendsThePicture() throws Exception {
		JSONObject bei = AppDriver.register("13800400902", "小贝");
		String info = Gms.picture(bei, 300, 200);
		String tid = Gms.post(bei, "看看这张风景照", "imagesInfo", "[" + info + "]");
		AppDriver.logIn("13800400901", "小看");
		Activity main = AppDriver.launch(2500);
		Activity detail = Gms.push(main, "gmq://thread?id=" + tid);

		detail.findViewById(R.id.gms_detail_pic1).performClick();
		AppDriver.follow(detail, 1500);
		Dialog viewer = ShadowDialog.getLatestDialog();
		assertTrue(viewer instanceof ImageViewerDialog && viewer.isShowing());

		// With external storage unmounted, the save must refuse with a toast and write nothing.
		// The later count of exactly one file therefore covers only the mounted save.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		more(viewer, detail, "保存到手机");
		assertEquals("手机上没有可用存储卡哦", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		more(viewer, detail, "保存到手机");
		assertEquals("下载图片成功", ShadowToast.getTextOfLatestToast());
		// The saved file goes under data/<package>/guimiquan on external storage. Its name is
		// guimiquan, then eight digits, an underscore, more digits, and .jpg.
		File saved = new File(Environment.getExternalStorageDirectory(), "data/" + detail.getPackageName() + "/guimiquan");
		assertEquals(1, saved.listFiles().length);
		assertTrue(saved.listFiles()[0].getName().matches("guimiquan\\d{8}_\\d+\\.jpg"));

		// Sending opens the friend list with a SendPictureCommand carried as the command extra.
		Activity friends = more(viewer, detail, "发送给蜜友");
		assertEquals(MineFriendActivity.class, friends.getClass());
		assertTrue(friends.getIntent().getSerializableExtra("command") instanceof SendPictureCommand);
	}

	/**
	 * Clicks the viewer's more button, then clicks the item by its text in the menu dialog just
	 * shown. It then lets the detail run for 1.5 s and returns the activity that follow yields.
	 */
	private static Activity more(Dialog viewer, Activity detail, String item) throws Exception {
		viewer.findViewById(R.id.btn_pic_browser_more).performClick();
		AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
		return AppDriver.follow(detail, 1500);
	}
}
