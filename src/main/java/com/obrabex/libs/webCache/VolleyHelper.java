/*
 * Wraps a Volley request queue and ImageLoader whose image cache is backed by a Storage instance.
 * getInstance keeps one helper per key in a static map, so the first call for a key fixes the
 * context and maxKeep used for that key's storage. The loader stores downloaded bitmaps through
 * the cache's putBitmap. Its lookups read the stored file back as a bitmap bounded by 80% of the
 * screen width. The public load methods pass URLs, listeners or NetworkImageViews to that one
 * shared loader.
 */
package com.obrabex.libs.webCache;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.util.HashMap;

/**
 * 封装了Volley和Volley的支持类，为其添加了不同的缓存支持
 *
 */
public class VolleyHelper {
    
    private static final String TAG = VolleyHelper.class.getSimpleName();
    
    private ImageLoader                 imageLoader;
    private ImageLoader.ImageCache      imageCache;
    private int                         screenWidth;

    private Storage                     storage;

    /**
     * Filled in the static block before any getInstance call. A later call with an existing key
     * returns the stored helper and ignores its context and maxKeep.
     */
    private static HashMap<String, VolleyHelper> instances;
    
    public static synchronized VolleyHelper getInstance(final Context context, final String key, final int maxKeep) {
        synchronized (instances) {
            VolleyHelper volleyHelper = instances.get(key);
            if (volleyHelper == null) {
                volleyHelper = new VolleyHelper(context, key, maxKeep);
                instances.put(key, volleyHelper);
            }
            return volleyHelper;
        }
    }
    
    static {
        instances = new HashMap<String, VolleyHelper>();
    }
    
    private VolleyHelper(Context context, final String key, final int maxKeep) {
        SwitchLogger.d(TAG, "VolleyHelper(" + key + ")");
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        storage = new Storage(context, key);
        storage.setup(maxKeep);
        // This must come before the ImageLoader is built on the next line, because the loader
        // receives imageCache and would otherwise get null.
        initImageCache(context);

        imageLoader = new ImageLoader(requestQueue, imageCache);
        // This is the width bound for decoding cached files; for example, a 1080-pixel-wide screen
        // gives (int)(1080 * 0.8) = 864.
        screenWidth = (int)(DeviceInfo.getScreenWidth(context) * 0.8);
    }

    private void initImageCache(Context context) {
        SwitchLogger.d(TAG, "initImageCache()");
        imageCache = new ImageLoader.ImageCache() {

            @Override
            public void putBitmap(String key, Bitmap bitmap) {
            	// Each bitmap the loader hands over is written to storage under Volley's cache
            	// key, so the same URL requested at different sizes is stored separately.
            	storage.set(key, bitmap);
            }

            @Override
            public Bitmap getBitmap(String key) {
            	// A null result is a cache miss, which makes ImageLoader fetch the URL from the
            	// network.
            	Bitmap bit = null;
            	File file = storage.get(key);
            	if (file != null) {
            		String path = file.getAbsolutePath();
            		bit = BitmapUtil.getBitmapForImageViewer(path, screenWidth);
            	}
                return bit;
            }
        };
    }
    
    /**
     * 加载图片，图片会被显示在参数中的ImageView里面
     * @param imageView
     * @param url
     * @param defaultId
     */
	public void loadImage(ImageView imageView, String url, int defaultId) {
        // The same resource is shown while the image loads and when loading fails.
        ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(imageView, defaultId, defaultId);
        imageLoader.get(url, imageListener);
    }
    
    
    /**
     * 加载图片
     * 在联网之前会去查询缓存，图片会被作为本地缓存
     * @param url
     * @param imageListener
     */
    public void loadImage(String url, ImageLoader.ImageListener imageListener) {
        imageLoader.get(url, imageListener);
    }
    
    /**
     * Whether an image loaded through loadImage is stored. Volley's ImageLoader stores it under
     * its cache key for a load with no size limit: "#W0#H0#S", the CENTER_INSIDE ordinal, the url.
     */
    public boolean inStorage(String url) {
    	return storage.get("#W0#H0#S" + ImageView.ScaleType.CENTER_INSIDE.ordinal() + url) != null;
    }
    
    /**
     * NetworkImageView
     * 在显示图片之前会去查询缓存，图片会被作为本地缓存
     * @param imageView
     * @param imgUrl
     * @param defaultImage
     */
    public void loadNetworkImageView(
            NetworkImageView imageView, 
            String imgUrl,
            int defaultImage,
            int errorImage) {
        
        // Zero means no resource, so the view's existing default is left unchanged.
        if (defaultImage != 0) {
            imageView.setDefaultImageResId(defaultImage);
        } 
        if (errorImage != 0) {
            imageView.setErrorImageResId(errorImage);
        }
        imageView.setImageUrl(imgUrl, imageLoader);
    }
    
    public void loadNetworkImageView(
            NetworkImageView imageView, 
            String imgUrl,
            int defaultImage) {
        
        // The default image doubles as the error image.
        loadNetworkImageView(imageView, imgUrl, defaultImage, defaultImage);
    }
    
    public void loadNetworkImageView(NetworkImageView imageView, String imgUrl) {
        // Passing 0 leaves both the default image and the error image unset.
        loadNetworkImageView(imageView, imgUrl, 0);
    }
    
    
}
