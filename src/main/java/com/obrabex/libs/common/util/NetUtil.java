/*
 * Reports connectivity from ConnectivityManager's active network and sends blocking POST requests
 * over HttpURLConnection. httpPost form-encodes a map once and retries up to tryTimes connections.
 * multiPost builds a multipart body by hand, computing its exact length first so it can stream at
 * a fixed length and report progress. Both use open for connection setup and readResponse, which
 * turns a 200 response into a UTF-8 string and any other status into null. They block the calling
 * thread, so on Android they belong off the main thread.
 */
package com.obrabex.libs.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

/**
 * Network state and blocking HTTP POSTs (form-encoded or multipart), UTF-8 throughout.
 */
public class NetUtil {

    private static final String TAG = "NetUtil";
    private static final String CHARSET = "UTF-8";
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * True only when an active network exists and reports itself connected; a network still
     * connecting gives false.
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * The type of the active network (ConnectivityManager.TYPE_WIFI is 1, TYPE_MOBILE is 0), or
     * -1 when there is none.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info == null ? -1 : info.getType();
    }

    @SuppressWarnings("deprecation")
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * Posts params form-encoded and returns the response body, or null when every one of the
     * tryTimes attempts failed (no connection or a status other than 200).
     */
    public static String httpPost(String url, Map<String, String> params, int tryTimes) {
        // Encoded once, before the loop, so every retry sends identical bytes.
        byte[] body;
        try {
            body = encodeParams(params).getBytes(CHARSET);
        } catch (IOException e) {
            SwitchLogger.e(e);
            return null;
        }
        // A tryTimes of 0 or less still makes one attempt; tryTimes 3 makes up to three
        // connections and stops at the first 200. A non-200 status and an IOException both move on
        // to the next attempt.
        for (int i = 0; i < Math.max(1, tryTimes); i++) {
            HttpURLConnection conn = null;
            try {
                conn = open(url);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
                // Fixed-length mode sends a Content-Length header and streams the body instead of
                // buffering it.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
                String res = readResponse(conn);
                if (res != null) {
                    return res;
                }
            } catch (IOException e) {
                SwitchLogger.e(TAG, "httpPost " + url + " failed: " + e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return null;
    }

    /**
     * Posts params and files (form field name to local path) as multipart/form-data on the calling
     * thread. Progress counts request bytes written; then onSucc gets the body, or onFail is called.
     */
    public static void multiPost(String url, Map<String, String> params, Map<String, String> files,
            MultiPostCallback callback) {
        // Each part opens with "--" plus this boundary, and the body closes with the boundary
        // followed by "--".
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        HttpURLConnection conn = null;
        try {
            // Everything but the file contents is built first, so the total length is known.
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // A null value is sent as an empty field rather than the text "null".
                    String value = entry.getValue() == null ? "" : entry.getValue();
                    head.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                            + entry.getKey() + "\"\r\n\r\n" + value + "\r\n").getBytes(CHARSET));
                }
            }
            int count = files == null ? 0 : files.size();
            byte[][] fileHeads = new byte[count][];
            File[] fileList = new File[count];
            // total must match every byte later written, or the fixed-length stream rejects the
            // request. It is the plain fields, plus for each file its part header, its length and
            // a trailing CRLF, plus the tail.
            long total = head.size();
            int n = 0;
            if (files != null) {
                for (Map.Entry<String, String> entry : files.entrySet()) {
                    File file = new File(entry.getValue());
                    // The MIME type is guessed from the file name's extension only; an unknown one
                    // falls back to application/octet-stream.
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    fileHeads[n] = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
                            + (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes(CHARSET);
                    fileList[n] = file;
                    // E.g. a 1000-byte file with a 120-byte part header adds 1122: 120 + 1000 + 2
                    // for the CRLF written after its content.
                    total += fileHeads[n].length + file.length() + 2;
                    n++;
                }
            }
            byte[] tail = ("--" + boundary + "--\r\n").getBytes(CHARSET);
            total += tail.length;

            conn = open(url);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            conn.setFixedLengthStreamingMode(total);
            OutputStream out = conn.getOutputStream();
            // The first progress report covers only the plain fields, before any file data is
            // written.
            long sent = head.size();
            head.writeTo(out);
            callback.onProgress(sent, total);
            byte[] buf = new byte[8192];
            for (int i = 0; i < count; i++) {
                out.write(fileHeads[i]);
                sent += fileHeads[i].length;
                InputStream in = new FileInputStream(fileList[i]);
                try {
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                        sent += len;
                        // Reported after each chunk of up to 8192 file bytes; part-header, CRLF
                        // and tail bytes are added to sent without a report of their own.
                        callback.onProgress(sent, total);
                    }
                } finally {
                    in.close();
                }
                out.write("\r\n".getBytes(CHARSET));
                sent += 2;
            }
            out.write(tail);
            out.close();
            String res = readResponse(conn);
            if (res != null) {
                callback.onSucc(res);
                return;
            }
        } catch (IOException e) {
            SwitchLogger.e(TAG, "multiPost " + url + " failed: " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Reached after an IOException or a non-200 status; the successful path returns before it,
        // so a call gets onSucc or onFail, not both.
        callback.onFail();
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        return conn;
    }

    /**
     * The body of a 200 response, or null for any other status.
     */
    private static String readResponse(HttpURLConnection conn) throws IOException {
        // getResponseCode sends the request if it has not gone out yet and waits for the status
        // line.
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            SwitchLogger.e(TAG, "response code " + code + " from " + conn.getURL());
            return null;
        }
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                bytes.write(buf, 0, len);
            }
            // The body is decoded as UTF-8 whatever charset the response declares.
            return new String(bytes.toByteArray(), CHARSET);
        } finally {
            in.close();
        }
    }

    /**
     * Joins URL-encoded key=value pairs with '&' in the map's iteration order, e.g. {a: "x y", b:
     * null} becomes a=x+y&b=. A null or empty map gives an empty body.
     */
    private static String encodeParams(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=').append(URLEncoder.encode(value, CHARSET));
            }
        }
        return sb.toString();
    }
}
