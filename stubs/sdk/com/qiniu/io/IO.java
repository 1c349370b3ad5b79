// Stand-in for the Qiniu storage SDK's IO: uploads the bytes behind a Uri to the storage host
// up.qiniu.com as a multipart/form-data POST (fields token, key, file) on a worker thread, and
// reports progress and the answer to the CallBack on the main thread.
package com.qiniu.io;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.auth.Authorizer;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.UploadCallRet;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class IO {

    private static final String UP_HOST = "http://up.qiniu.com/";

    /**
     * extra: further upload options, none supported here (callers pass null).
     */
    public static void putFile(final Context context, final Authorizer auth, final String key, final Uri uri,
                               Object extra, final CallBack callBack) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CallRet ret = upload(context, auth.getUploadToken(), key, uri, mainHandler, callBack);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ret instanceof UploadCallRet) {
                            callBack.onSuccess((UploadCallRet) ret);
                        } else {
                            callBack.onFailure(ret);
                        }
                    }
                });
            }
        }, "qiniu-upload").start();
    }

    private static CallRet upload(Context context, String token, String key, Uri uri,
                                  Handler mainHandler, final CallBack callBack) {
        HttpURLConnection conn = null;
        try {
            final byte[] data = readAll(openInput(context, uri));
            String boundary = "----QiniuFormBoundary" + System.currentTimeMillis();

            ByteArrayOutputStream body = new ByteArrayOutputStream();
            writeField(body, boundary, "token", token);
            writeField(body, boundary, "key", key);
            String fileName = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : key;
            write(body, "--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n");
            body.write(data);
            write(body, "\r\n--" + boundary + "--\r\n");
            byte[] bodyBytes = body.toByteArray();

            conn = (HttpURLConnection) new URL(UP_HOST).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            conn.setFixedLengthStreamingMode(bodyBytes.length);
            OutputStream out = conn.getOutputStream();
            out.write(bodyBytes);
            out.close();
            // onProcess fires just once, after the whole body is sent, with current equal to
            // total, so a progress bar jumps from empty to full; the Qiniu SDK calls it repeatedly
            // as bytes go out.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onProcess(data.length, data.length);
                }
            });

            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String response = in == null ? "" : new String(readAll(in), "UTF-8");
            if (status == 200) {
                return new UploadCallRet(status, response);
            }
            return new CallRet(status, response);
        } catch (IOException e) {
            return new CallRet(-1, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** A Uri without a scheme is a plain file path. */
    private static InputStream openInput(Context context, Uri uri) throws IOException {
        if (uri.getScheme() == null) {
            return new FileInputStream(uri.getPath());
        }
        return context.getContentResolver().openInputStream(uri);
    }

    private static void writeField(ByteArrayOutputStream body, String boundary, String name, String value)
            throws IOException {
        write(body, "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
                + value + "\r\n");
    }

    private static void write(ByteArrayOutputStream body, String text) throws IOException {
        body.write(text.getBytes("UTF-8"));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
