package com.obrabex.libs.common.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;

/**
 * Loads a picture for a view: a local file path is decoded directly, a URL goes through the given
 * WebCache. Answers come on the main thread.
 */
public class CachedImageLoader {

    public interface Callback {
        void onSucc(String url, Bitmap bitmap);
        void onProgress(String url, int progress);
        void onFail(String url);
    }

    public void loadImage(final String url, WebCache webCache, final Callback callback) {
        if (url == null || url.length() == 0) {
            callback.onFail(url);
            return;
        }
        if (url.startsWith("/") || url.startsWith("file://")) {
            loadLocal(url, callback);
            return;
        }
        // The url and view that WebCache hands back are ignored, so answers always carry the
        // string the caller passed in.
        webCache.getImage(url, new WebCache.GetImageCallback() {
            @Override
            public void onDone(String u, Bitmap bitmap, ImageView view) {
                callback.onSucc(url, bitmap);
            }

            @Override
            public void onFail(String u, int reason, ImageView view) {
                callback.onFail(url);
            }

            @Override
            public void onProgress(String u, int progress, ImageView view) {
                callback.onProgress(url, progress);
            }
        }, null, false);
    }

    private void loadLocal(final String url, final Callback callback) {
        final String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return BitmapUtil.getSuitableBitmap(new File(path));
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // A null from getSuitableBitmap is the only failure signal here; local loads never
                // call onProgress.
                if (bitmap == null) {
                    callback.onFail(url);
                } else {
                    callback.onSucc(url, bitmap);
                }
            }
        }.execute();
    }
}
