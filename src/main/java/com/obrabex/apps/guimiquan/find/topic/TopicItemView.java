/*
 * Adapts the shared recommend row for the topic lists. After the base view setup it hides the tag
 * image once. On each bind it lets the base class fill the row, then overrides the focus label
 * and, based on the entity's type, shows either the count lines or the introduction line.
 */
package com.obrabex.apps.guimiquan.find.topic;

import android.app.Activity;
import android.view.View;

import com.obrabex.apps.guimiquan.common.entity.MainTopicEntity;
import com.obrabex.apps.guimiquan.commonList.GmsTopicItemView;
import com.obrabex.apps.guimiquan.commonList.GmsTopicRecommendItemView;

public class TopicItemView extends GmsTopicRecommendItemView {

    public TopicItemView(Activity activity, View view) {
        super(activity, view);
    }
    
    @Override
    protected void initView() {
        super.initView();
        
        this.topicTagImg.setVisibility(View.GONE);
    }

    @Override
    public void setData(MainTopicEntity topicEntity, GmsTopicItemView.IRecommendItemViewCallBack callback) {
        super.setData(topicEntity, callback);
        
        // Replaces whatever label the base bind set, based on the current user's focus state.
        this.focusBtn.setText(topicEntity.getMyEntity().isFocused() ? "已关注" : "关注");
        
        // The type comes from TopicLogic.doParseMainTopicList: 1 for hot topics and 2 for latest
        // topics. For any other value this method changes neither the counts nor the introduction.
        switch (topicEntity.getType()) {
            case 1:
                focusNumTxt.setVisibility(View.VISIBLE);
                followNumTxt.setVisibility(View.VISIBLE);
                topicIntroduceTxt.setVisibility(View.GONE);
                focusNumTxt.setText("关注数： "+ topicEntity.getFocusNum());
                followNumTxt.setText("帖子数： "+ topicEntity.getFollowNum());
                break;

            case 2:
                focusNumTxt.setVisibility(View.GONE);
                followNumTxt.setVisibility(View.GONE);
                topicIntroduceTxt.setVisibility(View.VISIBLE);
                topicIntroduceTxt.setText(topicEntity.getContent());
                break;
        }
        
    }

}
