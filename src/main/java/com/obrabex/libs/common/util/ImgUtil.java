/*
 * Fetches an image over HTTP on a new thread per call and posts the decoded bitmap to the
 * activity's UI thread, since views may only be changed there. download does the blocking work and
 * returns null on any failure, in which case nothing is posted. The activity given at construction
 * is used for every later call.
 */
package com.obrabex.libs.common.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads a picture from a URL on a worker thread and shows it in an ImageView.
 */
public class ImgUtil {

    private static final String TAG = "ImgUtil";

    private Activity _activity;

    public ImgUtil(Activity activity) {
        _activity = activity;
    }

    /**
     * The view keeps its current picture when the download or decode fails.
     */
    public void asyncSetImg(final ImageView imageView, final String url) {
        new Thread() {
            @Override
            public void run() {
                // Runs on the worker thread because the request can block for up to 15 s
                // connecting plus up to 30 s for each read.
                final Bitmap bitmap = download(url);
                if (bitmap == null) {
                    return;
                }
                _activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        }.start();
    }

    private static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Any status other than 200, other 2xx codes included, counts as a failure and no body
            // is read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                SwitchLogger.e(TAG, "response code " + conn.getResponseCode() + " from " + url);
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                // decodeStream yields null for data it cannot decode, which asyncSetImg handles
                // like a failed download.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            SwitchLogger.e(TAG, "download " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
