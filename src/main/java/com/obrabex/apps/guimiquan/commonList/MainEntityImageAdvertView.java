/*
 * Shows one full-width banner advert. The image is sized to the screen, and a placeholder is drawn
 * while the advert image loads through the small-image web cache. A tap follows the advert's link
 * and reports the click. The small tag icon is set by MainEntityUtils from the advert's label and
 * item type.
 */
package com.obrabex.apps.guimiquan.commonList;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.LinkFactory;
import com.obrabex.apps.guimiquan.common.entity.MainImageAdvertEntity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.webCache.WebCache;

public class MainEntityImageAdvertView {
    private View view = null;
    private ImageView imageView = null;
    private ImageView tagImageView = null;
    private Activity activity;
    private WebCache webCache;
    
    public MainEntityImageAdvertView(Activity activity, View view) {
        this.activity = activity;
        this.init(view);
        // Assigned after the views are looked up; setData, which uses it, can only run once the
        // constructor has returned.
        this.webCache = WebCacheCfg.getInstance().getWebCache(activity, "type_cache_post_small_img");
    }
    
    private void init(View view) {
        this.view = view;
        this.imageView = (ImageView)view.findViewById(R.id.gms_main_item_image_advert_imageview);
        this.tagImageView = (ImageView)view.findViewById(R.id.gms_main_item_image_advert_tag);
    }
    
    public View getView() {
        return this.view;
    }
    
    public void setData(final MainImageAdvertEntity imageAdvertEntity) {
        // The banner keeps a 5:2 ratio to the screen width: on a 1080-pixel-wide screen the height
        // is 1080 * 2 / 5 = 432, with integer division rounding down.
        int width = DeviceInfo.getScreenWidth(this.activity);
        int height = width * 2 / 5;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        imageView.setLayoutParams(params);
        // The placeholder is drawn on every bind, so a recycled banner shows it, not the previous
        // advert, until the new image arrives.
        imageView.setImageResource(R.drawable.adback);
        
        imageView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The link is opened first, then the click is reported with the advert's id under
                // the event name "v191_click_banner".
                LinkFactory.execute(activity, imageAdvertEntity.getLink());
                MainEntityUtils.advertClickReport(activity, imageAdvertEntity.getAdvertiseId(), "v191_click_banner");
            }
        });
        this.showHeadImage(this.imageView, imageAdvertEntity.getImage());
        MainEntityUtils.setTagImageView(tagImageView, imageAdvertEntity.getLabel(), imageAdvertEntity.getItemType(), true);
        
    }
    
    /**
     * Like the other rows, this one sets and checks a URL tag, so a slow load for an earlier
     * advert is dropped when the banner has been recycled.
     */
    private void showHeadImage(ImageView imageView, String url) {
        // No bitmap reset is needed here, because setData has just drawn the placeholder.
        imageView.setTag(url);
        this.webCache.getImage(url, new WebCache.GetImageCallback() {
            @Override
            public void onDone(String url, Bitmap bitmap, ImageView imageView) {
                if (imageView == null || imageView.getTag() == null || !imageView.getTag().equals(url)) {
                    return;
                }
                imageView.setImageBitmap(bitmap);
            }
            
            @Override
            public void onProgress(String url, int progress, ImageView imageView) {
                
            }
            
            @Override
            public void onFail(String url, int errorCode, ImageView imageView) {
                
            }
        }, imageView, false);
        
    }

}
