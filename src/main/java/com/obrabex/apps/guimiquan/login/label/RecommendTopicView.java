/*
 * Inflates one recommended-topic row, keeps references to its child views and fills them from an
 * entity in setData; the adapter keeps one instance per row in the view tag and reuses it. Images
 * load through a WebCache, with the ImageView's tag recording the url the view currently wants, so
 * a late result for an older url is dropped.
 */
package com.obrabex.apps.guimiquan.login.label;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.webCache.WebCache;

public class RecommendTopicView {

	private View view = null;
	private ImageView iconImage = null;
	private TextView nameText = null;
	private TextView focusText = null;
	private TextView followText = null;
	private TextView forcusBtn = null;
	
	private WebCache webCache = null;
	
	public RecommendTopicView(Activity activity, ViewGroup parent) {
		super();
		WebCacheCfg webCacheCfg = WebCacheCfg.getInstance();
		this.webCache = webCacheCfg.getWebCache(activity, "type_cache_post_small_img");
		// Inflated against parent without attaching, leaving the list to add the row itself.
		this.view = LayoutInflater.from(activity).inflate(R.layout.item_recommend_topic, parent, false);
		this.iconImage = (ImageView)view.findViewById(R.id.item_recommend_topic_image);
		this.nameText = (TextView)view.findViewById(R.id.item_recommend_topic_name);
		this.focusText = (TextView)view.findViewById(R.id.item_recommend_topic_focus);
		this.followText = (TextView)view.findViewById(R.id.item_recommend_topic_follows);
		this.forcusBtn = (TextView) view.findViewById(R.id.item_recommend_topic_select);
	}

	public View getView() {
		return view;
	}
	
	public TextView getForcusBtn() {
        return forcusBtn;
    }

    public void setData(RecommendTopicEntity topicEntity){
		// A null entity leaves whatever the row showed before.
		if(topicEntity == null){
			return;
		}
		showImages(topicEntity);
		nameText.setText(topicEntity.getTitle());
		long focusCount = topicEntity.getFocusNum();
		long followCount = topicEntity.getFollowNum();
		focusText.setText("关注数：" + focusCount);
		followText.setText("帖子数：" + followCount);
		
	}
	
	private void showImages(RecommendTopicEntity topicEntity){
		String imgUrl  =  topicEntity.getImage();

		// A null or empty url shows the empty drawable instead of making a cache request.
		if(imgUrl == null || imgUrl.equals("")){
            iconImage.setImageResource(R.drawable.empty);
		}else{
            showHeadImage(iconImage, imgUrl);
		}
	}
	
	private void showHeadImage(ImageView imageView, String url){
        // The bitmap is cleared only when the wanted url changes, so rebinding the same url keeps
        // the current image instead of blanking it.
        if (imageView.getTag() == null) {
            imageView.setImageBitmap(null);
        } else if (!imageView.getTag().equals(url)) {
            imageView.setImageBitmap(null);
        }
        imageView.setTag(url);
        webCache.getImage(url, new WebCache.GetImageCallback() {
            
            @Override
            public void onProgress(String url, int progress, ImageView view) {
            }
            
            @Override
            public void onFail(String url, int ret, ImageView view) {
            }
            
            @Override
            public void onDone(String url, Bitmap bitmap, ImageView view) {
               // Example: a row bound to url A is recycled for B before A finishes; the tag now
               // holds B, so A's bitmap is skipped.
               if(view != null && view.getTag().equals(url)){
                   view.setImageBitmap(bitmap);
               }
            }
        }, imageView, false);
    }
	
}
