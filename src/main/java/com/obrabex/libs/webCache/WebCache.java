package com.obrabex.libs.webCache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Fetches a URL's bytes over HTTP into a disk cache (one per type, see Storage) and decoded
 * images into a memory cache. Every answer comes on the main thread, with the caller's param.
 * Failure reasons: FAIL_BAD_URL, FAIL_NETWORK, FAIL_HTTP_STATUS, FAIL_DECODE.
 */
public class WebCache {

    private static final String TAG = WebCache.class.getSimpleName();

    private static final int FAIL_BAD_URL = 1;
    private static final int FAIL_NETWORK = 2;
    private static final int FAIL_HTTP_STATUS = 3;
    private static final int FAIL_DECODE = 4;

    /** Answers of get(): the cached file of the url. progress is a percent. */
    public interface GetCallback {
        void onDone(String url, File file, Object param);
        void onFail(String url, int reason, Object param);
        void onProgress(String url, int progress, Object param);
    }

    /** Answers of getImage(): the decoded image of the url. progress is a percent. */
    public interface GetImageCallback {
        void onDone(String url, Bitmap bitmap, ImageView view);
        void onFail(String url, int reason, ImageView view);
        void onProgress(String url, int progress, ImageView view);
    }

    /**
     * capacity: most files kept on disk for the type; limitTime: connect and read time limit of
     * one download, in ms.
     */
    public static class Settings {
        int capacity;
        int limitTime;

        public Settings() {
            this(100, 10000);
        }

        public Settings(int capacity, int limitTime) {
            this.capacity = capacity;
            this.limitTime = limitTime;
        }
    }

    private static final Map<String, WebCache> instances = new HashMap<String, WebCache>();
    private static final ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "WebCache");
            thread.setDaemon(true);
            return thread;
        }
    });
    /** Decoded images of every type, bounded to an eighth of the heap. */
    private static final LruCache<String, Bitmap> memCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    private Storage storage;
    private int limitTime = 10000;
    private int maxImageWidth;
    /** Callbacks waiting for a download under way, by url; one download per url at a time. */
    private final Map<String, List<GetCallback>> loading = new HashMap<String, List<GetCallback>>();

    public static synchronized WebCache getInstance(Context context, String type) {
        WebCache webCache = instances.get(type);
        if (webCache == null) {
            webCache = new WebCache(context.getApplicationContext(), type);
            instances.put(type, webCache);
        }
        return webCache;
    }

    private WebCache(Context context, String type) {
        storage = new Storage(context, type);
        maxImageWidth = DeviceInfo.getScreenWidth(context);
    }

    public void setup(Settings settings) {
        limitTime = settings.limitTime;
        storage.setup(settings.capacity);
    }

    public boolean inCache(String url) {
        return url != null && storage.get(url) != null;
    }

    /**
     * Keeps a local file (e.g. one just uploaded) as the cached copy of url.
     */
    public void putLocalFile2Cache(String filePath, String url) {
        if (filePath == null || url == null) {
            return;
        }
        storage.copy(url, new File(filePath));
    }

    /**
     * The url's file from the disk cache, or downloaded into it. forceUpdate downloads again even
     * when a copy is kept.
     */
    public void get(final String url, final GetCallback callback, final Object param, boolean forceUpdate) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            SwitchLogger.e(TAG, "get with bad url=" + url);
            postFail(callback, url, FAIL_BAD_URL, param);
            return;
        }
        if (!forceUpdate) {
            final File file = storage.get(url);
            if (file != null) {
                postMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDone(url, file, param);
                    }
                });
                return;
            }
        }
        GetCallback waiter = new GetCallback() {
            @Override
            public void onDone(String u, File file, Object p) {
                callback.onDone(u, file, param);
            }

            @Override
            public void onFail(String u, int reason, Object p) {
                callback.onFail(u, reason, param);
            }

            @Override
            public void onProgress(String u, int progress, Object p) {
                callback.onProgress(u, progress, param);
            }
        };
        synchronized (loading) {
            List<GetCallback> waiters = loading.get(url);
            if (waiters != null) {
                waiters.add(waiter);
                return;
            }
            waiters = new ArrayList<GetCallback>();
            waiters.add(waiter);
            loading.put(url, waiters);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(url);
            }
        });
    }

    /**
     * The url's image, from memory, the disk cache or the network; decoded no wider than the
     * screen.
     */
    public void getImage(final String url, final GetImageCallback callback, final ImageView view, final boolean forceUpdate) {
        if (!forceUpdate && url != null) {
            final Bitmap cached = memCache.get(url);
            if (cached != null) {
                postMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDone(url, cached, view);
                    }
                });
                return;
            }
        }
        get(url, new GetCallback() {
            @Override
            public void onDone(final String u, final File file, Object param) {
                // decoded off the main thread, answered on it
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bitmap = BitmapUtil.getBitmapForImageViewer(file.getAbsolutePath(), maxImageWidth);
                        if (bitmap != null) {
                            memCache.put(u, bitmap);
                        }
                        postMain(new Runnable() {
                            @Override
                            public void run() {
                                if (bitmap == null) {
                                    callback.onFail(u, FAIL_DECODE, view);
                                } else {
                                    callback.onDone(u, bitmap, view);
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onFail(String u, int reason, Object param) {
                callback.onFail(u, reason, view);
            }

            @Override
            public void onProgress(String u, int progress, Object param) {
                callback.onProgress(u, progress, view);
            }
        }, null, forceUpdate);
    }

    private void download(final String url) {
        File tmp = storage.newTempFile();
        int reason = 0;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(limitTime);
            conn.setReadTimeout(limitTime);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                SwitchLogger.e(TAG, "download " + url + " status=" + conn.getResponseCode());
                reason = FAIL_HTTP_STATUS;
            } else {
                long total = conn.getContentLength();
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(tmp);
                try {
                    byte[] buf = new byte[8192];
                    long done = 0;
                    int lastPercent = -1;
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        done += n;
                        if (total > 0) {
                            int percent = (int) (done * 100 / total);
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                postProgress(url, percent);
                            }
                        }
                    }
                } finally {
                    in.close();
                    out.close();
                }
            }
        } catch (IOException e) {
            SwitchLogger.e(TAG, "download " + url + " fail: " + e);
            reason = FAIL_NETWORK;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        File file = null;
        if (reason == 0) {
            file = storage.set(url, tmp);
            if (file == null) {
                reason = FAIL_NETWORK;
            }
        } else {
            tmp.delete();
        }

        final List<GetCallback> waiters;
        synchronized (loading) {
            waiters = loading.remove(url);
        }
        final File result = file;
        final int failReason = reason;
        postMain(new Runnable() {
            @Override
            public void run() {
                for (GetCallback waiter : waiters) {
                    if (result != null) {
                        waiter.onDone(url, result, null);
                    } else {
                        waiter.onFail(url, failReason, null);
                    }
                }
            }
        });
    }

    private void postProgress(final String url, final int percent) {
        final List<GetCallback> waiters;
        synchronized (loading) {
            List<GetCallback> list = loading.get(url);
            waiters = list == null ? null : new ArrayList<GetCallback>(list);
        }
        if (waiters == null) {
            return;
        }
        postMain(new Runnable() {
            @Override
            public void run() {
                for (GetCallback waiter : waiters) {
                    waiter.onProgress(url, percent, null);
                }
            }
        });
    }

    private static void postMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void postFail(final GetCallback callback, final String url, final int reason, final Object param) {
        postMain(new Runnable() {
            @Override
            public void run() {
                callback.onFail(url, reason, param);
            }
        });
    }
}
