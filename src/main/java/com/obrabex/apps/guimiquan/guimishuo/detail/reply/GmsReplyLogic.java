/*
 * Removes the picture attached to the reply from the detail screen's picture list. deleteFile
 * looks at the entry at currentIndex. A picture from outside the app's local picture directory is
 * only dropped from the list, while one inside it is deleted through PostModel. In both cases the
 * list is cleared and the view callback notified on success. An empty list does nothing and calls
 * no callback.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail.reply;

import com.obrabex.apps.guimiquan.common.LocalPicMgr;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.post.PostModel;
import com.obrabex.apps.guimiquan.post.common.PostCommonCallbacks;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;

public class GmsReplyLogic {
    
    private final String TAG = GmsReplyLogic.class.getSimpleName();
    
    private GmsDetailActivity activity = null;
    /**
     * Stays 0 in this class, so the first picture is the one handled.
     */
    private int currentIndex = 0;
    
    public GmsReplyLogic(GmsDetailActivity activity) {
        this.activity = activity;
    }
    
    // 删除文件
    public void deleteFile(final GmsReplyMsgView.Callback callback) {
        if (activity.getPicList().size() > 0) {
            File file = new File(activity.getPicList().get(currentIndex));
            String filePath = file.getPath();
            String dirPath = LocalPicMgr.instance().initDir(activity);
            if(dirPath == null){
                dirPath = "";
            }
            
            //从图库添加的图片，不删除文件
            if(!filePath.contains(dirPath)){
                activity.getPicList().clear();
                callback.onDeleteSingleSuccess();
                return;
            }
            
            PostModel.initPostModel().deleteFile(filePath,
                    new PostCommonCallbacks.DeleteTempFileCallback() {

                        @Override
                        public void onDeleteAllSuccess() {

                        }

                        @Override
                        public void onDeleteSingleSuccess(int index) {
                            activity.getPicList().clear();
                            SwitchLogger.d(TAG, TAG
                                    + " deleteFile  success size:"
                                    + activity.getPicList().size());
                            callback.onDeleteSingleSuccess();
                        }

                        @Override
                        public void onDeleteFail() {
                            // On failure the list keeps the picture and the callback is not run;
                            // the user only sees a tip.
                            Tip.show(activity, activity.getString(R.string.posts_delete_img_fail));
                        }
                    }, currentIndex);
        }
    }

}
