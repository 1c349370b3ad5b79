/*
 * Stores per-chat display flags for one user on top of UserHabitModel, and keeps a single shared
 * instance bound to that user's uid. getInstance replaces the instance whenever a different uid is
 * asked for, so flags always go to the current user's store. Each setter and getter pair builds
 * its key from a constant, "_" and a user or group id. Because both sides of a pair build the key
 * the same way, a value written for one id is read back only for that id.
 */
package com.obrabex.apps.guimiquan.talk.model;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.UserHabitModel;
import com.obrabex.libs.common.util.SwitchLogger;

public class TalkUserHabitModel extends UserHabitModel{
    private static final String LOG_TAG = TalkUserHabitModel.class.getSimpleName();
    
    private static TalkUserHabitModel _model;
    
    /**
     * Synchronized so that concurrent callers share one instance. An instance made for "a" and
     * then asked for "b" is discarded, and a new model for "b" is returned.
     */
    public static synchronized TalkUserHabitModel getInstance(Context context, String uid){
        if(_model != null && !_model.getUid().equals(uid)){
            SwitchLogger.d(LOG_TAG, "getInstanc with old uid="+_model.getUid() + ",currentUid="+uid);
            _model = null;
        }
        if(_model == null){
            _model = new TalkUserHabitModel(context, uid);
        }
        return _model;
    }
    
    private static final String PREFIX = "talk_user_habit";
    /**
     * The prefix, joined with no separator, keeps these keys apart from other keys held by
     * UserHabitModel.
     */
    @Override
    protected void set(String key, String value) {
        super.set(PREFIX + key, value);
    }
    
    /**
     * A missing value is returned as "" instead of null.
     */
    @Override
    protected String get(String key) {
        String value = super.get(PREFIX + key);
        if(value == null){
            value = "";
        }
        return value;
    }
    
    protected TalkUserHabitModel(Context context, String uid){
        super(context, uid);
    }
    
    private final static String DELAY_USER_FLOWER_SHOW_WHEN_TALK = "delay_user_flower_show_when_talk";
    
    //每个聊天需要是否立即播放系统消息动画
    public void setDelayUserFlowerShow(String userId, boolean isShow){
        SwitchLogger.d(LOG_TAG, "setDelayUserFlowerShow userId="+userId+",isShow="+isShow);
        set(DELAY_USER_FLOWER_SHOW_WHEN_TALK + "_" + userId, isShow);
    }
    
    public boolean getDelayUserFlowerShow(String userId){
        boolean ret = getBoolean(DELAY_USER_FLOWER_SHOW_WHEN_TALK + "_" + userId);
        SwitchLogger.d(LOG_TAG, "getDelayUserFlowerShow userId="+userId+",isShow="+ret);
        return ret;
    }
    
    private final static String DELAY_GROUP_FLOWER_SHOW_WHEN_TALK = "delay_group_flower_show_when_talk";
    
    /**
     * 是否立即显示消息动画
     * @param isShow
     */
    public void setDelayGroupFlowerShow(String groupId, boolean isShow){
        SwitchLogger.d(LOG_TAG, "setDelayGroupFlowerShow isShow="+isShow+ "," + "groupId="+ groupId);
        set(DELAY_GROUP_FLOWER_SHOW_WHEN_TALK + "_" + groupId, isShow);
    }
    
    /**
     * Must build exactly the same key as setDelayGroupFlowerShow, or it reads a different entry.
     */
    public boolean getDealyGroupFlowerShow(String groupId){
        boolean ret = getBoolean(DELAY_GROUP_FLOWER_SHOW_WHEN_TALK + "_" + groupId);
        SwitchLogger.d(LOG_TAG, "getDealyGroupFlowerShow value="+ret+",groupId="+groupId);
        return ret;
    }
    
    private final static String GROUP_ANNOUNCE_SHOW = "group_announce_show";
    public void setGroupAnnounceShow(String groupId, boolean isShow){
        SwitchLogger.d(LOG_TAG, "setGroupAnnounceShow isShow="+isShow);
        set(GROUP_ANNOUNCE_SHOW + "_" + groupId, isShow);
    }
    
    
    /**
     * 群公告是否显示
     * @param groupId
     * @return
     */
    
    public boolean getGroupAnnounceShow(String groupId){
        boolean ret = getBoolean(GROUP_ANNOUNCE_SHOW + "_" + groupId);
        SwitchLogger.d(LOG_TAG, "getGroupAnnounceShow value="+ret+",groupId="+groupId);
        return ret;
    }
}
