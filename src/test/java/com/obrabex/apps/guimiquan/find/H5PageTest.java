/*
 * Serves a page at the score rules address, opens it from another user's home page, and checks its
 * title and loaded URL. The test's web view runs no script, so the test fetches the served page
 * itself and calls the bridge methods the script would call. It then reads the app's answer from
 * the web view's last loaded URL or the latest toast. Last, an H5Activity started without an
 * address must close at once with the network error toast.
 */
package com.obrabex.apps.guimiquan.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.common.AllJavaScriptInterface;
import com.obrabex.apps.guimiquan.zone.ZoneMainActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.Social;

/** The score rules page from a home page's score tile: the page the stand-in serves and its calls
 * to the app's JavaScript bridge; a page opened without its address. */
@RunWith(RobolectricTestRunner.class)
public class H5PageTest {

	@Test
	public void showsAPageAndAnswersItsScript() throws Exception {
		Social.publishPage(new URL(H5URLConfig.CREDITE_LEVEL_URL).getPath(), "<html><head><title>积分说明</title></head>"
				+ "<body>签到得积分<script>Life.SyncModel('{}', 1);Life.MakeToast('{\"msg\":\"欢迎\"}', 2);</script></body></html>");
		JSONObject her = AppDriver.register("13800613002", "小分");
		Account me = AppDriver.logIn("13800613001", "小页");
		Activity main = AppDriver.launch(2500);
		// Her zone is opened by uid, so the score tile belongs to another user's home page.
		Activity zone = AppDriver.start(new Intent(main, ZoneMainActivity.class).putExtra("uid", her.getString("userid")));
		AppDriver.follow(zone, 500);
		zone.findViewById(R.id.homeinfo_score_layout).performClick();
		Activity page = AppDriver.follow(zone, 500);
		assertEquals(H5Activity.class, page.getClass());
		// The title shown comes from the page's own title element.
		assertEquals("积分说明", ((TextView) page.findViewById(R.id.h5_title_txt)).getText().toString());
		WebView web = (WebView) page.findViewById(R.id.mine_privacy_content);
		assertEquals(H5URLConfig.CREDITE_LEVEL_URL, shadowOf(web).getLastLoadedUrl());

		// The web view's part: the page as the stand-in serves it, whose script calls the bridge.
		InputStream in = new URL(H5URLConfig.CREDITE_LEVEL_URL).openStream();
		String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		assertTrue(html.contains("Life.SyncModel('{}', 1)"));
		// Life is the name the page's script uses for the bridge, and it is registered on the web
		// view under that name.
		AllJavaScriptInterface life = (AllJavaScriptInterface) shadowOf(web).getJavascriptInterface("Life");
		life.SyncModel("{}", 1);
		AppDriver.follow(page, 300);
		String answer = shadowOf(web).getLastLoadedUrl();
		// The app answers SyncModel by loading a javascript: URL that passes the callback id 1
		// back along with the model.
		assertTrue(answer, answer.startsWith("javascript:NativeBridge.returnFromNative(1,"));
		// The model is the text between the first comma and the closing parenthesis: for
		// returnFromNative(1,{...}) that leaves only the JSON object, since the prefix has no
		// comma before the 1.
		JSONObject model = new JSONObject(answer.substring(answer.indexOf(',') + 1, answer.length() - 1));
		// The model carries the logged-in user, not the user whose page is open.
		assertEquals(me.getUid(), model.getJSONObject("user").getString("uId"));
		assertEquals(me.getAuth(), model.getJSONObject("user").getString("auth"));
		life.MakeToast("{\"msg\":\"欢迎\"}", 2);
		AppDriver.follow(page, 300);
		assertEquals("欢迎", ShadowToast.getTextOfLatestToast());

		// No URL extra is given.
		Activity blank = AppDriver.start(new Intent(main, H5Activity.class));
		assertTrue(blank.isFinishing());
		assertEquals(blank.getString(R.string.network_exception), ShadowToast.getTextOfLatestToast());
	}
}
