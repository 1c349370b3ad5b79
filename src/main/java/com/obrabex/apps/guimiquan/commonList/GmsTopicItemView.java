/*
 * Binds one topic row. It looks up the row's child views once. On each setData call it wires the
 * click handlers, loads the first attached image through the shared small-image web cache and
 * fills in the title. Tapping the row reports itemClick to the caller and opens
 * TopicDetailActivity with the entity in the extras. The follow button is handled by
 * ShowFocusListener, which relays the button press and the follow or unfollow successes to the
 * same callback. A subclass can override initView and setData to fill more fields through the
 * protected views.
 */
package com.obrabex.apps.guimiquan.commonList;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.entity.MainTopicEntity;
import com.obrabex.apps.guimiquan.commonList.tools.ImageClickListener;
import com.obrabex.apps.guimiquan.commonList.tools.ShowFocusListener;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.webCache.WebCache;

public class GmsTopicItemView {

	/**
	 * Lets the list owner react to row taps, follow-button presses and completed follow or
	 * unfollow changes; the two success methods receive the entity that was bound when the
	 * listener was set.
	 */
	public static interface IRecommendItemViewCallBack{
		 void itemClick();
		 void focusBtnClick();
		 void onFocusSucc(MainTopicEntity topicEntity);
		 void onCancelSucc(MainTopicEntity topicEntity);
	}
	
	private Activity activity;
    
    private WebCache webCache;
	
	private View view;

    private ImageView topicImg;
    
    private TextView topicTitleTxt;
    
    /**
     * Protected so a subclass can fill or hide these views after super.initView has found them.
     */
    protected TextView followNumTxt;
    
    protected TextView focusNumTxt;
    
    protected TextView focusBtn;
    
    protected TextView topicIntroduceTxt;
    
    protected ImageView topicTagImg;
	
	/**
	 * initView runs from here, so an override runs before any subclass constructor body and may
	 * only use what super.initView has already assigned.
	 */
	public GmsTopicItemView(Activity activity, View view) {
		this.activity = activity;
		this.view = view;
		this.initView();
	}
	
	protected void initView(){
		this.webCache = WebCacheCfg.getInstance().getWebCache(this.activity, "type_cache_post_small_img");
		
		this.topicImg = (ImageView)view.findViewById(R.id.item_topic_recommend_pic);
		
		this.topicTitleTxt = (TextView)view.findViewById(R.id.item_topic_recommend_title);
		
		this.focusNumTxt = (TextView)view.findViewById(R.id.item_topic_recommend_focus_num);
		
		this.followNumTxt = (TextView)view.findViewById(R.id.item_topic_recommend_num);
		
		this.focusBtn = (TextView)view.findViewById(R.id.item_topic_recommend_care_txt);
		
		this.topicIntroduceTxt = (TextView)view.findViewById(R.id.item_topic_recommend_introduce);
		
		this.topicTagImg = (ImageView)view.findViewById(R.id.item_topic_recommend_tag);
	}
	
	/**
	 * Can be called again on a recycled row: each call replaces both click listeners, so taps act
	 * on the entity from the latest bind.
	 */
	public void setData(final MainTopicEntity topicEntity, final IRecommendItemViewCallBack callBack){
		this.setListener(topicEntity, callBack);
		this.showImages(topicEntity);
		
		this.topicTitleTxt.setText(topicEntity.getTopicTitle());
	}
	
	private void setListener(final MainTopicEntity topicEntity, final IRecommendItemViewCallBack callBack){
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callBack.itemClick();
				goTopicDetailActivity(topicEntity);
			}
		});
		
		// Only the button press and the two success events reach callBack; the failure callbacks
		// do nothing.
		this.focusBtn.setOnClickListener(new ShowFocusListener(this.activity, topicEntity, new ShowFocusListener.Callback() {
			
			@Override
			public void onFocusSuccess() {
				callBack.onFocusSucc(topicEntity);
			}
			
			@Override
			public void onFocusFailed(int ret) {}
			
			@Override
			public void onFocusBtnClick() {
				callBack.focusBtnClick();
			}
			
			@Override
			public void onCancelFocusSuccess() {
				callBack.onCancelSucc(topicEntity);
			}
			
			@Override
			public void onCancelFocusFailed(int ret) {}
		}));
	}
	
	/**
	 * The entity travels as a Serializable extra under the key "topicEntity", so whatever reads it
	 * must use that key.
	 */
	private void goTopicDetailActivity(MainTopicEntity topicEntity){
		Intent intent = new Intent(this.activity, TopicDetailActivity.class);

		Bundle bundle = new Bundle();
		bundle.putSerializable("topicEntity", topicEntity);
		intent.putExtras(bundle);
		
		this.activity.startActivity(intent);
	}
	
	private void showImages(MainTopicEntity topicEntity) {
		// An image is shown only when the entity reports attachments and its image list holds at
		// least one entry; only the first entry's small image is loaded, and the click listener
		// opens the list at index 0.
		if (topicEntity.isHasAttachMent() && topicEntity.getImgEntitys() != null && topicEntity.getImgEntitys().size() > 0){
		    showImage(topicImg, topicEntity.getImgEntitys().get(0).getImage_small());
			// The click listener is replaced when an image exists and cleared when there is none.
			topicImg.setOnClickListener(new ImageClickListener(activity, topicEntity.getImgEntitys(), 0));
		}else{
			// Clearing the tag makes a late onDone for an earlier URL fail its tag check, and
			// makes the next showImage blank the view before loading.
			topicImg.setTag(null);
			topicImg.setOnClickListener(null);
			topicImg.setClickable(false);
			topicImg.setImageResource(R.drawable.empty);
		}
	}
	
	private void showImage(ImageView imageView, String url) {
        // The bitmap is blanked only when the URL changes, so rebinding the same URL keeps the
        // current picture instead of flashing empty.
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
                // Drops results for a URL the view no longer shows: a row bound to URL A and then
                // recycled to URL B carries tag B, so A's late result is ignored.
                if (imageView == null || !url.equals(imageView.getTag())) {
                    return;
                }
                imageView.setImageBitmap(bitmap);
            }
        }, imageView, false);
        
    }
}
