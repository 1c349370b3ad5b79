package com.obrabex.apps.guimiquan.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.libs.common.task.CachedImageLoader;
import com.obrabex.libs.webCache.WebCache;

/**
 * Loads user avatars through the web cache reserved for head images.
 */
public class UserLogic {
    private CachedImageLoader imageLoader = new CachedImageLoader();
    private WebCache webCache;
    public UserLogic(Activity ctx){
        webCache = WebCacheCfg.getInstance().getWebCache(ctx, "type_cache_user_head_img");
    }
    
    public void showIcon(final ImageView iconImage, final String imgUrl){
        iconImage.setTag(imgUrl);
        imageLoader.loadImage(imgUrl, webCache, new CachedImageLoader.Callback(){
            @Override
            public void onSucc(String url, Bitmap bitmap) {
                // If the view is null or has since been given another URL, the loaded bitmap is
                // dropped. Progress and failure are ignored, so on failure the view keeps whatever
                // image it already had.
                if(iconImage == null || iconImage.getTag() != imgUrl) {
                    return;
                }
                iconImage.setImageBitmap(bitmap);
            }

            @Override
            public void onProgress(String url, int progress) {
                
            }

            @Override
            public void onFail(String url) {
                
            }
            
        });
    }
    
}
