/*
 * Builds WeChat share requests and picks a random share text. Both share methods wrap their
 * arguments in a WxShareParam with a fixed app id and pass it to PlatformTencent, and the boolean
 * chooses the circle target. getFeedFromArray reads a string-array resource.
 */
package com.obrabex.apps.guimiquan.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.obrabex.libs.platform.tencent.PlatformTencent;
import com.obrabex.libs.platform.tencent.WxShareParam;

import java.util.Random;

/**
 * Shared helper class, run common methods
 *
 */
public class ShareHelper {

    public static void shareTextToWX(Activity ctx, String desc, boolean isWeixinCircle) {
        // This is a text-only share, so the title, target URL and bitmap are passed as null and
        // only the description is set.
        WxShareParam shareParam = new WxShareParam("YOUR_WX_APP_ID", null, desc, null, null, isWeixinCircle);
        PlatformTencent.shareTextToWx(ctx, shareParam);
    }

    public static void shareToWX(Activity ctx, String targetUrl, String title, String desc, Bitmap bitmap, boolean isWeixinCircle) {
        WxShareParam shareParam = new WxShareParam("YOUR_WX_APP_ID", title, desc, targetUrl, bitmap, isWeixinCircle);
        PlatformTencent.shareToWx(ctx, shareParam);
    }

    /**
     * get share content from arrays.xml
     */
    public static String getFeedFromArray(Context ctx, int feedsArrayId) {
        String[] feeds = ctx.getResources().getStringArray(feedsArrayId);
        String feed = null;
        if(feeds != null && feeds.length >= 1) {
            // The index is uniform in [0, length), so with three entries each one is returned
            // about a third of the time. An empty array leaves feed null, and the caller gets
            // null.
            int idx = (new Random()).nextInt(feeds.length);
            feed = feeds[idx];
        }
        return feed;
    }
}
