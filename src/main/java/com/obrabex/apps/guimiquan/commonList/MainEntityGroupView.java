/*
 * Fills a group row with the group's icon, name and organizer, loading the icon through the shared
 * small-image web cache.
 */
package com.obrabex.apps.guimiquan.commonList;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.entity.MainGroupEntity;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.webCache.WebCache;

public class MainEntityGroupView {

    private WebCache webCache;
    
    private ImageView groupImg;//组团头像
    
    private TextView groupNameTxt;//组团名称
    
    private TextView groupMasterTxt;//组长昵称
    
    public MainEntityGroupView(Activity activity, View view) {
        init(activity, view);
    }
    
    private void init(Activity activity, View view) {
        // The same cache name, "type_cache_post_small_img", is requested by the other row binders
        // as well.
        this.webCache = WebCacheCfg.getInstance().getWebCache(activity, "type_cache_post_small_img");
        this.groupImg = (ImageView)view.findViewById(R.id.gms_main_item_group_icon);
        this.groupNameTxt = (TextView)view.findViewById(R.id.gms_main_item_group_name);
        this.groupMasterTxt = (TextView)view.findViewById(R.id.gms_main_item_group_admin);
    }
    
    public void setData(MainGroupEntity groupEntity) {
        // The icon URL is passed through GmqUrlUtil.getSizeUrl with argument 1 before loading.
        this.showImage(groupImg, GmqUrlUtil.getSizeUrl(groupEntity.getIcon(), 1));
        this.groupNameTxt.setText(groupEntity.getName());
        this.groupMasterTxt.setText("发起人： " + groupEntity.getMaster());
    }
    
    private void showImage(ImageView imageView, String url) {
        // Tags the view with the URL it should show; the bitmap is cleared only when that URL
        // differs from the last one, so a repeated bind does not flash empty.
        if (imageView.getTag() == null || !imageView.getTag().equals(url)) {
            imageView.setImageBitmap(null);
        }
        imageView.setTag(url);
        this.webCache.getImage(url, new WebCache.GetImageCallback() {
            
            @Override
            public void onProgress(String url, int progress, ImageView imageView) {
                
            }
            
            @Override
            public void onFail(String url, int errorCode, ImageView imageView) {
                
            }
            
            @Override
            public void onDone(String url, Bitmap bitmap, ImageView imageView) {
                // A result whose URL no longer matches the tag belongs to an earlier bind of a
                // recycled view and is dropped.
                if (imageView == null || !imageView.getTag().equals(url)) {
                    return;
                }
                imageView.setImageBitmap(bitmap);
            }
        }, imageView, false);
        
    }
    
}
