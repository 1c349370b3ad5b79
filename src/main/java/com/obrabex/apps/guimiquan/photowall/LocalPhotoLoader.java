/*
 * Decodes local image files into downsampled bitmaps on a two-thread pool and keeps the results in
 * a memory cache keyed by path. A call either returns a cached bitmap at once, or starts a
 * background decode and returns null. In the second case the bitmap, possibly null, later reaches
 * the callback through a handler on the calling thread. The pool is created lazily and can be torn
 * down with cancelTask or shutdown; a later call builds a new one.
 */
package com.obrabex.apps.guimiquan.photowall;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;

import com.obrabex.libs.common.util.SwitchLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class LocalPhotoLoader {
    public interface Callback {
        public abstract void onLoadComplete(final String imagePath, final Bitmap bitmap);
    }

    private ExecutorService imageThreadPool = null;
    private LruCache<String, Bitmap> imageLruCache = null;

    public LocalPhotoLoader() {
        // Cache budget in kilobytes, one eighth of the heap limit: a 64 MB limit gives 8192 KB.
        int maxSize = (int)(Runtime.getRuntime().maxMemory() / 1024 / 8);
        imageLruCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Sizes entries in kilobytes to match that budget.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    private ExecutorService initImageThreadPool() {
        if (null == imageThreadPool) {
            // Double-checked so that concurrent first calls create only one pool.
            synchronized(ExecutorService.class) {
                if (null == imageThreadPool) {
                    imageThreadPool = Executors.newFixedThreadPool(2);
                }
            }
        }

        return imageThreadPool;
    }

    public Bitmap execute(final String imagePath, final int reqWidth, final int reqHeight, final Callback callback) {
        try {
            Bitmap imageFromCache = getImageFromCache(imagePath);
            if (null != imageFromCache) {
                return imageFromCache;
            }

            // Created on the calling thread, so that thread needs a looper, and the callback runs
            // there.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    callback.onLoadComplete(imagePath, (Bitmap)msg.obj);
                }
            };

            initImageThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = decodeSampledBitmapFromFile(imagePath, reqWidth, reqHeight);

                    Message msg = handler.obtainMessage();
                    msg.obj = bitmap;
                    handler.sendMessage(msg);
                    // The bitmap is cached only after the callback is posted. A failed decode
                    // yields null, which the cache skips.
                    addImageToCache(imagePath, bitmap);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private void addImageToCache(final String key, final Bitmap bitmap) {
        // The first bitmap cached for a path is kept.
        if (null == imageLruCache.get(key) && null != bitmap) {
            imageLruCache.put(key, bitmap);
        }
    }

    private Bitmap getImageFromCache(final String key) {
        return imageLruCache.get(key);
    }

    // 停止所有任务
    public synchronized void cancelTask() {
        SwitchLogger.e("LocalImageLoader", "cancelTask()");
        if (null != imageThreadPool) {
            // Interrupts running decodes and drops queued ones. Clearing the field lets
            // initImageThreadPool make a fresh pool.
            imageThreadPool.shutdownNow();
            imageThreadPool = null;
        }
    }

    // 关闭线程池
    public void shutdown() {
        SwitchLogger.e("LocalImageLoader", "shutdown()");
        cancelTask();
        if (null != imageLruCache) {
            imageLruCache.evictAll();
        }
    }

    private static Bitmap decodeSampledBitmapFromFile(String pathName, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, so calculateInSampleSize can choose a factor
        // before any pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Two bytes per pixel, half the memory of the default format.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inInputShareable = true;
        options.inPurgeable = true;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int width = options.outWidth;
        int height = options.outHeight;
        int max = Math.max(width, height);
        float wh = ((float)width) / ((float)height);
        // Very large images get a factor of max/1000, so 12000 pixels on a side gives 12.
        if (max > 10000) {
            inSampleSize = max / 1000;
        } else if (max > reqWidth) {
            float hs = ((float)height) / ((float)reqHeight);
            float ws = ((float)width) / ((float)reqWidth);
            // Very long shapes use the smaller ratio so the short side is not shrunk below the
            // request. For example, 3000x600 requested at 300x300 gives ratios 10 and 2, and 2 is
            // picked.
            if (wh <= 0.33f || wh >= 3.0f) {
                inSampleSize = (int)Math.ceil(Math.min(hs, ws));
            } else {
                // Otherwise the larger ratio is used, so that both sides aim to fit within the
                // request.
                inSampleSize = (int)Math.ceil(Math.max(hs, ws));
            }
            inSampleSize = Math.max(inSampleSize, 1);

            SwitchLogger.d("LocalPhotoLoader", "calculateInSampleSize: " + inSampleSize);
        }

        return inSampleSize;
    }

}
