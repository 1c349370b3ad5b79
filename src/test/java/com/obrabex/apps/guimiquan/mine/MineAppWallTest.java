/*
 * Opens the app wall activity and checks that its web view loads the wall page. A reported load
 * error must swap the page for a tappable error view that retries. The page's JavaScript bridge
 * must hand a package to the system download manager, and a second download asked for while the
 * first is pending is turned down with a toast and adds no request.
 */
package com.obrabex.apps.guimiquan.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.AllJavaScriptInterface;
import com.obrabex.apps.guimiquan.mine.setting.AppWallActivity;
import com.obrabex.apps.guimishuo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The app wall page: its web page, a failed load and its retry, and a package downloaded through its bridge. */
@RunWith(RobolectricTestRunner.class)
public class MineAppWallTest {

	@Test
	public void theWallLoadsAndItsBridgeDownloadsAPackage() throws Exception {
		// External storage reports mounted for the whole test, ahead of the bridge's download.
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		AppDriver.logIn("13820000081", "小美");
		Activity main = AppDriver.launch(2500);
		Activity wall = AppDriver.start(new Intent(main, AppWallActivity.class));
		WebView web = (WebView) wall.findViewById(R.id.appwall_webview);
		assertEquals(H5URLConfig.APP_WALL_URL, shadowOf(web).getLastLoadedUrl());

		// A failed load shows the error, a tap on it loads again.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "down", H5URLConfig.APP_WALL_URL);
		View error = wall.findViewById(R.id.appwall_result_null_tips);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(View.GONE, web.getVisibility());
		error.performClick();
		assertEquals(View.GONE, error.getVisibility());
		assertEquals(View.VISIBLE, wall.findViewById(R.id.appwall_prgeressbar).getVisibility());
		shadowOf(web).getWebViewClient().onPageFinished(web, H5URLConfig.APP_WALL_URL);
		assertEquals(View.VISIBLE, web.getVisibility());

		// The page asks the bridge to download a package: the system download manager gets it.
		AllJavaScriptInterface life = (AllJavaScriptInterface) shadowOf(web).getJavascriptInterface("Life");
		String url = ServerCfg.CDN + "/apk/game.apk";
		life.Download("{\"url\":\"" + url + "\",\"title\":\"game\",\"desc\":\"好玩的游戏\"}", 1);
		// Runs the tasks posted to the main looper, so any work the bridge queued there is done
		// before the request count is read.
		shadowOf(Looper.getMainLooper()).idle();
		DownloadManager manager = (DownloadManager) wall.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager downloads = shadowOf(manager);
		assertEquals(1, downloads.getRequestCount());
		long id = -1;
		// Looks for a stored key made of download_id_ and the request id; 12 is the length of that
		// prefix, so a key download_id_7 yields id 7. If no key matches, id stays -1.
		for (String key : wall.getSharedPreferences("apk_download", 0).getAll().keySet()) {
			id = key.startsWith("download_id_") ? Long.parseLong(key.substring(12)) : id;
		}
		DownloadManager.Request request = downloads.getRequest(id);
		assertEquals(url, shadowOf(request).getUri().toString());
		assertTrue(shadowOf(request).getDestination().getPath(), shadowOf(request).getDestination().getPath().endsWith("/gmq_download/game.apk"));

		// A second one waits for the first.
		life.Download("{\"url\":\"" + url + "\",\"title\":\"other\",\"desc\":\"\"}", 2);
		shadowOf(Looper.getMainLooper()).idle();
		// The toast names the first download's title, not the second's.
		assertEquals("\"game\"正在下载，请稍后...", ShadowToast.getTextOfLatestToast());
		assertEquals(1, downloads.getRequestCount());
	}
}
