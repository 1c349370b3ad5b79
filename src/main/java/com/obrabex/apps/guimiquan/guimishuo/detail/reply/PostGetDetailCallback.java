/*
 * Receives the result of fetching a post's detail. A non-null entity becomes the activity's
 * tempReplyEntity. If the reply dialog exists and is hidden, FunctionControlBusiness.goReplyGms
 * gets a Runnable that shows it. A failure is only logged.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail.reply;

import com.obrabex.apps.guimiquan.common.business.FunctionControlBusiness;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsPostsReplyEntity;
import com.obrabex.apps.guimiquan.post.common.PostCommonCallbacks;
import com.obrabex.libs.common.util.SwitchLogger;

public class PostGetDetailCallback implements PostCommonCallbacks.PostGetDetailCallback{
    private final String TAG = PostGetDetailCallback.class.getSimpleName();
    private GmsDetailActivity activity = null;
    
    public PostGetDetailCallback(GmsDetailActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void onDetailSuccess(GmsPostsReplyEntity entity) {
        // A null entity keeps the earlier tempReplyEntity, but the dialog may still open.
        if(entity != null){
            activity.tempReplyEntity = entity;
        }
        SwitchLogger.e(TAG, TAG+"--------onDetailSuccess---entity:"+entity);
        if(activity.getDialogGmsReply() != null && !activity.getDialogGmsReply().isShowing()){
            
            // The dialog is shown only when goReplyGms runs the Runnable.
            FunctionControlBusiness.getInstance().goReplyGms(activity, new Runnable(){

                @Override
                public void run() {
                    activity.getDialogGmsReply().show();
                }
                
            });
            
        }
    }

    @Override
    public void onDetailFail() {
        SwitchLogger.d(TAG, TAG+"  onDetailFail");
    }

}
