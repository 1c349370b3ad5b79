/*
 * Fills a heart-hole row: the icon loaded from the CDN, the title, description and read count, an
 * optional category badge, and at most one label icon. The URL tag set in showHeadImage and
 * checked in onDone keeps a recycled row from showing an icon that finished loading for an earlier
 * entry.
 */
package com.obrabex.apps.guimiquan.commonList;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.entity.MainHeartHoleEntity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.webCache.WebCache;

public class MainEntityHeartHoleView {
    
	private WebCache webCache;
    
    private ImageView heartHoleImg;//吐槽头像
    
    private TextView titleTxt;//吐槽标题
    
    private TextView descTxt;//吐槽描述
    
    private TextView typeTxt;//吐槽类型
    
    private ImageView labelImg;//吐槽标签
    
    private TextView readNumTxt;//吐槽阅读人数
    
    
    
    public MainEntityHeartHoleView(Activity activity, View view) {
        init(activity, view);
    }
    
    private void init(Activity activity, View view) {
    	this.webCache = WebCacheCfg.getInstance().getWebCache(activity, "type_cache_post_small_img");
        
    	this.heartHoleImg = (ImageView)view.findViewById(R.id.main_entity_hearthole_img);
    	
    	this.titleTxt = (TextView)view.findViewById(R.id.main_entity_hearthole_title);
    	
    	this.descTxt = (TextView)view.findViewById(R.id.main_entity_hearthole_desc);
    	
    	this.typeTxt  = (TextView)view.findViewById(R.id.main_entity_hearthole_type);
    	
    	this.labelImg = (ImageView)view.findViewById(R.id.main_entity_hearthole_label);
    	
    	this.readNumTxt = (TextView)view.findViewById(R.id.main_entity_hearthole_num);
    	
    }
    
    public void setData(MainHeartHoleEntity heartHoleEntity) {
     // A null entity leaves every view as it was after the previous bind.
     if(null!= heartHoleEntity){
    	 // The icon path is appended to ServerCfg.CDN after a slash; for an icon "a.png" the
    	 // request goes to CDN + "/a.png".
    	 this.showHeadImage(heartHoleImg, ServerCfg.CDN+"/"+heartHoleEntity.getIcon());
    	 this.titleTxt.setText(heartHoleEntity.getTitle());
    	 this.descTxt.setText(heartHoleEntity.getDesc());
    	 
    	 // A null or empty category hides the badge; otherwise the text is shown and
    	 // MainHeartHoleEntity.setTypeBg styles it from getCateGoryBg().
    	 if(null !=heartHoleEntity.getCategory() && !heartHoleEntity.getCategory().equals("")){
    		 typeTxt.setVisibility(View.VISIBLE);
    		 typeTxt.setText(heartHoleEntity.getCategory());
    		 MainHeartHoleEntity.setTypeBg(typeTxt, heartHoleEntity.getCateGoryBg());
    	 }else{
    		 typeTxt.setVisibility(View.GONE);
    	 }
    	 
    	 readNumTxt.setText(heartHoleEntity.getReadNum());
    	 
    	 // Pinned wins over the label: with isPin "1" and label "2" the top icon is shown, not the
    	 // hot one. Otherwise label "1" gives the new icon, "2" the hot icon, and any other label,
    	 // including null, hides the view.
    	 if (heartHoleEntity.getIsPin().equals("1")) {
 			labelImg.setVisibility(View.VISIBLE);
 			labelImg.setImageResource(R.drawable.heart_hole_icon_top);
 		} else  if("1".equals(heartHoleEntity.getLabel())){
 			labelImg.setVisibility(View.VISIBLE);
 			labelImg.setImageResource(R.drawable.heart_hole_icon_new);
 		}else if("2".equals(heartHoleEntity.getLabel())){
 			labelImg.setVisibility(View.VISIBLE);
 			labelImg.setImageResource(R.drawable.heart_hole_icon_hot);
 		}else{
 			labelImg.setVisibility(View.GONE);
 		}
     }
    }
    
    
    
    private void showHeadImage(ImageView imageView, String url) {
        // Blanks the icon only when the URL changes, then tags the view so onDone can recognise
        // its own request.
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
                // An icon that arrives after the row was rebound to another URL is ignored.
                if (imageView == null || !imageView.getTag().equals(url)) {
                    return;
                }
                imageView.setImageBitmap(bitmap);
            }
        }, imageView, false);
    }
}
