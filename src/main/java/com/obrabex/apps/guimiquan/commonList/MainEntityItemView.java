/*
 * Holds the view for one main-feed row and routes data to a type-specific binder. The constructor
 * inflates the layout for entity type 1 to 6 and creates the one matching binder. Later setData
 * calls pick a binder by the entity's own type, so a holder must only be reused for entities of
 * the type it was built with. Any other type inflates nothing, and getView then returns null.
 */
package com.obrabex.apps.guimiquan.commonList;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.obrabex.apps.guimiquan.common.entity.MainEntity;
import com.obrabex.apps.guimiquan.common.entity.MainGroupEntity;
import com.obrabex.apps.guimiquan.common.entity.MainHeartHoleEntity;
import com.obrabex.apps.guimiquan.common.entity.MainImageAdvertEntity;
import com.obrabex.apps.guimiquan.common.entity.MainPostEntity;
import com.obrabex.apps.guimiquan.common.entity.MainSystemItemEntity;
import com.obrabex.apps.guimiquan.common.entity.MainTopicEntity;
import com.obrabex.apps.guimishuo.R;

public class MainEntityItemView {
    
    /**
     * Only the field for the type given to the constructor is set; the others stay null, and the
     * set...Data helpers skip them.
     */
    private MainEntityPostItemView postItemView = null;
    private MainEntityTopicItemView topicItemView = null;
    private MainEntitySystemItemView systemItemView = null;
    private MainEntityImageAdvertView imageAdvertView = null;
    private MainEntityHeartHoleView heartHoleView=null;
    private MainEntityGroupView groupView = null;
    
    private View view = null;
    
    /**
     * Stored on each setData and passed on only to the post binder.
     */
    private int activityType;
    
    public MainEntityItemView(Activity activity, int type) {
        this.init(activity, type);
    }
    
    private void init(Activity activity, int type) {
        switch(type) {
        case 1:
            // Inflated without a parent view, so the row's view only gets a layout parent when the
            // list attaches it.
            this.view = LayoutInflater.from(activity).inflate(R.layout.item_main_entity_post, null);
            this.postItemView = new MainEntityPostItemView(activity, view, true);
            break;
        case 2:
            this.view = LayoutInflater.from(activity).inflate(R.layout.item_main_entity_topic, null);
            this.topicItemView = new MainEntityTopicItemView(activity, view);
            break;
        case 3:
            this.view = LayoutInflater.from(activity).inflate(R.layout.item_main_entity_system, null);
            this.systemItemView = new MainEntitySystemItemView(activity, view);
            break;
        case 4:
            this.view = LayoutInflater.from(activity).inflate(R.layout.item_main_entity_image_advert, null);
            this.imageAdvertView = new MainEntityImageAdvertView(activity, view);
            break;
        case 5:
        	this.view = LayoutInflater.from(activity).inflate(R.layout.item_main_entity_hearthole, null);
            this.heartHoleView = new MainEntityHeartHoleView(activity, view);
            break;
        case 6:
            this.view = LayoutInflater.from(activity).inflate(R.layout.item_main_entity_group, null);
            this.groupView = new MainEntityGroupView(activity, view);
            break;
        default:
            break;
        }
    }
    
    public View getView() {
        return this.view;
    }
    
    public void setData(final MainEntity mainEntity, int actyType) {
        this.activityType = actyType;
        // Dispatch uses the entity's type, not the type the holder was built with; if they differ,
        // the helper finds its binder null and the row keeps its old content.
        switch(mainEntity.getType()) {
        case 1:
            setPostData(mainEntity.getPostEntity());
            break;
        case 2:
            setTopicData(mainEntity.getTopicEntity());
            break;
        case 3:
            setSystemData(mainEntity.getSystemEntity());
            break;
        case 4:
            setImageAdvertData(mainEntity.getImageAdvertEntity());
            break;
        case 5:
        	setHeartHoleData(mainEntity.getHeartHoleEntity());
        	break;
        case 6:
            setGroupData(mainEntity.getGroupEntity());
            break;
        default:
            break;
        }
    }
    
    /**
     * Each helper binds only if this holder created that binder, so a type mismatch is a no-op
     * instead of a NullPointerException.
     */
    private void setGroupData(MainGroupEntity groupEntity) {
        if (null != this.groupView) {
            this.groupView.setData(groupEntity);
        }
    } 
    
    private void setPostData(MainPostEntity postEntity) {
        if (null != this.postItemView) {
            this.postItemView.setData(postEntity, activityType);
        }
    }
    
    private void setTopicData(MainTopicEntity topicEntity) {
        if (null != this.topicItemView) {
            this.topicItemView.setData(topicEntity);
        }
    }
    
    private void setSystemData(MainSystemItemEntity systemEntity) {
        if (null != this.systemItemView) {
            this.systemItemView.setData(systemEntity);
        }
    }
    
    private void setImageAdvertData(MainImageAdvertEntity imageAdvertEntity) {
        if (null != this.imageAdvertView) {
            this.imageAdvertView.setData(imageAdvertEntity);
        }
    }
    private void setHeartHoleData(MainHeartHoleEntity heartHoleEntity){
    	if(null!=heartHoleView){
    		this.heartHoleView.setData(heartHoleEntity);
    	}
    }
    
}
