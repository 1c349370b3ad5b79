/*
 * Bottom-anchored reply dialog for a post detail screen: it wraps a GmsReplyMsgView and hands the
 * actual sending to a GmsReplyMgr. Showing it makes sure the activity has a reply target, built
 * from the main post when none exists, then opens the input area. Dismissing it hides the input
 * and saves the typed draft, unless the send callback has cleared isSaveCacheData first. The
 * cancel text and the back key also go through dismissal or draft saving, so an unsent reply
 * survives closing the dialog.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail.reply;

import android.app.Dialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.entity.MainPostEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsPostsReplyEntity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.SwitchLogger;

public class DialogGmsReply extends Dialog {
    
    private final String LOG_TAG = DialogGmsReply.class.getSimpleName();
    
    private GmsDetailActivity activity;    
    private GmsReplyMsgView replyView = null;
    /**
     * Decides in dismiss() whether the draft is stored. It is true after cancel and by default,
     * and set false only after a successful send so a sent reply is not cached again.
     */
    private boolean isSaveCacheData = true;
    private GmsReplyMgr replyMgr = null;
    private boolean businessPost = false;
    
    public interface Callback{
        public void onSendSuccess();
    }

    public DialogGmsReply(GmsDetailActivity activity) {
        super(activity, R.style.custom_reply_dialog);
        this.activity = activity;
        replyView = new GmsReplyMsgView(activity);
        isSaveCacheData = true;
        // Resize mode lets the window shrink above the soft keyboard so the input row stays
        // visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View view = replyView.getView();
        // A minimum width far above any screen width makes the content fill the dialog width
        // instead of wrapping its children.
        view.setMinimumWidth(10000);
        Window window = getWindow();
        WindowManager.LayoutParams lParams = window.getAttributes();
        lParams.x = 0;
        lParams.y = 0;
        lParams.gravity = Gravity.BOTTOM;
        window.setAttributes(lParams);
        this.onWindowAttributesChanged(lParams);
        setContentView(view);
        cancelOnClick();
        
        // Runs after a send succeeds. It ignores a finishing activity; otherwise it clears the
        // save flag before dismissing, so dismiss() skips saveInputMsg.
        replyMgr = new GmsReplyMgr(activity, replyView, new Callback() {
            
            @Override
            public void onSendSuccess() {
                if(activity == null || activity.isFinishing()){
                    return;
                }
                isSaveCacheData = false;
                DialogGmsReply.this.dismiss();
            }
        });
    }
    
    public void setBusinessPost(boolean businessPost){
        this.businessPost = businessPost;
    }
    
    public GmsReplyMgr getReplyMgr(){
        return replyMgr;
    }
    
    public GmsReplyMsgView getReplyMsgView(){
        return replyView;
    }
    
    private void cancelOnClick() {
        replyView.getCancelText().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isSaveCacheData = true;
                DialogGmsReply.this.dismiss();
            }
        });
    }

    

    @Override
    public void show() {
        // Not showing on a finishing activity avoids attaching a window to a closing screen.
        if(!activity.isFinishing()) {
            super.show();
            MainPostEntity entity = activity.getMainPojo();
            if(activity.replyEntity == null) {
                if(entity == null)
                    return;
                // With no reply target yet, the reply defaults to the thread itself: its tid, no
                // pid, and the thread author's nickname.
                activity.replyEntity = new GmsPostsReplyEntity(entity.getTid(),
                        null, entity.getAuthorEntity().getNickName());
            }
            // Tells the view whether the activity holds a temporary reply target.
            boolean instead = false;
            if(activity.tempReplyEntity != null)
                instead = true;
            //商业帖隐藏@好友
            boolean isBusiness = entity.isBusinessThread();
            if(isBusiness){
                replyView.hideAtFriends();
            }
            replyView.insteadMsg(instead);
            replyView.showInputView(false);
            MtaNewCfg.count(activity, "v190_guimi_reply_click");
            
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The input is hidden on every dismissal, whether from send, cancel or back.
        replyView.hideInputView(true);
        SwitchLogger.d(LOG_TAG,
                LOG_TAG + " isSaveCacheData :" + isSaveCacheData);
        if (isSaveCacheData) {
            replyView.saveInputMsg();
        }
    }

    

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back with the picture panel, the face panel or the input toggle open only collapses
        // those panels and consumes the event, so the dialog stays open. Any other key-up, or back
        // with everything closed, saves the draft and falls through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && ((replyView.getReplyPicLayout().getVisibility() == View.VISIBLE)
                        || (replyView.getReplyFaceLayout().getVisibility() == View.VISIBLE) 
                        || replyView.getReplyInputBtn().isChecked())) {
            replyView.hidePicLayout();
            replyView.hideFaceLayout();
            replyView.hideInputView(false);
        } else {
            replyView.saveInputMsg();
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }
    
    public void hideInputSoft(){
        if (replyView != null) {
            replyView.hideInputView(true);
        }
    }

}
