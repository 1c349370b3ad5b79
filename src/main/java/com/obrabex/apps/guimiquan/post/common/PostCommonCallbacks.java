/*
 * Gathers the callback interfaces of the posting flow as nested types; the outer class holds no
 * state. In the shown code, the grid adapter and deleteTempImageFile use DeleteTempFileCallback,
 * the progress dialog's cancel action uses UploadImageCancelListener, and submitContent implements
 * PostAddCallback to learn how submission ended.
 */
package com.obrabex.apps.guimiquan.post.common;

import com.obrabex.apps.guimiquan.common.entity.MainEntity;
import com.obrabex.apps.guimiquan.common.entity.MainPostEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailPojo;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsPostsReplyEntity;

/**
 * 发帖子相关所有的回调
 *
 */
public class PostCommonCallbacks {
    public PostCommonCallbacks() {
    }

    /**
     * onDeleteSingleSuccess gets the grid position of the picture the user removed, so the
     * implementer updates its own list.
     */
    public static interface DeleteTempFileCallback {
        public void onDeleteSingleSuccess(int position);
        public void onDeleteFail();
        public void onDeleteAllSuccess();
    }
    
    /**
     * Called by the upload progress dialog when the user asks to cancel. PostCommonLogic answers
     * with a confirmation dialog.
     */
    public static interface UploadImageCancelListener {
        public void cancelDialog();
    }
    
    public static interface PostGetDetailCallback {
        public void onDetailSuccess(GmsPostsReplyEntity entity);
        public void onDetailFail();
    }
    
    public static interface PostsVerifyCallback {
        public void verifysuccess();
        public void verifyFail(String ret, int allTimes);
    }
    
    public static interface PostAddCommentCallback {
        public void commentSuccess(GmsDetailPojo entity, int index);
        public void commentFail(String result);
    }
    
    /**
     * sign tells which entity carries the new post: 2 uses the MainPostEntity and 1 uses the
     * MainEntity. coin is the number of points earned.
     */
    public static interface PostAddCallback {
        public void postSuccess(int sign, MainEntity mainEntity, MainPostEntity entity, int coin);
        public void postFail(String result);
    }
    
    public static interface PostUploadImgCallback {
        public void uploadSuccess(int index, String responseString);
        public void uploadFail(int index, String ret);
        public void uploadProgress(int percent);
    }
}
