/*
 * Topic row for the recommend list that also shows the tag image, a follow-button label and,
 * depending on the topic type, either counts or an introduction.
 */
package com.obrabex.apps.guimiquan.commonList;

import android.app.Activity;
import android.view.View;

import com.obrabex.apps.guimiquan.common.entity.MainTopicEntity;

public class GmsTopicRecommendItemView extends GmsTopicItemView{
	
	public GmsTopicRecommendItemView(Activity activity, View view) {
		super(activity, view);
	}
	
	protected void initView(){
		super.initView();
		
		// Runs inside the superclass constructor, after super.initView has found topicTagImg.
		this.topicTagImg.setVisibility(View.VISIBLE);
	}
	
	public void setData(final MainTopicEntity topicEntity, final IRecommendItemViewCallBack callBack){
		super.setData(topicEntity, callBack);
		
		// The label depends on whether the current user already follows the topic, as read through
		// getMyEntity().
		this.focusBtn.setText(topicEntity.getMyEntity().isFocused() ? "已关注" : "关注");
		
		// Type 1 shows the follow and post counts and hides the introduction, and type 2 does the
		// reverse; any other type leaves these three views as the previous bind set them.
		switch(topicEntity.getType()){
		case 1 :
			this.focusNumTxt.setVisibility(View.VISIBLE);
			this.followNumTxt.setVisibility(View.VISIBLE);
			this.topicIntroduceTxt.setVisibility(View.GONE);
			
			this.focusNumTxt.setText("关注数：" + topicEntity.getFocusNum());
			this.followNumTxt.setText("帖子数：" + topicEntity.getFollowNum());
			
			break;
		case 2 : 
			this.focusNumTxt.setVisibility(View.GONE);
			this.followNumTxt.setVisibility(View.GONE);
			this.topicIntroduceTxt.setVisibility(View.VISIBLE);
			
			this.topicIntroduceTxt.setText(topicEntity.getContent());
			break;
		default : break;
		}
	}
	
	
}
