/*
 * Binds a system list item to a row holding one full-width image. The constructor finds the image
 * view and takes the thumbnail cache, and setData loads the entity's pin figure into it.
 */
package com.obrabex.apps.guimiquan.commonList;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.entity.MainSystemItemEntity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.webCache.WebCache;

public class MainEntitySystemItemView {
	private View view = null;
	
	private ImageView systemImage;

	private WebCache webCache;

	public MainEntitySystemItemView(Activity activity, View view) {
		this.init(view);
		webCache = WebCacheCfg.getInstance().getWebCache(activity, "type_cache_post_small_img");
	}
	
	
	private void init(View view) {
		this.view = view;
		systemImage = (ImageView) view.findViewById(R.id.gms_main_item_system);
	}


	public View getView(){
		return view;
	}
	
	public void setData(MainSystemItemEntity systemItemEntity) {
		showHeadImage(systemImage, systemItemEntity.getPinFigure());
	}
	
	private void showHeadImage(ImageView imageView, String url) {
		     // Clears the previous bitmap at once, so a reused row doesn't show the old image
		     // while the new one loads; no URL tag is kept, so onDone applies whatever result
		     // arrives.
		     imageView.setImageBitmap(null);
		     webCache.getImage(url, new WebCache.GetImageCallback() {

		         @Override
		         public void onProgress(String url, int bytes, ImageView view) {
		         }

		         @Override
		         public void onFail(String url, int errorCode, ImageView view) {
		         }

		         @Override
		         public void onDone(String url, Bitmap image, ImageView view) {
		             if (view == null) {
		                 return;
		             }
		             
		             // 按屏幕宽度等比缩放图片
		             if(image != null ) {
                         int width = image.getWidth();
                         int height = image.getHeight();
                         int w = DeviceInfo.getScreenWidth(MainEntitySystemItemView.this.view.getContext());
                         int h = w * height/width;
                         view.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
                     }
		             view.setImageBitmap(image);
		         }
		     }, imageView, false);
	}
	
}
